/*
 * Receiver the activity registers in onStart for the SetRingtoneService actions RINGTONE_SET and
 * ERROR; onReceive reads the action, and neither branch changes the activity.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168891$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio168891 activity;

	public Radio168891$SetRingtoneReceiver(Radio168891 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
