/*
 * Sets the radio's showingTrackInfo flag to false on any button press in the attached dialog,
 * whatever the button index.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class RadioPlayerDialogOkListenerV2 implements DialogInterface.OnClickListener
{

   final Radio168893 radio;

   RadioPlayerDialogOkListenerV2(Radio168893 radio)
   {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialoginterface, int i)
   {
      radio.showingTrackInfo = false;
   }
}
