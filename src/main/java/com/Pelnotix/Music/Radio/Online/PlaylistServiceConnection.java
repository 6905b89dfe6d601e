/*
 * Puts the bound cache service on Radio168894 and asks it to save under the screen's own file at
 * once; on disconnect the field is cleared, so the screen must check it for null.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio168894's cache-service connection (on CacheServiceConnection2's pattern): the screen saves its
 * cache state to its own file.
 */
final class PlaylistServiceConnection implements ServiceConnection {
    final Radio168894 screen;

    PlaylistServiceConnection(Radio168894 screen) {
        this.screen = screen;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The casts throw unless the binder is a ServiceBinder holding an AudioCacheService.
        this.screen.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.screen.audioCacheService.requestSave("Radio168894_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.screen.audioCacheService = null;
    }
}
