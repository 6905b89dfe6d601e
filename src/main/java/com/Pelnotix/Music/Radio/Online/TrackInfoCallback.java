package com.Pelnotix.Music.Radio.Online;

/**
 * Receives the track-info lookup result for one item. It closes loading dialog 3, clears the
 * loading state and fills the screen's track-info fields. The title and description come from the
 * item, and artist, album and year come from the info. It then refreshes the view, sets
 * showingTrackInfo and shows dialog 2.
 */
final class TrackInfoCallback implements TrackInfoListener {
    final Radio168891 screen;

    final AudioItem item;

    TrackInfoCallback(Radio168891 screen, final AudioItem item) {
        this.screen = screen;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.screen.removeDialog(3);
        this.screen.clearTrackInfoLoading();
        this.screen.trackInfoTitle = this.item.getTitle();
        // A null info sets empty strings, so no values from an earlier track carry over into the
        // dialog.
        if (info != null) {
            this.screen.trackInfoArtist = info.getArtist();
            this.screen.trackInfoAlbum = info.getAlbum();
            this.screen.trackInfoYear = info.getYear();
        } else {
            this.screen.trackInfoArtist = "";
            this.screen.trackInfoAlbum = "";
            this.screen.trackInfoYear = "";
        }
        // The shoutcast field is emptied on every result, whether or not info is null.
        this.screen.trackInfoShoutcast = "";
        this.screen.trackInfoDescription = this.item.getDescription();
        this.screen.refreshTrackInfoView();
        this.screen.showingTrackInfo = true;
        this.screen.resetTrackInfoFields();
        // showingTrackInfo is already true here; the OK and cancel listeners clear it again.
        this.screen.showDialog(2);
    }
}
