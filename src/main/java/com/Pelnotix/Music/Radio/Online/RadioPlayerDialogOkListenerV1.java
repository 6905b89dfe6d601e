/*
 * Clears the radio's showingTrackInfo flag whenever a button of the attached dialog is pressed;
 * the button index is ignored.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class RadioPlayerDialogOkListenerV1 implements DialogInterface.OnClickListener
{

   final Radio168892 radio;

   RadioPlayerDialogOkListenerV1(Radio168892 radio)
   {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialoginterface, int i)
   {
      radio.showingTrackInfo = false;
   }
}
