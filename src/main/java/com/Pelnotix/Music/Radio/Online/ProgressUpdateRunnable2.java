/*
 * Refreshes the playback position shown on Radio168891 from the audio service. It updates the seek
 * bar when there is one and the time text either way. While the service reports playing, it posts
 * the screen's progressUpdater 1000 ms later, so refreshes repeat until playback stops. With no
 * audio service it does nothing.
 */
package com.Pelnotix.Music.Radio.Online;

final class ProgressUpdateRunnable2 implements Runnable {
    final Radio168891 screen;

    ProgressUpdateRunnable2(Radio168891 screen) {
        this.screen = screen;
    }

    public final void run() {
        if (this.screen.audioService != null) {
            int position;
            if (this.screen.seekBar != null) {
                position = this.screen.audioService.getPosition();
                // A position of -1 shows 0:00, and the seek bar is still given -1.
                if (position != -1) {
                    this.screen.seekBar.setProgress(position);
                    this.screen.setTimeText(TimeFormatter.format(position));
                } else {
                    this.screen.seekBar.setProgress(position);
                    this.screen.setTimeText("0:00");
                }
                if (this.screen.audioService.isPlaying()) {
                    // Once the service stops playing, nothing is posted and the updates end until
                    // something posts progressUpdater again.
                    this.screen.seekBar.postDelayed(this.screen.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar only the time text is updated.
                position = this.screen.audioService.getPosition();
                if (position != -1) {
                    this.screen.setTimeText(TimeFormatter.format(position));
                } else {
                    this.screen.setTimeText("0:00");
                }
                if (this.screen.audioService.isPlaying()) {
                    // In this branch, posting goes through timeCurrentView, so that view must
                    // exist whenever the seek bar does not.
                    this.screen.timeCurrentView.postDelayed(this.screen.progressUpdater, 1000L);
                }
            }
        }
    }
}
