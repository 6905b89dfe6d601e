/*
 * Mutable holder of a track's title, artist, album, genre and tag list for a MetadataOwner,
 * starting every string as empty and tags as an empty list rather than null. The byte constructor
 * ignores its extra argument.
 */
package com.Pelnotix.Music.Radio.Online;

import java.util.ArrayList;
import java.util.List;

final class MediaMetadata {
    String title;
    String artist;
    String album;
    String genre;
    List tags;
    final MetadataOwner owner;

    private MediaMetadata(MetadataOwner owner) {
        this.owner = owner;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.genre = "";
        this.tags = new ArrayList();
    }

    MediaMetadata(MetadataOwner owner, byte b) {
        this(owner);
    }
}
