/*
 * Loads a playlist from a cache file, appends tracks from string-array resources to the in-memory
 * playlist, or saves that playlist, broadcasting outcomes under its own action names. Work runs
 * sequentially on the IntentService worker thread in onHandleIntent. A CANCEL intent is
 * intercepted in onStartCommand on the main thread, where it sets the volatile cancelled flag and
 * marks the live cache task and expander as cancelled, and the worker tests these after each
 * stage. The static currentPlaylist is shared by instances: LOAD and EXPAND replace it, and EXPAND
 * and SAVE read it, so they need a prior LOAD or setCurrentPlaylist. Status changes are persisted
 * in private SharedPreferences for readStatus and its helpers.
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

/** An IntentService subclass for handling asynchronous task requests in a
 * service on a separate handler thread.
 */
public class Radio168887_PlaylistManager extends IntentService {

	// Caches the current playlist between calls to the PlaylistManager.
	private static Playlist currentPlaylist = null;
	
	/**
	 * Most recent status set here. It is copied into the STATUS extra of error and not-loaded
	 * broadcasts and checked by onDestroy; it is volatile because worker and main threads both
	 * touch it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Cache task of the latest load or save, recreated by each loadPlaylist or savePlaylist; the
	 * main-thread callbacks mark it CANCELLED.
	 */
	private volatile PlaylistCache playlistStore = null;

	/**
	 * Kept after an EXPAND finishes, so a later LOAD also sees whether that expander was
	 * cancelled.
	 */
	private volatile PlaylistExpander playlistExpander = null;
	
