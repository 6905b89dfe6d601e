/*
 * Removes dialog 3 and hands the loaded result to setTrackInfo for the item. It then resets
 * trackInfoScrollY to the top, sets showingTrackInfo and shows dialog 2.
 */
package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerTwoPlayRunnable implements Runnable {
    final Radio94503 radio;
    final AudioItem item;
    final ItemResult result;

    RadioPlayerTwoPlayRunnable(Radio94503 radio, AudioItem item, ItemResult result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.result);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
