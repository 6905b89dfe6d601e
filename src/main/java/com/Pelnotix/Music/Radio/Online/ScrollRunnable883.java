/*
 * Scrolls the given ScrollView to x 0 and to the Radio168883 trackInfoScrollY. The offset is read
 * at run time, so a posted instance applies the latest saved value.
 */
package com.Pelnotix.Music.Radio.Online;

import android.widget.ScrollView;

final class ScrollRunnable883 implements Runnable {
    ScrollRunnable883(Radio168883 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio168883 radio;
    final ScrollView scrollView;
}
