/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the list
 * screen; neither one changes any state here.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168894$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * The screen given at construction; onStart registers this receiver and onStop unregisters it.
     */
    final Radio168894 radio;

    public Radio168894$SetRingtoneReceiver(Radio168894 radioPlayer) {
        radio = radioPlayer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET".equals(action)) {
            if ("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }
}
