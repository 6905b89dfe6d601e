/*
 * Ends a tag lookup for Radio168894: it closes dialog 3, forgets the pending lookup task and item,
 * fills the screen's track fields and then shows dialog 2. Title and description come from the
 * item itself, so a null info still opens the dialog, with empty artist, album and year.
 */
package com.Pelnotix.Music.Radio.Online;

/**
 * Fills Radio168894's track info fields from a file's tags and then shows the info dialog (2).
 */
final class TrackInfoCallback894 implements TrackInfoListener {
    final Radio168894 screen;

    final AudioItem item;

    TrackInfoCallback894(Radio168894 screen, AudioItem item) {
        this.screen = screen;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.screen.removeDialog(3);
        // Cleared here so the screen holds no task for a lookup that has already delivered its
        // result.
        this.screen.pendingLookupTask = null;
        this.screen.trackTitle = this.item.getTitle();
        this.screen.trackArtist = (info != null ? info.getArtist() : "");
        this.screen.trackAlbum = (info != null ? info.getAlbum() : "");
        this.screen.trackYear = (info != null ? info.getYear() : "");
        this.screen.trackShoutcast = "";
        this.screen.trackDescription = this.item.getDescription();
        this.screen.trackInfoScrollY = 0;
        this.screen.showingTrackInfo = true;
        this.screen.pendingItem = null;
        this.screen.showDialog(2);
    }
}
