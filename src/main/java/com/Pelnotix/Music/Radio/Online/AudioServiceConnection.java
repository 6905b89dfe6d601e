/*
 * Binds Radio168888 to its AudioService. On connection it stores the service, sets isBound,
 * refreshes the now-playing view, restarts the blink when playback is paused, and reconciles the
 * playlists of the activity and the service. On disconnection only isBound is cleared, and the
 * service reference is kept.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
	AudioServiceConnection(Radio168888 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// The binder must be a ServiceBinder whose service is an AudioService, or this cast
		// throws.
		this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
		this.radio.isBound = true;
		this.radio.refreshNowPlaying();

		// Restore the UI when the service is paused
		if (this.radio.audioService != null && this.radio.isPlaybackActive() && this.radio.audioService.getState() == PlaybackState.Paused)
		{
			this.radio.startProgressBlink();
		}

		// Hand our playlist to the service if it has none, otherwise
		// adopt the service's playlist when it matches ours
		if (this.radio.playlist != null && this.radio.audioService != null)
		{
			Playlist currentList = this.radio.audioService.getPlaylist();

			if (currentList == null || currentList.size() == 0)
			{
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.refresh();
				this.radio.audioService.setPlayerType(this.radio.playerType);
			}
			else if (this.radio.playlist.isSameAs(currentList))
			{
				this.radio.playlist = currentList;
				this.radio.audioService.refresh();
				this.radio.audioService.setPlayerType(this.radio.playerType);
				PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();

				if (adapter != null)
					adapter.setPlaylist(currentList);
			}

			// The adapter is bound only when the activity has a playlist and the service is set,
			// and it is bound after any playlist swap.
			if (this.radio.initialLoad)
			{
				this.radio.bindListAdapter(this.radio.getListView());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		this.radio.isBound = false;
	}

	private final Radio168888 radio;
}
