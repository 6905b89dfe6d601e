/*
 * Handles the playlist manager's broadcasts for the list activity. A loaded or expanded playlist
 * is taken from the manager's shared current playlist, given repeat OFF and the activity's
 * playlist mode, handed to the service and bound to the list. A failed load asks for expansion,
 * and an expansion that ends or fails hides the refresh spinner. Loaded playlists are saved again
 * here; expanded ones are not, because expandPlaylist already asks the manager to save after
 * expanding.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168888$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio168888 activity;
	
	public Radio168888$PlaylistManagerReceiver(Radio168888 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		boolean servicePlaysThisList;
		
		String action = intent.getAction();
		if ("com.Pelnotix.Music.Radio.Online.Radio168888.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Whether the service uses this activity's playlist
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
				servicePlaysThisList = false;
			}
			else {
				servicePlaysThisList = true;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the assignment below, so the new list keeps the mode of the list it
			// replaces, or else the service's mode, or SEQUENTIAL.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist theList = Radio168888_PlaylistManager.getCurrentPlaylist();
			if (theList != null) {
				activity.playlist = theList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);

				activity.bindListAdapter(activity.getListView());
				
				activity.savePlaylist();
				
				if (servicePlaysThisList) {
					// Make this the new current playlist
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.refreshNowPlaying();
				
				// A list reloaded while the service is paused on it starts the time blinking
				// again.
				if (activity.audioService != null && activity.isPlaybackActive() && activity.audioService.getState() == PlaybackState.Paused) {
					activity.startProgressBlink();
				}
			}
		}
		else if ("com.Pelnotix.Music.Radio.Online.Radio168888.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist, so expand it
			activity.expandPlaylist();
		}
		else if ("com.Pelnotix.Music.Radio.Online.Radio168888.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Whether the service uses this activity's playlist
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
				servicePlaysThisList = false;
			}
			else {
				servicePlaysThisList = true;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// Null means the manager holds no playlist; the activity keeps its old list, but the
			// spinner is still hidden below.
			Playlist theList = Radio168888_PlaylistManager.getCurrentPlaylist();
			if (theList != null) {
				activity.playlist = theList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				
				activity.bindListAdapter(activity.getListView());

				if (servicePlaysThisList) {
					// Make this the new current playlist
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Restore the button
			activity.hideRefreshSpinner();
		}
		else if ("com.Pelnotix.Music.Radio.Online.Radio168888.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Playlist saved
		}
		else if ("com.Pelnotix.Music.Radio.Online.Radio168888.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// The STATUS extra must name a PlaylistStatus; only ERROR_EXPANDING changes the
				// UI, and a null status is ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshSpinner();
					break;
				default:
					break;
				}
			}
		}

	}
}
