package com.Pelnotix.Music.Radio.Online;

import java.util.Locale;

/**
 * The kind of a playlist entry, the first word of its entry in a station's track_types array:
 * a live stream, a file bundled under the playlist's asset folder, a remote file, or a remote
 * playlist (.m3u/.pls) that the playlist manager expands into its entries.
 */
public enum TrackType {
    STREAM, ASSET, REMOTE, PLAYLIST;

    static TrackType parse(String kind) {
        // Case and surrounding spaces are ignored, so " stream " parses as STREAM. An unknown word
        // throws IllegalArgumentException. Locale.US keeps the uppercasing the same on every
        // device locale.
        return valueOf(kind.trim().toUpperCase(Locale.US));
    }

    public boolean isLiveStream() {
        return this == STREAM;
    }
}
