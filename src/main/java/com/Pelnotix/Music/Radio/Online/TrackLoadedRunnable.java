package com.Pelnotix.Music.Radio.Online;

/**
 * Runs on the UI thread once an item's metadata has loaded. It closes loading dialog 3 and applies
 * the result through applyTrackMetadata. It then refreshes the track-info view and shows dialog 2.
 */
final class TrackLoadedRunnable implements Runnable {
    TrackLoadedRunnable(Radio168891 screen, AudioItem item,
            final ItemResult result) {
        this.screen = screen;
        this.item = item;
        this.result = result;
    }

    final Radio168891 screen;

    final AudioItem item;

    final ItemResult result;

    public final void run() {
        this.screen.removeDialog(3);
        // The metadata is applied and the view refreshed before showDialog(2), so the dialog opens
        // on this item's values.
        this.screen.applyTrackMetadata(this.item, this.result);
        this.screen.refreshTrackInfoView();
        this.screen.showingTrackInfo = true;
        this.screen.showDialog(2);
    }
}
