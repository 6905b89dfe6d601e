/*
 * Removes dialog 3 and applies the loaded result to the host's track info for the item. It then
 * resets the saved scroll offset to the top, sets showingTrackInfo and shows dialog 2.
 */
package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerThreePlayRunnable implements Runnable {
    final Radio94504 radio;
    final AudioItem item;
    final ItemResult result;

    RadioPlayerThreePlayRunnable(Radio94504 radio, AudioItem item, ItemResult result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.applyTrackInfo(this.item, this.result);
        this.radio.scrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
