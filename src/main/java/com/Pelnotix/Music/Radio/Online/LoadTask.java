/*
 * Runs Radio168894's cache reconciliation on a background thread. It clears stale retained marks,
 * starts downloads for queued files and corrects the playback states shown for entries. Afterwards
 * it refreshes the list adapter on the UI thread only if an entry changed. The pass reads
 * playlist, audioCacheService and audioService through radio and checks for cancellation before
 * each item.
 */
package com.Pelnotix.Music.Radio.Online;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Radio168894's cache sync pass (CacheStateSyncTaskAlt's pass, driven by its audioCacheService field):
 * drops retained marks, queues downloads, and marks the current entry's player state.
 */
final class LoadTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Has to be assigned before execute, since doInBackground uses it at once.
     */
    Radio168894 radio;

    @Override
    protected final Boolean doInBackground(Void... params) {
        boolean changed = false;
        if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
            boolean keepParts = SettingsFlags.isKeepCache();
            boolean autoDownload = SettingsFlags.isAutoDownloadEnabled();
            AudioService service = this.radio.audioService;
            // Only when the audio service holds this screen's playlist does the current track count.
            boolean isMaster = (service != null) && this.radio.playlist.isSameAs(service.getPlaylist());
            // If the service holds another playlist, currentTrack becomes AudioItem.empty(), and
            // isCurrent is false for every item because isMaster is false.
            AudioItem currentTrack = isMaster ? service.getCurrentItem() : AudioItem.empty();
            for (int i = 0; i < this.radio.playlist.size() && !isCancelled(); i++) {
                AudioItem item = this.radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String url = item.getUri();
                boolean isCurrent = isMaster && item.isSameAs(currentTrack);
                if (this.radio.audioCacheService.hasItem(url)) {
                    CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
                    // The mark stays only when keeping cache is enabled and the item is still
                    // cached. If the setting is off, every retained mark is dropped.
                    if (cacheItem.isRetained() && ((!keepParts) || (!this.radio.isCached(url)))) {
                        this.radio.audioCacheService.setRetained(url, false);
                        changed = true;
                    }
                    CacheState cacheState = cacheItem.getState();
                    if (service == null) {
                        // Without an audio service only the retained marks are cleared.
                    } else if (autoDownload && (cacheState == CacheState.QUEUED)) {
                        // Queued live streams and items that can't be downloaded are left as they
                        // are, and a started download does not set changed.
                        if (item.isDownloadable() && !item.getType().isLiveStream()) {
                            this.radio.audioCacheService.download(url, false, false);
                        }
                    } else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && !isCurrent) {
                        // A PLAYING or STREAMING mark on any item other than the current one is
                        // turned into STOPPED.
                        this.radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // This applies even to a uri the store has no entry for. The state chosen is
                // PAUSED first, then STREAMING, then PLAYING.
                if (isCurrent && (service.isPlaying() || service.isPaused())) {
                    this.radio.audioCacheService.setStatus(url, service.isPaused() ? CacheState.PAUSED
                            : service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        // Changes made by a pass that was later cancelled do not refresh the list.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
