package com.Pelnotix.Music.Radio.Online;

/**
 * Shows Radio94504's info dialog with only the item's own title and description (its asset could not
 * be opened).
 */
final class TrackErrorUpdater implements Runnable {
    final Radio94504 radio;
    final AudioItem item;

    TrackErrorUpdater(Radio94504 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Ends the same way as the tag callbacks do for a null info. Artist, album, year and shoutcast
     * are all empty, and the title and description come from the item.
     */
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.infoTask = null;
        this.radio.pendingItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.scrollY = 0;
        this.radio.showingTrackInfo = true;
        // Shown only after every field is set, as in the tag callbacks.
        this.radio.showDialog(2);
    }
}
