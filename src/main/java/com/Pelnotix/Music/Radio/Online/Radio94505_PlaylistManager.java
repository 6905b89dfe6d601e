/*
 * Loads, expands and saves a playlist in the background, and reports each outcome as a broadcast.
 * onHandleIntent handles LOAD, EXPAND and SAVE one intent at a time on the IntentService worker
 * thread. onStartCommand runs on the main thread, so a CANCEL can reach the job that is already
 * running. The result is kept in a static field that other components read through
 * getCurrentPlaylist. Every status change is also written to shared preferences, so the static
 * getStatus helpers can read it from any ContextWrapper.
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

public class Radio94505_PlaylistManager extends IntentService {

    /**
     * Static so the playlist outlives this service instance; it is assigned only after a
     * successful LOAD or EXPAND, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Read by broadcastError when it builds every error and not-loaded broadcast; setStatus
     * mirrors it to shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because the worker thread assigns this while CANCEL on the main thread marks it
     * cancelled; it stays null until the first load or save.
     */
    private volatile PlaylistCache playlistCache;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only by CANCEL and never cleared here, so intents already queued on this instance also
     * see the cancel.
     */
    private volatile boolean cancelled;

    public Radio94505_PlaylistManager() {
        // The name passed to the superclass is used for the IntentService worker thread.
        super("Radio94505_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            final String action = intent.getAction();

            // CANCEL must be handled here, because onHandleIntent would only see it after the
            // current job finished; the flags let that job notice the cancel while it runs.
            if ("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.action.CANCEL".equals(action)) {

                cancelled = true;

                if (playlistCache != null) {
                    playlistCache.state = TaskState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }

        // Calling super still queues the intent, so a CANCEL also reaches onHandleIntent later,
        // where its branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if ("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME");
                // The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms; a value of zero
                // or below turns off the age check in loadPlaylist.
                long maxAge = intent.getLongExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000L);

                if (filename != null && !"".equals(filename)) {

                    // Returns null unless the cached file is fresh; it leaves status as FRESH,
                    // STALE, NOT_FOUND or ERROR_LOADING, or as LOADING if the cache load was
                    // cancelled or failed.
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // A cancel from onStartCommand may arrive while loadPlaylist is running, so
                    // all three cancel signals are checked after it returns.
                    if (!cancelled && (playlistCache == null || !playlistCache.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {

                        if (playlist != null) {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            intentBroadcast.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intentBroadcast);
                        } else {
                            // Playlist was not loaded
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // STATUS tells receivers why nothing was loaded, for example STALE
                            // when the file is older than maxAge.
                            intentBroadcast.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS", status.name());
                            intentBroadcast.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intentBroadcast);
                        }

                    } else {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        // Broadcast Error
                        broadcastError(filename, null);
                    }

                } else {

                    setStatus(PlaylistStatus.ERROR_LOADING);

                    // Broadcast Error
                    broadcastError(filename, null);
                }

            } else if ("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Copied into a local so a concurrent setCurrentPlaylist cannot swap the playlist
                // while it is being expanded.
                Playlist current = currentPlaylist;

                if (current != null) {

                    String playlistId = current.getId();

                    // All four array ids default to 0, and getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so callers must
                    // pass them all.
                    int resFilesId = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID", 0);
                    int resTitlesId = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int resTracksTypeId = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    int resDescriptionsId = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    String songlistFileName = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test because "".equals(null) is false;
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean doSave = !"".equals(songlistFileName) && intent.getBooleanExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist playlist = null;

                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // Broadcast Error
                        broadcastError(null, current.getId());

                    } else if (current != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field so that CANCEL and onDestroy can reach the
                            // expander while it builds.
                            playlistExpander = new PlaylistExpander(current.getId(), current.getName());
                            if (playlistExpander != null) {

                                String[] files = res.getStringArray(resFilesId);
                                String[] titles = res.getStringArray(resTitlesId);
                                String[] descriptions = res.getStringArray(resDescriptionsId);
                                String[] itemClasses = res.getStringArray(resTracksTypeId);

                                // The expanded playlist keeps the entries
                                // of the current one and takes its files, titles, descriptions and
                                // track types from the resource arrays.
                                playlist = playlistExpander.withTracks(current.getTracks()).addTracks(files, titles, descriptions, itemClasses).build();
                            }
                        }
                    }

                    // A cancelled expander wins even if build returned a playlist, so a cancelled
                    // expansion never replaces currentPlaylist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // Broadcast Error
                        broadcastError(null, playlistId);

                    } else if (playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assign to CurrentPlaylist property
                            currentPlaylist = playlist;
                            intentBroadcast.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intentBroadcast);
                        }

                        // Runs after the EXPANDED broadcast, so a failed save sends ERROR_SAVING
                        // while the expanded playlist stays current.
                        if (doSave) {
                            savePlaylist(playlist, songlistFileName);
                        }

                    } else if (!cancelled) {

                        // Reached when the expansion produced nothing and no cancel was flagged; a
                        // null playlist with cancelled set sends nothing more at this point.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        // Broadcast Error
                        broadcastError(null, playlistId);
                    }

                } else {

                    // EXPAND needs a playlist from an earlier LOAD or from setCurrentPlaylist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    // Broadcast Error
                    broadcastError(null, null);
                }

            } else if ("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.action.SAVE".equals(action)) {

                setStatus(PlaylistStatus.SAVING);
                // Works on the static current playlist; if that is null, or the filename is null
                // or empty, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME"));

            } else if ("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.action.CANCEL".equals(action)) {

            }
        }
    }

    /**
     * Only a completed save returns early; a null playlist, a null or empty filename, or an
     * IOException all fall through to ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Replacing the field lets CANCEL and onDestroy mark this save as cancelled.
            playlistCache = new PlaylistCache(playlist);
            if (playlistCache == null) {
                return;
            }

            try {
                playlistCache.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent intentBroadcast = new Intent();
                intentBroadcast.setAction("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                intentBroadcast.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intentBroadcast);

                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);

        // Broadcast Error
        broadcastError(filename, null);
    }

    /**
     * Reads status when it sends, so callers must call setStatus before calling this method.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.broadcast.ERROR");
        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        intentBroadcast.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intentBroadcast.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intentBroadcast.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(intentBroadcast);
    }

    /**
     * commit writes synchronously, so a receiver that calls getStatus as soon as the broadcast
     * arrives already sees the new value.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        // Store Shared Value so we can check from other Activities etc
        SharedPreferences sharedPreferencesShared = getSharedPreferences("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferencesShared != null) {
            SharedPreferences.Editor editor = sharedPreferencesShared.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * While status is SAVING, a running cache save is left alone; otherwise a running or pending
     * cache task is marked cancelled, and an active expander is always cancelled.
     */
    @Override
    public void onDestroy() {

        // Cleanup References etc

        if (status != PlaylistStatus.SAVING) {
            if (playlistCache != null) {
                if (playlistCache.isRunning() || playlistCache.isPending()) {
                    // Abort Save Playlist Cache
                    playlistCache.state = TaskState.CANCELLED;
                }
            }
        }

        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                // Abort Expand Playlist
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * The clock is read before load, and age = t - timestamp; with maxAge 86,400,000 and a
     * timestamp 90,000,000 ms before t, the file is stale and null is returned. A timestamp later
     * than t gives a negative age, which also counts as stale unless maxAge <= 0.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;

        playlistCache = new PlaylistCache();
        if (playlistCache != null) {
            try {
                long t = System.currentTimeMillis();
                playlistCache.load(this, filename);
                // If the cache load is cancelled or fails, status stays LOADING and null is
                // returned.
                if (!playlistCache.isCancelled() && !playlistCache.hasFailed()) {
                    long age = t - playlistCache.timestamp;
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        // Playlist is still Fresh
                        result = playlistCache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException ex) {

                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException ex) {
                ex.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean result;

        PlaylistStatus status = getStatus(contextWrapper);

        result = (status == PlaylistStatus.EXPANDING);

        return result;
    }

    /**
     * EXPANDING counts as loading here.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        boolean result;

        PlaylistStatus status = getStatus(contextWrapper);

        result = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);

        return result;
    }

    /**
     * EXPANDING counts as saving as well.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        boolean result;

        PlaylistStatus status = getStatus(contextWrapper);

        result = (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);

        return result;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
     * for a stored string that names no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {

            if (sharedPreferences.contains("STATUS")) {
                String storedStatus = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(storedStatus);
            }
        }

        return status;
    }

    /**
     * Lets other code supply the playlist that EXPAND and SAVE will then use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio94505_PlaylistManager.currentPlaylist = playlist;
    }
}
