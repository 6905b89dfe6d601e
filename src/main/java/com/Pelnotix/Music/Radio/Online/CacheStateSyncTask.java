/*
 * Makes a background pass over Radio168887's playlist that brings each item's cache entry in line
 * with the settings and with playback. Retained flags are cleared unless keep-cache is on and
 * isTrackCached passes; with auto-download on, queued downloadable items that are not live streams
 * are downloaded; PLAYING or STREAMING entries that are not the service's current item become
 * STOPPED; and the current item is set to STREAMING, PLAYING or PAUSED. Without an audio service
 * only the retained flags are checked. onPostExecute redraws the list when anything changed.
 */
package com.Pelnotix.Music.Radio.Online;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTask extends AsyncTask
{
	@Override
	protected final Object doInBackground(Object[] params)
	{
		Radio168887 radio = this.radio;
		boolean changed = false;

		if (radio.playlist != null && radio.audioCacheService != null)
		{
			boolean autoCache = SettingsFlags.isKeepCache();
			boolean autoDownload = SettingsFlags.isAutoDownloadEnabled();

			if (radio.audioService != null)
			{
				boolean isSamePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				// When the service holds another playlist, isSamePlaylist is false, and that alone
				// keeps the current-item branches below from running, whatever the empty item
				// compares to.
				AudioItem current = isSamePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				int size = radio.playlist.size();

				// isCancelled is checked before each item, so a cancel stops the pass between
				// items.
				for (int i = 0; i < size && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);

					if (item != null)
					{
						String key = item.getUri();
						boolean isCurrentItem = item.isSameAs(current);

						if (radio.audioCacheService.hasItem(key))
						{
							CacheItem cache = radio.audioCacheService.getItem(key);

							if (cache.isRetained())
							{
								// Keep the selection only while auto-cache is on and the check passes
								if (!autoCache || !radio.isTrackCached(key))
								{
									radio.audioCacheService.setRetained(key, false);
									changed = true;
								}
							}

							CacheState state = cache.getState();
							if (autoDownload && state == CacheState.QUEUED)
							{
								if (item.isDownloadable() && !item.getType().isLiveStream())
								{
									// Requesting a download leaves changed as it is, so this step
									// alone does not redraw the list.
									radio.audioCacheService.download(item.getUri(), false, false);
								}
							}
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
							{
								if (!isSamePlaylist || !isCurrentItem)
								{
									radio.audioCacheService.setStatus(key, CacheState.STOPPED);
									changed = true;
								}
							}
						}

						// The current item's status is set even when it has no cache entry, and
						// each set counts as a change, so a playing or paused item causes a redraw
						// on every pass.
						if (isSamePlaylist && isCurrentItem)
						{
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.audioCacheService.setStatus(key, CacheState.STREAMING);
									changed = true;
								}
								else
								{
									radio.audioCacheService.setStatus(key, CacheState.PLAYING);
									changed = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.audioCacheService.setStatus(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
			else
			{
				// No audio service connected, just handle caching flags
				int size = radio.playlist.size();

				for (int i = 0; i < size && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);

					if (item != null)
					{
						String key = item.getUri();

						if (radio.audioCacheService.hasItem(key))
						{
							CacheItem cache = radio.audioCacheService.getItem(key);

							if (cache.isRetained())
							{
								// Keep the selection only while auto-cache is on and the check passes
								if (!autoCache || !radio.isTrackCached(key))
								{
									radio.audioCacheService.setRetained(key, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean)result;

		// A task cancelled after its work finished skips the redraw.
		if (!isCancelled() && changed)
		{
			// Something changed, so redraw the list
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Must be set before the task runs, since doInBackground and onPostExecute both dereference
	 * it.
	 */
	Radio168887 radio;
}
