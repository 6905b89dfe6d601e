/*
 * Restores the track-info scroll position by moving the given ScrollView to x 0 and the radio's
 * trackInfoScrollY.
 */
package com.Pelnotix.Music.Radio.Online;

import android.widget.ScrollView;

final class RadioPlayerScrollRunnableV2 implements Runnable
{

   final Radio168893 radio;

   final ScrollView  scrollView;

   RadioPlayerScrollRunnableV2(Radio168893 radio, ScrollView scrollview)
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
