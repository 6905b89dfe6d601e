/*
 * Collects tags through chained setters that each return the same builder, turning null into "" so
 * a built TrackInfo never holds a null tag. build copies the current values and leaves the builder
 * unchanged, so it can be built again or changed further.
 */
package com.Pelnotix.Music.Radio.Online;

/** Collects the tags of a file; a tag that is never set (or set to null) stays "". */
final class TrackInfoBuilder {

    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String duration = "";
    private String genre = "";

    /**
     * A later call replaces an earlier one, so title(null) after title("x") resets the title to
     * "".
     */
    TrackInfoBuilder title(String title) {
        this.title = orEmpty(title);
        return this;
    }

    TrackInfoBuilder artist(String artist) {
        this.artist = orEmpty(artist);
        return this;
    }

    TrackInfoBuilder album(String album) {
        this.album = orEmpty(album);
        return this;
    }

    TrackInfoBuilder year(String year) {
        this.year = orEmpty(year);
        return this;
    }

    TrackInfoBuilder duration(String duration) {
        this.duration = orEmpty(duration);
        return this;
    }

    TrackInfoBuilder genre(String genre) {
        this.genre = orEmpty(genre);
        return this;
    }

    TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }

    /**
     * Only null is replaced; an empty or blank string passes through unchanged.
     */
    private static String orEmpty(String tag) {
        return tag != null ? tag : "";
    }
}
