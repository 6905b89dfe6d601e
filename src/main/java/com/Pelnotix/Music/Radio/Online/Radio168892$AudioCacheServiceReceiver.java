/*
 * Broadcast receiver that keeps a Radio168892 reference and returns from onReceive without acting
 * on any intent.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168892$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio168892 radio;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts are not handled.
    }
}
