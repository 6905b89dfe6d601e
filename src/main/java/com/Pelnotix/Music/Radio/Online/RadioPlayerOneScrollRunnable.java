/*
 * Scrolls the given ScrollView to the host's trackInfoScrollY, reading the offset when the
 * runnable runs rather than when it is created.
 */
package com.Pelnotix.Music.Radio.Online;

import android.widget.ScrollView;

final class RadioPlayerOneScrollRunnable implements Runnable {
    final Radio94502 radio;
    final ScrollView view;

    RadioPlayerOneScrollRunnable(Radio94502 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
