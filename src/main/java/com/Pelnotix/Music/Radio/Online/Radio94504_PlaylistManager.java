/*
 * Handles playlist requests one at a time as an Android IntentService, using its own preferences
 * name and action strings. A LOAD pulls a saved playlist from PlaylistCache and keeps it only when
 * it is recent enough. An EXPAND feeds the shared current playlist and four string-array resources
 * into PlaylistExpander, then may save the result, and a SAVE writes the current playlist. Every
 * step writes a PlaylistStatus to a field and to private SharedPreferences, which the static is*
 * helpers poll, and every outcome is broadcast; CANCEL takes effect in onStartCommand rather than
 * in the queue.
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

public class Radio94504_PlaylistManager extends IntentService
{
	/**
	 * Static, so the playlist is kept across service instances and shared with getCurrentPlaylist
	 * and setCurrentPlaylist; LOAD and EXPAND overwrite it, while EXPAND and SAVE use it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * volatile since the main thread, in onStartCommand and onDestroy, reads it while the worker
	 * thread replaces it with a new cache on each load or save.
	 */
	private volatile PlaylistCache playlistStorage;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Raised by CANCEL and not lowered anywhere in this class, so it stays true for this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the last value passed to setStatus; broadcasts read it, so each path sets the status
	 * before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }
	
	/**
	 * Yields the cached playlist only if the load was neither cancelled nor failed and its age is
	 * within maxAgeMillis; otherwise it yields null with STALE, NOT_FOUND or ERROR_LOADING
	 * recorded, or with LOADING unchanged after a cancelled or failed load.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		
		playlistStorage = new PlaylistCache();
		
		if (playlistStorage != null)
		{
			try
			{
				boolean shouldLoadExistingPlaylist = false;
				// Captured before loading so that slow storage does not make a playlist look
				// older.
				long now = System.currentTimeMillis();
				
				playlistStorage.load(Radio94504_PlaylistManager.this, filename);
				
				if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed())
				{
					// Trace with the default limit of 86,400,000 ms: age 3,600,000 passes, age
					// 90,000,000 is STALE, and a negative age from a future timestamp is STALE as
					// well unless the limit is zero or negative.
					long ageMillis = now - playlistStorage.timestamp;
					
					// A non-positive maximum age accepts any stored playlist
					if (maxAgeMillis <= 0L || (ageMillis >= 0L && ageMillis <= maxAgeMillis))
					{
						shouldLoadExistingPlaylist = true;
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				
				if (shouldLoadExistingPlaylist)
				{
					playlist = playlistStorage.getPlaylist(Radio94504_PlaylistManager.this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
	        catch (FileNotFoundException ex)
	        {
	        	// Must come before the IOException handler, since FileNotFoundException extends
	        	// it; a missing file becomes NOT_FOUND.
	        	setStatus(PlaylistStatus.NOT_FOUND);
	        }
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Static so callers outside the service can read the persisted status; returns UNKNOWN until
	 * something has been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager", Context.MODE_PRIVATE);
		
		if (sharedPrefs != null)
		{
			if (sharedPrefs.contains("STATUS"))
			{
				// Stored values come only from setStatus through name(), so valueOf turns them
				// back into constants; any other string would make it throw
				// IllegalArgumentException.
				status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Requires a non-null playlist and a non-empty filename; success ends at SAVED plus
	 * PLAYLIST_SAVED, and anything else ends at ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			
			playlistStorage = new PlaylistCache(playlist);
			
			if (playlistStorage != null)
			{
				try
				{
					playlistStorage.save(Radio94504_PlaylistManager.this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					// Broadcast playlist saved
					Intent playlistSavedBroadcast = new Intent();
					playlistSavedBroadcast.setAction("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.broadcast.PLAYLIST_SAVED");
					playlistSavedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					playlistSavedBroadcast.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(playlistSavedBroadcast);

					// Leaving here avoids the failure path below, which serves both rejected
					// arguments and a caught IOException.
					return; // normal path
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Writes the field, then stores the name under "STATUS" with commit(), which writes
	 * synchronously, so the static readers see the new state immediately after.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		SharedPreferences sharedPrefs = this.getSharedPreferences("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager", Context.MODE_PRIVATE);
		
		if (sharedPrefs != null)
		{
			SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
			
			if (sharedPrefsEditor != null)
			{
				sharedPrefsEditor.putString("STATUS", newStatus.name());
				sharedPrefsEditor.commit();
			}
		}
	}
	
	/**
	 * Builds the ERROR broadcast from the status field and adds the filename and playlist id only
	 * when they are non-null.
	 */
	private void broadcastError(String filename, String playlistID)
	{
		// Broadcast error
		Intent playlistErrorBroadcast = new Intent();
		playlistErrorBroadcast.setAction("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.broadcast.ERROR");
		playlistErrorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		playlistErrorBroadcast.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) playlistErrorBroadcast.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", filename);
		if (playlistID != null) playlistErrorBroadcast.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		sendBroadcast(playlistErrorBroadcast);
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	public Radio94504_PlaylistManager()
	{
		super("Radio94504_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * On teardown, cancels a pending or running expander, and a pending or running cache unless
	 * status is SAVING, so a save in progress is not flagged as cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING &&
			playlistStorage != null &&
			(playlistStorage.isPending() || playlistStorage.isRunning()))
		{
			playlistStorage.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null &&
			(playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * IntentService runs this on its worker thread for one queued intent at a time; a null intent
	 * or an unrecognised action is ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			
			if ("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.action.LOAD".equals(action))
			{
				Playlist loadedPlaylist = null;
				
				// Stored before validating the filename, so an empty one passes through LOADING on
				// its way to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME");
				// One day, 86,400,000 ms, is the default limit; passing zero or a negative value
				// disables the age check.
				long maxAgeMillis = intent.getLongExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if (filename != null && !"".equals(filename))
				{
					loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
					
					// A CANCEL can land on the main thread during loadPlaylist, so cancellation is
					// checked only after it returns; any marker set gives CANCELLED_LOADING.
					if (!cancelled &&
						(playlistStorage == null || !playlistStorage.isCancelled()) &&
						(playlistExpander == null || !playlistExpander.isCancelled()))
					{
						if (loadedPlaylist != null)
					    {
					    	if (loadedPlaylist != null)
					        {
					    		// Broadcast playlist loaded
						    	Intent playlistLoadedBroadcast = new Intent();
						    	playlistLoadedBroadcast.setAction("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.broadcast.PLAYLIST_LOADED");
						    	playlistLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					        	currentPlaylist = loadedPlaylist;
					        	playlistLoadedBroadcast.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", filename);
					        	sendBroadcast(playlistLoadedBroadcast);
					        }					    	
					    }
					    else
					    {
					    	// Broadcast unable to load playlist
					    	Intent playlistNotLoadedBroadcast = new Intent();
					    	playlistNotLoadedBroadcast.setAction("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					    	playlistNotLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					    	// Reports why nothing was loaded, using the status loadPlaylist left
					    	// behind, or LOADING if the cache was cancelled or failed.
					    	playlistNotLoadedBroadcast.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS", status.name());
					    	playlistNotLoadedBroadcast.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", filename);
					    	sendBroadcast(playlistNotLoadedBroadcast);
					    }
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			}
			else if ("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.action.EXPAND".equals(action))
			{
				Playlist expandedPlaylist = null;

				setStatus(PlaylistStatus.EXPANDING);
				
				// Uses the playlist from the last LOAD or setCurrentPlaylist; if there is none,
				// EXPAND fails with ERROR_EXPANDING and no identifiers.
				Playlist unexpandedPlaylist = currentPlaylist;
				
				if (unexpandedPlaylist != null)
				{
					String unexpandedPlaylistID = unexpandedPlaylist.getId();
					int fileNamesResourceID = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID", 0);
					int trackNamesResourceID = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResourceID = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceID = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String savedPlaylistFilename = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME");
					// The empty-string test lets a null filename through; when saving is
					// requested, savePlaylist then refuses it and sets ERROR_SAVING.
					boolean savePlaylistAfterExpanding = (!"".equals(savedPlaylistFilename) && intent.getBooleanExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
					}
					else if (unexpandedPlaylist != null)
					{
						Resources resources = getResources();
					
						if (resources != null)
						{
							// Assigned to the field so a cancel from the main thread can reach it
							// during addTracks and build.
							playlistExpander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
						
							if (playlistExpander != null)
							{
								String[] fileNames = resources.getStringArray(fileNamesResourceID);
								String[] trackNames = resources.getStringArray(trackNamesResourceID);
								String[] trackDescriptions = resources.getStringArray(descriptionsResourceID);
								String[] trackTypes = resources.getStringArray(trackTypesResourceID);
						
								expandedPlaylist = playlistExpander
									.addTracks(fileNames, trackNames, trackDescriptions, trackTypes)
									.build();
							}
						}
					}
	
					// Cancellation wins over a built result: an expander cancelled midway reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if (playlistExpander != null && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylistID);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null)
						{
							// Broadcast playlist expanded
							Intent playlistExpandedBroadcast = new Intent();
							playlistExpandedBroadcast.setAction("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistExpandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Swapped in as the shared playlist ahead of the broadcast, so
							// receivers reading getCurrentPlaylist get the expanded version.
							currentPlaylist = expandedPlaylist;
							playlistExpandedBroadcast.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(playlistExpandedBroadcast);
						}
	
						// The save follows the EXPANDED broadcast, so status moves on to SAVING,
						// then SAVED or ERROR_SAVING.
						if (savePlaylistAfterExpanding)
						{
							savePlaylist(expandedPlaylist, savedPlaylistFilename);
						}
					}
					else if (!cancelled)
					{
						// Only reached with no cancel and no result; without the guard, a cancel
						// already reported at the start would also produce an expansion error.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, unexpandedPlaylistID);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(currentPlaylist, intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Called on the main thread for each incoming intent before it is queued, which is why CANCEL
	 * can affect the request currently running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && "com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			cancelled = true;
			if (playlistStorage != null)
			{
				playlistStorage.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null)
			{
				playlistExpander.cancel();
			}
			// stopSelf() asks the system to stop the service, which leads to onDestroy and its own
			// cancellation checks.
			stopSelf();
		}
		// The CANCEL intent is still queued by IntentService, and onHandleIntent treats it as a
		// no-op.
		return super.onStartCommand(intent, flags, startId);
	}
}
