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
 * Intent service that loads a playlist from file, expands the current playlist or saves it to file,
 * depending on the action of the intent it is started with. Results are reported by broadcasts and
 * the status of the last operation is kept in shared preferences.
 */
public class Radio168893_PlaylistManager extends IntentService
{	
	// Constant private fields:
	// Intents and actions
	private static final String ACTION_LOAD_PLAYLIST 			= "com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST 			= "com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST 			= "com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL_PLAYLIST_OPS 		= "com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_LOADED 		= "com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED 	= "com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED		= "com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED 		= "com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_ERROR 		= "com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.broadcast.ERROR";

	/**
	 * The extra keys have no per-class prefix and match the other manager's keys, so one receiver
	 * can read results from either class.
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
	private static final String PLAYLISTMANAGER_STATUS_SETTINGS = "com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager";
	/**
	 * Key under which setStatus stores the status name and readStatus parses it back with valueOf.
	 * Renaming a PlaylistStatus constant makes old stored values fail to parse.
	 */
	private static final String PLAYLISTMANAGER_STATUS_ID 		= "STATUS";
	
	// Fields:
	// State
	private static Playlist currentPlaylist;		// Currently loaded playlist (Set when a playlist is loaded)
	/**
	 * Instance field, while currentPlaylist is static. Other components should use readStatus,
	 * which reads the persisted copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	// State of last PlaylistManager operation. Either: loading/loaded, expanding/expanded or saving/saved, or errors for each of these.
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, which is why it
	 * is volatile. It is never cleared, so it affects every later intent this instance handles.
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
	public Radio168893_PlaylistManager()
	{
		// Name given to the worker thread that runs onHandleIntent.
		super("Radio168893_PlaylistManager");
	}
	
	// =================================================================================================
	// Current playlist access and loading
	// =================================================================================================
	
	// Returns the current playlist or null if none loaded.
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	// Sets the current playlist
	static void setCurrentPlaylist(Playlist playlist)
	{
		// Static, so the change is seen by every instance and by callers outside the service.
		currentPlaylist = playlist;
	}

	// Loads a playlist from file
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		// Stays null on every failure path. The reason is left in the stored status, not in the
		// return value.
		Playlist playlist = null;
		
		// Try to read the file
		playlistFile = new PlaylistCache();
		if (playlistFile!= null)
		{
			try
			{
				// The time is taken before open, so time spent reading does not make the file look
				// older.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed())
				{
					// Check freshness
					long fileAge = now - playlistFile.timestamp;
					// A maxAge of zero or less turns off the check. A timestamp in the future,
					// which gives a negative age, counts as stale. For example, with maxAge
					// 3600000 and a file saved 7200000 ms ago, the file is STALE.
					if (maxAge > 0 && (fileAge < 0L || fileAge > maxAge))
					{
						// Playlist is old - return null
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// File load OK
						playlist = playlistFile.getPlaylist(this);
						// This is set even if readPlaylist returns null, in which case the caller
						// broadcasts NOT_LOADED carrying FRESH.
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
				// A missing file is caught above as NOT_FOUND. Every other I/O failure lands here
				// as ERROR_LOADING.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// If open finishes cancelled or failed without throwing, this returns null with the status
		// unchanged.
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
		// Mode 0 is MODE_PRIVATE, with the same file name setStatus writes to.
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
	

	// =================================================================================================
	// Private methods
	// =================================================================================================
	
	// Save the playlist to file
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean saveOK = false;
	   	// A null playlist, a null filename or an empty filename skips saving and ends in
	   	// ERROR_SAVING with an error broadcast.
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
				// Returning here would skip the error status and broadcast below.
				return;
			}
		}
		if (!saveOK)
		{
			// Reached both when save throws IOException and when the arguments are rejected.
			setStatus(PlaylistStatus.ERROR_SAVING);
	    	// Send "playlist error" broadcast
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Updates the in-memory status and persists it. commit is synchronous, so readStatus sees the
	 * value as soon as this returns.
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
	 * Sends the current status field, so callers must call setStatus before this. A null filename
	 * or id is left out.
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
		// Reads only the persisted value. If the process dies partway through, EXPANDING stays
		// reported until a later step overwrites it.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts here and in isSaving, so both are true during an expansion.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);	// Loading includes expanding
	}
	
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);		// Saving includes expanding
	}
	
 	// =================================================================================================
	// Service lifecycle methods
	// =================================================================================================
	
	// Service instance is being created
	@Override
	public void onCreate()
	{
		// Kept only to call the superclass, which starts the worker thread.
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
		// The expander is always cancelled. Only the file task is spared while SAVING, so a save
		// can finish.
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
			playlistExpander.cancel();
		// IntentService stops its worker here, so the cancellations above must come first.
		super.onDestroy();
	}
	
	/**
	 * Runs on the worker thread, one intent at a time in order. A cancel intent sits in the queue
	 * behind earlier work, which is why the real cancelling happens in onStartCommand.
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
    		    
    			// A null or empty filename gives ERROR_LOADING without any file access.
    			final String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
    			
    			// Default max age is 24 hours
    			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MSECS, 86400000L);
    			
    			if (filename != null && !"".equals(filename))
    			{
    				// Try to read the file; it is only used if not older than maxAge (or no maxAge specified)
    				Playlist playlist = loadPlaylist(filename, maxAge);
    				// Any cancel turns the result into CANCELLED_LOADING, even when a playlist was
    				// read. That includes an expander left cancelled by an earlier intent.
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
    					    	// currentPlaylist is set before sending, so receivers can fetch it
    					    	// with getCurrentPlaylist straight away.
    					    	sendBroadcast(broadcastIntent);
    						}
    					}
    					else
    					{
    				    	// Send a "playlist not loaded" broadcast - the file was either not present or too old
    				    	Intent broadcastIntent = new Intent();
    						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    				    	// The status tells why: STALE, NOT_FOUND, ERROR_LOADING, or FRESH when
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
    			// A local copy keeps the expansion on one playlist even if setCurrentPlaylist is
    			// called meanwhile.
    			final Playlist currPlaylist = currentPlaylist;
    			if (currPlaylist != null)
    			{
    				playlistId = currPlaylist.getId();
    				
	    			// Read the parameters from the intent extras
	    			final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    		final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    		final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    		final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    		
		    		// Read the filename from the intent extra (optional; if specified, save playlist after expansion)
    				String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
    				boolean saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
    				// A null filename passes this check. savePlaylist then rejects it and reports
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
	    			    			
	    			    			// The new playlist keeps the current playlist's id and name,
	    			    			// and builds on its tracks plus
	    			    			// the resource arrays.
	    			    			newPlaylist = playlistExpander.withTracks(currPlaylist.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
			    				}
    	    				}
    	    			}
    				}

	    			// May still see the expander from an earlier intent if this one did not create
	    			// a new one.
	    			if (playlistExpander != null && playlistExpander.isCancelled())
	    			{
				    	// Send "cancelled expand" broadcast
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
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
							// The shared playlist is replaced before the broadcast is sent.
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
							sendBroadcast(broadcastIntent);
		    	    	}
		    	    	
		    	    	// The save runs after the EXPANDED broadcast. Its result overwrites the
		    	    	// status and sends its own broadcast.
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
    				// playlistId is always null here because no playlist was current.
    				broadcastError(null, playlistId);
    			}
    		}
    		else if (ACTION_SAVE_PLAYLIST.equals(action))
    		{
    		    // Set the save status
        	    setStatus(PlaylistStatus.SAVING);
    	    	final Playlist playlist = currentPlaylist;
    			final String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
    	    	// Saves whatever playlist is current at this moment. With none loaded, this
    	    	// reports ERROR_SAVING.
    	    	savePlaylist(playlist, filename);
    		}
    		else if (ACTION_CANCEL_PLAYLIST_OPS.equals(action))
    		{
    			// By the time this intent is handled, onStartCommand has already asked the service
    			// to stop.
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
			// Runs on the main thread as soon as the intent arrives, before queued work, so the
			// cancel reaches a step already running.
			String action = intent.getAction();
   			if (ACTION_CANCEL_PLAYLIST_OPS.equals(action))
    		{
   				cancelled = true;
   				if ((playlistFile != null))
    				playlistFile.state = TaskState.CANCELLED;
   				if ((playlistExpander != null))
    				playlistExpander.cancel();
   				// Stops the service after the current intent. Intents still queued may be dropped.
   				stopSelf();
   			}
		}
		// The intent must still be passed on here so IntentService queues it for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

}
