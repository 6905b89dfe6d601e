/*
 * Runs playlist requests for one station on the IntentService worker thread, one intent at a time,
 * and reports each outcome as a broadcast. LOAD reads a cached playlist through PlaylistCache and
 * keeps it only if its timestamp is within the requested age; the result becomes the process-wide
 * currentPlaylist. EXPAND feeds currentPlaylist and four string-array resources through
 * PlaylistExpander, replaces currentPlaylist with the result and may save it, while SAVE writes
 * currentPlaylist to a file. Each step stores a PlaylistStatus both in a field and in private
 * shared preferences, read by readStatus and the is... helpers. CANCEL is handled in
 * onStartCommand, ahead of queued work.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio168891_PlaylistManager extends IntentService {
    /**
     * Last status set through setStatus; broadcastError and the not-loaded broadcast copy its
     * name, and onDestroy checks it. Volatile because onDestroy runs on the main thread while the
     * worker writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by a CANCEL intent and never cleared, so for the rest of this
     * instance's life LOAD reports CANCELLED_LOADING and EXPAND reports CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * Cache task of the most recent load or save; it is replaced on each call, so cancellation
     * from onStartCommand or onDestroy reaches only the latest one.
     */
    private volatile PlaylistCache fileStore = null;
    /**
     * Expander from the most recent EXPAND; it stays set afterwards, so the cancel check after a
     * LOAD also consults it.
     */
    private volatile PlaylistExpander expander = null;
    /**
     * Shared by every instance in the process. LOAD and EXPAND replace it before broadcasting, so
     * receivers that call getCurrentPlaylist see the new object, and SAVE and EXPAND read it as
     * their input.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Preference file holding the status string under STATUS; readStatus and setStatus must use
     * the same name for polling callers to see the worker's progress.
     */
    private static final String SHARED_PREFS_NAME = "com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager";
    private static final String SHARED_PREFS_KEY_STATUS = "STATUS";

    /**
     * Actions accepted by onHandleIntent and onStartCommand; the extra keys below carry no station
     * prefix, unlike these actions and the broadcast actions.
     */
    private static final String ACTION_LOAD = "com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILENAME = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Broadcast actions, all sent with CATEGORY_DEFAULT; every error path uses ACTION_ERROR with
     * the status name in EXTRA_STATUS and, when known, the filename or playlist id.
     */
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_LOADED = "com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = "com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = "com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.broadcast.ERROR";

    public Radio168891_PlaylistManager() {
        super("Radio168891_PlaylistManager");
    }

    /**
     * Returns null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the cached playlist only when the cache load neither failed nor was cancelled and
     * the cache is no older than expiryInMilliseconds; otherwise returns null and leaves the
     * reason in status: STALE, NOT_FOUND, ERROR_LOADING, or the caller's LOADING when the cache
     * failed or was cancelled without throwing.
     */
    private Playlist loadPlaylist(String filename, long expiryInMilliseconds) {
        Playlist playlist = null;

        fileStore = new PlaylistCache();
        if (fileStore != null) {
            try {
                // Despite its name this is the current time, taken before the read; the age
                // compared below is now minus the cache's stored timestamp.
                long lastModified = System.currentTimeMillis();
                // Read the cached playlist file
                fileStore.load(this, filename);

                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    long diffTime = lastModified - fileStore.timestamp;
                    // A non-positive limit accepts any age. Example: limit 86400000 and a
                    // timestamp 3600000 ms before now give diffTime 3600000, so FRESH; a timestamp
                    // in the future gives a negative diffTime, so STALE.
                    if (expiryInMilliseconds <= 0L ||
                            (diffTime >= 0L && diffTime <= expiryInMilliseconds)) {

                        // Get cached Playlist object
                        playlist = fileStore.getPlaylist(this);

                        // Playlist successfully retrieved
                        setStatus(PlaylistStatus.FRESH);

                    } else {
                        // Cached Playlist object is stale and should be downloaded
                        // to refresh the cache
                        setStatus(PlaylistStatus.STALE);
                    }
                }

            } catch (FileNotFoundException fnfex) {
                // A missing cache file gets its own status, distinct from read errors, and reaches
                // listeners through the not-loaded broadcast.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Static so other components can poll progress. Returns UNKNOWN when nothing is stored;
     * valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
                SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(SHARED_PREFS_KEY_STATUS)) {
            String statusName = prefs.getString(SHARED_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /**
     * EXPAND and SAVE both act on whatever was set here last.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio168891_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null filename or an empty filename ends in ERROR_SAVING plus an error
     * broadcast without touching storage; otherwise a new PlaylistCache wraps the playlist and
     * writes it, giving SAVED and ACTION_PLAYLIST_SAVED, or ERROR_SAVING on IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

        } else {
            // SAVING is set here too because EXPAND reaches this method without passing through
            // the SAVE branch; onDestroy leaves the cache alone while this status holds.
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistCache(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, filename);

                    // Playlist successfully saved
                    setStatus(PlaylistStatus.SAVED);

                    // Listeners get only the filename; the saved playlist stays reachable through
                    // getCurrentPlaylist.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);

                } catch (IOException ioex) {
                    ioex.printStackTrace();

                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates the field first, then persists the name with commit(), which writes synchronously,
     * so a readStatus call made after this returns sees the new value. Every status change in this
     * class goes through here.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(SHARED_PREFS_KEY_STATUS, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Must follow setStatus, because the broadcast carries the current status field; filename and
     * playlist id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These helpers compare the persisted status with in-progress values, so they turn false as
     * soon as the worker records a final status such as EXPANDED or ERROR_EXPANDING.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread when the service stops. The cache task is marked cancelled unless a
     * save is under way, so a write in progress can finish; a pending or running expander is
     * cancelled regardless of status.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.state = TaskState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it, so CANCEL
     * takes effect while an earlier intent is still being handled on the worker instead of waiting
     * behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // Sets the shared flag and marks the current cache and expander cancelled; the worker
            // checks these after loadPlaylist returns and after expansion. The service is then
            // stopped with stopSelf.
            if (ACTION_CANCEL.equals(action)) {
                // CANCEL action
                cancelled = true;

                // Cancel the file store by setting its task state variable
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }

                // Cancel the expander
                if (expander != null) {
                    expander.cancel();
                }

                // Also stop the service
                stopSelf();
            }
        }

        // CANCEL intents are still passed on and queued; onHandleIntent ignores them.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the single worker thread, so LOAD, EXPAND and SAVE never overlap and each sees
     * fileStore, expander and currentPlaylist as the previous intent left them.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOAD action
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age when the caller gives none is 86400000 ms, one day; zero or
                // less accepts a cache of any age.
                long expiryInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                Playlist playlist = null;

                // A null or empty filename skips the cache entirely and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, expiryInMilliseconds);
                    // Cancellation wins over a successful read: even when loadPlaylist returned a
                    // playlist, it is discarded and currentPlaylist is left unchanged.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        // Cancelled action
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (playlist != null) {
                        // Playlist successfully retrieved
                        if (playlist != null) {
                            // Keep the Playlist object as the current one
                            // and broadcast an intent that can be received
                            // by other app components

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }

                    } else {
                        // No Playlist object could be retrieved
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever status loadPlaylist left, such as STALE for an expired
                        // cache or NOT_FOUND for a missing file, so listeners can tell these cases
                        // apart.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // No filename was specified for reading a cached
                    // Playlist object
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                Playlist playlist = null;

                // Set before currentPlaylist is checked, so isExpanding reports true for the whole
                // request, including the failure path.
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND action
                playlist = currentPlaylist;
                if (playlist != null) {
                    // Captured before expansion so every later broadcast names the original
                    // playlist even after playlist is replaced or set to null.
                    String playlistId = playlist.getId();
                    // Each extra names a string-array resource, and a missing extra defaults to 0.
                    // The four arrays are passed together to addTracks.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A save is requested only when the filename is not empty; a null filename
                    // still reads the flag, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                false);
                    }

                    // Checked once before any work; a CANCEL arriving during the build is caught
                    // below through expander.isCancelled().
                    if (cancelled) {
                        // Cancelled action
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;

                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                // Get the string arrays from the resources
                                // and expand the compressed Playlist object
                                // with them.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The expander, created with the original id and name, starts from
                                // the current tracks, appends tracks built from the four arrays,
                                // and build() yields the new playlist.
                                playlist = expander.withTracks(playlist.getTracks()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }

                    // Checked after the build so a cancel received mid-expansion discards the
                    // result and leaves currentPlaylist unchanged.
                    if (expander != null && expander.isCancelled()) {
                        // Cancelled action
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (playlist != null) {
                        // The Playlist was successfully expanded
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            // Broadcast an intent that can be received
                            // by other app components
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Save the expanded playlist if requested
                        if (saveAfterExpanding) {
                            // Runs on the same worker thread after the broadcast, so
                            // ACTION_PLAYLIST_SAVED or an error follows ACTION_PLAYLIST_EXPANDED,
                            // and the final status becomes SAVED or ERROR_SAVING rather than
                            // EXPANDED.
                            savePlaylist(playlist, filename);
                        }
                    } else if (!cancelled) {
                        // Expansion failed
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Reached only when not cancelled, so an earlier CANCELLED_EXPANDING
                        // report is not followed by a second error.
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There is no current playlist to expand; the error carries neither filename
                    // nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // SAVE action
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds at this moment; a null playlist or a
                // missing filename yields ERROR_SAVING.
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }
}
