/*
 * Tracks the AudioCacheService binding for Radio168888. Connecting stores the service, sets
 * playerBound and requests a save to Radio168888_cache.dat. Disconnecting clears the flag, the
 * service and trackInfoLoader.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
	CacheServiceConnection(Radio168888 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		this.radio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		this.radio.playerBound = true;
		this.radio.cacheService.requestSave("Radio168888_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		this.radio.playerBound = false;
		this.radio.cacheService = null;
		this.radio.trackInfoLoader = null;
	}

	private final Radio168888 radio;
}
