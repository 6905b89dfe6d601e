package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Not registered by the activity shown here.
 */
public class Radio94505$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio94505 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts are not acted on by this screen.
    }
}
