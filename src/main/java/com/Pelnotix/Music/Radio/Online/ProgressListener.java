package com.Pelnotix.Music.Radio.Online;

import android.view.View;

/**
 * Each run toggles Radio168894's time label between visible and invisible (the blink while paused);
 * hasMetadata holds the phase.
 */
final class ProgressListener implements Runnable {
    final Radio168894 screen;

    ProgressListener(Radio168894 screen) {
        this.screen = screen;
    }

    public final void run() {
        if (this.screen.timeCurrentView != null) {
            // When hasMetadata is true, the next run shows the label. INVISIBLE keeps its layout
            // space.
            this.screen.timeCurrentView.setVisibility(this.screen.hasMetadata ? View.VISIBLE : View.INVISIBLE);
            this.screen.hasMetadata = !this.screen.hasMetadata;
        }
    }
}
