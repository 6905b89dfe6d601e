package com.Pelnotix.Music.Radio.Online;

/** The playback service's state; broadcast and read back by name. */
public enum PlaybackState {
    /**
     * These names are broadcast and read back, so renaming a constant breaks the readers.
     */
    Stopped, Preparing, Playing, Paused
}
