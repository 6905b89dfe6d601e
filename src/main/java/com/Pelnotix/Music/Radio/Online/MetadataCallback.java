package com.Pelnotix.Music.Radio.Online;

/**
 * Routes a live stream's status to Radio94504, and remembers a stream that has no status page.
 */
final class MetadataCallback implements TrackLoadListener {
    final Radio94504 radio;
    final AudioItem item;

    MetadataCallback(Radio94504 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onLoaded(ItemResult itemResult) {
        // Passes on the item this callback was made for, together with its status.
        this.radio.scheduleMetadataUpdate(this.item, itemResult);
    }

    @Override
    public final void onError(String url, int error) {
        // -1 (no status line) and -3 (an HTTP error) mean the stream has no status page.
        if (error == -1 || error == -3) {
            // Only the latest such url is kept. Other codes leave it unchanged.
            this.radio.lastBadHtml = url;
        }
    }
}
