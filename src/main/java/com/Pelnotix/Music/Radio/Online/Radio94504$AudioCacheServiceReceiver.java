package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio94504$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio94504 radio;
    
    /**
     * The receiver is intentionally empty, so cache broadcasts change nothing on this screen.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts need no handling on this screen.
    }
}
