/*
 * Updates the Radio168887 seek bar and elapsed-time text from the audio service's position. While
 * playback continues it reposts itself every second, so a single post keeps the display ticking.
 */
package com.Pelnotix.Music.Radio.Online;

final class ProgressRunnable implements Runnable {
    final Radio168887 radio;

    ProgressRunnable(Radio168887 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.audioService != null)
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 displays 0:00 instead of a formatted time.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTimeText("0:00");
                }
                // Rescheduling only while playing ends the loop on pause or stop, so
                // progressRunnable must be posted again to resume.
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
            } else {
                int position = radio.audioService.getPosition();
                if (position != -1)
                    radio.setCurrentTimeText(TimeFormatter.format(position));
                else
                    radio.setCurrentTimeText("0:00");
                if (radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
            }
    }
}
