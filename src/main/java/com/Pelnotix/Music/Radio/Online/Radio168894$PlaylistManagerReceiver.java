/*
 * Applies the playlist manager's results to the list screen. A loaded or expanded playlist
 * replaces the screen's playlist with repeat off and the current shuffle mode, is synced to the
 * service, and is shown in the list. A failed load starts an expansion, and a finished or failed
 * expansion removes the refresh spinner. The screen's fields are read before the swap and changed
 * after it, so the order of steps in each branch matters.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168894$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio168894 radio;

    public Radio168894$PlaylistManagerReceiver(Radio168894 player) {
        radio = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Decided before the playlist is replaced: it is true when the service has no playlist
            // or holds one the same as the screen's old playlist. In that case the service is
            // given the new list again and refreshed.
            boolean duringLoadWasPlaying = false;
            if (radio.audioService != null) {
                Playlist oldlist = radio.audioService.getPlaylist();
                if (oldlist == null ||
                        oldlist.isSameAs(radio.playlist)) {
                    duringLoadWasPlaying = true;
                }
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the swap, so the mode comes from the old playlist, or from the service,
            // or is SEQUENTIAL when neither exists.
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // A null result from the manager leaves the screen's playlist and the list unchanged.
            Playlist fileList = Radio168894_PlaylistManager.getCurrentPlaylist();
            if (fileList != null) {
                radio.playlist = fileList;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshListAdapter(radio.getListView());
                // A loaded playlist is written back at once; the expanded branch below does not
                // request a save.
                radio.savePlaylist();
                if (duringLoadWasPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                radio.refreshNowPlaying();
                // If the service is paused on this playlist, the time text starts blinking as it
                // does for a paused broadcast.
                if (radio.audioService != null && radio.isServicePlayingPlaylist() &&
                        radio.audioService.getState() == PlaybackState.Paused) {
                    radio.pauseProgress();
                }
            }
        } else if ("com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Expand the playlist so that the file locations are refreshed.
            radio.expandPlaylist();
        } else if ("com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the loaded branch, without the save or the pause check.
            boolean duringLoadWasPlaying = false;
            if (radio.audioService != null) {
                Playlist oldlist = radio.audioService.getPlaylist();
                if (oldlist == null ||
                        oldlist.isSameAs(radio.playlist)) {
                    duringLoadWasPlaying = true;
                }
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist fileList = Radio168894_PlaylistManager.getCurrentPlaylist();
            if (fileList != null) {
                radio.playlist = fileList;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshListAdapter(radio.getListView());
                if (duringLoadWasPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // Runs whether or not a playlist arrived, so the spinner ends after every expansion
            // broadcast.
            radio.hideRefreshProgress();

        } else if ("com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist has been saved.
        } else if ("com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorCode = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS");
            if (errorCode != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING has an effect, and it removes the spinner.
                PlaylistStatus errStatus = PlaylistStatus.valueOf(errorCode);
                switch (errStatus) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
