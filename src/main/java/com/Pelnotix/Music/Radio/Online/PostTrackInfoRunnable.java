package com.Pelnotix.Music.Radio.Online;

/**
 * Shows a live stream's status in Radio94505's track info dialog: fills the fields, then swaps the
 * loading dialog for the info dialog, which a fresh result opens at the top.
 */
final class PostTrackInfoRunnable implements Runnable {
    final Radio94505 radio;
    final AudioItem item;
    final ItemResult result;

    PostTrackInfoRunnable(Radio94505 radio, AudioItem item, ItemResult result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        // The loading dialog is removed, not only dismissed, so the next showDialog(3) builds it
        // again.
        this.radio.removeDialog(3);
        // The fields are filled before showDialog(2), so the dialog already has them when it is
        // prepared.
        this.radio.fillTrackInfo(this.item, this.result);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
