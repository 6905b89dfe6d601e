package com.Pelnotix.Music.Radio.Online;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playlist entry, built from the i-th entries of a station's four track arrays: its URI (a file
 * name in the playlist's asset folder, or a URL), title, description and type. A type entry is
 * {@code kind[;artist;album;genre;year]}, kind being a {@link TrackType} name (stream, asset,
 * remote, playlist).
 */
public class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET, null, null, null, null);

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType type;
    private final String artist;
    private final String album;
    private final String genre;
    private final String year;

    AudioItem(String uri, String title, String description, TrackType type, String artist, String album, String genre, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.year = year;
    }

    /** An item from a track_types entry such as "asset" or "remote;Artist;Album;Genre;1999". */
    static AudioItem fromEntry(String uri, String title, String description, String typeEntry) {
        // A limit of -1 keeps trailing empty fields. "remote;Artist;;;1999" gives artist "Artist",
        // album null, genre null, year "1999".
        String[] tags = typeEntry.split(";", -1);
        return new AudioItem(uri, title, description, TrackType.parse(tags[0]),
            tag(tags, 1), tag(tags, 2), tag(tags, 3), tag(tags, 4));
    }

    private static String tag(String[] tags, int i) {
        // Missing and empty tags both become null.
        return i < tags.length && tags[i].length() > 0 ? tags[i] : null;
    }

    /** The track_types entry this item was built from. */
    String getTypeEntry() {
        // Locale.US keeps the lowercase name the same on every device locale.
        String entry = type.name().toLowerCase(java.util.Locale.US);
        // Tags are written only when at least one is present. An item with none gives the bare
        // kind, which fromEntry reads back unchanged.
        if (artist != null || album != null || genre != null || year != null) {
            entry += ";" + nonNull(artist) + ";" + nonNull(album) + ";" + nonNull(genre) + ";" + nonNull(year);
        }
        return entry;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** A placeholder that equals no playlist entry. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Null-safe: true when both are null or describe the same entry. */
    public static boolean isSame(AudioItem a, AudioItem b) {
        return a == b || (a != null && a.equals(b));
    }

    public boolean isSameAs(AudioItem other) {
        return isSame(this, other);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }

    public String getYear() {
        return year;
    }

    public TrackType getType() {
        return type;
    }

    /** A file under the playlist's asset folder, opened at getFolder() + "/" + getUri(). */
    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** Anything not bundled is fetched over the network; callers exclude live streams themselves. */
    public boolean isDownloadable() {
        return type != TrackType.ASSET;
    }

    /** Whether the URI (a URL, not a bundled file name) is worth adding to shared text. */
    public boolean shouldShowUri() {
        return type != TrackType.ASSET;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        // Artist, album, genre and year are not compared, so two entries that differ only in those
        // tags are equal.
        return uri.equals(other.uri) && type == other.type && equal(title, other.title) && equal(description, other.description);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Equal items always share a uri, so hashing the uri alone stays consistent with equals.
        return uri.hashCode();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // Tags travel inside the type entry, and CREATOR rebuilds the item through fromEntry. The
        // four strings must stay in this order.
        out.writeString(getTypeEntry());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        public AudioItem createFromParcel(Parcel in) {
            return fromEntry(in.readString(), in.readString(), in.readString(), in.readString());
        }

        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
