package com.Pelnotix.Music.Radio.Online;

/**
 * Each run toggles Radio94504's time label between visible and invisible (the blink while paused);
 * idle holds the phase.
 */
final class ProgressCallback94504 implements Runnable {
    final Radio94504 radio;

    ProgressCallback94504(Radio94504 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeText != null) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE. INVISIBLE keeps the label's space, so the
            // layout does not jump while it blinks.
            this.radio.timeText.setVisibility(this.radio.idle ? 0 : 4);
            this.radio.idle = !this.radio.idle;
        }
    }
}
