package com.Pelnotix.Music.Radio.Online;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll position of Radio168894's track info view, after layout.
 */
final class ScrollToEndRunnable implements Runnable {
    final Radio168894 screen;

    final ScrollView view;

    ScrollToEndRunnable(Radio168894 screen, ScrollView view) {
        this.screen = screen;
        this.view = view;
    }

    public final void run() {
        // Only y is restored and x is always 0. An offset past the content is clamped by
        // ScrollView.
        this.view.scrollTo(0, this.screen.trackInfoScrollY);
    }
}
