/*
 * Keeps a cache of downloaded audio files keyed by URI, answers CacheStore queries and updates by
 * delegating to that map, and coordinates three helper services by starting them with intents and
 * listening for their broadcasts. FileDownloader fetches files, and its DOWNLOADING, DOWNLOADED,
 * CANCELLED and ERROR broadcasts update the item's status and are re-sent under this service's own
 * actions. AudioCacheSaver and AudioCacheLoader write the whole map to a named file and read it
 * back. savingFile, loadingFile, pendingSaveFile and pendingLoadFile record which file is in
 * flight, which file is current, and which load waits for a save. Receivers are registered in
 * onCreate and removed in onDestroy, which also starts a final save of the current file before
 * dropping the map.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Each CacheStore getter and setter checks the map for null first, and the shown code sets it to
 * null only in onDestroy, so late calls get neutral values instead of an exception.
 */
public class AudioCacheService extends Service implements CacheStore {

	/**
	 * Starts as a new AudioCacheMap and is replaced wholesale by the map a loader broadcasts;
	 * startSave casts it to AudioCacheMap, so any value stored here must be of that type.
	 */
	CacheStore cache;
	/**
	 * Only stored by setListener; the map's own listener is the CacheChangeListener attached in
	 * onCreate and after each load.
	 */
	CacheListener cacheListener;
	private final Handler handler = new Handler();
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	/**
	 * Name of the file a save is writing to; saver broadcasts are matched against it, startSave
	 * will not start a second save under the same name, and any result resets it to "".
	 */
	String savingFile;
	boolean saving;
	/**
	 * Name of the file a load is reading; loader broadcasts for any other name are ignored, and
	 * startLoad will not start a second load of the same name.
	 */
	String loadingFile;
	boolean loading;
	/**
	 * File the current map was last loaded from; requestSave saves to it before switching files,
	 * and onDestroy saves to it. While it is empty, startSave does nothing, so no final save
	 * happens.
	 */
	String pendingSaveFile = "";
	/**
	 * A load that requestSave queued behind a save; whichever saver result arrives (saved,
	 * cancelled or error) starts it.
	 */
	String pendingLoadFile = "";

    /**
     * Creating the map here lets CacheStore calls work before onCreate; onCreate replaces it only
     * if it is null or the shared EMPTY instance.
     */
    public AudioCacheService() {
    	cache = new AudioCacheMap();
    }

