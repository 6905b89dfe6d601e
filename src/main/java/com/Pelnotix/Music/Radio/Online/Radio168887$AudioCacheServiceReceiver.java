/*
 * Receives a broadcast and does nothing with it: the intent is never read and no state changes, so
 * each delivered broadcast is simply dropped.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168887$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio168887 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this activity.
    }

    public Radio168887$AudioCacheServiceReceiver() {
    }
}
