/*
 * Receives audio cache broadcasts and takes no action on them, so they change nothing on the list
 * screen.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168894$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio168894 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no UI update.
    }
}
