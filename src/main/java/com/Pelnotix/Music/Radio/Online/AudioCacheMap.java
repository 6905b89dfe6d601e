/*
 * Keeps one cache entry per uri (path, state, position and retained flag) in a HashMap guarded by
 * the object's lock, and reports status changes to a single listener. It also turns the whole map
 * into a Parcel and back in a fixed field order, so AudioCacheSaver and AudioCacheLoader can store
 * it in a file.
 */
package com.Pelnotix.Music.Radio.Online;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The audio cache held in memory, keyed by item uri; parcelled whole to be saved and loaded. */
public class AudioCacheMap implements CacheStore, Parcelable {

	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/** The item for uri, created when it is not there yet. */
	private CacheItem entry(String uri) {
		// This method takes no lock of its own: the synchronized callers hold it, and CREATOR uses
		// it on a new map that no other thread sees yet.
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public synchronized boolean hasItem(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public synchronized CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		// An unknown uri gets CacheItem.empty() without it being stored, so hasItem stays false
		// and the read-only getters below return that empty item's values.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public synchronized boolean isCached(String uri) {
		return getItem(uri).retained;
	}

	@Override
	public synchronized CacheState getStatus(String uri) {
		return getItem(uri).state;
	}

	@Override
	public synchronized String getFilePath(String uri) {
		return getItem(uri).path;
	}

	@Override
	public String getFileName(String uri) {
		return uri.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	@Override
	public String getTempPath(String uri) {
		return new File(getDirectory(), getFileName(uri)).getPath();
	}

	/** The app's own folder on external storage, which needs no permission. */
	@Override
	public String getDirectory() {
		return Environment.getExternalStorageDirectory() + "/Android/data/com.Pelnotix.Music.Radio.Online/files/audio_cache";
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setPosition(String uri, int position) {
		entry(uri).position = position;
	}

	@Override
	public void setStatus(String uri, CacheState status) {
		synchronized (this) {
			entry(uri).state = status;
		}
		// The listener is read once and called after the lock is released, so a slow callback does
		// not hold up other threads using the map.
		CacheListener l = listener;
		if (l != null) {
			l.onStatusChanged(uri, status);
		}
	}

	@Override
	public void setStatusAt(String uri, int position, CacheState status) {
		// Position and status are set under two separate locks, so another thread can see the new
		// position before it sees the new status.
		setPosition(uri, position);
		setStatus(uri, status);
	}

	@Override
	public synchronized void setPath(String uri, String filepath) {
		entry(uri).path = filepath;
	}

	@Override
	public synchronized void setRetained(String uri, boolean isRetained) {
		entry(uri).retained = isRetained;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		// The layout is the item count, then for each item its key, path, state name, position and
		// retained flag as 0 or 1. createFromParcel must read the fields in exactly this order.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			out.writeString(e.getKey());
			out.writeString(item.path);
			out.writeString(item.state.name());
			out.writeInt(item.position);
			out.writeInt(item.retained ? 1 : 0);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			for (int i = in.readInt(); i > 0; i--) {
				CacheItem item = map.entry(in.readString());
				item.path = in.readString();
				// The state is stored as its enum name; a name that matches no CacheState makes
				// valueOf throw.
				item.state = CacheState.valueOf(in.readString());
				item.position = in.readInt();
				item.retained = in.readInt() != 0;
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
