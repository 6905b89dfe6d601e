/*
 * Updates Radio168892's seek bar and time text from the audio service position. It reposts the
 * screen's timeUpdater every 1000 ms while playback continues. It does nothing when no audio
 * service is set.
 */
package com.Pelnotix.Music.Radio.Online;

final class ProgressUpdateRunnableAlt
  implements Runnable
{
  final Radio168892 radio;

  ProgressUpdateRunnableAlt(Radio168892 radio)
  {
    this.radio = radio;
  }

  public final void run()
  {
    if (this.radio.audioService != null)
    {
      int position;
      if (this.radio.seekBar != null)
      {
        position = this.radio.audioService.getPosition();
        // A position of -1 is shown as 0:00, while the seek bar still receives -1.
        if (position != -1)
        {
          this.radio.seekBar.setProgress(position);
          this.radio.setTimeText(TimeFormatter.format(position));
        }
        else
        {
          this.radio.seekBar.setProgress(position);
          this.radio.setTimeText("0:00");
        }
        // The chain stops by itself when isPlaying turns false, since no further post is made.
        if (this.radio.audioService.isPlaying())
          this.radio.seekBar.postDelayed(this.radio.timeUpdater, 1000L);
      }
      else
      {
        // Without a seek bar only the time text is refreshed.
        position = this.radio.audioService.getPosition();
        if (position != -1)
          this.radio.setTimeText(TimeFormatter.format(position));
        else
          this.radio.setTimeText("0:00");
        // Posting here relies on timeCurrentView being non-null whenever the seek bar is absent.
        if (this.radio.audioService.isPlaying())
          this.radio.timeCurrentView.postDelayed(this.radio.timeUpdater, 1000L);
      }
    }
  }
}
