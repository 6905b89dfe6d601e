package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Radio168892. The pendingRestore flag follows the connection state.
 */
final class CacheServiceConnectionAlt implements ServiceConnection
{
  final Radio168892 radio;

  CacheServiceConnectionAlt(Radio168892 paramMainActivity)
  {
    this.radio = paramMainActivity;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.radio.cacheService = (AudioCacheService)((ServiceBinder)paramIBinder).getService();
    this.radio.pendingRestore = true;
    // The file name is specific to this screen, so this screen's cache state goes to its own file.
    this.radio.cacheService.requestSave("Radio168892_cache.dat");
    Radio168892.getSavedPosition();
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.radio.pendingRestore = false;
    // On an unexpected disconnect the screen releases the cache service.
    this.radio.cacheService = null;
    Radio168892.getSavedPosition();
  }
}
