package com.Pelnotix.Music.Radio.Online;

/**
 * Shows Radio94505's track info dialog with the entry's own title and description when its file
 * could not be opened.
 */
final class MetadataErrorRunnable implements Runnable {
    final Radio94505 radio;
    final AudioItem item;

    MetadataErrorRunnable(Radio94505 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // The lookup is forgotten before the fallback info is shown.
        this.radio.removeDialog(3);
        this.radio.currentTask = null;
        this.radio.pendingItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // Empty strings, not null, so nothing from an earlier track remains in the dialog.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The dialog opens scrolled to the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
