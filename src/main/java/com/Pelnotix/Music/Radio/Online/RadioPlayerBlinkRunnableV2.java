package com.Pelnotix.Music.Radio.Online;

/**
 * Toggles the current-time view between visible and invisible on each run.
 */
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
            radio.timeCurrentView.setVisibility(0);
         else
            radio.timeCurrentView.setVisibility(4);
         radio.blinkVisible = !radio.blinkVisible;
      }
   }
}
