package com.Pelnotix.Music.Radio.Online;

/**
 * Shows Radio168894's info dialog with only the item's own title and description (its asset could not
 * be opened).
 */
final class IoErrorRunnable implements Runnable {
    final Radio168894 screen;

    final AudioItem item;

    IoErrorRunnable(Radio168894 screen, AudioItem item) {
        this.screen = screen;
        this.item = item;
    }

    public final void run() {
        this.screen.removeDialog(3);
        // The lookup is forgotten before the fallback info is shown.
        this.screen.pendingLookupTask = null;
        this.screen.pendingItem = null;
        this.screen.trackTitle = this.item.getTitle();
        // Empty strings, not null, so nothing from an earlier track remains in the dialog.
        this.screen.trackArtist = "";
        this.screen.trackAlbum = "";
        this.screen.trackYear = "";
        this.screen.trackShoutcast = "";
        this.screen.trackDescription = this.item.getDescription();
        // The dialog opens scrolled to the top.
        this.screen.trackInfoScrollY = 0;
        this.screen.showingTrackInfo = true;
        this.screen.showDialog(2);
    }
}
