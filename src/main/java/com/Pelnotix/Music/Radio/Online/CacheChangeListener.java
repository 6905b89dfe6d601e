package com.Pelnotix.Music.Radio.Online;

/** Broadcasts each status change of the service's cache as AudioCache.broadcast.STATUS_CHANGE. */
public class CacheChangeListener implements CacheListener {
	final AudioCacheService service;

	public CacheChangeListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String uri, CacheState status) {
		// Receivers get the item's file path, not its uri.
		service.broadcastStatusChange(service.getFilePath(uri), status);
	}
}
