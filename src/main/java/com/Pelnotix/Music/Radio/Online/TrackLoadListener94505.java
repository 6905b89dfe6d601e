package com.Pelnotix.Music.Radio.Online;

/**
 * Radio94505's stream status listener: hands the result on to the screen, and remembers a stream
 * whose status page could not be read so it is not asked again.
 */
final class TrackLoadListener94505 implements TrackLoadListener {
    final Radio94505 radio;
    final AudioItem item;

    TrackLoadListener94505(Radio94505 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onLoaded(ItemResult itemResult) {
        // Also reached after onError, then with ItemResult.empty().
        this.radio.postTrackInfo(this.item, itemResult);
    }

    @Override
    public final void onError(String url, int error) {
        // -1: no status line, -3: an HTTP error; an unreachable server (-2) is tried again next time.
        if (error == -3 || error == -1) {
            // Kept so that this stream's status page is not fetched again.
            this.radio.lastTrackHtml = url;
        }
    }
}
