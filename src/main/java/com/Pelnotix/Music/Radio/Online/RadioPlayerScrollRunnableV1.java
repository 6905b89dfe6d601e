/*
 * Scrolls the given ScrollView to x 0 and the radio's saved trackInfoScrollY, restoring the
 * track-info scroll position.
 */
package com.Pelnotix.Music.Radio.Online;

import android.widget.ScrollView;

final class RadioPlayerScrollRunnableV1 implements Runnable
{

   final Radio168892 radio;

   final ScrollView  scrollView;

   RadioPlayerScrollRunnableV1(Radio168892 radio, ScrollView scrollview)
   {
      this.radio = radio;
      scrollView = scrollview;
   }

   @Override
   public final void run()
   {
      scrollView.scrollTo(0, radio.trackInfoScrollY);
   }
}