    /**
     * Turns FileDownloader broadcasts into status changes on the matching item; a broadcast whose
     * URI is null, empty or not in the map is ignored, so downloads unknown to this cache cause no
     * change.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;
		public FileDownloaderReceiver(AudioCacheService service) {
			this.service = service;
		}
    	@Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The status becomes DOWNLOADING and the event is re-sent as ACTION_DOWNLOADING
            // together with the target path.
            if ("com.Pelnotix.Music.Radio.Online.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            	String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            	if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
	                String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
	            	service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
	            	service.broadcastDownloading(fromUri, toPath);
            	}
            }
            // The item is marked retained before its status turns DOWNLOADED, and the autoplay
            // flag from the downloader's intent is passed on so a listener can start playback.
            if ("com.Pelnotix.Music.Radio.Online.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            	String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            	if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
	                String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
	                service.cache.setRetained(fromUri, true);
	            	service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
	                boolean play = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
					service.broadcastDownloaded(fromUri, toPath, play);
            	}
            } else if ("com.Pelnotix.Music.Radio.Online.FileDownloader.broadcast.CANCELLED".equals(action)) {
            	String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            	if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
	                service.cache.setStatus(fromUri, CacheState.CANCELLED);
            	}
            } else if ("com.Pelnotix.Music.Radio.Online.FileDownloader.broadcast.ERROR".equals(action)) {
            	String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            	if (fromUri != null && fromUri.length() > 0 &&service.cache.hasItem(fromUri)) {
	                service.cache.setStatus(fromUri, CacheState.ERROR);
	                //report the error, with its message if there is one
	                String message = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
	                // With a message the error is broadcast carrying it and the item's file path;
	                // otherwise a plain error is broadcast.
	                if (message != null && message.length() > 0)
	                	service.broadcastErrorMessage(service.cache.getFilePath(fromUri), message);
	                else
	                	service.broadcastError();
            	}
            }
        }
    }

    /**
     * The three saver results end a save in the same way: if the name matches savingFile, the
     * result is re-broadcast, the saving state is cleared, and a load queued by requestSave is
     * started. Results for any other file are ignored.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;
		public AudioCacheSaverReceiver(AudioCacheService service) {
			this.service = service;
		}
    	@Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.Pelnotix.Music.Radio.Online.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            	String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                if (filename != null && filename.equals(service.savingFile)) {
                	service.broadcastSaved(filename);
                	service.saving = false;
                	service.savingFile = "";
                	// Example: requestSave("b") while "a" is current sets pendingLoadFile to "b"
                	// and saves "a"; when SAVED for "a" arrives, this starts the load of "b".
                	if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                		service.startLoad(service.pendingLoadFile);
                		service.pendingLoadFile = "";
                	}
                }
            } else if ("com.Pelnotix.Music.Radio.Online.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            	String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                if (filename != null && filename.equals(service.savingFile)) {
                	service.broadcastCancelled(filename);
                	service.saving = false;
                	service.savingFile = "";
                	if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                		service.startLoad(service.pendingLoadFile);
                		service.pendingLoadFile = "";
                	}
                }
            } else if ("com.Pelnotix.Music.Radio.Online.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            	String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                if (filename != null && filename.equals(service.savingFile)) {
                    service.broadcastError();
                	service.saving = false;
                	service.savingFile = "";
                	if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                		service.startLoad(service.pendingLoadFile);
                		service.pendingLoadFile = "";
                	}
                }
            }
        }
    }

    /**
     * Handles loader results only for the file named in loadingFile; only LOADED changes the map.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;
		public AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}
    	@Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.Pelnotix.Music.Radio.Online.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            	String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                if (filename != null && filename.equals(service.loadingFile)) {
                	// The loaded file becomes the current one, so later switches and onDestroy
                	// save back to it.
                	service.pendingSaveFile = filename;
                	// The previous map is replaced, not merged, by the one carried in the
                	// broadcast.
                	service.cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIOCACHE);
                	if (filename.equals(service.pendingLoadFile)) {
                		service.pendingLoadFile = "";
                	}
                	// The listener is attached again because the map is a new object.
                	service.cache.setListener(new CacheChangeListener(service));
                	service.broadcastLoaded(filename);
                	service.loading = false;
                	service.loadingFile = "";
                }
            } else if ("com.Pelnotix.Music.Radio.Online.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            	String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                // A cancelled or failed load leaves the map and the current file unchanged.
                if (filename != null && filename.equals(service.loadingFile)) {
                	service.broadcastCancelled(filename);
                	service.loading = false;
                	service.loadingFile = "";
                }
            } else if ("com.Pelnotix.Music.Radio.Online.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            	String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                if (filename != null && filename.equals(service.loadingFile)) {
                    service.broadcastError();
                	service.loading = false;
                	service.loadingFile = "";
                }
            }
        }
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new ServiceBinder wrapping this service, so bound clients can call
		// its public methods directly.
		return new ServiceBinder<AudioCacheService>(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return true; //onRebind is called for later clients
	}

	@Override
	public void onCreate() {
		// Keeps a map set before onCreate, such as the one made by the constructor, unless it is
		// null or the shared EMPTY instance.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
	    	cache = new AudioCacheMap();
		}
    	cache.setListener(new CacheChangeListener(this));
		//register for service broadcast events
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Pelnotix.Music.Radio.Online.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.Pelnotix.Music.Radio.Online.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.FileDownloader.broadcast.ERROR");
            // Every broadcast sent by this service adds CATEGORY_DEFAULT; the filters list it so
            // intents carrying that category still match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
            	registerAppReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Pelnotix.Music.Radio.Online.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
            	registerAppReceiver(saverReceiver, filter);
            	// Registering the saver receiver also starts the save tracking from a clean state;
            	// the loader block below does the same for loading.
            	this.saving = false;
            	this.savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Pelnotix.Music.Radio.Online.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
            	registerAppReceiver(loaderReceiver, filter);
            	this.loading = false;
            	this.loadingFile = "";
            }
        }
	}

	/**
	 * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from other
	 * apps are not delivered to it; older versions use the overload without flags.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter);
		}
	}

    @Override
    public void onDestroy() {
        // Receivers are removed first, so the save started below has no receiver here for its
        // result.
        if (downloaderReceiver != null) {
        	this.unregisterReceiver(downloaderReceiver);
        	downloaderReceiver = null;
        }
        if (saverReceiver != null) {
        	this.unregisterReceiver(saverReceiver);
        	saverReceiver = null;
        	this.saving = false;
        	this.savingFile = "";
        }
        if (loaderReceiver != null) {
        	this.unregisterReceiver(loaderReceiver);
        	loaderReceiver = null;
        	this.loading = false;
        	this.loadingFile = "";
        }
        // savingFile was just reset to "", so startSave's same-name check cannot block this save.
        // It must run before the map is cleared, because startSave does nothing when cache is
        // null.
        startSave(pendingSaveFile);
		if (cache != null) {
	    	cache.setListener(null);
		}
		cache = null;
    }

	/**
	 * Handles the actions sent to this service with startService.
	 */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Each action is read from the intent; unknown actions fall through to the return with
		// nothing done.
		final String action = intent.getAction();
        if (ACTION_START.equals(action)) {
        	//nothing to do
        } else if (ACTION_SAVE_CACHE.equals(action)) {
        	String filename = intent.getStringExtra(EXTRA_FILENAME);
        	if (filename == null || filename.length() == 0) {
				// With no name given, the default cache file name is used; the load branch below
				// does the same.
				filename = "com.Pelnotix.Music.Radio.Online_cache.dat";
        	}
			startSave(filename);
        } else if (ACTION_LOAD_CACHE.equals(action)) {
        	String filename = intent.getStringExtra(EXTRA_FILENAME);
        	if (filename == null || filename.length() == 0) {
				filename = "com.Pelnotix.Music.Radio.Online_cache.dat";
        	}
			startLoad(filename);
        } else if (ACTION_SET_ITEM.equals(action)) {
			//not handled
        } else if (ACTION_DOWNLOAD.equals(action)) {
        	String fromUrl = intent.getStringExtra(EXTRA_FROM_URI);
        	// overwrite forces a new download even when the item is cached and its file exists;
        	// play is passed on so playback can start once the file is ready.
        	boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
        	boolean play = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
			this.download(fromUrl, overwrite, play);
        } else if (ACTION_DELETE.equals(action)) {
        	String fromUrl = intent.getStringExtra(EXTRA_FROM_URI);
			this.deleteCachedFile(fromUrl);
		}
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to continue these commands.
        return android.app.Service.START_NOT_STICKY;
    }


	@Override
	public final boolean hasItem(String uri) {
		if (cache != null) {
			return cache.hasItem(uri);
		}
		return false;
	}

	@Override
	public final CacheItem getItem(String uri) {
		if (cache != null) {
			return cache.getItem(uri);
		}
		return CacheItem.empty();
	}

	@Override
	public final boolean isCached(String uri) {
		if (cache != null) {
			return cache.isCached(uri);
		}
		return false;
	}

	@Override
	public final CacheState getStatus(String uri) {
		if (cache != null) {
			return cache.getStatus(uri);
		}
		return CacheState.NONE;
	}

	@Override
	public final String getFilePath(String uri) {
		if (cache != null) {
			return cache.getFilePath(uri);
		}
		return "";
	}

	@Override
	public final String getFileName(String uri) {
		if (cache != null) {
			return cache.getFileName(uri);
		}
		return "";
	}

	@Override
	public final String getTempPath(String uri) {
		if (cache != null) {
			return cache.getTempPath(uri);
		}
		return "";
	}

	@Override
	public final String getDirectory() {
		if (cache != null) {
			return cache.getDirectory();
		}
		return "";
	}


	@Override
	public final void setListener(CacheListener listener) {
		cacheListener = listener;
	}

	@Override
	public final void setPosition(String uri, int position) {
		if (cache != null) {
			cache.setPosition(uri, position);
		}
	}

	@Override
	public final void setStatus(String uri, CacheState status) {
		if (cache != null) {
			cache.setStatus(uri, status);
		}
	}

	@Override
	public final void setStatusAt(String uri, int position, CacheState status) {
		if (cache != null) {
			cache.setStatusAt(uri, position, status);
		}
	}

	@Override
	public final void setPath(String uri, String filepath) {
		if (cache != null) {
			cache.setPath(uri, filepath);
		}
	}

	@Override
	public final void setRetained(String uri, boolean isRetained) {
		if (cache != null) {
			cache.setRetained(uri, isRetained);
		}
	}

	/**
	 * Returns true when a download was started or the item was reported as already cached; returns
	 * false for a null map, a null or empty URI, or when SettingsFlags forbids caching. A download
	 * starts if overwrite is set, the item is not cached, or its file is missing. Example: an item
	 * that is cached but whose file was deleted is downloaded again.
	 */
	public final boolean download(String uri, boolean overwrite, boolean playOnDownload) {
		if (cache != null && uri != null && uri.length() > 0) {
			//check if item and file already exist
			if (overwrite || !cache.isCached(uri) || !(new File(cache.getFilePath(uri))).exists()) {
				if (!SettingsFlags.canUseCache())
					return false;
	        	// The status is QUEUED until FileDownloader reports DOWNLOADING through the
	        	// receiver above.
	        	cache.setStatus(uri, CacheState.QUEUED);
				File directory = new File(cache.getDirectory());
				// Makes sure the cache directory exists before the downloader writes into it; the
				// result of mkdirs is ignored.
				directory.mkdirs();
				String tempPath = cache.getTempPath(uri);
				// The item's path is set to its temp path first, and the target sent to the
				// downloader is read back through getFilePath.
				cache.setPath(uri, tempPath);
		        Intent intent = new Intent(this, FileDownloader.class);
		        intent.putExtra(EXTRA_FROM_URI, uri);
		        intent.putExtra(EXTRA_TO_PATH, cache.getFilePath(uri));
				intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
		        intent.putExtra(EXTRA_AUTOPLAY, playOnDownload);
		        intent.putExtra(EXTRA_OVERWRITE, false);
		        ArrayList<String> unacceptableTypes = new ArrayList<String>();
		        unacceptableTypes.add("text/html");
				intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptableTypes);
				this.startService(intent);
			} else {//in cache
	        	// Nothing is downloaded here: the status becomes READY and ALREADY_IN_CACHE is
	        	// broadcast with the existing file path and the autoplay flag.
	        	cache.setStatus(uri, CacheState.READY);
				Intent intent = new Intent();
				intent.setAction(AudioCacheService.ACTION_ALREADY_IN_CACHE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FROM_URI, uri);
				String filePath = cache.getFilePath(uri);
				intent.putExtra(EXTRA_TO_PATH, filePath);
				intent.putExtra(EXTRA_AUTOPLAY, playOnDownload);
				this.sendBroadcast(intent);
			}
			return true;
		}
		return false;
	}

	/**
	 * Only an item in DOWNLOADING state gets a CANCEL sent to FileDownloader; all other states
	 * leave the item unchanged. A CANCELLED broadcast then sets the item's status through the
	 * receiver.
	 */
	public final void cancelDownload(String uri) {
		if (cache != null && uri != null && uri.length() > 0) {
			CacheState status = cache.getStatus(uri);
	        if (status == CacheState.QUEUED) {
	            //queued downloads are left as they are
	        } else if (status == CacheState.DOWNLOADING) {
	            //cancel running download
	            Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.FileDownloader.action.CANCEL", null,
	            		this.getApplicationContext(), FileDownloader.class);
	            intent.putExtra(EXTRA_FROM_URI, uri);
	            startService(intent);
	        }
		}
	}

	/**
	 * Returns true whenever caching is allowed and the item is cached, even if its path is empty
	 * and nothing is done. An existing file is handled asynchronously by CacheFileReadTask with a
	 * callback that knows the URI and path; a missing file updates the item at once.
	 */
	public final boolean deleteCachedFile(String uri) {
		if (cache != null && uri != null && uri.length() > 0) {
			if (SettingsFlags.canUseCache() && cache.isCached(uri)) {
				String filepath = cache.getFilePath(uri);
				if (filepath != null && filepath.length() > 0) {
		            String[] params = new String[] { filepath };
		            if ((new File(filepath)).exists()) {
		            	new CacheFileReadTask(new CacheFileReadCallback(this, uri, filepath)).execute(params);
		            } else {
		            	//file does not exist but is still in cache
			            cache.setRetained(uri, false);
			            cache.setStatus(uri, CacheState.READY);
		            }
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * The broadcast helpers each build an intent with CATEGORY_DEFAULT and send it to the whole
	 * app; they differ only in the action and the extras.
	 */
	final void broadcastDownloaded(String url, String localPath, boolean playOnDownload) {
		final Intent intent = new Intent();
		intent.setAction(AudioCacheService.ACTION_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, url);
		intent.putExtra(EXTRA_TO_PATH, localPath);
		intent.putExtra(EXTRA_AUTOPLAY, playOnDownload);
		this.sendBroadcast(intent);
	}

	final void broadcastDownloading(String url, String filepath) {
		final Intent intent = new Intent();
		intent.setAction(AudioCacheService.ACTION_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, url);
		intent.putExtra(EXTRA_TO_PATH, filepath);
		this.sendBroadcast(intent);
	}

	/**
	 * The status travels as the enum's name, so a receiver must turn it back with
	 * CacheState.valueOf.
	 */
	final void broadcastStatusChange(String filepath, CacheState status) {
		final Intent intent = new Intent();
		intent.setAction(AudioCacheService.ACTION_STATUS_CHANGE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_STATUS, status.name());
		intent.putExtra(AudioCacheService.EXTRA_FILE, filepath);
		this.sendBroadcast(intent);
	}

	/**
	 * A plain error carries an empty EXTRA_FILE and no message; broadcastErrorMessage sends the
	 * same action with a message and path.
	 */
	final void broadcastError() {
		final Intent intent = new Intent();
		intent.setAction(AudioCacheService.ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILE, "");
		this.sendBroadcast(intent);
	}

	final void broadcastErrorMessage(String filepath, String message) {
		final Intent intent = new Intent();
		intent.setAction(AudioCacheService.ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, message);
		intent.putExtra(AudioCacheService.EXTRA_FILE, filepath);
		this.sendBroadcast(intent);
	}

	final void broadcastSaved(String filepath) {
		final Intent intent = new Intent();
		intent.setAction(AudioCacheService.ACTION_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, filepath);
		this.sendBroadcast(intent);
	}

	final void broadcastLoaded(String filepath) {
		final Intent intent = new Intent();
		intent.setAction(AudioCacheService.ACTION_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, filepath);
		this.sendBroadcast(intent);
	}

	final void broadcastCancelled(String filepath) {
		final Intent intent = new Intent();
		intent.setAction(AudioCacheService.ACTION_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, filepath);
		this.sendBroadcast(intent);
	}

	final void broadcastDeleted(String url, String filepath) {
		final Intent intent = new Intent();
		intent.setAction(AudioCacheService.ACTION_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, url);
		intent.putExtra(EXTRA_TO_PATH, filepath);
		this.sendBroadcast(intent);
	}

	final void broadcastFileError(String filepath) {
		final Intent intent = new Intent();
		intent.setAction(AudioCacheService.ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILE, filepath);
		this.sendBroadcast(intent);
	}

	/**
	 * Sends the whole map, parcelled into the intent, to AudioCacheSaver. Nothing happens for an
	 * empty name, a null map, or a name already being saved. The cast requires the map to be an
	 * AudioCacheMap.
	 */
	private void startSave(String pendingFile) {
		if (pendingFile != null && pendingFile.length() > 0 && cache != null && !pendingFile.equals(savingFile)) {
			Intent service = new Intent(this, AudioCacheSaver.class);
			AudioCacheMap map = (AudioCacheMap) cache;
			service.putExtra(AudioCacheService.EXTRA_AUDIOCACHE, map);
			service.putExtra(AudioCacheService.EXTRA_FILENAME, pendingFile);
			saving = true;
			savingFile = pendingFile;
			this.startService(service);
		}
	}

	/**
	 * Asks AudioCacheLoader to read the named file; nothing happens for an empty name, a null map,
	 * or a name already being loaded.
	 */
	final void startLoad(String file) {
		if (file != null && file.length() > 0 && cache != null && !file.equals(loadingFile)) {
			Intent service = new Intent(this, AudioCacheLoader.class);
			service.putExtra(AudioCacheService.EXTRA_FILENAME, file);
			loading = true;
			loadingFile = file;
			this.startService(service);
			// The queued request is now running, so it is cleared to stop a saver result from
			// starting it a second time.
			if (file.equals(pendingLoadFile)) {
				pendingLoadFile = "";
			}
		}
	}

	/**
	 * Loads the given cache file; a different current cache file is saved first.
	 */
	public final void requestSave(String file) {
		// Example: with "a" current, requestSave("b") saves "a" and queues "b"; requestSave("a")
		// clears any queued load; with no current file, "b" is loaded at once.
		if (file != null && file.length() > 0) {
			if (pendingSaveFile == null || pendingSaveFile.length() == 0) {
				//no current cache file
				startLoad(file);
			} else if (!file.equals(pendingSaveFile)) {
				//remember the load request until the save has finished
				pendingLoadFile = file;
				//save the current cache first
				startSave(pendingSaveFile);
			} else {
				//same file is already current, so drop any pending load request
				pendingLoadFile = "";
			}
		}
	}

	/**
	 * Actions other components send to this service through startService.
	 */
	public static final String ACTION_START = "com.Pelnotix.Music.Radio.Online.AudioCache.action.START";
	public static final String ACTION_SAVE_CACHE = "com.Pelnotix.Music.Radio.Online.AudioCache.action.SAVE_CACHE";
	public static final String ACTION_LOAD_CACHE = "com.Pelnotix.Music.Radio.Online.AudioCache.action.LOAD_CACHE";
	public static final String ACTION_SET_ITEM = "com.Pelnotix.Music.Radio.Online.AudioCache.action.SET_ITEM";

	/**
	 * Actions this service broadcasts to report cache events.
	 */
	public static final String ACTION_ALREADY_IN_CACHE = "com.Pelnotix.Music.Radio.Online.AudioCache.broadcast.ALREADY_IN_CACHE";
	public static final String ACTION_STATUS_CHANGE = "com.Pelnotix.Music.Radio.Online.AudioCache.broadcast.STATUS_CHANGE";
    public static final String ACTION_DOWNLOADING = "com.Pelnotix.Music.Radio.Online.AudioCache.broadcast.DOWNLOADING";
    public static final String ACTION_DOWNLOADED = "com.Pelnotix.Music.Radio.Online.AudioCache.broadcast.DOWNLOADED";
    public static final String ACTION_DELETED = "com.Pelnotix.Music.Radio.Online.AudioCache.broadcast.DELETED";
    public static final String ACTION_DOWNLOAD = "com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD";
    public static final String ACTION_DELETE = "com.Pelnotix.Music.Radio.Online.AudioCache.action.DELETE";

    public static final String ACTION_SAVED = "com.Pelnotix.Music.Radio.Online.AudioCache.broadcast.SAVED";
    public static final String ACTION_LOADED = "com.Pelnotix.Music.Radio.Online.AudioCache.broadcast.LOADED";
    public static final String ACTION_CANCELLED = "com.Pelnotix.Music.Radio.Online.AudioCache.broadcast.CANCELLED";
    public static final String ACTION_ERROR = "com.Pelnotix.Music.Radio.Online.AudioCache.broadcast.ERROR";



    /**
     * Extra keys shared by this service, FileDownloader, AudioCacheSaver, AudioCacheLoader and the
     * receivers of its broadcasts.
     */
    public static final String EXTRA_FROM_URI = "com.Pelnotix.Music.Radio.Online.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.Pelnotix.Music.Radio.Online.extra.TO_PATH";
    public static final String EXTRA_ACCEPT_HEADER = "com.Pelnotix.Music.Radio.Online.extra.ACCEPT_HEADER";
    public static final String EXTRA_OVERWRITE = "com.Pelnotix.Music.Radio.Online.extra.OVERWRITE";
    public static final String EXTRA_AUTOPLAY = "com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.Pelnotix.Music.Radio.Online.extra.UNACCEPTABLE_MIME_TYPES";
	public static final String EXTRA_STATUS = "com.Pelnotix.Music.Radio.Online.extra.STATUS";
	public static final String EXTRA_FILE = "com.Pelnotix.Music.Radio.Online.extra.FILE";
	public static final String EXTRA_FILENAME = "com.Pelnotix.Music.Radio.Online.extra.FILENAME";
	public static final String EXTRA_ERROR_MESSAGE = "com.Pelnotix.Music.Radio.Online.extra.ERROR_MESSAGE";
	public static final String EXTRA_AUDIOCACHE = "com.Pelnotix.Music.Radio.Online.extra.AUDIO_CACHE";

}
