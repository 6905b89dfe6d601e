package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone service's result and error broadcasts; neither causes any change in the
 * UI.
 */
public class Radio168887$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio168887 activity;

    public Radio168887$SetRingtoneReceiver(Radio168887 radio168887) {
        super();
        activity = radio168887;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        if (!"com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET".equals(s)) {
            "com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR".equals(s);
        }
    }
}
