package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerTwoLoadedCallback implements TrackInfoListener {
    final Radio94503 radio;
    final AudioItem item;

    RadioPlayerTwoLoadedCallback(Radio94503 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        Radio94503.hideRefreshSpinner(this.radio);
        // Title and genre always come from the item; only artist, album and year depend on whether
        // info arrived.
        this.radio.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoGenre = this.item.getGenre();
        // State is saved before the flag is set and dialog 2 is shown, so the saved state reflects
        // the new fields.
        Radio94503.savePlaybackState(this.radio);
        this.radio.showingTrackInfo = true;
        Radio94503.refreshPlaybackUi(this.radio);
        this.radio.showDialog(2);
    }
}
