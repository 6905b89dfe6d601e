package com.Pelnotix.Music.Radio.Online;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll position of the track info view. It is posted so it runs
 * after layout.
 */
final class ScrollToPositionRunnable2 implements Runnable {
    final Radio168891 screen;

    final ScrollView paramView;

    ScrollToPositionRunnable2(Radio168891 screen, ScrollView paramView) {
        this.screen = screen;
        this.paramView = paramView;
    }

    public final void run() {
        // The x position is always 0, so only the vertical offset is restored.
        this.paramView.scrollTo(0, this.screen.trackInfoScrollY);
    }
}
