/*
 * Listens for one item's track load. A successful ItemResult goes to radio.postTrackInfo together
 * with the item; errors are only sorted by code.
 */
package com.Pelnotix.Music.Radio.Online;

final class TrackLoadListener884 implements TrackLoadListener {
    TrackLoadListener884(Radio168884 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onError(String source, int code) {
        String message = "onError: " + code + " for: " + source;
        switch (code) {
            // Codes -3 and -1 store the source string in radio.lastHtml; every other code is
            // ignored.
            case -3:
            case -1:
                radio.lastHtml = source;
                break;
            default:
                break;
        }
    }

    public final void onLoaded(ItemResult info) {
        radio.postTrackInfo(item, info);
    }

    final Radio168884 radio;
    final AudioItem item;
}
