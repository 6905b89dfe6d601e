package com.Pelnotix.Music.Radio.Online;

/**
 * Refreshes Radio94504's position display. It reposts itself every 1000 ms only while audio is playing.
 */
final class PositionUpdater implements Runnable {
    final Radio94504 radio;

    PositionUpdater(Radio94504 radio) {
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
            // A position of -1 is shown as 0:00.
            this.radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            // It reposts only through timeText. If timeText is null, updates stop even while audio
            // plays.
            if (this.radio.audioService.isPlaying() && this.radio.timeText != null) {
                this.radio.timeText.postDelayed(this.radio.positionUpdater, 1000);
            }
        }
    }
}
