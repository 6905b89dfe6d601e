/*
 * Shows a loaded ItemResult on the Radio168887 screen: it removes dialog 3, applies the item's
 * info, scrolls the info back to the top, flags it as showing and opens dialog 2.
 */
package com.Pelnotix.Music.Radio.Online;

final class TrackInfoReadyRunnable implements Runnable {
    final Radio168887 radio;
    final AudioItem item;
    final ItemResult info;

    TrackInfoReadyRunnable(Radio168887 radio, AudioItem item, ItemResult info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    public final void run() {
        radio.removeDialog(3);
        radio.applyTrackInfo(item, info);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
