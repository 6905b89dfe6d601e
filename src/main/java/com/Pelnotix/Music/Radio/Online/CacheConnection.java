/*
 * Binds the Radio168887 screen to the audio cache service. Connecting stores the service, sets
 * audioActive and asks it to save under a screen-specific file name. Disconnecting clears the
 * flag, the pending request and the service reference.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Radio168887 radio;

    CacheConnection(Radio168887 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.audioActive = true;
        radio.audioCacheService.requestSave("Radio168887_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.audioActive = false;
        radio.pendingRequest = null;
        radio.audioCacheService = null;
    }
}
