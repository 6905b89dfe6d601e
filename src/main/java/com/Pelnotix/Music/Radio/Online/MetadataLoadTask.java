/*
 * Reconciles Radio94505's playlist with its audio cache on a background thread. Retained marks
 * that are no longer justified are cleared, queued files are downloaded when auto-download is on,
 * and the current entry gets the service's playback state. The UI thread then refreshes the list
 * adapter if anything changed. radio supplies the playlist, audioCacheService and audioService,
 * and cancellation stops the loop between items.
 */
package com.Pelnotix.Music.Radio.Online;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Radio94505's cache sync pass (RadioPlayerOneCacheSyncTask's pass, on its audioCacheService): drops
 * retained marks, queues downloads, and marks the current entry's player state.
 */
final class MetadataLoadTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Set this before execute, because doInBackground dereferences it first thing.
     */
    Radio94505 radio;

    @Override
    protected final Boolean doInBackground(Void... params) {
        boolean changed = false;
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean keepCache = SettingsFlags.isKeepCache();
            boolean autoDownload = SettingsFlags.isAutoDownloadEnabled();
            AudioService service = this.radio.audioService;
            // The current entry counts only when the service plays this same playlist.
            boolean isPlaylistAudio = service != null && this.radio.playlist.isSameAs(service.getPlaylist());
            // With a different playlist in the service, current is AudioItem.empty(), and
            // isCurrent stays false because isPlaylistAudio is false.
            AudioItem current = isPlaylistAudio ? service.getCurrentItem() : AudioItem.empty();
            for (int i = 0; i < this.radio.playlist.size() && !isCancelled(); i++) {
                AudioItem item = this.radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String uri = item.getUri();
                boolean isCurrent = isPlaylistAudio && item.isSameAs(current);
                if (this.radio.audioCacheService.hasItem(uri)) {
                    CacheItem cacheItem = this.radio.audioCacheService.getItem(uri);
                    // Retention survives only if keep-cache is on and the item is still cached.
                    // With the setting on but the file gone, the mark is cleared.
                    if (cacheItem.isRetained() && (!keepCache || !this.radio.isCached(uri))) {
                        this.radio.audioCacheService.setRetained(uri, false);
                        changed = true;
                    }
                    CacheState state = cacheItem.getState();
                    if (service == null) {
                        // Without an audio service only the retained marks are cleared.
                    } else if (autoDownload && state == CacheState.QUEUED) {
                        // Downloads start only for downloadable, non-live items, and starting one
                        // is not reported as a change.
                        if (item.isDownloadable() && !item.getType().isLiveStream()) {
                            this.radio.audioCacheService.download(uri, false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !isCurrent) {
                        // Leftover PLAYING or STREAMING marks on entries that are not current are
                        // reset to STOPPED.
                        this.radio.audioCacheService.setStatus(uri, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // Also runs for a uri with no cache entry. Paused beats streaming, and streaming
                // beats playing.
                if (isCurrent && (service.isPlaying() || service.isPaused())) {
                    this.radio.audioCacheService.setStatus(uri, service.isPaused() ? CacheState.PAUSED
                            : service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        // If the task was cancelled, the list is not refreshed even when entries changed.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
