/*
 * Toggles the radio screen's time text between visible and hidden on each run. It flips the shared
 * blinkOn flag so that successive runs alternate, and does nothing while timeText is null.
 */
package com.Pelnotix.Music.Radio.Online;

import android.view.View;

final class RadioPlayerOneBlinkRunnable implements Runnable {
    final Radio94502 radio;

    RadioPlayerOneBlinkRunnable(Radio94502 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeText != null) {
            if (this.radio.blinkOn) {
                this.radio.timeText.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeText.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkOn = !this.radio.blinkOn;
        }
    }
}
