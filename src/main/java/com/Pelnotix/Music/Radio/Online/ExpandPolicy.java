package com.Pelnotix.Music.Radio.Online;

/** How a playlist's expandable entries are resolved: by the playlist manager, on its own. */
public enum ExpandPolicy {
    /**
     * This is the only constant, so no other policy can be selected.
     */
    AUTOMATIC
}
