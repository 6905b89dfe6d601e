/*
 * Handles playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome by broadcast. A load reads a cached playlist from a named file
 * and accepts it only if it is within a maximum age. An expand appends tracks from four
 * string-array resources to the current playlist, and a save writes the current playlist to a
 * file. The result is kept in a static field, and each status change is committed to a private
 * preferences file so the static is* helpers can read it from any ContextWrapper. Cancel intents
 * are acted on in onStartCommand, ahead of the queue.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio168894_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD    = "com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND  = "com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE    = "com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL  = "com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_ERROR           = "com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager." +
            "broadcast.ERROR";

    private static final String BROADCAST_PLAYLIST_LOADED      = "com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager." +
            "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED  = "com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager." +
            "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED    = "com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager." +
            "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED       = "com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager." +
            "broadcast.PLAYLIST_SAVED";

    /**
     * Extra keys have no class name in their prefix, so both managers in this package read and
     * write the same keys.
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
     * 24*60*60*1000 = 86,400,000 ms, one day; it fits in an int, so the product does not overflow
     * before it is widened to long.
     */
    private static final long       DEFAULT_MAX_AGE = 1*24*60*60*1000;

    /**
     * Last status this instance set; updateStatus mirrors it to preferences, and both error
     * broadcasts copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus        status = PlaylistStatus.UNKNOWN;
    /**
     * Written in onStartCommand on the main thread and read on the worker thread, hence volatile;
     * once true it stays true for the life of this service instance.
     */
    private volatile boolean               cancelled = false;

    /**
     * Static, so it outlives one service instance; EXPAND builds on it and SAVE writes it, while
     * LOAD and EXPAND replace it only on success.
     */
    private static   Playlist     currentPlaylist = null;

    private volatile PlaylistExpander playlistExpander = null;
    private volatile PlaylistCache    playlistCache    = null;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

	/**
	 * Returns the cached playlist only if it loaded and its age is within the limit. Otherwise it
	 * returns null, having set STALE, NOT_FOUND or ERROR_LOADING, or leaving LOADING in place when
	 * the cache reports cancellation or failure.
	 */
	private Playlist loadPlaylist(String filename,
								  long maxAgeMilliseconds) {

		playlistCache = new PlaylistCache();
		if (playlistCache != null) {
		   
			// FileNotFoundException is caught before IOException because it is a subclass; in the
			// reverse order the first clause would make the second unreachable and the code would
			// not compile.
			try {
		   
				long currentTime = System.currentTimeMillis();

				playlistCache.load(this, filename);
				if (playlistCache.isCancelled() || playlistCache.hasFailed()) {
					return null;
				}

				// The time is read before loading, so load time is not counted as age. A limit of
				// zero or less turns the check off, and a negative age (timestamp after now)
				// counts as stale. Example: limit 86,400,000 and timestamp 90,000,000 ms before
				// now gives age 90,000,000, above the limit, so STALE and null.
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
	 * Returns the status the latest updateStatus committed, or UNKNOWN if none is stored; a stored
	 * name that matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
	   
		SharedPreferences sharedPrefs =
			wrapper.getSharedPreferences("com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager",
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
	 * A null playlist, a null or empty filename, or an IOException from the cache ends in
	 * ERROR_SAVING plus an error broadcast; success ends in SAVED plus a PLAYLIST_SAVED broadcast
	 * with the filename.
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
				Radio168894_PlaylistManager.this.sendBroadcast(intent);

				return;

			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit applies the change before returning, so readStatus in this process sees the new
	 * status as soon as this call returns.
	 */
	private void updateStatus(PlaylistStatus newStatus) {
		status = newStatus;

		SharedPreferences sharedPrefs = 
			this.getSharedPreferences("com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager",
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
	 * Reads the status field, so callers store the failure status with updateStatus first; the
	 * filename and playlist ID extras are added only when non-null.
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

		Radio168894_PlaylistManager.this.sendBroadcast(intent);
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

    public Radio168894_PlaylistManager() {
        super("Radio168894_PlaylistManager");
    }

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Unless a save is in progress, a running or pending cache task is marked CANCELLED; a running
	 * or pending expander is cancelled whatever the status.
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

				// Cancellation is checked before the null result, so a load cut short by a cancel
				// goes out as CANCELLED_LOADING on the error broadcast, not as NOT_LOADED.
				if (cancelled ||
					(playlistCache != null &&
					 playlistCache.isCancelled()) ||
					(playlistExpander != null &&
					 playlistExpander.isCancelled())) {
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				} else if (playlist == null) {
					// EXTRA_STATUS tells receivers why nothing loaded: STALE, NOT_FOUND,
					// ERROR_LOADING, or LOADING when the cache failed or was cancelled without a
					// status change.
					Intent errorIntent = new Intent();
					errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

					errorIntent.putExtra(EXTRA_STATUS, status.name());
					errorIntent.putExtra(EXTRA_FILENAME, filename);

					Radio168894_PlaylistManager.this.sendBroadcast(errorIntent);
					return;
				}

				if (playlist != null) {

					Intent doneIntent = new Intent();
					doneIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					doneIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// Stored before the broadcast is sent, so a receiver calling
					// getCurrentPlaylist gets the new playlist.
					currentPlaylist = playlist;

					doneIntent.putExtra(EXTRA_FILENAME, filename);
					
					Radio168894_PlaylistManager.this.sendBroadcast(doneIntent);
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

				// Each resource ID defaults to 0, which is never a valid resource ID, so
				// getStringArray throws NotFoundException unless the caller supplies all four
				// extras.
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

				// Only an empty filename turns saving off here; a missing filename is null, passes
				// this test, and savePlaylist then reports ERROR_SAVING.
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

							// The chain starts from the base playlist's tracks and adds the four
							// resource arrays; a null result is reported below as ERROR_EXPANDING.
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
					
					Radio168894_PlaylistManager.this.sendBroadcast(doneIntent);
				}

				// The save runs after the EXPANDED broadcast and sends its own SAVED or error
				// broadcast.
				if (saveAfterExpanding) {
					savePlaylist(expandedPlaylist, playlistFilename);
				}

            } else if (ACTION_SAVE.equals(action)) {
				// savePlaylist overwrites this with ERROR_SAVING when there is no current playlist
				// or no filename.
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
	 * Runs on the main thread before the intent is queued, so a cancel reaches an earlier intent
	 * while the worker thread is still handling it. super then queues the cancel intent, which
	 * onHandleIntent ignores.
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

				// After stopSelf, onDestroy repeats the cancellation for any cache or expander
				// task still running or pending.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
