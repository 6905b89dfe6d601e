/*
 * Runs in the background to bring the cache service's per-item state into line with the playlist
 * and the audio service, then refreshes the list if anything changed. doInBackground walks the
 * playlist by index, clears retained flags that the keep-cache setting no longer covers, starts
 * queued downloads, resets stale playing marks, and stamps the state of the item the service is
 * on. onPostExecute turns the Boolean result into a notifyDataSetChanged call.
 */
package com.Pelnotix.Music.Radio.Online;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioPlayerCacheSyncTaskV1 extends AsyncTask
{

   /**
    * Not set by any constructor here; it must be assigned before the task runs, because
    * doInBackground dereferences it unchecked.
    */
   Radio168892 radio;

   // Syncs the cache state of every playlist item with the player; returns whether anything changed.
   @Override
   protected final Object doInBackground(Object aobj[])
   {
      boolean changed;
      // Without a playlist or a cache service there is nothing to reconcile, so the result is
      // false.
      if (radio.playlist != null && radio.cacheService != null)
      {
         // Both settings are read once per run, so a change made during a run takes effect on the
         // next run.
         boolean keepCache = SettingsFlags.isKeepCache();
         boolean autoDownload = SettingsFlags.isAutoDownloadEnabled();
         // Without an audio service there is no current item, so the else branch reconciles only
         // the retained flags.
         if (radio.audioService != null)
         {
            // When the radio's playlist is not the one the service plays, AudioItem.empty() is
            // used as the current item, and every later current-item check also requires
            // isCurrentPlaylist, so no item is treated as current.
            boolean isCurrentPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
            AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = radio.playlist.size();
            changed = false;
            // isCancelled is checked before each item, so a cancel stops the walk between items
            // and the changed flag gathered so far is still returned.
            for (int i = 0; i < count && !isCancelled(); i++)
            {
               AudioItem audioitem = radio.playlist.getItem(i);
               if (audioitem != null)
               {
                  String id = audioitem.getUri();
                  boolean isCurrentItem = audioitem.isSameAs(currentItem);
                  if (radio.cacheService.hasItem(id))
                  {
                     CacheItem cacheitem = radio.cacheService.getItem(id);
                     // Retention is dropped unless keep-cache is on and the radio reports the item
                     // cached; for example, retained true with keepCache false clears it and sets
                     // changed.
                     if (cacheitem.isRetained() && !(keepCache && radio.isCached(id)))
                     {
                        radio.cacheService.setRetained(id, false);
                        changed = true;
                     }
                     CacheState state = cacheitem.getState();
                     // A queued item under auto-download only gets a download request and does not
                     // set changed; otherwise a PLAYING or STREAMING mark on an item the service
                     // is not on is reset to STOPPED.
                     if (autoDownload && state == CacheState.QUEUED)
                     {
                        // Download starts only for a downloadable item that is not a live
                        // stream.
                        if (audioitem.isDownloadable() && !audioitem.getType().isLiveStream())
                           radio.cacheService.download(audioitem.getUri(), false, false);
                     } else
                     if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
                     {
                        radio.cacheService.setStatus(id, CacheState.STOPPED);
                        changed = true;
                     }
                  }
                  // The item the service is on gets STREAMING or PLAYING while playing and PAUSED
                  // while paused, and in any other state its mark is left as is; these writes set
                  // changed even when the state already matched, so a playing track refreshes the
                  // list on every run.
                  if (isCurrentPlaylist && isCurrentItem)
                  {
                     if (radio.audioService.isPlaying())
                     {
                        if (radio.audioService.isStreaming())
                        {
                           radio.cacheService.setStatus(id, CacheState.STREAMING);
                           changed = true;
                        } else
                        {
                           radio.cacheService.setStatus(id, CacheState.PLAYING);
                           changed = true;
                        }
                     } else
                     if (radio.audioService.isPaused())
                     {
                        radio.cacheService.setStatus(id, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else
         {
            // The same walk, limited to the retained flag.
            int count = radio.playlist.size();
            changed = false;
            for (int i = 0; i < count && !isCancelled(); i++)
            {
               AudioItem audioitem = radio.playlist.getItem(i);
               if (audioitem != null)
               {
                  String id = audioitem.getUri();
                  if (radio.cacheService.hasItem(id) && radio.cacheService.getItem(id).isRetained() && !(keepCache && radio.isCached(id)))
                  {
                     radio.cacheService.setRetained(id, false);
                     changed = true;
                  }
               }
            }
         }
      } else
      {
         if (radio.playlist != null)
         {
            AudioCacheService service = radio.cacheService;
         }
         changed = false;
      }
      // Boxed so that AsyncTask can pass it to onPostExecute as an Object.
      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled()
   {
   }

   @Override
   protected final void onPostExecute(Object obj)
   {
      Boolean boolean1 = (Boolean)obj;
      // A cancelled task leaves the list untouched, and the adapter is told to redraw only when
      // some cache state changed.
      if (!isCancelled() && boolean1.booleanValue())
      {
         BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
         if (baseadapter != null)
            baseadapter.notifyDataSetChanged();
      }
   }
}
