/*
 * Resets the radio's showingTrackInfo flag to false when the dialog it is attached to gets
 * cancelled, such as by the back key.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class RadioPlayerDialogCancelListenerV2 implements DialogInterface.OnCancelListener
{

   final Radio168893 radio;

   RadioPlayerDialogCancelListenerV2(Radio168893 radio)
   {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialoginterface)
   {
      radio.showingTrackInfo = false;
   }
}
