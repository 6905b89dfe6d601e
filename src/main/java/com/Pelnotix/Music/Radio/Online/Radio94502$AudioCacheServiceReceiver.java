/*
 * Broadcast receiver that keeps a Radio94502 reference in a field; onReceive only reads that field
 * and changes nothing.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio94502$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio94502 activity;
	
	public void onReceive(Context context, Intent intent)
	{
		Radio94502 activity = this.activity;
	}
}
