/*
 * When the progress dialog is cancelled, interrupts the running info task, forgets the task and
 * its pending item, and removes dialog 3; nothing happens if no task is running.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class RadioPlayerTaskCancelListenerV1 implements DialogInterface.OnCancelListener
{

   final Radio168892 radio;

   RadioPlayerTaskCancelListenerV1(Radio168892 radio)
   {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialoginterface)
   {
      if (radio.infoTask != null)
      {
         radio.infoTask.cancel(true);
         radio.pendingItem = null;
         radio.infoTask = null;
         radio.removeDialog(3);
      }
   }
}
