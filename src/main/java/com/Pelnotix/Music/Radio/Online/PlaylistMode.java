package com.Pelnotix.Music.Radio.Online;

/** The order in which a playlist is played. */
public enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
