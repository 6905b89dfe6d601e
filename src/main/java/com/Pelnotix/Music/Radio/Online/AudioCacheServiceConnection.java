package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio94505's cache service connection (on RadioPlayerTwoCacheConnection's pattern); the screen never
 * binds it.
 */
final class AudioCacheServiceConnection implements ServiceConnection {
    final Radio94505 radio;

    AudioCacheServiceConnection(Radio94505 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        // The service is stored before serviceReady is set, so code that sees the flag also finds
        // the service.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceReady = true;
        // The cache file is tied to this screen, so each screen keeps its own cache.
        this.radio.audioCacheService.requestSave("Radio94505_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The flag is cleared before the reference is dropped, so the flag never says ready once
        // the service is gone.
        this.radio.serviceReady = false;
        this.radio.audioCacheService = null;
    }
}
