package com.Pelnotix.Music.Radio.Online;

/**
 * Receives the server status that MetadataTask2 fetched, on the UI thread. A failed fetch calls
 * onError(streamUrl, code) and then onLoaded(ItemResult.empty()).
 */
interface TrackLoadListener {
    void onLoaded(ItemResult result);

    /**
     * onLoaded with an empty result still follows an error, so the screen is updated there, not
     * here.
     */
    void onError(String url, int code);
}
