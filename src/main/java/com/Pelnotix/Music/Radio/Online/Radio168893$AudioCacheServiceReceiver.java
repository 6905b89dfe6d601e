/*
 * Broadcast receiver that keeps a package-visible reference to the Radio168893 activity in its
 * radio field, which onReceive reads.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168893$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Radio168893 radio;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Radio168893 player = this.radio;
  }
}
