/*
 * Holds one file's tags as final strings that TrackInfoBuilder fills, and the screens' tag
 * listeners read only artist, album and year through the getters. The shared EMPTY instance stands
 * for a file whose tags could not be read.
 */
package com.Pelnotix.Music.Radio.Online;

/** The tags of a file or asset, as TrackInfoBuilder collects them. */
final class TrackInfo {

    /**
     * Built once when the class loads; the builder defaults every tag to "", so each field of
     * EMPTY is "" and never null.
     */
    private static final TrackInfo EMPTY = new TrackInfoBuilder().build();

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    static TrackInfo empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
