package com.Pelnotix.Music.Radio.Online;

/**
 * Radio94505's tag listener: shows a file's artist, album and year, with the entry's title and
 * description, in the track info dialog.
 */
final class TrackInfoListener94505 implements TrackInfoListener {
    final Radio94505 radio;
    final AudioItem item;

    TrackInfoListener94505(Radio94505 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * A null info leaves artist, album and year empty. Title and description always come from the
     * entry.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        // Cleared because this lookup has delivered, so nothing is left to cancel.
        this.radio.currentTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = info != null ? info.getArtist() : "";
        this.radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
        this.radio.trackInfoYear = info != null ? info.getYear() : "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.pendingItem = null;
        // Shown only after every track info field is set for this item.
        this.radio.showDialog(2);
    }
}
