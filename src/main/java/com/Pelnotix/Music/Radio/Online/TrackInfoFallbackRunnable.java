package com.Pelnotix.Music.Radio.Online;

/**
 * Shows track-info dialog 2 for an item using only its title and description. It empties artist,
 * album, year and shoutcast, after closing loading dialog 3 and clearing the loading state.
 */
final class TrackInfoFallbackRunnable implements Runnable {
    final Radio168891 screen;

    final AudioItem item;

    TrackInfoFallbackRunnable(Radio168891 screen, final AudioItem item) {
        this.screen = screen;
        this.item = item;
    }

    public final void run() {
        this.screen.removeDialog(3);
        this.screen.clearTrackInfoLoading();
        this.screen.resetTrackInfoFields();
        // These assignments come after resetTrackInfoFields, so the values set here are the ones
        // the view refresh below sees.
        this.screen.trackInfoTitle = this.item.getTitle();
        this.screen.trackInfoArtist = "";
        this.screen.trackInfoAlbum = "";
        this.screen.trackInfoYear = "";
        this.screen.trackInfoShoutcast = "";
        this.screen.trackInfoDescription = this.item.getDescription();
        this.screen.refreshTrackInfoView();
        this.screen.showingTrackInfo = true;
        this.screen.showDialog(2);
    }
}
