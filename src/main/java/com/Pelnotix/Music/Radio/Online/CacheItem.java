/*
 * A fresh entry (empty() builds a new one per call) has path "", state NONE, position 0 and is not
 * retained.
 */
package com.Pelnotix.Music.Radio.Online;

/** One entry of the audio cache. */
public class CacheItem {
	String path = "";
	CacheState state = CacheState.NONE;
	int position;
	boolean retained;

	public static CacheItem empty() {
		return new CacheItem();
	}

	public boolean isRetained() {
		return retained;
	}

	public CacheState getState() {
		return state;
	}
}
