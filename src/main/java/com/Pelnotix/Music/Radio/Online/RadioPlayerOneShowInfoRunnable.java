/*
 * Shows the track info dialog for an item using only the item's own title and description. Artist,
 * album, year and shoutcast are set to empty strings. It first removes dialog 3, hides the refresh
 * spinner and refreshes the playback UI. It then fills the fields, saves playback state, sets
 * showingTrackInfo and shows dialog 2.
 */
package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerOneShowInfoRunnable implements Runnable {
    final Radio94502 radio;
    final AudioItem item;

    RadioPlayerOneShowInfoRunnable(Radio94502 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio94502.hideRefreshSpinner(this.radio);
        Radio94502.refreshPlaybackUi(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio94502.savePlaybackState(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
