package com.Pelnotix.Music.Radio.Online;

/** What a playlist manager last did with a station's playlist; stored and broadcast by name. */
public enum PlaylistStatus {
    UNKNOWN, FRESH, STALE, NOT_FOUND,
    LOADING, CANCELLED_LOADING, ERROR_LOADING,
    SAVING, SAVED, ERROR_SAVING,
    EXPANDING, EXPANDED, CANCELLED_EXPANDING, ERROR_EXPANDING
}
