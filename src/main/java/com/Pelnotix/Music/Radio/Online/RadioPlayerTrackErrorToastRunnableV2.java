/*
 * Removes dialog 3, then shows a long toast built from the unable_to_get_track_info string
 * resource.
 */
package com.Pelnotix.Music.Radio.Online;

import android.widget.Toast;

final class RadioPlayerTrackErrorToastRunnableV2 implements Runnable
{

   final Radio168893 radio;

   RadioPlayerTrackErrorToastRunnableV2(Radio168893 radio)
   {
      this.radio = radio;
   }

   @Override
   public final void run()
   {
      radio.removeDialog(3);
      Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
