package com.Pelnotix.Music.Radio.Online;

/**
 * Refreshes position and time label, and reschedules itself each second while playing.
 */
final class RadioPlayerProgressUpdateRunnableV2 implements Runnable
{

   final Radio168893 radio;

   RadioPlayerProgressUpdateRunnableV2(Radio168893 radio)
   {
      this.radio = radio;
   }

   @Override
   public final void run()
   {
      if (radio.audioService != null)
      {
         if (radio.seekBar != null)
         {
            int j = radio.audioService.getPosition();
            // Position -1 means none known; the label then shows 0:00.
            if (j != -1)
            {
               radio.seekBar.setProgress(j);
               Radio168893.access$6300(radio, Radio168893.access$2800(j));
            } else
            {
               radio.seekBar.setProgress(j);
               Radio168893.access$6300(radio, "0:00");
            }
            // Rescheduling only while playing means a pause or stop ends the update cycle.
            if (radio.audioService.isPlaying())
               radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
         } else
         {
            Radio168893.access$3800();
            int i = radio.audioService.getPosition();
            if (i != -1)
               Radio168893.access$6300(radio, Radio168893.access$2800(i));
            else
               Radio168893.access$6300(radio, "0:00");
            // Without a seek bar, the time view's handler carries the one-second repeat.
            if (radio.audioService.isPlaying())
               radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
         }
      }
   }
}
