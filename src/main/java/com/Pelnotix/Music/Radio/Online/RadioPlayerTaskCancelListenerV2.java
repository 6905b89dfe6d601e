/*
 * On cancel of the progress dialog, stops trackInfoTask with interruption allowed, clears it and
 * trackInfoItem, and removes dialog 3; it does nothing when no task is set.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class RadioPlayerTaskCancelListenerV2 implements DialogInterface.OnCancelListener
{

   final Radio168893 radio;

   RadioPlayerTaskCancelListenerV2(Radio168893 radio)
   {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialoginterface)
   {
      if (radio.trackInfoTask != null)
      {
         radio.trackInfoTask.cancel(true);
         radio.trackInfoItem = null;
         radio.trackInfoTask = null;
         radio.removeDialog(3);
      }
   }
}
