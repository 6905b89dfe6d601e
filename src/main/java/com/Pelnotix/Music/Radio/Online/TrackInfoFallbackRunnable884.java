/*
 * Shows the track info dialog using only the item's own title and description. Every other info
 * field is blanked, the scroll offset is reset and dialog 2 is opened.
 */
package com.Pelnotix.Music.Radio.Online;

final class TrackInfoFallbackRunnable884 implements Runnable {
    TrackInfoFallbackRunnable884(Radio168884 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        radio.removeDialog(3);
        Radio168884.clearTrackInfoTask(radio);
        // Clearing runs before the assignments below, so the new values survive.
        Radio168884.clearTrackInfoFields(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio168884 radio;
    final AudioItem item;
}
