package com.Pelnotix.Music.Radio.Online;

/**
 * Refreshes Radio94505's elapsed time and seek bar from the service; it reposts itself every 1000 ms
 * only while playing.
 */
final class PositionUpdateRunnable implements Runnable {
    final Radio94505 radio;

    PositionUpdateRunnable(Radio94505 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no service bound, nothing is updated or reposted, so the loop ends.
        if (this.radio.audioService != null) {
            int position = this.radio.audioService.getPosition();
            if (this.radio.seekBar != null) {
                this.radio.seekBar.setProgress(position);
            }
            // A position of -1 means none is known and shows as 0:00.
            this.radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            // Reposting stops once playback stops; the runnable has to be posted again when
            // playback resumes.
            if (this.radio.audioService.isPlaying()) {
                if (this.radio.seekBar != null) {
                    // It posts through whichever view exists. With neither view, the loop stops.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                } else if (this.radio.timeView != null) {
                    this.radio.timeView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
