/*
 * Runs on a background thread to bring the cache service's flags for Radio94503's playlist in line
 * with settings and playback, then redraws the list if anything changed. Per cached item, it drops
 * the retained flag when keeping cache is off or no cached file exists. Under auto-download it
 * starts downloads for queued items. It stops stale playing or streaming entries and copies the
 * service's state onto the active item. Without an audio service, only retained flags are handled.
 * The radio field must be set before the task executes.
 */
package com.Pelnotix.Music.Radio.Online;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioPlayerTwoCacheSyncTask extends AsyncTask {
    Radio94503 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // A missing playlist or cache service means nothing to sync, so false is returned.
        if (this.radio.playlist != null && this.radio.cacheService != null) {
            boolean cacheEnabled = SettingsFlags.isKeepCache();
            boolean autoCache = SettingsFlags.isAutoDownloadEnabled();
            if (this.radio.audioService != null) {
                // Only a playlist matching the service's can contain the service's current item.
                boolean isPlaylistAudio = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                // For another playlist, AudioItem.empty() is compared instead. itemIsActive only
                // counts when isPlaylistAudio is also true.
                AudioItem audioItem = isPlaylistAudio ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                changed = false;
                // Checking isCancelled on each step lets a cancelled task stop part-way; changed
                // covers only the items processed so far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean itemIsActive = item.isSameAs(audioItem);
                        if (this.radio.cacheService.hasItem(id)) {
                            CacheItem cacheItem = this.radio.cacheService.getItem(id);
                            // Retention is dropped when keeping cache is off, or when isCachedFile
                            // finds no cached file for the URI.
                            if (cacheItem.isRetained() && (!cacheEnabled || !this.radio.isCachedFile(id))) {
                                this.radio.cacheService.setRetained(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Auto-download starts only for queued items that are downloadable and
                            // not live streams. This branch leaves changed untouched.
                            if (autoCache && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getType().isLiveStream()) {
                                    this.radio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isPlaylistAudio || !itemIsActive)) {
                                this.radio.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The active item's status mirrors the service: STREAMING or PLAYING while
                        // playing, PAUSED when paused, and unchanged otherwise.
                        if (isPlaylistAudio && itemIsActive) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service there is no active item, so only retention is checked.
                int count = this.radio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (this.radio.cacheService.hasItem(id) && this.radio.cacheService.getItem(id).isRetained() && (!cacheEnabled || !this.radio.isCachedFile(id))) {
                            this.radio.cacheService.setRetained(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        // Handed to onPostExecute on the UI thread.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Nothing is redrawn after cancellation, when no flag changed, or when the adapter is
        // null.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
