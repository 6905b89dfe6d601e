/*
 * Shows the audio service's playback position as elapsed-time text, and on the seek bar when one
 * exists, then reposts the radio's progressRunnable after 1000 ms while playback continues, so
 * updates repeat once a second until playing stops.
 */
package com.Pelnotix.Music.Radio.Online;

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
            // A position of -1 shows 0:00, though the seek bar is still given -1.
            if (j != -1)
            {
               radio.seekBar.setProgress(j);
               radio.setTimeText(TimeFormatter.format(j));
            } else
            {
               radio.seekBar.setProgress(j);
               radio.setTimeText("0:00");
            }
            // No repost once playback stops, which ends the once-a-second loop.
            if (radio.audioService.isPlaying())
               radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
         } else
         {
            int i = radio.audioService.getPosition();
            if (i != -1)
               radio.setTimeText(TimeFormatter.format(i));
            else
               radio.setTimeText("0:00");
            if (radio.audioService.isPlaying())
               radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
         }
      }
   }
}
