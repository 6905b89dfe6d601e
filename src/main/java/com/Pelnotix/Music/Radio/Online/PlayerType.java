package com.Pelnotix.Music.Radio.Online;

/** How a track is played by default (settings: DEFAULT_PLAY_MODE); stored by name. */
public enum PlayerType {
    /**
     * Stored by name, so renaming a constant stops a saved setting from matching.
     */
    STREAM,
    DOWNLOAD
}
