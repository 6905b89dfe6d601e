/*
 * Toggles the current-time view between visible and invisible each time it runs by reading and
 * then flipping the radio's shared blinkVisible flag; it does nothing while that view is null.
 */
package com.Pelnotix.Music.Radio.Online;

import android.view.View;

final class RadioPlayerBlinkRunnableV2 implements Runnable
{

   final Radio168893 radio;

   RadioPlayerBlinkRunnableV2(Radio168893 radio)
   {
      this.radio = radio;
   }

   @Override
   public final void run()
   {
      if (radio.timeCurrentView != null)
      {
         if (radio.blinkVisible)
            radio.timeCurrentView.setVisibility(View.VISIBLE);
         else
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
         radio.blinkVisible = !radio.blinkVisible;
      }
   }
}
