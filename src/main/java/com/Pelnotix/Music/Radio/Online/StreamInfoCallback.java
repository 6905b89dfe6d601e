package com.Pelnotix.Music.Radio.Online;

/**
 * Routes a live stream's status to Radio168894, and remembers a stream that has no status page.
 */
final class StreamInfoCallback implements TrackLoadListener {
    final Radio168894 screen;

    final AudioItem item;

    StreamInfoCallback(Radio168894 screen, AudioItem item) {
        this.screen = screen;
        this.item = item;
    }

    @Override
    public final void onLoaded(ItemResult result) {
        this.screen.showTrackInfo(this.item, result);
    }

    /**
     * Any other error code leaves lastBadHtml unchanged, so an earlier stream without a status
     * page stays recorded.
     */
    @Override
    public final void onError(String url, int code) {
        // -1 (no status line) and -3 (an HTTP error) mean the stream has no status page.
        if (code == -1 || code == -3) {
            this.screen.lastBadHtml = url;
        }
    }
}
