/*
 * Walks Radio94504's playlist on a background thread and brings each cache entry in line with the
 * settings and the audio service. On the UI thread it then refreshes the list adapter if any entry
 * changed. The pass reads the playlist, cacheService and audioService fields of radio and stops
 * early once cancelled.
 */
package com.Pelnotix.Music.Radio.Online;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Radio94504's cache sync pass (on RadioPlayerTwoCacheSyncTask's pattern): drops retained marks, queues
 * downloads, and marks the current entry's player state, reporting whether anything changed.
 */
final class CancelableTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Must be set before execute, because doInBackground reads it straight away.
     */
    Radio94504 radio;

    @Override
    protected final Boolean doInBackground(Void... params) {
        boolean changed = false;
        if (this.radio.playlist != null && this.radio.cacheService != null) {
            boolean keepCache = SettingsFlags.isKeepCache();
            boolean autoDownload = SettingsFlags.isAutoDownloadEnabled();
            AudioService service = this.radio.audioService;
            // Playback state counts only when the service plays this same playlist.
            boolean isPlaylistAudio = service != null && this.radio.playlist.isSameAs(service.getPlaylist());
            // When another playlist is playing, current is AudioItem.empty(), and isActive stays
            // false because isPlaylistAudio is false.
            AudioItem current = isPlaylistAudio ? service.getCurrentItem() : AudioItem.empty();
            for (int i = 0; i < this.radio.playlist.size() && !isCancelled(); i++) {
                AudioItem item = this.radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String uri = item.getUri();
                boolean isActive = isPlaylistAudio && item.isSameAs(current);
                if (this.radio.cacheService.hasItem(uri)) {
                    CacheItem cacheItem = this.radio.cacheService.getItem(uri);
                    // A retained mark is kept only while keep-cache is on and the file is still
                    // cached. For example, keepCache true with the file gone clears the mark.
                    if (cacheItem.isRetained() && (!keepCache || !this.radio.isCached(uri))) {
                        this.radio.cacheService.setRetained(uri, false);
                        changed = true;
                    }
                    CacheState state = cacheItem.getState();
                    if (service == null) {
                        // Without an audio service only the retained marks are cleared.
                    } else if (autoDownload && state == CacheState.QUEUED) {
                        // Live streams and items that can't be downloaded stay QUEUED. Starting a
                        // download does not count as a change.
                        if (item.isDownloadable() && !item.getType().isLiveStream()) {
                            this.radio.cacheService.download(uri, false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !isActive) {
                        // An entry still shown as PLAYING or STREAMING that is no longer the
                        // service's current item is reset to STOPPED.
                        this.radio.cacheService.setStatus(uri, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // Runs even when the store has no entry for this uri. Paused wins over streaming,
                // which wins over playing.
                if (isActive && (service.isPlaying() || service.isPaused())) {
                    this.radio.cacheService.setStatus(uri, service.isPaused() ? CacheState.PAUSED
                            : service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        // A cancelled pass leaves the list as it is, even if it changed some entries.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
