package com.Pelnotix.Music.Radio.Online;

/** The audio cache: per item uri its file path, status, resume position and retained mark. */
public interface CacheStore {
	/**
	 * Every method is keyed by the item's uri as the playlist holds it.
	 */
	boolean hasItem(String uri);
	CacheItem getItem(String uri);
	boolean isCached(String uri);
	CacheState getStatus(String uri);
	String getFilePath(String uri);
	String getFileName(String uri);
	String getTempPath(String uri);
	String getDirectory();
	void setListener(CacheListener listener);
	/**
	 * The resume position within the item.
	 */
	void setPosition(String uri, int position);
	void setStatus(String uri, CacheState status);
	void setStatusAt(String uri, int position, CacheState status);
	void setPath(String uri, String filepath);
	void setRetained(String uri, boolean isRetained);
}
