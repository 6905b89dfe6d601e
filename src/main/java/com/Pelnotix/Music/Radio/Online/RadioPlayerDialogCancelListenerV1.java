/*
 * When the attached dialog is cancelled, for example by the back key, clears the radio's
 * showingTrackInfo flag so the info reads as closed.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class RadioPlayerDialogCancelListenerV1 implements DialogInterface.OnCancelListener
{

   final Radio168892 radio;

   RadioPlayerDialogCancelListenerV1(Radio168892 radio)
   {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialoginterface)
   {
      radio.showingTrackInfo = false;
   }
}
