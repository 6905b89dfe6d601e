/*
 * Replaces dialog 3 with dialog 2 once a track's info is ready. It applies the item and result to
 * the screen, saves the playback state, then sets showingTrackInfo before dialog 2 is shown.
 */
package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerOnePlayRunnable implements Runnable {
    final Radio94502 radio;
    final AudioItem item;
    final ItemResult result;

    RadioPlayerOnePlayRunnable(Radio94502 radio, AudioItem item, ItemResult result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        // removeDialog, unlike dismissDialog, also drops the managed dialog, so it is built anew
        // the next time it is shown.
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.result);
        Radio94502.savePlaybackState(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
