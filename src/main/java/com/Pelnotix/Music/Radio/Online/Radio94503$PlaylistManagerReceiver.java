/*
 * Reacts to Radio94503_PlaylistManager's broadcasts. LOADED and EXPANDED adopt the manager's
 * current playlist: repeat is turned off, the screen's playlist mode is applied, the service is
 * synced and the list redrawn. LOADED also saves the playlist and refreshes now-playing, while
 * EXPANDED ends the refresh spinner. NOT_LOADED starts an expansion.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Radio94503's receiver for its playlist manager's broadcasts, written on Radio94502's.
 */
public class Radio94503$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio94503 activity;

	public Radio94503$PlaylistManagerReceiver(Radio94503 activity)
	{
		super();
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		boolean loaded = "com.Pelnotix.Music.Radio.Online.Radio94503.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
		if (loaded || "com.Pelnotix.Music.Radio.Online.Radio94503.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Computed before activity.playlist is replaced, so it compares the service against
			// the old playlist; a service with no playlist counts as a match.
			boolean playlistsMatch = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			// Also read before the swap, so the new playlist keeps the screen's current shuffle
			// mode.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio94503_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				playlist.setRepeatMode(RepeatMode.OFF);
				playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(playlist);
				activity.updateListAdapter(activity.getListView());
				if (loaded)
				{
					activity.savePlaylist();
				}
				// Only a service that was playing this playlist, or none, is switched to the new
				// one.
				if (playlistsMatch)
				{
					activity.audioService.setPlaylist(playlist);
					activity.audioService.refresh();
				}
				if (loaded)
				{
					activity.refreshNowPlaying();
					// After a reload, a paused service gets its blink back.
					if (activity.isServicePlayingPlaylist() && activity.audioService.isPaused())
					{
						activity.progressUpdater.startBlinking();
					}
				}
			}
			// The spinner stops after an expansion even when the manager has no playlist.
			if (!loaded)
			{
				activity.hideRefreshSpinner();
			}
		}
		else if ("com.Pelnotix.Music.Radio.Online.Radio94503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			activity.expandPlaylist();
		}
		else if ("com.Pelnotix.Music.Radio.Online.Radio94503.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// Only a failed expansion is handled: it stops the spinner.
			if (PlaylistStatus.ERROR_EXPANDING.name().equals(intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS")))
			{
				activity.hideRefreshSpinner();
			}
		}
	}
}
