package com.Pelnotix.Music.Radio.Online;

import android.widget.ScrollView;

final class RadioPlayerTwoScrollRunnable implements Runnable {
    final Radio94503 radio;
    final ScrollView view;

    RadioPlayerTwoScrollRunnable(Radio94503 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
