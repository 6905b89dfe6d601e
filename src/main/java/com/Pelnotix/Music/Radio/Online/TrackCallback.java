package com.Pelnotix.Music.Radio.Online;

/**
 * Shows the tags of a Radio94504 file (asset or remote) in its track info dialog.
 */
final class TrackCallback implements TrackInfoListener {
    final Radio94504 radio;
    final AudioItem item;

    TrackCallback(Radio94504 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown, so the two are never up together.
        this.radio.removeDialog(3);
        this.radio.infoTask = null;
        // Title and description always come from the item; only artist, album and year depend on
        // whether info arrived.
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
        // Always cleared, so an earlier stream's status never shows beside a file's tags.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The dialog opens scrolled to the top, not where the previous item was left.
        this.radio.scrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.pendingItem = null;
        // Every field is set before showDialog(2) prepares the dialog, so it shows this item's
        // values.
        this.radio.showDialog(2);
    }
}
