package com.Pelnotix.Music.Radio.Online;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a {@link Playlist}. A screen uses {@code new PlaylistExpander(context)} with the setters:
 * with the track arrays it gets the ready playlist, without them the "compressed" one (id, name,
 * modes, no entries) that it hands to its playlist manager. The manager uses
 * {@code new PlaylistExpander(id, name)}, the compressed playlist's tracks and the track arrays:
 * build() then fetches each entry of type "playlist" (an .m3u file) and puts its entries in its
 * place, on the manager's worker thread; cancel() stops it. build() gives null when it fails or is
 * cancelled.
 */
public class PlaylistExpander {
    private static final int TIMEOUT_MILLISECS = 10000;

    private String id;
    private String name;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private ExpandPolicy expandPolicy = ExpandPolicy.AUTOMATIC;
    /**
     * tracks holds the base playlist's entries, used as they are. entries holds the raw
     * track-array rows, turned into items in build().
     */
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private final List<String[]> entries = new ArrayList<String[]>();
    /**
     * Volatile because cancel() is called on the main thread while build() runs on the worker.
     */
    private volatile TaskState state = TaskState.PENDING;

    /**
     * The context is not kept; the setters supply the id and name.
     */
    public PlaylistExpander(Context context) {
    }

    public PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The asset folder "RadioNNNN/radio_playlist_464002_378700_NNNN", which is also the id. */
    public PlaylistExpander setFolder(String folder) {
        id = folder;
        return this;
    }

    /** The owner's class name, which names the playlist. */
    public PlaylistExpander setOwner(String owner) {
        name = owner;
        return this;
    }

    public PlaylistExpander setExpandPolicy(ExpandPolicy policy) {
        expandPolicy = policy;
        return this;
    }

    public PlaylistExpander setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    /** The four index-aligned track arrays of a station, by resource id. */
    public PlaylistExpander setResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
            resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
    }

    /** The entries of the playlist this one is built on; the track arrays' entries follow them. */
    public PlaylistExpander withTracks(List<AudioItem> baseTracks) {
        tracks.addAll(baseTracks);
        return this;
    }

    /** Index-aligned files, titles, descriptions and types (see {@link AudioItem}). */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        for (int i = 0; i < files.length; i++) {
            // The other three arrays must be at least as long as files, or this throws.
            entries.add(new String[] { files[i], titles[i], descriptions[i], types[i] });
        }
        return this;
    }

    public Playlist build() {
        // A cancel before build starts gives null without any network access.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.RUNNING;
        // Base tracks come first and are never expanded; only track-array entries are.
        List<AudioItem> items = new ArrayList<AudioItem>(tracks);
        try {
            for (String[] entry : entries) {
                AudioItem item = AudioItem.fromEntry(entry[0], entry[1], entry[2], entry[3]);
                // Under any policy other than AUTOMATIC, a playlist entry stays a single item.
                if (item.getType() == TrackType.PLAYLIST && expandPolicy == ExpandPolicy.AUTOMATIC) {
                    expand(item, items);
                } else {
                    items.add(item);
                }
                if (state == TaskState.CANCELLED) {
                    return null;
                }
            }
        } catch (IOException e) {
            // One failed fetch drops the whole playlist; no partial list is returned.
            return failed();
        } catch (RuntimeException e) {
            // Runtime errors, such as an "#EXTINF:" line without a comma, also end as FAILED.
            return failed();
        }
        // This catches a cancel that arrived during the last entry, so a list cut short is never
        // returned.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.FINISHED;
        // The playlist's age starts now.
        Playlist playlist = new Playlist(id, name, items, System.currentTimeMillis());
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }

    /** A cancel set from outside stays. */
    private Playlist failed() {
        if (state != TaskState.CANCELLED) {
            state = TaskState.FAILED;
        }
        return null;
    }

    /** Reads an extended .m3u: "#EXTINF:seconds,title" lines (-1 seconds = a live stream) and URLs. */
    private void expand(AudioItem entry, List<AudioItem> items) throws IOException {
        URL url = new URL(entry.getUri());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLISECS);
        connection.setReadTimeout(TIMEOUT_MILLISECS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 fails the whole build.
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            // The list is read as UTF-8, whatever charset the server declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            // Until an #EXTINF line says otherwise, each URL takes the playlist entry's title and
            // counts as REMOTE.
            String title = entry.getTitle();
            TrackType type = TrackType.REMOTE;
            String line;
            // Cancel is checked before each line.
            while ((line = reader.readLine()) != null && state != TaskState.CANCELLED) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    // 8 is the length of "#EXTINF:". "#EXTINF:-1,Live" gives a STREAM titled
                    // "Live"; "#EXTINF:215,Song" gives a REMOTE titled "Song".
                    type = line.substring(8, comma).trim().equals("-1") ? TrackType.STREAM : TrackType.REMOTE;
                    title = line.substring(comma + 1).trim();
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    // Relative lines resolve against the list's own URL, so "a.mp3" names a file
                    // beside the list.
                    items.add(new AudioItem(new URL(url, line).toString(), title, entry.getDescription(), type,
                        entry.getArtist(), entry.getAlbum(), entry.getGenre(), entry.getYear()));
                    // An #EXTINF title and type apply to the next URL only.
                    title = entry.getTitle();
                    type = TrackType.REMOTE;
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /** Stops build() at the next entry or line read; called from the manager's main thread. */
    public void cancel() {
        state = TaskState.CANCELLED;
    }
}
