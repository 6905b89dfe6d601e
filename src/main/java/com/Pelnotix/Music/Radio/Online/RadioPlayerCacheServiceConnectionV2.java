/*
 * Binds the radio screen to the audio cache service: on connect it stores the service, marks it
 * bound and asks it to save to a fixed file name, and on disconnect it clears both.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerCacheServiceConnectionV2 implements ServiceConnection
{

   final Radio168893 radio;

   RadioPlayerCacheServiceConnectionV2(Radio168893 radio)
   {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
   {
      radio.cacheService = (AudioCacheService)((ServiceBinder) ibinder).getService();
      radio.cacheBound = true;
      // Runs only after cacheService has been assigned just above, so the call has a service to
      // act on.
      radio.cacheService.requestSave("Radio168893_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName componentname)
   {
      radio.cacheBound = false;
      radio.cacheService = null;
   }
}
