/*
 * Receives ringtone-service results for Radio94504, which registers it in onStart and removes it
 * in onStop; it takes no action on them.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio94504$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio94504 radio;
    
    public Radio94504$SetRingtoneReceiver(final Radio94504 radio) {
        super();
        this.radio = radio;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Ringtone results and errors are not acted on here.
    }
}
