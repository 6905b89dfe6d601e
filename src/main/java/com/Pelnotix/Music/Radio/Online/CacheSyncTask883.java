/*
 * Brings the audio cache service's record for each Radio168883 playlist item in line with
 * playback, then refreshes the list if a record changed. doInBackground clears retained marks,
 * starts downloads for QUEUED items, resets stale PLAYING or STREAMING records to STOPPED and
 * stamps the current item with its live state. onPostExecute notifies the adapter only for a true,
 * uncancelled result. The radio field is dereferenced without a check, so it must be assigned
 * before execute.
 */
package com.Pelnotix.Music.Radio.Online;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask883 extends AsyncTask {
    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) radio.getListAdapter();
            if (baseAdapter != null)
                baseAdapter.notifyDataSetChanged();
        }
    }

    Radio168883 radio;

    /**
     * Yields true once any setRetained or setStatus call runs; download calls alone leave it
     * false. A null playlist or cache service returns false without touching anything.
     */
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean autoClean = SettingsFlags.isKeepCache();
            boolean autoDownload = SettingsFlags.isAutoDownloadEnabled();
            if (radio.audioService != null) {
                // The service's current item is used only when it holds this same playlist;
                // otherwise the AudioItem.empty() placeholder is compared, and the samePlaylist
                // checks below keep it from ever counting as current.
                boolean samePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // isCancelled is tested on every pass, so a cancelled task stops midway and keeps
                // the updates already made.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (radio.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            // Example: a retained record with autoClean false is always cleared;
                            // with autoClean true it is cleared only if radio.isCached(key) is
                            // false.
                            if (cacheItem.isRetained() && !(autoClean && radio.isCached(key))) {
                                radio.audioCacheService.setRetained(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getType().isLiveStream())
                                    radio.audioCacheService.download(item.getUri(), false, false);
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!samePlaylist || !isCurrent)) {
                                // Any PLAYING or STREAMING record that is not this playlist's
                                // current item becomes STOPPED.
                                radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item is stamped even without an existing record, and changed
                        // is set every time, even when the status already matched.
                        if (samePlaylist && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service, only retained marks are reconciled, using the same
                // autoClean rule.
                int count = radio.playlist.size();
                changed = false;
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUri();
                        if (radio.audioCacheService.hasItem(key) && radio.audioCacheService.getItem(key).isRetained()
                                && !(autoClean && radio.isCached(key))) {
                            radio.audioCacheService.setRetained(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (radio.playlist != null) {
                AudioCacheService service = radio.audioCacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }
}
