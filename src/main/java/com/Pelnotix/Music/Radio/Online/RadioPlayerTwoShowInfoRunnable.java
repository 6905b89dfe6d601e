/*
 * Shows the track info dialog for an item from its title and description alone. It removes dialog
 * 3, clears loadTask and pendingTrack, and empties artist, album, year and shoutcast. It then
 * resets the scroll offset to the top, sets showingTrackInfo and shows dialog 2.
 */
package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerTwoShowInfoRunnable implements Runnable {
    final Radio94503 radio;
    final AudioItem item;

    RadioPlayerTwoShowInfoRunnable(Radio94503 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.loadTask = null;
        this.radio.pendingTrack = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
