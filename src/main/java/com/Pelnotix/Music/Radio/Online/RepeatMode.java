package com.Pelnotix.Music.Radio.Online;

/** Whether the player repeats nothing, the current track or the whole playlist. */
public enum RepeatMode {
    /**
     * Reordering these constants changes their ordinal() values and the order of values().
     */
    OFF, ONE_TRACK, ALL_TRACKS
}
