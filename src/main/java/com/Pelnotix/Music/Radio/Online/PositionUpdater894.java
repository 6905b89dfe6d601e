package com.Pelnotix.Music.Radio.Online;

/**
 * Refreshes Radio168894's position display. It reposts itself every 1000 ms only while audio is playing.
 */
final class PositionUpdater894 implements Runnable {
    final Radio168894 screen;

    PositionUpdater894(Radio168894 screen) {
        this.screen = screen;
    }

    public final void run() {
        // With no service bound, nothing is updated or reposted, so the loop ends.
        if (this.screen.audioService != null) {
            int position = this.screen.audioService.getPosition();
            if (this.screen.seekBar != null) {
                this.screen.seekBar.setProgress(position);
            }
            // A position of -1 is shown as 0:00.
            this.screen.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            // Reposting stops once playback stops; the runnable has to be posted again when
            // playback resumes.
            if (this.screen.audioService.isPlaying()) {
                if (this.screen.seekBar != null) {
                    this.screen.seekBar.postDelayed(this.screen.positionUpdater, 1000L);
                } else {
                    // Without a seek bar, timeCurrentView must be set, or this throws while
                    // playing.
                    this.screen.timeCurrentView.postDelayed(this.screen.positionUpdater, 1000L);
                }
            }
        }
    }
}
