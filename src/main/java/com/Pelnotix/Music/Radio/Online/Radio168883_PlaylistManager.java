/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and keeps the resulting playlist in a static field that other code reads through
 * getCurrentPlaylist. Each step records a PlaylistStatus both in a volatile field and in private
 * shared preferences, so static helpers such as isLoading can query progress from any context.
 * Results go out as broadcasts in the DEFAULT category. A CANCEL intent is acted on as soon as it
 * arrives in onStartCommand on the main thread, which flags the running PlaylistCache or
 * PlaylistExpander so the worker sees the cancellation.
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

public class Radio168883_PlaylistManager
  extends IntentService
{
  /**
   * Static, so it is shared by every instance and by callers; set when a load or expansion
   * succeeds and by setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because the worker thread assigns these task objects while onStartCommand and
   * onDestroy read them on the main thread to cancel them.
   */
  private volatile PlaylistExpander playlistExpander;
  private volatile PlaylistCache playlistStore;
  /**
   * Set by a CANCEL intent and never reset, so it stays true for the rest of this service
   * instance.
   */
  private volatile boolean cancelled;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Reads the last status written by setStatus from the same private preferences file, so the
   * result still holds after the service has stopped; UNKNOWN when nothing has been stored yet.
   */
  static PlaylistStatus getStoredStatus(ContextWrapper ctx)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = ctx.getSharedPreferences("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }
  
  static boolean isLoading(ContextWrapper ctx)
  {
    PlaylistStatus status = getStoredStatus(ctx);
    // EXPANDING counts as loading here and as saving in isSaving, so both report true during an
    // expansion.
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isExpanding(ContextWrapper ctx)
  {
    return getStoredStatus(ctx) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isSaving(ContextWrapper ctx)
  {
    PlaylistStatus status = getStoredStatus(ctx);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  public Radio168883_PlaylistManager()
  {
    super("Radio168883_PlaylistManager");
  }
  
  public void onCreate()
  {


    super.onCreate();
  }
  
  public void onDestroy()
  {
    // A save in progress is left to finish; otherwise an unfinished store task is marked
    // cancelled, and an unfinished expander is cancelled in either case.
    if (status != PlaylistStatus.SAVING) {
      if ((playlistStore != null) && ((playlistStore.isPending()) || (playlistStore.isRunning()))) {
        playlistStore.state = TaskState.CANCELLED;
      }
    }
    if ((playlistExpander != null) && ((playlistExpander.isPending()) || (playlistExpander.isRunning()))) {
      playlistExpander.cancel();
    }
    super.onDestroy();
  }
  
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // IntentService queues intents and runs them one by one, so CANCEL is acted on here on arrival
    // to interrupt the job already running on the worker thread.
    if ((intent != null) && ("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.action.CANCEL"
      .equals(intent.getAction())))
    {
      cancelled = true;
      if (playlistStore != null) {
        playlistStore.state = TaskState.CANCELLED;
      }
      if (playlistExpander != null) {
        playlistExpander.cancel();
      }
      stopSelf();
    }
    // The intent, CANCEL included, is still queued; its branch in onHandleIntent does nothing.
    return super.onStartCommand(intent, flags, startId);
  }
  
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        
        String filename = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME");
        // The default maximum age is 86400000 ms, which is 24 hours.
        long maxAge = intent.getLongExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        // An absent or empty filename fails at once with ERROR_LOADING and an error broadcast.
        if ((filename == null) || ("".equals(filename)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        Playlist playlist = loadPlaylist(filename, maxAge);
        // Cancellation is checked after loading, from the flag or from either task object, and
        // takes priority even when a playlist was loaded.
        if ((cancelled) || ((playlistStore != null) && (playlistStore.isCancelled())) || ((playlistExpander != null) && (playlistExpander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        if (playlist != null)
        {
          if (playlist != null)
          {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastIntent.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = playlist;
            broadcastIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(broadcastIntent);
          }
          
        }
        else
        {
          // Reached when the file was stale, missing or unreadable, or the store reported failure;
          // the STATUS extra tells which, and it stays LOADING when the store failed without
          // throwing.
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          broadcastIntent.addCategory("android.intent.category.DEFAULT");
          broadcastIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS", status.name());
          broadcastIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", filename);
          sendBroadcast(broadcastIntent);
        }
      }
      else if ("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.action.EXPAND"
        .equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        
        Playlist playlist = currentPlaylist;
        if (playlist != null)
        {
          String playlistId = playlist.getId();
          
          // Resource ids default to 0 when absent and are passed straight to getStringArray in
          // expandPlaylist.
          int filesResId = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME");
          // A null filename passes the empty check, so saveAfter can be true with a null name;
          // savePlaylist then reports ERROR_SAVING.
          boolean saveAfter = (!"".equals(filename)) && (intent.getBooleanExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
          
          // A cancel that arrived before expansion skips the work; playlist becomes null, and the
          // ERROR_EXPANDING branch below is skipped because it requires cancelled to be false.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            playlist = null;
          }
          else
          {
            playlist = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
          }
          // An expander cancelled while building reports CANCELLED_EXPANDING even if build
          // returned a playlist, and currentPlaylist keeps the unexpanded one.
          if ((playlistExpander != null) && (playlistExpander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (playlist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            
            if (playlist != null)
            {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = playlist;
              broadcastIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
              sendBroadcast(broadcastIntent);
            }
            // Saving runs on this same worker thread after the expanded broadcast, moving the
            // status on to SAVING and then to SAVED or ERROR_SAVING.
            if (saveAfter) {
              savePlaylist(playlist, filename);
            }
          }
          else if (!cancelled)
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          // Expansion needs a playlist from an earlier load or from setCurrentPlaylist; without
          // one, the error broadcast carries neither a filename nor an id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        
        // Saves whatever currentPlaylist holds at this moment; a null playlist or a missing
        // filename becomes ERROR_SAVING.
        savePlaylist(currentPlaylist, intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.action.CANCEL"
        .equals(action)) {}
    }
  }
  
  private Playlist loadPlaylist(String filename, long maxAge)
  {
    Playlist playlist = null;
    
    // Each load gets a new PlaylistCache, kept in the field so a CANCEL on the main thread can
    // mark it cancelled while load runs.
    playlistStore = new PlaylistCache();
    if (playlistStore != null) {
      try
      {
        // The clock is read before load, so the time spent reading the file does not count toward
        // the age.
        long now = System.currentTimeMillis();
        
        playlistStore.load(this, filename);
        if ((!playlistStore.isCancelled()) && (!playlistStore.hasFailed()))
        {
          // With the default max age of 86400000 ms, a playlist cached 2 hours ago (age 7200000)
          // is FRESH, one cached 25 hours ago is STALE, and a timestamp in the future gives a
          // negative age, which is also STALE.
          long age = now - playlistStore.timestamp;
          // a non-positive maxAge accepts a cached playlist of any age
          if ((maxAge <= 0L) || ((age >= 0L) && (age <= maxAge)))
          {
            playlist = playlistStore.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
          else
          {
            setStatus(PlaylistStatus.STALE);
          }
        }
      }
      catch (FileNotFoundException e)
      {
        // FileNotFoundException is a subclass of IOException, so this catch must come first to
        // report NOT_FOUND rather than ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }
  
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
    else
    {
      // Setting SAVING here as well means a save that follows an expansion is also left running by
      // onDestroy.
      setStatus(PlaylistStatus.SAVING);
      // Replaces any load-time store in the field, so a later CANCEL marks this save task instead.
      playlistStore = new PlaylistCache(playlist);
      if (playlistStore != null) {
        try
        {
          playlistStore.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.broadcast.PLAYLIST_SAVED");
          broadcastIntent.addCategory("android.intent.category.DEFAULT");
          broadcastIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", filename);
          sendBroadcast(broadcastIntent);
        }
        catch (IOException e)
        {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    }
  }
  
  private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId)
  {
    Playlist expandedPlaylist = null;
    if (playlist != null)
    {
      Resources resources = getResources();
      if (resources != null)
      {
        // Stored in the field before building so CANCEL and onDestroy can cancel it mid-build; the
        // result keeps the source playlist's id and name.
        playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
        if (playlistExpander != null)
        {
          String[] fileNames = resources.getStringArray(filesResId);
          String[] titles = resources.getStringArray(titlesResId);
          String[] descriptions = resources.getStringArray(descriptionsResId);
          String[] trackTypes = resources.getStringArray(trackTypesResId);
          
          // The four resource arrays are passed together, and build produces the new playlist that
          // replaces the source one on success.
          expandedPlaylist = playlistExpander
            .addTracks(fileNames, titles, descriptions, trackTypes).build();
        }
      }
    }
    return expandedPlaylist;
  }
  
  /**
   * Updates the in-memory status and persists it with commit, which writes synchronously, so a
   * getStoredStatus call from another component right afterwards sees the new value.
   */
  private void setStatus(PlaylistStatus value)
  {
    status = value;
    
    SharedPreferences prefs = getSharedPreferences("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("STATUS", value.name());
        editor.commit();
      }
    }
  }
  
  /**
   * The STATUS extra is always the current status field, so every caller sets the error status
   * before calling; the filename and id extras are added only when non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory("android.intent.category.DEFAULT");
    broadcastIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      broadcastIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    sendBroadcast(broadcastIntent);
  }
}
