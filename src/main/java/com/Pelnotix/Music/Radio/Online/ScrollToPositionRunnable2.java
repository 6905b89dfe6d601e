/*
 * Scrolls the given ScrollView to x 0 and the screen's trackInfoScrollY. It reads that offset when
 * run, not when constructed.
 */
package com.Pelnotix.Music.Radio.Online;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Radio168891 screen;

    final ScrollView view;

    ScrollToPositionRunnable2(Radio168891 screen, ScrollView view) {
        this.screen = screen;
        this.view = view;
    }

    public final void run() {
        this.view.scrollTo(0, this.screen.trackInfoScrollY);
    }
}
