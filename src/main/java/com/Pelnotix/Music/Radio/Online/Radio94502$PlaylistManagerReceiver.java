/*
 * Handles Radio94502_PlaylistManager's broadcasts for a Radio94502 activity. On PLAYLIST_LOADED
 * and PLAYLIST_EXPANDED it takes the manager's current playlist, resets repeat to OFF, keeps the
 * activity's playlist mode, hands the playlist to the audio service and redraws the list. A load
 * also saves the playlist and refreshes the playback controls. A failed load starts an expansion,
 * and a finished or failed expansion hides the refresh spinner.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio94502$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio94502 activity;
	
	public Radio94502$PlaylistManagerReceiver(Radio94502 activity)
	{
		super();
		this.activity = activity;
	}
	
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before activity.playlist is replaced, so it compares the old playlist: true
			// when the service has no playlist or holds the same one.
			boolean playlistsMatch = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the replacement so the new playlist keeps the mode the old one had.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio94502_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.savePlaylist();
				// Only a service that was following the old playlist, or had none, is given the
				// new one a second time and refreshed.
				if (playlistsMatch)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshPlaybackUi();
				if (activity.audioService != null && activity.isServicePlayingPlaylist())
				{
					// refreshPlaybackUi does not restart the blinking, so a paused service gets it
					// back here.
					if (activity.audioService.getState() == PlaybackState.Paused)
					{
						if (activity.progressUpdater != null)
						{
							activity.progressUpdater.startBlinking();
						}
					}
				}
			}
		}
		else if ("com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// When no saved playlist could be loaded, the playlist is rebuilt by expansion.
			activity.expandPlaylist();
		}
		else if ("com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// nothing to do once the playlist is saved
		}
		else if ("com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean playlistsMatch = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio94502_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (playlistsMatch)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshSpinner();
		}
		else if ("com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String playlistStatus = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS");
			if (playlistStatus != null)
			{
				// Only ERROR_EXPANDING has an effect; other statuses are ignored, and an unknown
				// name makes valueOf throw.
				PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
				switch (status)
				{
					case ERROR_EXPANDING:
					{
						activity.hideRefreshSpinner();
						break;
					}
				}
			}
		}
	}
}
