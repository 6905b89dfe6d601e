/*
 * Refreshes the Radio168884 seek bar and time text from the service position. While the service is
 * playing, it posts timeUpdater again one second later, through the seek bar or through timeText
 * when there is no seek bar.
 */
package com.Pelnotix.Music.Radio.Online;

final class ProgressRunnable884 implements Runnable {
    ProgressRunnable884(Radio168884 radio) {
        this.radio = radio;
    }

    public final void run() {
        // With no service there is no update and no repost, so the cycle stops.
        if (radio.audioService != null)
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio168884.setTimeText(radio, TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio168884.setTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
            } else {
                // Without a seek bar only the text is updated, and -1 again displays 0:00.
                int position = radio.audioService.getPosition();
                if (position != -1)
                    Radio168884.setTimeText(radio, TimeFormatter.format(position));
                else
                    Radio168884.setTimeText(radio, "0:00");
                if (radio.audioService.isPlaying())
                    radio.timeText.postDelayed(radio.timeUpdater, 1000L);
            }
    }

    final Radio168884 radio;
}
