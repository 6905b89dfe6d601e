/*
 * Receives a TrackInfo result for one item and shows it in the Radio168884 info dialog. Dialog 3
 * is removed, the task reference is cleared, the fields are filled from the item and the result,
 * and dialog 2 is shown.
 */
package com.Pelnotix.Music.Radio.Online;

final class TrackInfoListener884 implements TrackInfoListener {
    TrackInfoListener884(Radio168884 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio168884.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings rather than null.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        Radio168884.clearTrackInfoFields(radio);
        radio.showDialog(2);
    }

    final Radio168884 radio;
    final AudioItem item;
}
