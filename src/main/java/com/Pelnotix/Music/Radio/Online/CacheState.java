package com.Pelnotix.Music.Radio.Online;

/** Status of a cached item: its download, and what the player does with it (for the list). */
public enum CacheState {
	/**
	 * NONE is a new entry's state. READY follows a deleted file.
	 */
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
}
