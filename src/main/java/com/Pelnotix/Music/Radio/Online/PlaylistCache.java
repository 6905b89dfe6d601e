package com.Pelnotix.Music.Radio.Online;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A playlist saved as JSON in the app's files ("RadioNNNN_playlist.json"): {"timestamp": ms since
 * the epoch when the playlist was built or expanded, "playlist": ...}. load() reads the file and its timestamp, getPlaylist() the
 * playlist; a playlist manager sets state to CANCELLED from outside to stop either.
 */
public class PlaylistCache {
    /**
     * load sets this from the file; save sets it from the playlist's createdTime.
     */
    public long timestamp;
    /**
     * Volatile because a manager can cancel while load or save runs on another thread.
     */
    public volatile TaskState state = TaskState.PENDING;
    private Playlist playlist;
    private JSONObject json;

    public PlaylistCache() {
    }

    public PlaylistCache(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Throws FileNotFoundException when nothing was saved under that name. */
    public void load(Context context, String filename) throws IOException {
        // If cancelled before starting, nothing happens and no error is thrown.
        if (!start()) {
            return;
        }
        InputStream in;
        try {
            in = context.openFileInput(filename);
        } catch (IOException e) {
            // A file that cannot be opened, including a missing one, is FAILED and rethrown.
            finish(TaskState.FAILED);
            throw e;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Cancel is checked after every read of up to 8 KB. On cancel the bytes read so far
            // are dropped unparsed.
            while ((n = in.read(buffer)) != -1 && state != TaskState.CANCELLED) {
                bytes.write(buffer, 0, n);
            }
            if (state == TaskState.CANCELLED) {
                return;
            }
            json = new JSONObject(bytes.toString("UTF-8"));
            // A file without a numeric timestamp fails the same way as bad JSON.
            timestamp = json.getLong("timestamp");
            finish(TaskState.FINISHED);
        } catch (JSONException e) {
            finish(TaskState.FAILED);
            // JSON errors are rethrown as IOException, so callers handle a single exception type.
            throw new IOException(filename + ": " + e.getMessage());
        } finally {
            in.close();
        }
    }

    /** The playlist of the loaded file, or null when cancelled or unreadable. */
    public Playlist getPlaylist(Context context) {
        if (json == null || state == TaskState.CANCELLED) {
            return null;
        }
        try {
            // The saved timestamp becomes createdTime, so the playlist keeps ageing from when it
            // was built.
            playlist = Playlist.fromJson(json.getJSONObject("playlist"), timestamp);
        } catch (JSONException e) {
            // On failure the field keeps its earlier value, which is null unless the cache was
            // made with a playlist.
            finish(TaskState.FAILED);
        }
        return playlist;
    }

    public void save(Context context, String filename) throws IOException {
        if (!start()) {
            return;
        }
        // Without MODE_APPEND, any earlier file of this name is replaced.
        OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            // This needs a cache constructed with a playlist.
            timestamp = playlist.createdTime;
            out.write(new JSONObject().put("timestamp", timestamp).put("playlist", playlist.toJson()).toString().getBytes("UTF-8"));
            finish(TaskState.FINISHED);
        } catch (JSONException e) {
            finish(TaskState.FAILED);
            throw new IOException(filename + ": " + e.getMessage());
        } finally {
            out.close();
        }
    }

    private boolean start() {
        if (state == TaskState.CANCELLED) {
            return false;
        }
        state = TaskState.RUNNING;
        return true;
    }

    /** A cancel set from outside stays. */
    private void finish(TaskState result) {
        if (state != TaskState.CANCELLED) {
            state = result;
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

    public boolean hasFailed() {
        return state == TaskState.FAILED;
    }
}
