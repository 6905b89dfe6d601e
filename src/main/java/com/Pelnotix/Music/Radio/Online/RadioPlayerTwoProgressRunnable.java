/*
 * Shows the audio service's position on the seek bar, if there is one, and in the time text. While
 * the service is playing, it reposts itself one second later, so the display ticks during playback
 * and the chain ends once playback stops.
 */
package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerTwoProgressRunnable implements Runnable {
    final Radio94503 radio;

    RadioPlayerTwoProgressRunnable(Radio94503 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 is displayed as 0:00 instead of being formatted by
                // TimeFormatter.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // It reposts the host's progressRunnable field rather than this object, so
                    // whatever that field holds runs next. Without a seek bar, the post goes
                    // through timeText instead.
                    this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000);
                }
            } else {
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeText.postDelayed(this.radio.progressRunnable, 1000);
                }
            }
        }
    }
}
