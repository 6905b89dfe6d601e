/*
 * Broadcast receiver holding a Radio168891 activity reference; onReceive copies that reference
 * into a local and changes nothing else.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168891$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio168891 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Radio168891 activity = this.activity;

	}
}
