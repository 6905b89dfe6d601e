/*
 * Connects Radio168891 to the audio cache service. On connect it stores the service, sets wasBound
 * and asks for a save to Radio168891_cache.dat. On disconnect it clears both, so cache work that
 * checks audioCacheService for null stops running.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Radio168891 screen;

    CacheServiceConnection2(Radio168891 screen) {
        this.screen = screen;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.screen.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.screen.wasBound = true;
        // requestSave is called right after the reference is stored, so a binder whose service is
        // null throws here.
        this.screen.audioCacheService.requestSave("Radio168891_cache.dat");
        this.screen.getSavedPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.screen.wasBound = false;
        // Clearing the reference makes CacheStateSyncTaskAlt skip all work, because it requires a
        // non-null audioCacheService.
        this.screen.audioCacheService = null;
        this.screen.getSavedPosition();
    }
}
