package com.Pelnotix.Music.Radio.Online;

import android.widget.ScrollView;

/** Puts Radio94505's track info back at its saved scroll offset, once the dialog is laid out. */
final class ScrollToBottomRunnable implements Runnable {
    final Radio94505 radio;
    final ScrollView view;

    ScrollToBottomRunnable(Radio94505 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        // The horizontal offset is always 0. ScrollView clamps a saved offset that is beyond its
        // content.
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
