/*
 * Handles results from the playlist manager service. A loaded or expanded playlist replaces the
 * activity's playlist, gets repeat mode OFF and the current playlist mode, is passed to the audio
 * service and is bound to the list. A failed load triggers expansion from the bundled resource
 * arrays, and an expanding error hides the refresh spinner. The playlist itself is read from the
 * manager's static current playlist, not from the intent.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168884$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio168884 activity;

	public Radio168884$PlaylistManagerReceiver(Radio168884 audioList) {
		this.activity = audioList;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.Pelnotix.Music.Radio.Online.Radio168884.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the activity's playlist is replaced. It is true when the service has
			// no playlist or plays the old list, so the service is then moved to the new one.
			boolean sameList = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist))) ? true : false;
			// getRepeatMode returns OFF, so every loaded playlist starts with repeat off.
			RepeatMode repeatMode = Radio168884.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedList = Radio168884_PlaylistManager.getCurrentPlaylist();
			if (loadedList != null) {
				activity.playlist = loadedList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// Passes the new list to the service, carrying over the service's current track
				// and playback state when it plays the same list.
				activity.syncServicePlaylist(activity.playlist);
				activity.bindList(activity.getListView());
				// Only the load path saves here; the expand request already carries
				// SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (sameList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Radio168884.hasAlbumArt();
				Radio168884.hasSeekBar();
				activity.refreshPlaybackUi();
				if (activity.audioService != null) {
					if (activity.isPlayingPlaylist()) {
						PlaybackState state = activity.audioService.getState();
						// if playback is paused let the progress controller show it
						if (state == PlaybackState.Paused) {
							if (activity.progressController != null) activity.progressController.startBlinking();
						}
					}
				}
				Radio168884.hasCacheControls();
			}
		}
		else if ("com.Pelnotix.Music.Radio.Online.Radio168884.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Falls back to expanding from the resource arrays, which shows the refresh spinner
			// until an expanded or error broadcast hides it.
			activity.expandPlaylist();
		}
		else if ("com.Pelnotix.Music.Radio.Online.Radio168884.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean sameList = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist))) ? true : false;
			RepeatMode repeatMode = Radio168884.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist managerList = Radio168884_PlaylistManager.getCurrentPlaylist();
			if (managerList != null) {
				activity.playlist = managerList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindList(activity.getListView());
				if (sameList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Radio168884.hasCacheControls();
			}
			// Runs even when the manager has no playlist, so the spinner is hidden whenever
			// expansion ends.
			activity.hideRefreshProgress();
		}
		else if ("com.Pelnotix.Music.Radio.Online.Radio168884.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws on a name that is not a PlaylistStatus; of the known values, only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
