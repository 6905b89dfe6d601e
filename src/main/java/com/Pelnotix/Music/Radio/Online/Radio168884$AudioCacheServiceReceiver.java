/*
 * Receiver whose handler only calls a static check in the activity; that check returns false and
 * the result is dropped, so a broadcast changes nothing.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168884$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio168884 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio168884.hasCacheControls();
	}
}
