/*
 * Applies Radio168891_PlaylistManager results to the activity. A loaded or expanded playlist is
 * taken from the manager's static current slot, given repeat OFF and the activity's playlist mode,
 * synced into the service and shown in the list. A failed load starts an expansion instead. A
 * finished expansion, and an ERROR_EXPANDING error, hide the refresh spinner.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168891$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio168891 activity;

	public Radio168891$PlaylistManagerReceiver(Radio168891 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// This is computed before activity.playlist is replaced. The service should take the
			// new playlist only if it has none or holds the old one, so the order of these steps
			// matters.
			boolean playWhenReady = (activity.audioService != null && (activity.audioService
					.getPlaylist() == null || activity.audioService
					.getPlaylist().isSameAs(activity.playlist)));
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// Repeat is reset to OFF on every load, whatever mode was saved in preferences.
			RepeatMode repeatMode = RepeatMode.OFF;
			Playlist loadedPlaylist = Radio168891_PlaylistManager
					.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// The loaded playlist is written back through the manager's SAVE action.
				activity.savePlaylist();
				if (playWhenReady) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateNowPlayingUi();
				// If the service is on this playlist and paused, the time display resumes
				// blinking.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.startBlinking();
						}
					}
				}
			}
		} else if ("com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Nothing was loaded, so the playlist is rebuilt from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean playWhenReady = (activity.audioService != null && (activity.audioService
					.getPlaylist() == null || activity.audioService
					.getPlaylist().isSameAs(activity.playlist)));
			PlaylistMode playlistMode = activity.getPlaylistMode();
			RepeatMode repeatMode = RepeatMode.OFF;
			Playlist expandedPlaylist = Radio168891_PlaylistManager
					.getCurrentPlaylist();
			// Unlike a load, no save is requested here, because the expand request already asked
			// the manager to save after expanding.
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (playWhenReady) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden whether or not a playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {

		} else if ("com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusName = intent
					.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS");
			// Only ERROR_EXPANDING gets a response, which hides the spinner; a missing status or
			// any other status is ignored.
			if (statusName != null) {
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusName);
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
