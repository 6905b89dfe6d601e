/*
 * Alternates the current-time view of Radio168892 between visible and invisible on each run,
 * without rescheduling itself.
 */
package com.Pelnotix.Music.Radio.Online;

import android.view.View;

final class BlinkRunnableAlt implements Runnable
{
  final Radio168892 radio;

  BlinkRunnableAlt(Radio168892 radio)
  {
    this.radio = radio;
  }

  public final void run()
  {
    if (this.radio.timeCurrentView != null)
    {
      // rememberPosition acts as the blink phase here: true shows the view, and then it is flipped
      // for the next run.
      if (this.radio.rememberPosition)
        this.radio.timeCurrentView.setVisibility(View.VISIBLE);
      else
        this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
      this.radio.rememberPosition = (!this.radio.rememberPosition);
    }
  }
}
