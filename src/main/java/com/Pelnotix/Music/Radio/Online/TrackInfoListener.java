package com.Pelnotix.Music.Radio.Online;

/** Receives the tags that MetadataTask or StreamLoadTask read, on the UI thread. */
interface TrackInfoListener {
    /**
     * The implementations here treat a null trackInfo as "no tags" and show artist, album and year
     * empty.
     */
    void onTrackInfo(TrackInfo trackInfo);
}
