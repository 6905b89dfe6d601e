/*
 * Broadcast receiver that keeps an activity reference; onReceive returns without reading the
 * intent.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168888$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio168888 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
