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
 * Intent service that loads a playlist from file, expands the current playlist or saves it,
 * depending on the intent action. Results go out as broadcasts and the status of the last step is
 * stored in shared preferences, so other components can read it without binding.
 */
public class Radio168892_PlaylistManager extends IntentService
{
	// Constant private fields:
	// Intents and actions
	private static final String ACTION_LOAD_PLAYLIST 			= "com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST 			= "com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST 			= "com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL_PLAYLIST_OPS 		= "com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED 		= "com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED 	= "com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED		= "com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED 		= "com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_ERROR 		= "com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.broadcast.ERROR";
	/**
	 * The extra keys have no per-class prefix, unlike the action and broadcast names, so a
	 * receiver reads the same extra names from every manager class.
	 */
	private static final String EXTRA_PLAYLIST_FILENAME 		= "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID 				= "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_PLAYLIST_STATUS			= "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MSECS 			= "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID				= "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID				= "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID		= "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID		= "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING		= "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// Misc strings
	private static final String PLAYLISTMANAGER_STATUS_SETTINGS = "com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager";
	/**
	 * Key under which setStatus writes the enum name and readStatus parses it back with valueOf,
	 * so renaming a PlaylistStatus constant breaks stored values.
	 */
	private static final String PLAYLISTMANAGER_STATUS_ID 		= "STATUS";
	
	// Fields:
	// State
	private static Playlist currentPlaylist;		// Currently loaded playlist (Set when a playlist is loaded)
	/**
	 * Instance field, while currentPlaylist is static. It only reflects steps taken by this
	 * service instance; other components must use readStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	// State of last PlaylistManager operation. Either: loading/loaded, expanding/expanded or saving/saved, or errors for each of these.
	/**
	 * Set on the main thread by onStartCommand and read on the worker thread by onHandleIntent,
	 * which is why it is volatile. Nothing resets it, so once set it applies to every later intent
	 * this instance handles.
	 */
	private volatile boolean cancelled;                  			// Flag to indicate if an operation is cancelled or not.
	
	// Sub-tasks
	private volatile PlaylistCache playlistFile;					// Playlist file load/save task in use
	/**
	 * Kept in a field so onStartCommand and onDestroy can cancel an expansion that is running on
	 * the worker thread.
	 */
	private volatile PlaylistExpander playlistExpander;				// Playlist expander task in use
	
	// =================================================================================================
	// Constructor
	// =================================================================================================
	
	// Must have a default constructor
	public Radio168892_PlaylistManager()
	{
		// The name is used for the worker thread that IntentService runs onHandleIntent on.
		super("Radio168892_PlaylistManager");
	}
	
	// =================================================================================================
	// Current playlist access and loading
	// =================================================================================================
	
	// Returns the current playlist or null if none loaded.
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	// Loads a playlist from file
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		// Stays null on every failure path, so callers tell "not loaded" from "loaded" by null
		// alone; the reason is in the stored status.
		Playlist playlist = null;
		
