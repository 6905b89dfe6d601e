package com.Pelnotix.Music.Radio.Online;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A station's playlist: its id (the asset folder "RadioNNNN/radio_playlist_464002_378700_NNNN"),
 * its name (the owner), the entries, the selected index (-1 = none), the shuffle and repeat modes and
 * the player's state shown in the rows. Built by {@link PlaylistExpander}, saved by {@link PlaylistCache}.
 */
public class Playlist {
    private static final Random RANDOM = new Random();

    private final String id;
    private final String name;
    private final List<AudioItem> items;
    /**
     * -1 means nothing is selected. The setter takes any value; getItem gives null outside
     * 0..size-1.
     */
    private int currentIndex = -1;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playbackState = PlaybackState.Stopped;
    /** When the entries were built; a saved playlist keeps it, so that it ages. */
    final long createdTime;

    Playlist(String id, String name, List<AudioItem> items, long createdTime) {
        this.id = id;
        this.name = name;
        // The list is kept as given. getTracks hands out copies.
        this.items = items;
        this.createdTime = createdTime;
    }

    /** True when the station's track_types name an entry that the playlist manager must expand. */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesResId);
        // If the two arrays differ in length, the station is treated as not expandable.
        if (types.length != resources.getStringArray(filesResId).length) {
            return false;
        }
        for (String type : types) {
            // A throwaway entry built from the type alone shows which TrackType that type names.
            if (AudioItem.fromEntry("", null, null, type).getType() == TrackType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /** Called before each comparison of a screen's playlist with the service's; nothing to prepare. */
    public static void prepare() {
    }

    public String getId() {
        return id;
    }

    /** The asset folder of the playlist's bundled entries, which is also its id. */
    public String getFolder() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** A copy of the entries, for a playlist built on this one. */
    public List<AudioItem> getTracks() {
        return new ArrayList<AudioItem>(items);
    }

    public int size() {
        return items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The URI of entry i, the key under which the cache keeps it. */
    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUri();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // The match is exact and case-sensitive, and every entry is expected to have a URI.
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    /**
     * Selects the next entry: a track that ended repeats under ONE_TRACK; shuffle picks another entry
     * at random; past the end ALL_TRACKS starts over, otherwise nothing is selected.
     */
    public void moveToNext(AdvanceReason reason) {
        int size = items.size();
        if (size == 0) {
            currentIndex = -1;
        } else if (repeatMode == RepeatMode.ONE_TRACK && reason != AdvanceReason.MANUAL && isValidIndex(currentIndex)) {
            return;
        } else if (playlistMode == PlaylistMode.SHUFFLE && size > 1) {
            if (isValidIndex(currentIndex)) {
                // This picks evenly among the other entries. With size 4 and current 1, next 0, 1,
                // 2 becomes 0, 2, 3, so the current entry is never chosen.
                int next = RANDOM.nextInt(size - 1);
                currentIndex = next >= currentIndex ? next + 1 : next;
            } else {
                // With no valid current entry, any entry may be chosen.
                currentIndex = RANDOM.nextInt(size);
            }
        } else if (currentIndex + 1 < size) {
            // From -1 (nothing selected) this selects the first entry.
            currentIndex++;
        } else {
            currentIndex = repeatMode == RepeatMode.ALL_TRACKS ? 0 : -1;
        }
    }

    /** Selects the previous entry; before the first, ALL_TRACKS goes to the last, otherwise the first. */
    public void moveToPrevious() {
        if (items.isEmpty()) {
            currentIndex = -1;
        } else if (currentIndex > 0) {
            currentIndex--;
        } else {
            // From index 0 or from -1, without ALL_TRACKS, the first entry is selected.
            currentIndex = repeatMode == RepeatMode.ALL_TRACKS ? items.size() - 1 : 0;
        }
    }

    /** Null-safe: the same station playlist (same id), though perhaps rebuilt or reloaded. */
    public boolean isSameAs(Playlist other) {
        // A playlist without an id is never the same as any playlist, not even itself.
        return other != null && id != null && id.equals(other.id);
    }

    /** The very same object: the service already holds this playlist. */
    public boolean isEqualTo(Playlist other) {
        return this == other;
    }

    JSONObject toJson() throws JSONException {
        JSONArray entries = new JSONArray();
        for (AudioItem item : items) {
            entries.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                .put("description", item.getDescription()).put("type", item.getTypeEntry()));
        }
        // Only the id, name and entries are saved. The selection, modes and playback state are
        // not. PlaylistCache stores createdTime as the file's timestamp.
        return new JSONObject().put("id", id).put("name", name).put("items", entries);
    }

    static Playlist fromJson(JSONObject json, long createdTime) throws JSONException {
        JSONArray entries = json.getJSONArray("items");
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            // org.json drops keys whose value is null, so a missing title or description comes
            // back as null. A missing uri or type throws.
            items.add(AudioItem.fromEntry(entry.getString("uri"), entry.optString("title", null),
                entry.optString("description", null), entry.getString("type")));
        }
        // The playlist comes back with default modes and no selection; its age comes from the
        // caller's timestamp.
        return new Playlist(json.getString("id"), json.optString("name", null), items, createdTime);
    }
}
