/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for a Radio94502 activity, which
 * registers it in onStart and removes it in onStop. Neither action changes the activity, and any
 * other action is ignored.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio94502$SetRingtoneReceiver extends BroadcastReceiver 
{
        final Radio94502 activity;
        
        public Radio94502$SetRingtoneReceiver(Radio94502 activity) {
                super();
                this.activity = activity;
        }
        
        public void onReceive(Context context, Intent intent) 
        {
                String action = intent.getAction();                        
                if ("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET".equals(action))
                {
                        // no feedback is shown
                }
                else if ("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR".equals(action))
                {
                        // no feedback is shown
                }
        }
}