		// Try to read the file
		playlistFile = new PlaylistCache();
		if (playlistFile!= null)
		{
			try
			{
				// The time is taken before open, so the time spent reading does not add to the
				// file's age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed())
				{
					// Check freshness
					long fileAge = now - playlistFile.timestamp;
					// A maxAge of zero or less turns off the freshness check. A negative age,
					// meaning a timestamp in the future, counts as stale. For example, with maxAge
					// 86400000 and a file saved 90000000 ms ago, the age is over a day and the
					// file is STALE.
					if (maxAge > 0 && (fileAge < 0L || fileAge > maxAge))
					{
						// Playlist is old - return null
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// File load OK
						playlist = playlistFile.getPlaylist(this);
						// This is set even if readPlaylist returns null. The caller then sends
						// NOT_LOADED carrying FRESH.
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// Playlist not present
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				// Other I/O failures become ERROR_LOADING. A missing file is caught first as
				// NOT_FOUND, which the load handler reports as "not loaded" rather than as an
				// error.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Returns null with no status change when open finishes cancelled or failed without
		// throwing. The caller's cancel checks then decide what is broadcast.
		return playlist;
	}
	
	// =================================================================================================
	// Static methods
	// =================================================================================================
	
	// Read the value of the playlist manager status value
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status;
		status = PlaylistStatus.UNKNOWN;
		// Mode 0 is MODE_PRIVATE. This uses the same file name setStatus writes to.
		SharedPreferences settings = context.getSharedPreferences(PLAYLISTMANAGER_STATUS_SETTINGS, Context.MODE_PRIVATE);
   	    if (settings != null)
   	    {
   	    	if (settings.contains(PLAYLISTMANAGER_STATUS_ID))
   	    	{
   	    		String stateName = settings.getString(PLAYLISTMANAGER_STATUS_ID, PlaylistStatus.UNKNOWN.name());
   	    		// valueOf throws IllegalArgumentException if the stored name no longer matches a
   	    		// PlaylistStatus constant.
   	    		status = PlaylistStatus.valueOf(stateName); 
   	    	}
   	    }
   	    return status;
	}
	
	// Set the current playlist
	static void setCurrentPlaylist(Playlist playlist)
	{
		// Static, so it is shared by all instances and by callers outside the service, and it
		// outlives the service.
		currentPlaylist = playlist;
	}

	// =================================================================================================
	// Private methods
	// =================================================================================================
	
	// Save the playlist to file
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean saveOK = false;
	   	// A null playlist, a null filename or an empty filename skips saving and falls through to
	   	// ERROR_SAVING plus an error broadcast.
	   	if (playlist != null && filename != null && !"".equals(filename))
	   	{
	   		setStatus(PlaylistStatus.SAVING);
	   		playlistFile = new PlaylistCache(playlist);
			if (playlistFile != null)
			{
				try
				{
					playlistFile.save(this, filename);
					// save OK!
					saveOK = true;
					setStatus(PlaylistStatus.SAVED);
					
			    	// Send "playlist saved" broadcast
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
			    	sendBroadcast(broadcastIntent);
				}
				catch (IOException e)
				{
					saveOK = false;
					e.printStackTrace();
				}
			}
			else
			{
				// Returning here would skip the error status and broadcast.
				return;
			}
		}
		if (!saveOK)
		{
			// Covers both an IOException from save and rejected arguments. The error broadcast
			// carries the ERROR_SAVING status just set.
			setStatus(PlaylistStatus.ERROR_SAVING);
	    	// Send "playlist error" broadcast
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Updates the in-memory status and persists it. commit writes synchronously, so readStatus
	 * sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
	    this.status = status;

		// Save persistently
		SharedPreferences settings = getSharedPreferences(PLAYLISTMANAGER_STATUS_SETTINGS, Context.MODE_PRIVATE);
   	    if (settings != null)
   	    {
   	    	SharedPreferences.Editor editor = settings.edit();
           	if (editor != null)
           	{
           		editor.putString(PLAYLISTMANAGER_STATUS_ID, status.name());
    	        editor.commit();
           	}
    	}
	}
	
	/**
	 * Sends the current status field, so callers must call setStatus before this to report the
	 * right state. A null filename or id is left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId)
	{
    	// Send "playlist error" broadcast
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
	   	if (filename != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
	   	if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcastIntent);
	}

	// =================================================================================================
	// Static convenience methods
	// =================================================================================================
	
	static boolean isExpanding(ContextWrapper context)
	{
		// Reads only the persisted value. A status left behind by a killed process keeps reporting
		// EXPANDING until a later step overwrites it.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as loading, so isLoading and isSaving are both true during an
		// expansion.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);	// Loading includes expanding
	}
	
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as saving too, because an expansion may end with a save.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);		// Saving includes expanding
	}
	
 	// =================================================================================================
	// Service lifecycle methods
	// =================================================================================================
	
	// Service instance is being created
	@Override
	public void onCreate()
	{
		// Kept only to call the superclass, which IntentService needs to start its worker thread.
		super.onCreate();
	}
	
	// The service instance is about to be destroyed
	@Override
	public void onDestroy()
	{
		// Cancel async file load or expander if running.
		// A running save is not cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			// If the playlistFile variable isn't null and its sub-task is either still running
			// or still pending then cancel the sub-task.
			if (playlistFile!= null && (playlistFile.isRunning() || playlistFile.isPending()))
				playlistFile.state = TaskState.CANCELLED;
		}
		// The expander is cancelled whatever the status is. Only the file task is spared while
		// SAVING, so a save in progress can finish.
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
			playlistExpander.cancel();
		// IntentService stops its worker looper here, so the cancellations above must be done
		// first.
		super.onDestroy();
	}
	
	/**
	 * Runs on the IntentService worker thread, one intent at a time in arrival order. A cancel
	 * intent is queued behind the steps it tries to stop, so the real cancelling is done in
	 * onStartCommand.
	 */
	@Override
    protected void onHandleIntent(Intent intent)
    {
		// Check is there's an intent
    	if (intent != null)
    	{
    		// Check which action is specified - this filters based on ACTION_xxx
    		// and gets the filename or other parameters as appropriate
    		String action = intent.getAction();
    		
    		if (ACTION_LOAD_PLAYLIST.equals(action))
    		{
    		    // Set the load status
    		    setStatus(PlaylistStatus.LOADING);
    		    
    			// A null or empty filename is reported as ERROR_LOADING without touching the file
    			// system.
    			final String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
    			
    			// Default max age is 24 hours
    			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MSECS, 86400000L);
    			
    			if (filename != null && !"".equals(filename))
    			{
    				// Try to read the file; it is only used if not older than maxAge (or no maxAge specified)
    				Playlist playlist = loadPlaylist(filename, maxAge);
    				// Any cancel turns the result into CANCELLED_LOADING, even if a playlist was
    				// read. This includes the service-wide flag, a cancelled file task, or an
    				// expander left cancelled by an earlier step.
    				if (!cancelled && !(playlistFile != null && playlistFile.isCancelled()) && !(playlistExpander != null && playlistExpander.isCancelled()))
    				{
    					if (playlist != null)
    					{
    						// File load OK!
    						if (playlist != null)
    						{
    				    	    // Send "playlist loaded" broadcast
    							Intent broadcastIntent = new Intent();
    							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
    							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    							
    							// Set the current playlist
    							currentPlaylist = playlist;

    							// Specify the filename as an extra
    							broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
    					    	// The broadcast goes out only after currentPlaylist has been
    					    	// replaced, so receivers can read it straight away with
    					    	// getCurrentPlaylist.
    					    	sendBroadcast(broadcastIntent);
    						}
    					}
    					else
    					{
    				    	// Send a "playlist not loaded" broadcast - the file was either not present or too old
    				    	Intent broadcastIntent = new Intent();
    						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    				    	// Carries the reason: STALE, NOT_FOUND, ERROR_LOADING, or FRESH when
    				    	// the read returned null.
    				    	broadcastIntent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
    						broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
    						sendBroadcast(broadcastIntent);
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
    		else if (ACTION_EXPAND_PLAYLIST.equals(action))
    		{
	   		    // Set the expand status
    			setStatus(PlaylistStatus.EXPANDING);
    			
    			Playlist newPlaylist = null;
    			String playlistId = null;
    			// A local copy, so a concurrent setCurrentPlaylist cannot change the playlist
    			// partway through the expansion.
    			final Playlist currPlaylist = currentPlaylist;
    			if (currPlaylist != null)
    			{
    				// Captured here so the error broadcasts below can name the playlist even when
    				// expansion does not run.
    				playlistId = currPlaylist.getId();
    				
	    			// Read the parameters from the intent extras
	    			final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    		final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    		final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    		final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    		
		    		// Read the filename from the intent extra (optional; if specified, save playlist after expansion)
    				String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
    				boolean saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
    				// A null filename is not caught here. savePlaylist then rejects it and reports
    				// ERROR_SAVING.
    				if ("".equals(filename))
    					saveAfterExpand = false;
    					
    				if (cancelled)
    				{
    					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    					broadcastError(null, currPlaylist.getId());
    				}
    				else
    				{
    	    			if (currPlaylist != null)
    	    			{
    	    				Resources resources = getResources();
    	    				if (resources != null)
    	    				{
    		    				// Expand the current playlist
    			    			playlistExpander = new PlaylistExpander(currPlaylist.getId(), currPlaylist.getName());
	    			    		if (playlistExpander != null)
			    				{
		    			    		// A missing extra gives resource id 0. getStringArray throws
		    			    		// Resources.NotFoundException for an id that does not exist,
		    			    		// and nothing here catches it.
		    			    		final String[] files = resources.getStringArray(filesId);
		    			    		final String[] titles = resources.getStringArray(titlesId);
		    			    		final String[] descriptions = resources.getStringArray(descriptionsId);
		    			    		final String[] trackTypes = resources.getStringArray(trackTypesId);
	    			    			
	    			    			// The expanded playlist keeps the current playlist's id and
	    			    			// name, and copies its tracks,
	    			    			// plus the resource arrays.
	    			    			newPlaylist = playlistExpander.withTracks(currPlaylist.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
			    				}
    	    				}
    	    			}
    				}

	    			// Checks the field, which can still hold the expander from an earlier expand
	    			// intent if this one did not create a new one.
	    			if (playlistExpander != null && playlistExpander.isCancelled())
	    			{
				    	// Send "cancelled expand" broadcast
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				    	// Uses the id captured before expansion, since there may be no new
				    	// playlist to take it from.
				    	broadcastError(null, playlistId);
	    			}
	    			else if (newPlaylist != null)
	    			{
		    	    	// Set the expanded status
		    			setStatus(PlaylistStatus.EXPANDED);
		    	    	if (newPlaylist != null)
		    	    	{
				    	    // Send "playlist expanded" broadcast
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
				    		// Change the current playlist to the new one
				    		currentPlaylist = newPlaylist;
							// Replaces the shared playlist before broadcasting, the same order the
							// load path uses.
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
							sendBroadcast(broadcastIntent);
		    	    	}
		    	    	
		    	    	// The save runs after EXPANDED has been broadcast. Its outcome overwrites
		    	    	// the status with SAVED or ERROR_SAVING and sends its own broadcast.
		    	    	if (saveAfterExpand)
		    	    		savePlaylist(newPlaylist, filename);	// Status is set by this method
			    	}
			    	else if (!cancelled)
			    	{
			    		// Couldn't create the final playlist
			    		setStatus(PlaylistStatus.ERROR_EXPANDING);
			    		broadcastError(null, playlistId);
			    	}
    			}
    			else
    			{
    				// No current playlist to expand
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
    				// playlistId is always null here because there was no current playlist.
    				broadcastError(null, playlistId);
    			}
    		}
    		else if (ACTION_SAVE_PLAYLIST.equals(action))
    		{
    		    // Set the save status
        	    setStatus(PlaylistStatus.SAVING);
    	    	// Saves whatever playlist is current when this intent runs. With none loaded,
    	    	// savePlaylist reports ERROR_SAVING.
    	    	final Playlist playlist = currentPlaylist;
    			final String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
    	    	savePlaylist(playlist, filename);
    		}
    		else if (ACTION_CANCEL_PLAYLIST_OPS.equals(action))
    		{
    			// The cancel intent still goes through the queue. By the time it is handled,
    			// stopSelf has already been requested in onStartCommand.
    			; // Do nothing here; the sub-task has been cancelled in the onStartCommand override.
    		}
        }
    }
	
	// This is the first bit of code that runs when the service starts on receiving an intent
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Check is this is a cancel intent. If so, set the associated field
		// and cancel the sub-task.
		if (intent != null)
		{
			// This runs on the main thread as soon as the intent arrives, before any queued work,
			// so the cancel can reach a step that is already running on the worker thread.
			String action = intent.getAction();
   			if (ACTION_CANCEL_PLAYLIST_OPS.equals(action))
    		{
   				// Only the flag and the task states are changed here. The running step checks them
   				// and reports the cancellation itself.
   				cancelled = true;
   				if ((playlistFile != null))
    				playlistFile.state = TaskState.CANCELLED;
   				if ((playlistExpander != null))
    				playlistExpander.cancel();
   				// stopSelf with no id stops the service once the current intent returns. Intents
   				// still queued behind it may not be handled.
   				stopSelf();
   			}
		}
		// The intent must still be passed on, because IntentService queues it to onHandleIntent
		// from here.
		return super.onStartCommand(intent, flags, startId);
	}

}
