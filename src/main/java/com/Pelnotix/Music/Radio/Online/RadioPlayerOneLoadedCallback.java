/*
 * Receives fetched track info for one item and shows it in the host's track info dialog. It
 * removes dialog 3 and hides the refresh spinner, then fills the host's trackInfo fields from the
 * item and the info. After that it saves playback state, sets showingTrackInfo, refreshes the
 * playback UI and finally shows dialog 2.
 */
package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerOneLoadedCallback implements TrackInfoListener {
    final Radio94502 radio;
    final AudioItem item;

    RadioPlayerOneLoadedCallback(Radio94502 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        Radio94502.hideRefreshSpinner(this.radio);
        // Title and description always come from the item; only artist, album and year depend on whether
        // info arrived.
        this.radio.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            // A null info leaves artist, album and year as empty strings rather than null.
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio94502.savePlaybackState(this.radio);
        this.radio.showingTrackInfo = true;
        Radio94502.refreshPlaybackUi(this.radio);
        this.radio.showDialog(2);
    }
}
