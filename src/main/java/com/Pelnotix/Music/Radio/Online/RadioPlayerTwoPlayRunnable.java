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
        Radio94503.scheduleMetadataUpdate(this.radio, this.item, this.result);
        Radio94503.savePlaybackState(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Radio94503.loadTrackInfo(this.radio, this.item.getId());
    }
}
