package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerTwoShowInfoRunnable implements Runnable {
    final Radio94503 radio;
    final AudioItem item;

    RadioPlayerTwoShowInfoRunnable(Radio94503 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio94503.hideRefreshSpinner(this.radio);
        Radio94503.refreshPlaybackUi(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoGenre = this.item.getGenre();
        Radio94503.savePlaybackState(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
