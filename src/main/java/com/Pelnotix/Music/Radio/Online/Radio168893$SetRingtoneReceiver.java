/*
 * Broadcast receiver that Radio168893.onStart registers for the SetRingtoneService RINGTONE_SET
 * and ERROR actions and onStop unregisters; onReceive only compares the action and changes no
 * state.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168893$SetRingtoneReceiver extends BroadcastReceiver
{
  final Radio168893 radio;

  public Radio168893$SetRingtoneReceiver(Radio168893 radio)
  {
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET".equals(action))
    {
      "com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR".equals(action);
    }
  }
}
