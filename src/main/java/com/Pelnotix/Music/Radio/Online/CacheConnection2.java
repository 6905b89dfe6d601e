/*
 * Stores the bound cache service on Radio94504, marks it bound and asks it to save to the screen's
 * own file. Disconnection clears both the flag and the service reference.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio94504's cache-service connection (on RadioPlayerTwoCacheConnection's pattern): the screen saves
 * its cache state to its own file.
 */
final class CacheConnection2 implements ServiceConnection {
    final Radio94504 radio;

    CacheConnection2(Radio94504 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceBound = true;
        // The save is requested on each connect, after cacheService is set.
        this.radio.cacheService.requestSave("Radio94504_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
        // Nulling the reference lets the sync pass, which tests cacheService for null, do nothing
        // while unbound.
        this.radio.cacheService = null;
    }
}
