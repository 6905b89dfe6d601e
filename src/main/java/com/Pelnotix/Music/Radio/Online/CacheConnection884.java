/*
 * Tracks the Radio168884 screen's link to the audio cache service. On connect it keeps the
 * service, sets connected and requests a save to Radio168884_cache.dat. On disconnect it resets
 * connected, the service reference and pendingOperation.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection884 implements ServiceConnection {
    CacheConnection884(Radio168884 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.connected = true;
        radio.audioCacheService.requestSave("Radio168884_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.connected = false;
        radio.audioCacheService = null;
        radio.pendingOperation = null;
    }

    final Radio168884 radio;
}
