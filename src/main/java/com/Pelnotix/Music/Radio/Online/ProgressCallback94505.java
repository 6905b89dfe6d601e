package com.Pelnotix.Music.Radio.Online;

/**
 * Radio94505's blink tick for its ProgressHelper: each run flips the time view between visible and
 * invisible, so the elapsed time blinks while playback is paused.
 */
final class ProgressCallback94505 implements Runnable {
    final Radio94505 radio;

    ProgressCallback94505(Radio94505 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeView != null) {
            // When dirty is true, the next run shows the view. 0 and 4 are View.VISIBLE and
            // View.INVISIBLE. INVISIBLE keeps the view's layout space.
            this.radio.timeView.setVisibility(this.radio.dirty ? 0 : 4);
            this.radio.dirty = !this.radio.dirty;
        }
    }
}
