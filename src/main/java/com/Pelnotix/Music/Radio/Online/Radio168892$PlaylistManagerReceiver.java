/*
 * Reacts to broadcasts from Radio168892_PlaylistManager on behalf of the activity. When a playlist
 * has been loaded or expanded, it takes the manager's current playlist, sets repeat to OFF while
 * keeping the previous playlist mode, syncs it with the player and refreshes the list. A failed
 * load starts an expansion from resources, and an expansion error hides the progress icon.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver that handles notifications from the playlist manager. */
public class Radio168892$PlaylistManagerReceiver extends
		BroadcastReceiver {
	final Radio168892 radio;

	public Radio168892$PlaylistManagerReceiver(Radio168892 radio2) {
		super();
		this.radio = radio2;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced, so it compares the player with the old
			// list. It is true when the service has no playlist or plays the same one, and false
			// with no service.
			boolean wasPlayingPlaylist = (radio.audioService != null) ? (radio.audioService.getPlaylist() == null || radio.audioService
					.getPlaylist().isSameAs(radio.playlist)) : false;
			// Repeat is always reset to OFF; only the playlist mode carries over from the list
			// being replaced.
			RepeatMode previousRepeat = RepeatMode.OFF;
			PlaylistMode previousMode = radio.currentPlaylistMode(); 
			Playlist loaded = Radio168892_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				radio.playlist = loaded;
				radio.playlist.setRepeatMode(previousRepeat);
				radio.playlist.setPlaylistMode(previousMode);
				radio.syncPlayerPlaylist(radio.playlist);
				radio.restoreList(radio.getListView());
				// Only the load path writes the playlist back through the manager; the expanded
				// path does not save here.
				radio.savePlaylist();
				if (wasPlayingPlaylist) {
					// Sync the player with the list's selected track.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				radio.updateNowPlaying();
				if (radio.audioService != null && radio.isPlayingPlaylist()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					radio.startBlinking();
				}
			}
		} else if ("com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// expandPlaylist starts an EXPAND request whose PLAYLIST_EXPANDED reply comes back to
			// this receiver.
			radio.expandPlaylist();
		} else if ("com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean wasPlayingPlaylist = (radio.audioService != null) ? (radio.audioService.getPlaylist() == null || radio.audioService
					.getPlaylist().isSameAs(radio.playlist)) : false;
			RepeatMode previousRepeat = RepeatMode.OFF;
			PlaylistMode previousMode = radio.currentPlaylistMode();
			Playlist loaded = Radio168892_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				radio.playlist = loaded;
				radio.playlist.setRepeatMode(previousRepeat);
				radio.playlist.setPlaylistMode(previousMode);
				radio.syncPlayerPlaylist(radio.playlist);
				radio.restoreList(radio.getListView());
				if (wasPlayingPlaylist) {
					// Sync the player with the list's selected track.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
				
			// Runs even when no playlist was loaded, ending the progress icon that expandPlaylist
			// started.
			radio.hideProgress();
		} else if ("com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusStr = intent
					.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS");

			if (statusStr != null) {
				final PlaylistStatus status = PlaylistStatus
						.valueOf(statusStr);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
