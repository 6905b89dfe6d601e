/*
 * Background task that brings the cache service's per-track entries for Radio168888's playlist in
 * line with the settings and the player. It releases retained entries that keep-cache or the
 * cached file no longer justify, and it starts auto-downloads for queued items. It marks stale
 * PLAYING or STREAMING entries as STOPPED and sets the current track to STREAMING, PLAYING or
 * PAUSED. doInBackground returns whether any status or retain flag changed. onPostExecute, on the
 * UI thread, then notifies the list adapter only if the task was not cancelled. The radio field
 * must be assigned before execute, as nothing here sets it.
 */
package com.Pelnotix.Music.Radio.Online;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTask2 extends AsyncTask
{
  Radio168888 radio;

  protected final Object doInBackground(Object[] params)
  {
    boolean changeMade = false;
    // Without a playlist or a cache service the task does no work and reports false.
    if ((this.radio.playlist != null) && (this.radio.cacheService != null)) {
      boolean keepCache = SettingsFlags.isKeepCache();
      boolean autoDownload = SettingsFlags.isAutoDownloadEnabled();
      AudioItem currentTrack;
      // With no audio service only the retain pass in the else branch runs, since there is no
      // current track to compare.
      if (this.radio.audioService != null) {
        // Determine if currently playing this playlist
        boolean isActivePlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
        if (isActivePlaylist) {
          currentTrack = this.radio.audioService.getCurrentItem();
        }
        else {
          // A placeholder item, so that isSameAs() is still called with a non-null argument when
          // another playlist is playing.
          currentTrack = AudioItem.empty();
        }
        int playlistSize = this.radio.playlist.size();
        // Cancellation is checked before each item, so cancel stops the loop at the next item;
        // changes already made remain.
        for (int i = 0; i < playlistSize; i++) {
          if (isCancelled()) {
            break;
          }
          AudioItem audioItem = this.radio.playlist.getItem(i);
          if (audioItem != null) {
            String trackUrl = audioItem.getUri();
            // Computed before the cache lookup because the status step further down also needs it
            // when the item has no cache entry.
            boolean isCurrentTrack = audioItem.isSameAs(currentTrack);
            if (this.radio.cacheService.hasItem(trackUrl)) {
              CacheItem cacheItem = this.radio.cacheService.getItem(trackUrl);
              if (cacheItem.isRetained()) {
                // An entry stays retained only when keep-cache is on and isTrackCached confirms
                // the file. With keep-cache off, every retained entry in the playlist is released.
                if ((!keepCache) || (!this.radio.isTrackCached(trackUrl))) {
                  this.radio.cacheService.setRetained(trackUrl, false);
                  changeMade = true;
                }
              }
              CacheState cacheState = cacheItem.getState();
              // With auto-download on, a queued entry for a downloadable file is downloaded.
              // This change does not set changeMade, so on its own it causes no redraw.
              if ((autoDownload) && (cacheState == CacheState.QUEUED)) {
                // Live streams and non-downloadable items stay queued even with auto-download on.
                if ((audioItem.isDownloadable()) && (!audioItem.getType().isLiveStream())) {
                  this.radio.cacheService.download(audioItem.getUri(), false, false);
                }
              }
              else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) {
                // If another playlist is active, or this item is not the current one, a leftover
                // PLAYING or STREAMING entry is set to STOPPED. For example, if index 2 is
                // current, a PLAYING entry at index 5 is stopped.
                if ((!isActivePlaylist) || (!isCurrentTrack)) {
                  this.radio.cacheService.setStatus(trackUrl, CacheState.STOPPED);
                  changeMade = true;
                }
              }
            }
            // This runs whether or not hasItem found an entry, so the current track's status is
            // written either way.
            if ((isActivePlaylist) && (isCurrentTrack)) {
              // A current track that is neither playing nor paused keeps whatever status it had.
              if (this.radio.audioService.isPlaying()) {
                if (this.radio.audioService.isStreaming()) {
                  this.radio.cacheService.setStatus(trackUrl, CacheState.STREAMING);
                  changeMade = true;
                }
                else {
                  this.radio.cacheService.setStatus(trackUrl, CacheState.PLAYING);
                  changeMade = true;
                }
              }
              else if (this.radio.audioService.isPaused()) {
                this.radio.cacheService.setStatus(trackUrl, CacheState.PAUSED);
                changeMade = true;
              }
            }
          }
        }
      }
      else {
        // Without an audio service, only retained entries are checked, against the same keep-cache
        // rule as above.
        int playlistSize = this.radio.playlist.size();
        for (int i = 0; i < playlistSize; i++) {
          if (isCancelled()) {
            break;
          }
          AudioItem item = this.radio.playlist.getItem(i);
          if (item != null) {
            String url = item.getUri();
            if ((this.radio.cacheService.hasItem(url)) && 
              (this.radio.cacheService.getItem(url).isRetained()) && (
              (!keepCache) || (!this.radio.isTrackCached(url)))) {
              this.radio.cacheService.setRetained(url, false);
              changeMade = true;
            }
          }
        }
      }
    }
    // The result is boxed because the raw AsyncTask signature returns Object; onPostExecute
    // unboxes it.
    return new Boolean(changeMade);
  }

  /**
   * A cancelled run skips onPostExecute, and this empty override means the adapter is not
   * refreshed.
   */
  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object onLoadResult)
  {
    Boolean changeMade = (Boolean)onLoadResult;
    // The adapter is redrawn only when a flag changed; downloads started on their own do not
    // trigger it.
    if ((!isCancelled()) && (changeMade)) {
      BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
