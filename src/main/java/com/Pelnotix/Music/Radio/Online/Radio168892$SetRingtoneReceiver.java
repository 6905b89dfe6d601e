/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop; onReceive compares the action but changes
 * no state in either case.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver for notifications from SetRingtoneService; it shows nothing. */
public class Radio168892$SetRingtoneReceiver extends
		BroadcastReceiver {
	final Radio168892 radio;

	public Radio168892$SetRingtoneReceiver(Radio168892 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (!"com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
			"com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR".equals(action);
		}
	}
}
