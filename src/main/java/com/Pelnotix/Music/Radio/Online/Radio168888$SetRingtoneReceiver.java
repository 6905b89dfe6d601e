/*
 * Receiver registered for the ringtone service's RINGTONE_SET and ERROR broadcasts; onReceive
 * compares the action with both names but changes no state and shows nothing.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168888$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio168888 activity;
	
	public Radio168888$SetRingtoneReceiver(Radio168888 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if (!"com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR".equals(action);
		}
	}
}
