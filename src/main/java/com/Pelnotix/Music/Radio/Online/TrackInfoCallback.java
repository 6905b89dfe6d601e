package com.Pelnotix.Music.Radio.Online;

/**
 * Fills the track info fields from the lookup result and then shows the info dialog (2).
 */
final class TrackInfoCallback implements TrackInfoListener {
    final Radio168891 screen;

    final AudioItem item;

    TrackInfoCallback(Radio168891 paramAudioItem, final AudioItem paramTrackMetadata) {
        this.screen = paramAudioItem;
        this.item = paramTrackMetadata;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramITunesItem) {
        // The loading dialog (3) is removed before any field is set.
        this.screen.removeDialog(3);
        this.screen.clearTrackInfoLoading();
        this.screen.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year empty. The title and extra info always come
        // from the item.
        if (paramITunesItem != null) {
            this.screen.trackInfoArtist = paramITunesItem.getArtist();
            this.screen.trackInfoAlbum = paramITunesItem.getAlbum();
            this.screen.trackInfoYear = paramITunesItem.getYear();
        } else {
            this.screen.trackInfoArtist = "";
            this.screen.trackInfoAlbum = "";
            this.screen.trackInfoYear = "";
        }
        this.screen.trackInfoShoutcast = "";
        this.screen.trackInfoDescription = this.item.getDescription();
        this.screen.refreshTrackInfoView();
        this.screen.showingTrackInfo = true;
        // These fields are reset after the view refresh, so the view already has the values before
        // they are cleared.
        this.screen.resetTrackInfoFields();
        this.screen.showDialog(2);
    }
}
