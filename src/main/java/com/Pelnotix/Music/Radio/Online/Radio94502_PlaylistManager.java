/*
 * Serves playlist load, expand and save intents sequentially on the IntentService worker thread
 * and broadcasts each result. Loading accepts a cached playlist from a named file only when it is
 * no older than a given age. Expanding adds tracks from four string-array resources to the current
 * playlist, and saving writes the current playlist to a file. The playlist lives in a static
 * field, and every status change is committed to a private preferences file that the static is*
 * helpers read through any ContextWrapper. A cancel intent takes effect in onStartCommand, before
 * queued work finishes.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio94502_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD    = "com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND  = "com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE    = "com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL  = "com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_ERROR           = "com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager." +
            "broadcast.ERROR";

    private static final String BROADCAST_PLAYLIST_LOADED      = "com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager." +
            "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED  = "com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager." +
            "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED    = "com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager." +
            "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED       = "com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager." +
            "broadcast.PLAYLIST_SAVED";

    /**
     * These extra keys carry no class name, so both managers in this package share them.
     */
    private static final String EXTRA_FILENAME                 = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra." +
            "FILENAME";
    private static final String EXTRA_STATUS                   = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra." +
            "STATUS";
    private static final String EXTRA_PLAYLIST_ID              = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra." +
            "PLAYLIST_ID";

    private static final String EXTRA_MAX_AGE_MILLISECS        = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra." +
            "MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING     = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra." +
            "SAVE_AFTER_EXPANDING";

    private static final String EXTRA_FILES_RES_ID             = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra." +
            "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID            = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra." +
            "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID      = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra." +
            "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID       = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra." +
            "TRACK_TYPES_RES_ID";

    /**
     * One day in milliseconds, 86,400,000; the int product stays below the int limit, so nothing
     * overflows before it is widened to long.
     */
    private static final long       DEFAULT_MAX_AGE = 1*24*60*60*1000;

    /**
     * Last status stored by this instance; updateStatus persists it, and both error broadcasts
     * copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus        status = PlaylistStatus.UNKNOWN;
    /**
     * Set by onStartCommand on the main thread and read on the worker thread, so it is volatile;
     * nothing clears it once it is true for this instance.
     */
    private volatile boolean               cancelled = false;

    /**
     * Static, so it survives a single service instance; EXPAND starts from it and SAVE writes it,
     * while LOAD and EXPAND replace it only when they succeed.
     */
    private static   Playlist     currentPlaylist = null;

    private volatile PlaylistExpander playlistExpander = null;
    private volatile PlaylistCache    playlistCache    = null;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

	/**
	 * Yields the cached playlist only when loading succeeded and its age is within the limit.
	 * Otherwise it yields null after setting STALE, NOT_FOUND or ERROR_LOADING, or keeps LOADING
	 * when the cache reports cancellation or failure.
	 */
	private Playlist loadPlaylist(String filename,
								  long maxAgeMilliseconds) {

		playlistCache = new PlaylistCache();
		if (playlistCache != null) {
		   
			// The FileNotFoundException clause must come before the IOException clause, since it
			// is a subclass; reversing them would leave an unreachable catch and fail to compile.
			try {
		   
				long currentTime = System.currentTimeMillis();

				playlistCache.load(this, filename);
				if (playlistCache.isCancelled() || playlistCache.hasFailed()) {
					return null;
				}

				// Now is read before the load, so load time does not add to age. A limit of zero
				// or less disables the check, and a timestamp in the future gives a negative age,
				// treated as stale. Example: limit 86,400,000, timestamp 3,600,000 ms before now,
				// age 3,600,000, so FRESH and the playlist is returned.
				long playlistAge = currentTime - playlistCache.timestamp;
		   
				if (maxAgeMilliseconds > 0 &&
						(playlistAge < 0 || playlistAge > maxAgeMilliseconds)) {
					updateStatus(PlaylistStatus.STALE);
				} else {
					Playlist playlist = playlistCache.getPlaylist(this);
					updateStatus(PlaylistStatus.FRESH);
					return playlist;
				}

			} catch (FileNotFoundException fnfe) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return null;
	}

	/**
	 * Yields the status from the latest committed updateStatus, or UNKNOWN if none exists; a
	 * stored string naming no PlaylistStatus constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
	   
		SharedPreferences sharedPrefs =
			wrapper.getSharedPreferences("com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager",
															   MODE_PRIVATE);

		if (sharedPrefs != null) {
			if (sharedPrefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf
					(sharedPrefs.getString("STATUS",
										   status.name()));
			}
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
	 * broadcast, as it does on an IOException; on success it stores SAVED and broadcasts
	 * PLAYLIST_SAVED with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist == null ||
			filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		updateStatus(PlaylistStatus.SAVING);
		playlistCache = new PlaylistCache(playlist);

		if (playlistCache != null) {
		   
			try {
		   
				playlistCache.save(this, filename);
				updateStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				Radio94502_PlaylistManager.this.sendBroadcast(intent);

				return;

			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit finishes the write before returning, so a readStatus call in this process after this
	 * point sees the new status.
	 */
	private void updateStatus(PlaylistStatus newStatus) {
		status = newStatus;

		SharedPreferences sharedPrefs = 
			this.getSharedPreferences("com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager",
											     MODE_PRIVATE);
		
		if (sharedPrefs != null) {
			SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
			if (sharedPrefsEditor != null) {
				sharedPrefsEditor.putString("STATUS", status.name());
				sharedPrefsEditor.commit();
			}
		}
	}

	/**
	 * The status extra comes from the field, so each caller stores its failure status first; the
	 * filename and playlist ID are included only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
			
		intent.putExtra(EXTRA_STATUS, status.name());
			
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		Radio94502_PlaylistManager.this.sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.LOADING ||
			    status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.SAVING ||
			    status == PlaylistStatus.EXPANDING);
	}

    public Radio94502_PlaylistManager() {
        super("Radio94502_PlaylistManager");
    }

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A running or pending cache task is marked CANCELLED only when no save is in progress; a
	 * running or pending expander is always cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING &&
			playlistCache != null &&
			(playlistCache.isRunning() ||
			 playlistCache.isPending())) {
			playlistCache.state = TaskState.CANCELLED;
		}

		if (playlistExpander != null &&
			(playlistExpander.isRunning() ||
			 playlistExpander.isPending())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
		
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);

				String filename =
					intent.getStringExtra(EXTRA_FILENAME);

				long maxAgeMilliseconds = intent.getLongExtra
					(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);

				if (filename == null || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

				// The cancel test comes before the null test, so a cancelled load is reported as
				// CANCELLED_LOADING through the error broadcast rather than as NOT_LOADED.
				if (cancelled ||
					(playlistCache != null &&
					 playlistCache.isCancelled()) ||
					(playlistExpander != null &&
					 playlistExpander.isCancelled())) {
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				} else if (playlist == null) {
					// Receivers learn the reason from EXTRA_STATUS: STALE, NOT_FOUND,
					// ERROR_LOADING, or LOADING if the cache failed or was cancelled without
					// changing the status.
					Intent errorIntent = new Intent();
					errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

					errorIntent.putExtra(EXTRA_STATUS, status.name());
					errorIntent.putExtra(EXTRA_FILENAME, filename);

					Radio94502_PlaylistManager.this.sendBroadcast(errorIntent);
					return;
				}

				if (playlist != null) {

					Intent doneIntent = new Intent();
					doneIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					doneIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// Assigned before sending, so a receiver that calls getCurrentPlaylist sees
					// the loaded playlist.
					currentPlaylist = playlist;

					doneIntent.putExtra(EXTRA_FILENAME, filename);
					
					Radio94502_PlaylistManager.this.sendBroadcast(doneIntent);
				}

            } else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);

				final Playlist basePlaylist = currentPlaylist;

				if (basePlaylist == null) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				final String basePlaylistId = basePlaylist.getId();

				// All four IDs default to 0, never a valid resource ID, so getStringArray throws
				// NotFoundException when any of these extras is missing.
				final int filesResId =
					intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

				final int titlesResId =
					intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

				final int descriptionsResId =
					intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				
				final int trackTypesResId =
					intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				final String playlistFilename =
					intent.getStringExtra(EXTRA_FILENAME);

				boolean saveAfterExpanding = false;

				// Saving is disabled here only for an empty filename; a null filename passes, and
				// savePlaylist later rejects it with ERROR_SAVING.
				if (!("".equals(playlistFilename))) {
					saveAfterExpanding =
						intent.getBooleanExtra
						(EXTRA_SAVE_AFTER_EXPANDING, false);
				}

				Playlist expandedPlaylist = null;
						
				if (cancelled) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylist.getId());
					return;
				} else if (basePlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						playlistExpander =
							new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());

						if (playlistExpander != null) {
							String [] files        =
								resources.getStringArray(filesResId);
							String [] titles       =
								resources.getStringArray(titlesResId);
							String [] descriptions =
								resources.getStringArray(descriptionsResId);
							String [] trackTypes   =
								resources.getStringArray(trackTypesResId);

							// The chain begins with the base playlist's tracks and adds the four
							// resource arrays; if it yields null, the check below sends
							// ERROR_EXPANDING.
							expandedPlaylist = playlistExpander
								.withTracks(basePlaylist.getTracks())
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
						}
					}
				}

				if (playlistExpander != null &&
					playlistExpander.isCancelled()) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylistId);
					return;
				} else if (expandedPlaylist == null) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, basePlaylistId);
					return;
				}

				updateStatus(PlaylistStatus.EXPANDED);
				if (expandedPlaylist != null) {
					Intent doneIntent = new Intent();
					
					doneIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					currentPlaylist =
						expandedPlaylist;
					
					doneIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
					
					Radio94502_PlaylistManager.this.sendBroadcast(doneIntent);
				}

				// Runs after the EXPANDED broadcast and sends its own SAVED or error broadcast.
				if (saveAfterExpanding) {
					savePlaylist(expandedPlaylist, playlistFilename);
				}

            } else if (ACTION_SAVE.equals(action)) {
				// savePlaylist replaces this with ERROR_SAVING if the current playlist or filename
				// is missing.
				updateStatus(PlaylistStatus.SAVING);

				final String filename =
					intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
            }
        }
    }

	/**
	 * Runs on the main thread ahead of the queue, so a cancel reaches work already in progress on
	 * the worker thread. The cancel intent is still queued by super, and onHandleIntent does
	 * nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
				if (playlistCache != null) {
					playlistCache.state = TaskState.CANCELLED;
				}

				
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				// Once the service stops, onDestroy again cancels any cache or expander task still
				// running or pending.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
