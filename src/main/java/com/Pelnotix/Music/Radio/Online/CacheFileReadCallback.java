package com.Pelnotix.Music.Radio.Online;

/** Marks an item no longer cached once its file is deleted, and tells the app. */
public class CacheFileReadCallback {
	final AudioCacheService service;
	final String uri;
	final String filepath;

	public CacheFileReadCallback(AudioCacheService service, String uri, String filepath) {
		this.service = service;
		this.uri = uri;
		this.filepath = filepath;
	}

	/**
	 * false covers both a failed delete and a file that was already gone.
	 */
	void onFileDeleted(boolean deleted) {
		if (deleted) {
			// The entry stays in the store as READY rather than being removed.
			service.setRetained(uri, false);
			service.setStatus(uri, CacheState.READY);
			service.broadcastDeleted(uri, filepath);
		} else {
			service.broadcastFileError(filepath);
		}
	}
}
