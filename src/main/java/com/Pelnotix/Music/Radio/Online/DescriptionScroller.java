package com.Pelnotix.Music.Radio.Online;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll position of Radio94504's track info view, after layout.
 */
final class DescriptionScroller implements Runnable {
    final Radio94504 radio;
    final ScrollView view;

    DescriptionScroller(Radio94504 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        // x stays 0. scrollY is read when this runs, not when it is posted.
        this.view.scrollTo(0, this.radio.scrollY);
    }
}
