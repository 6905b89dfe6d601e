/*
 * Background task that syncs the audio cache entries of Radio168891's playlist with the settings
 * and the audio service. It releases retained entries when keep-cache is off or isCachedFile
 * rejects the file, and it downloads queued downloadable non-live items when auto-download is on.
 * It stops stale PLAYING or STREAMING entries and marks the current track's play state. The
 * boolean result tells onPostExecute whether to call notifyDataSetChanged on the list adapter. The
 * radio field has to be assigned before execute.
 */
package com.Pelnotix.Music.Radio.Online;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTaskAlt extends AsyncTask
{
  Radio168891 radio;

  protected final Object doInBackground(Object[] params)
  {
    boolean changed = false;
    // A missing playlist or cache service makes the task return false immediately.
    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
      boolean keepCache = SettingsFlags.isKeepCache();
      boolean autoDownload = SettingsFlags.isAutoDownloadEnabled();
      AudioItem currentTrack;
      if (this.radio.audioService != null) {
        // isMaster is true when the service plays this very playlist; only then is the service's
        // current item used for comparison.
        boolean isMaster = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
        if (isMaster) {
          currentTrack = this.radio.audioService.getCurrentItem();
        }
        else {
          // A placeholder item keeps isSameAs supplied with a non-null argument when another
          // playlist is playing.
          currentTrack = AudioItem.empty();
        }
        int playlistSize = this.radio.playlist.size();
        for (int i = 0; i < playlistSize; i++) {
          // Checking cancellation per item lets cancel end the walk early, keeping the changes
          // made so far.
          if (isCancelled())
            break;
          AudioItem item = this.radio.playlist.getItem(i);
          if (item != null) {
            String url = item.getUri();
            boolean matchUrl = item.isSameAs(currentTrack);
            if (this.radio.audioCacheService.hasItem(url)) {
              CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
              if (cacheItem.isRetained()) {
                // Keeps retention only if keep-cache is on and the file is confirmed cached.
                if ((!keepCache) || (!this.radio.isCachedFile(url))) {
                  this.radio.audioCacheService.setRetained(url, false);
                  changed = true;
                }
              }
              CacheState cacheState = cacheItem.getState();
              // This download does not set changed, so on its own it does not trigger a redraw.
              if ((autoDownload) && (cacheState == CacheState.QUEUED)) {
                // Live streams are never auto-downloaded here, even when queued.
                if ((item.isDownloadable()) && (!item.getType().isLiveStream())) {
                  this.radio.audioCacheService.download(item.getUri(), false, false);
                }
              }
              else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) {
                // For example, with isMaster true and item 3 current, a STREAMING entry at item 0
                // becomes STOPPED.
                if ((!isMaster) || (!matchUrl)) {
                  this.radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                  changed = true;
                }
              }
            }
            // Runs even for items without a cache entry, so the current track always gets its
            // status set.
            if ((isMaster) && (matchUrl)) {
              // When the player is neither playing nor paused, the current entry is left as it
              // was.
              if (this.radio.audioService.isPlaying()) {
                if (this.radio.audioService.isStreaming()) {
                  this.radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                  changed = true;
                }
                else {
                  this.radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.radio.audioService.isPaused()) {
                this.radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else {
        // With no audio service, only retained entries are reconsidered.
        int n = this.radio.playlist.size();
        for (int i = 0; i < n; i++) {
          if (isCancelled())
            break;
          AudioItem item = this.radio.playlist.getItem(i);
          if (item != null) {
            String loadurl = item.getUri();
            if ((this.radio.audioCacheService.hasItem(loadurl)) && 
              (this.radio.audioCacheService.getItem(loadurl).isRetained()) && (
              (!keepCache) || (!this.radio.isCachedFile(loadurl)))) {
              this.radio.audioCacheService.setRetained(loadurl, false);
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

  /**
   * Runs on the UI thread; a cancelled task or a false result leaves the list as drawn.
   */
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    if ((!isCancelled()) && (changed)) {
      BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
