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
        Radio94504.scheduleMetadataUpdate(this.radio, this.item, this.result);
        Radio94504.savePlaybackState(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Radio94504.loadTrackInfo(this.radio, this.item.getId());
    }
}
