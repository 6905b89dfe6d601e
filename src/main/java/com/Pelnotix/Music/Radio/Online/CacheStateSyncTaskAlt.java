package com.Pelnotix.Music.Radio.Online;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * This is the same sync pass as CacheStateSyncTask2, here driven by the audioCacheService field of
 * Radio168891.
 */
final class CacheStateSyncTaskAlt extends AsyncTask
{
  Radio168891 radio;

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean changed = false;
    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
      boolean keepParts = SettingsFlags.isKeepInUseEnabled();
      boolean autoCleanup = SettingsFlags.isAutoCleanupEnabled();
      AudioItem currentTrack;
      if (this.radio.audioService != null) {
        // isMaster is true when the audio service holds this screen's playlist. Only then does the
        // current track count.
        boolean isMaster = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
        if (isMaster) {
          currentTrack = this.radio.audioService.getCurrentItem();
        }
        else {
          currentTrack = AudioItem.empty();
        }
        int playlistSize = this.radio.playlist.size();
        for (int i = 0; i < playlistSize; i++) {
          // When the pass is cancelled part-way, the items already handled keep their changes.
          if (isCancelled())
            break;
          AudioItem item = this.radio.playlist.getItem(i);
          if (item != null) {
            String url = item.getUrl();
            boolean matchUrl = item.matches(currentTrack);
            if (this.radio.audioCacheService.contains(url)) {
              CacheItem cacheItem = this.radio.audioCacheService.get(url);
              if (cacheItem.isActive()) {
                // An active entry is kept only when keep-in-use is on and the item is still in
                // use.
                if ((!keepParts) || (!Radio168891.isItemInUse(this.radio, url))) {
                  this.radio.audioCacheService.setActive(url, false);
                  changed = true;
                }
              }
              CacheState cacheState = cacheItem.getState();
              // This unqueue does not set changed, so on its own it does not trigger a redraw.
              if ((autoCleanup) && (cacheState == CacheState.QUEUED)) {
                if ((item.hasCacheEntry()) && (!item.getCacheEntry().isComplete())) {
                  this.radio.audioCacheService.setQueued(item.getUrl(), false, false);
                }
              }
              else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) {
                // A stale playing or streaming mark on any track other than the current one
                // becomes STOPPED.
                if ((!isMaster) || (!matchUrl)) {
                  this.radio.audioCacheService.setState(url, CacheState.STOPPED);
                  changed = true;
                }
              }
            }
            // This applies even when there is no cache entry yet. Streaming is checked before
            // playing, and a paused player gives PAUSED.
            if ((isMaster) && (matchUrl)) {
              if (this.radio.audioService.isPlaying()) {
                if (this.radio.audioService.isStreaming()) {
                  this.radio.audioCacheService.setState(url, CacheState.STREAMING);
                  changed = true;
                }
                else {
                  this.radio.audioCacheService.setState(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.radio.audioService.isPaused()) {
                this.radio.audioCacheService.setState(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else {
        // Without an audio service only the active flags are cleared.
        int n = this.radio.playlist.size();
        for (int i = 0; i < n; i++) {
          if (isCancelled())
            break;
          AudioItem item = this.radio.playlist.getItem(i);
          if (item != null) {
            String loadurl = item.getUrl();
            if ((this.radio.audioCacheService.contains(loadurl)) && 
              (this.radio.audioCacheService.get(loadurl).isActive()) && (
              (!keepParts) || (!Radio168891.isItemInUse(this.radio, loadurl)))) {
              this.radio.audioCacheService.setActive(loadurl, false);
              changed = true;
            }
          }
        }
      }
    }
    return new Boolean(changed);
  }

  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object paramObject)
  {
    Boolean changed = (Boolean)paramObject;
    // The list is redrawn only for a pass that was not cancelled and that made a change.
    if ((!isCancelled()) && (changed)) {
      BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
