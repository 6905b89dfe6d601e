package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists produced by the playlist manager to the activity and the audio service.
 */
public class Radio168887$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio168887 activity;

    public Radio168887$PlaylistManagerReceiver(Radio168887 radio168887) {
        super();
        activity = radio168887;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RepeatMode repeatmode;
        Playlist playlist;
        PlaylistMode playlistmode;
        String s1;

        String ACTION_PLAYLIST_LOADED = "com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_LOADED";
        String ACTION_PLAYLIST_NOT_LOADED = "com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
        String ACTION_PLAYLIST_SAVED = "com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_SAVED";
        String ACTION_PLAYLIST_EXPANDED = "com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        String ACTION_ERROR = "com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.ERROR";

        String s = intent.getAction();
        if (ACTION_PLAYLIST_LOADED.equals(s)) {
            boolean flag3 = false;
            // The service is given the new playlist only if it has none or already holds an equal
            // one, so playback of another playlist is left alone.
            if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
                flag3 = true;
            }
            // Loaded playlists always get repeat off and the activity's playlist mode.
            repeatmode = RepeatMode.OFF;
            playlistmode = activity.getPlaylistMode();
            playlist = Radio168887_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                // The loaded playlist is saved again right away.
                activity.savePlaylist();
                if (flag3) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshPlaybackUi();
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startPauseIndicator();
                }
            }
        }
        // No saved playlist could be loaded, so expand it from the resources.
        else if (ACTION_PLAYLIST_NOT_LOADED.equals(s)) {
            activity.expandPlaylist();
        }
        else //If playlist is already expanded, use the expanded version for the application.
        if (ACTION_PLAYLIST_EXPANDED.equals(s)) {
            boolean flag4 = false;
            if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
                flag4 = true;
            }
            repeatmode = RepeatMode.OFF;
            playlistmode = activity.getPlaylistMode();
            playlist = Radio168887_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                if (flag4) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            activity.hideRefreshProgress();
        }
        // Nothing to do once the playlist has been saved.
        else if (ACTION_PLAYLIST_SAVED.equals(s)) {
        }
        else if (ACTION_ERROR.equals(s)) {
            s1 = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS");
            if (s1 != null) {
                // valueOf throws on an unknown status name. Only an expansion error needs
                // handling, to remove the spinner.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(s1);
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
