package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and shares playlists between the activity and the service.
 */
final class AudioServiceConnection implements ServiceConnection
{
	AudioServiceConnection(Radio168888 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// The binder is assumed to be a ServiceBinder holding an AudioService; anything else
		// throws ClassCastException.
		this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
		this.radio.isBound = true;
		Radio168888.syncState();
		this.radio.refreshNowPlaying();

		// Restore the UI when the service is paused
		if (this.radio.audioService != null && this.radio.isPlaybackActive() && this.radio.audioService.getState() == PlaybackState.Paused)
		{
			Radio168888.restorePlaybackUi(this.radio);
		}

		// Hand our playlist to the service if it has none, otherwise
		// adopt the service's playlist when it matches ours
		if (this.radio.playlist != null && this.radio.audioService != null)
		{
			Playlist currentList = this.radio.audioService.getPlaylist();

			// An empty or missing service playlist receives ours; a matching one replaces ours and
			// the list adapter is switched to it.
			if (currentList == null || currentList.size() == 0)
			{
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.syncPlaylist();
				this.radio.audioService.setPlayerType(Radio168888.getPlayerType());
			}
			else if (this.radio.playlist.matches(currentList))
			{
				// The activity now uses the service's playlist object, so both see the same list.
				this.radio.playlist = currentList;
				this.radio.audioService.syncPlaylist();
				this.radio.audioService.setPlayerType(Radio168888.getPlayerType());
				Radio168888.getPlayerType();
				PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();

				if (adapter != null)
					adapter.changePlaylist(currentList);
			}

			Radio168888.getPlayerType();

			// Scroll position and playlist state are restored only on the initial load.
			if (this.radio.initialLoad)
			{
				Radio168888.restoreScrollPosition(this.radio);
				Radio168888.refreshPlaylistState(this.radio);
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
