/*
 * Receives the ringtone service's success and error broadcasts but takes no action on either. The
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168884$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio168884 activity;

	public Radio168884$SetRingtoneReceiver(Radio168884 audioList) {
		this.activity = audioList;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// ringtone set; nothing to update
		}
		else if ("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR".equals(action)) {
			// ringtone not set; nothing to update
		}
	}
}
