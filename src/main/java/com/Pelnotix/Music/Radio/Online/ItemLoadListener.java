/*
 * Connects one item's load to Radio168891. A successful result is passed with that item to
 * showTrackMetadata. On error, the returned html is kept in lastPageHtml, but only for states -1
 * and -3.
 */
package com.Pelnotix.Music.Radio.Online;

final class ItemLoadListener implements TrackLoadListener {
    final Radio168891 screen;

    final AudioItem item;

    ItemLoadListener(Radio168891 screen, AudioItem item) {
        this.screen = screen;
        this.item = item;
    }

    @Override
    public final void onLoaded(ItemResult result) {
        this.screen.showTrackMetadata(this.item, result);
    }

    @Override
    public final void onError(String html, int state) {
        String message = "onError: " + state + " for: " + html;

        // Any other state leaves lastPageHtml holding its previous value.
        switch (state) {
        case -1:
        case -3:
            this.screen.lastPageHtml = html;
            break;
        default:
            break;
        }
    }
}
