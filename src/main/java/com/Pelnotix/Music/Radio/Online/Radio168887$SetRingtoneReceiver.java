/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
 * started; onReceive reads the action but changes nothing for either result.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168887$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * Activity that registers this receiver in onStart and unregisters it in onStop.
     */
    final Radio168887 activity;

    public Radio168887$SetRingtoneReceiver(Radio168887 radio) {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR".equals(action);
        }
    }
}
