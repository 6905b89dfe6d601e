/*
 * Keeps the host's cache service reference in step with the binding. On connect it stores the
 * service, sets cacheBound and asks the service to save under a fixed file name. On disconnect it
 * clears both the flag and the reference.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerTwoCacheConnection implements ServiceConnection {
    final Radio94503 radio;

    RadioPlayerTwoCacheConnection(Radio94503 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.radio.cacheBound = true;
        this.radio.cacheService.requestSave("Radio94503_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.cacheBound = false;
        this.radio.cacheService = null;
    }
}
