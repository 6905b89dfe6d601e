package com.Pelnotix.Music.Radio.Online;

/** Told by a cache store when an item's status changes. */
public interface CacheListener {
	/**
	 * Keyed by uri. CacheChangeListener maps it to the file path.
	 */
	void onStatusChanged(String uri, CacheState status);
}
