/*
 * Receives the result broadcasts of the ringtone-setting service while the screen is started. It
 * tells the set and error actions apart, and neither outcome updates the screen.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio94505$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio94505 radio;

    public Radio94505$SetRingtoneReceiver(Radio94505 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR".equals(action);
        }
    }
}
