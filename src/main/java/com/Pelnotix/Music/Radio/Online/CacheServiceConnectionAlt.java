/*
 * Connects Radio168892 to the audio cache service. It stores the service, sets pendingRestore and
 * requests a save to Radio168892_cache.dat. On disconnect it drops the reference and clears
 * pendingRestore.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection
{
  final Radio168892 radio;

  CacheServiceConnectionAlt(Radio168892 radio)
  {
    this.radio = radio;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
    this.radio.pendingRestore = true;
    this.radio.cacheService.requestSave("Radio168892_cache.dat");
    Radio168892.getSavedPosition();
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.pendingRestore = false;
    // After this, the screen's cacheService is null until the next connect stores a new one.
    this.radio.cacheService = null;
    Radio168892.getSavedPosition();
  }
}