	/**
	 * Only ever set to true, by a CANCEL intent; after that, every LOAD or EXPAND on this instance
	 * reports cancellation.
	 */
	private volatile boolean cancelled = false;

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Radio168887_PlaylistManager() {
		super(Radio168887_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist only when the cache is fresh; otherwise it returns null with status
	 * STALE, NOT_FOUND or ERROR_LOADING. If the cache was cancelled or failed, it returns null
	 * with the status still LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		playlistStore = new PlaylistCache();
		if(playlistStore != null) {
			try {
				// The time is taken before reading, so cacheAge runs up to the start of the load.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// Nothing is read if the cache task was cancelled or has failed.
				if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
					return null;
				}
				/*
				 * Playlists older than maxAge, or with a timestamp in the
				 * future, are reported as stale and not read.
				 */
				long cacheAge = now - playlistStore.timestamp;
				// When maxAge is 0 or less, any age is accepted. With maxAge 86400000 and a cache
				// 100000000 ms old, 100000000 > 86400000 gives STALE; a timestamp 1000 ms in the
				// future gives -1000 < 0, also STALE.
				if(maxAge > 0L && (cacheAge < 0L || cacheAge > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = playlistStore.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Returns the name stored by setStatus in this class's preferences file, or UNKNOWN if none
	 * was stored. Enum valueOf throws IllegalArgumentException for a name that matches no
	 * constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String statusName = prefs.getString(
					"STATUS",
					PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}
	
	/**
	 * Sets the shared playlist that EXPAND and SAVE use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Requires a non-null playlist and a non-empty filename. A missing input or an IOException
	 * leads to ERROR_SAVING and an ERROR broadcast with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// onDestroy does not cancel this store while the status is SAVING.
			playlistStore = new PlaylistCache(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(
						"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME",
						filename);
				sendBroadcast(intent);
				// Returning here keeps a successful save from reaching the error lines below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit is synchronous, so the stored status is visible to readStatus as soon as this
	 * returns.
	 */
	private void setStatus(PlaylistStatus _status) {
		status = _status;
		SharedPreferences prefs = getSharedPreferences(
				"com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString("STATUS",
						_status.name());
				prefsEdit.commit();
			}
		}
	}
	
	/**
	 * The status name is read from the field, so callers set the error status first. The filename
	 * and playlist-id extras are included only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(
				"com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS",
				status.name());
		if (filename != null) {
			errorIntent.putExtra(
					"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME",
					filename);
		}
		if (playlistID != null) {
			errorIntent.putExtra(
					"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.PLAYLIST_ID",
					playlistID);
		}
		sendBroadcast(errorIntent);
	}

	/**
	 * These read the persisted status, which remains after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is allowed to complete. Other running or pending cache work is
		// cancelled by setting its state.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null) {
				if (playlistStore.isRunning() ||
					playlistStore.isPending()) {
					playlistStore.state = TaskState.CANCELLED;
				}
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() ||
				playlistExpander.isPending()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	/** The IntentService calls this method from the default worker thread
	 * with the intent that started the service. When this method returns,
	 * IntentService stops the service, as appropriate.
	 *
	 * @param intent the request; its action selects loading, expanding
	 * 		or saving the playlist.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// The action picks LOAD, EXPAND or SAVE; CANCEL and unknown actions are ignored here.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(
						"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME");
				// When the MAX_AGE extra is absent, the age limit is 24 hours.
				long maxAge = intent.getLongExtra(
						"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L /* 24 hours in milliseconds */);
				// A null or empty filename fails immediately with ERROR_LOADING.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					// Cancellation is tested after loading because CANCEL may arrive mid-load. A
					// cancelled expander left by an earlier EXPAND also counts.
					if (!cancelled &&
						(playlistStore == null || !playlistStore.isCancelled()) &&
						(playlistExpander == null || !playlistExpander.isCancelled())) {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								Intent responseIntent = new Intent();
								responseIntent.setAction(
								"com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_LOADED");
								responseIntent.addCategory(
										Intent.CATEGORY_DEFAULT);
								// The shared playlist is set before broadcasting so receivers can
								// read it.
								currentPlaylist = loadedPlaylist;
								responseIntent.putExtra(
									"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME",
									filename);
								sendBroadcast(responseIntent);
							}
						} else {
							// The status sent is what loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING if the cache failed without a cancel.
							Intent responseIntent = new Intent();
							responseIntent.setAction(
							"com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							responseIntent.addCategory(
									Intent.CATEGORY_DEFAULT);
							responseIntent.putExtra(
								"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS",
								status.name());
							responseIntent.putExtra(
								"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME",
								filename);
							sendBroadcast(responseIntent);
						}
					} else {
						// Cancelled: set status appropriately and report it.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if ("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.action.EXPAND".equals(action)) {
				// A null shared playlist ends in ERROR_EXPANDING with no extras.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistID = playlist.getId();
					Playlist expandedPlaylist = null;
					// Each resource id is 0 when its extra is missing.
					int filesResID = intent.getIntExtra(
							"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResID = intent.getIntExtra(
							"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResID = intent.getIntExtra(
						"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResID = intent.getIntExtra(
							"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra(
							"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// A null filename passes this test, and savePlaylist then reports
					// ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(
								"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					// This handles a cancel received before expansion begins.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else if(playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander =
								new PlaylistExpander(playlist.getId(), playlist.getName());
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(
										filesResID);
								String[] titles = resources.getStringArray(
										titlesResID);
								String[] descriptions = resources.
										getStringArray(descriptionsResID);
								String[] trackTypes = resources.
										getStringArray(trackTypesResID);
								// The current tracks go in first, the resource arrays are appended
								// after them, and build produces the result.
								expandedPlaylist = playlistExpander.
										withTracks(playlist.getTracks()).
										addTracks(
										files,		titles,
										descriptions,	trackTypes).build();
							}
						}
					}
					// This check comes after the build because a cancel may land during expansion,
					// and it overrides any result.
					if (playlistExpander != null &&
						playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent responseIntent = new Intent();
							responseIntent.setAction(
								"com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							responseIntent.
								addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is replaced before the broadcast so receivers see the
							// expanded one.
							currentPlaylist = expandedPlaylist;
							responseIntent.putExtra(
									"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.PLAYLIST_ID",
									expandedPlaylist.getId());
							sendBroadcast(responseIntent);
						}
						// Saving follows the EXPANDED broadcast, so the status then changes to
						// SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.action.SAVE".equals(action)) {
				// SAVE uses the shared playlist; a null playlist or filename results in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(
						"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME");
				Playlist playlist = currentPlaylist;
				savePlaylist(playlist, filename);
			} else if ("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// This runs on the main thread ahead of the queue, so a cancel reaches work already in
		// progress; super still queues the intent.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf triggers onDestroy, which repeats the cancellation of active tasks.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
