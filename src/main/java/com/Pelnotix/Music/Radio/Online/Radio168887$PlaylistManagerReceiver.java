/*
 * Applies the playlist manager's results to the activity. For a loaded or expanded playlist, the
 * playlist comes from the manager's static current playlist and gets repeat mode OFF and the
 * activity's playlist mode. It then becomes the activity's playlist, is synced into the audio
 * service and is shown in the list. A loaded playlist is also saved again and its playback UI
 * refreshed. A not-loaded result starts an expansion, whose EXPANDED broadcast or ERROR_EXPANDING
 * status later hides the refresh progress.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168887$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio168887 activity;

    public Radio168887$PlaylistManagerReceiver(Radio168887 radio) {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RepeatMode repeatMode;
        Playlist playlist;
        PlaylistMode playlistMode;
        String statusName;

        // These action strings must match the filter the activity registers in onStart; an action
        // outside that filter is never delivered here.
        String ACTION_PLAYLIST_LOADED = "com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_LOADED";
        String ACTION_PLAYLIST_NOT_LOADED = "com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
        String ACTION_PLAYLIST_SAVED = "com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_SAVED";
        String ACTION_PLAYLIST_EXPANDED = "com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        String ACTION_ERROR = "com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.ERROR";

        String action = intent.getAction();
        if (ACTION_PLAYLIST_LOADED.equals(action)) {
            // Decided before activity.playlist is replaced: the service gets the new playlist only
            // if it has none or holds one that is the same as the old activity playlist, so a
            // service busy with another playlist is left alone.
            boolean updateService = false;
            if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
                updateService = true;
            }
            // Repeat mode is reset to OFF on every load, whatever REPEAT_MODE the activity has
            // stored in its preferences.
            repeatMode = RepeatMode.OFF;
            playlistMode = activity.getPlaylistMode();
            // The playlist itself is passed through the manager's static holder, not the intent; a
            // null holder leaves the activity unchanged.
            playlist = Radio168887_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                // The just-loaded playlist is written back; savePlaylist first points the
                // manager's holder at it.
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshPlaybackUi();
                // Restarts the blinking pause indicator when the service is paused on this
                // playlist, since refreshPlaybackUi only sets the title, time and buttons.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startPauseIndicator();
                }
            }
        }
        // No saved playlist could be loaded, so expand it from the resources.
        else if (ACTION_PLAYLIST_NOT_LOADED.equals(action)) {
            activity.expandPlaylist();
        }
        else //If playlist is already expanded, use the expanded version for the application.
        if (ACTION_PLAYLIST_EXPANDED.equals(action)) {
            boolean updateService = false;
            if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
                updateService = true;
            }
            repeatMode = RepeatMode.OFF;
            playlistMode = activity.getPlaylistMode();
            playlist = Radio168887_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Progress is hidden even when no playlist was available, ending the indicator that
            // expandPlaylist showed.
            activity.hideRefreshProgress();
        }
        // Nothing to do once the playlist has been saved.
        else if (ACTION_PLAYLIST_SAVED.equals(action)) {
        }
        else if (ACTION_ERROR.equals(action)) {
            statusName = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // STATUS must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING needs a reaction, clearing the progress an expansion started.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
                switch (playlistStatus) {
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
