/*
 * Reacts to the playlist manager service's broadcasts. A loaded or expanded list is taken from the
 * manager's static holder, given repeat OFF and the screen's current playlist mode, synchronised
 * with the audio service and shown in the list. A list that could not be loaded is rebuilt through
 * expansion. An expansion error stops the progress indicator, and a saved broadcast changes
 * nothing.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio94505$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio94505 radio;

    public Radio94505$PlaylistManagerReceiver(Radio94505 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true only when the service exists and either holds no playlist or holds one that
        // is the same as the screen's. In that case the new list is also pushed to the service
        // with setPlaylist further down.
        boolean syncPlay = true;
        String action = intent.getAction();
        if ("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Only hand the playlist back to the service when it was already playing this list.
            if (radio.audioService == null || radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().isSameAs(radio.playlist)) {
                syncPlay = false;
            }
            // Repeat is always reset to OFF on a delivered list. The playlist mode is read before
            // radio.playlist is replaced, so it comes from the old list, or from the service, or
            // defaults to sequential.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // The manager hands the list over through a static holder, not through the intent. A
            // null there means nothing is applied and the screen keeps its current list.
            Playlist fromBinder = Radio94505_PlaylistManager.getCurrentPlaylist();
            if (fromBinder != null) {
                radio.playlist = fromBinder;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateListView(radio.getListView());
                // Writes the loaded list back through the manager's SAVE action. savePlaylist also
                // makes this list the manager's current one again.
                radio.savePlaylist();
                if (syncPlay) {
                    // syncPlay can only be true here when audioService was non-null at the check
                    // above.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                radio.refreshPlaybackUi();
                // A paused service gets the blinking clock back, because refreshPlaybackUi only
                // updates buttons and time text and does not start blinking.
                if (radio.audioService != null && radio.isPlayingPlaylist()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    radio.hideTime();
                }
            }
        } else if ("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved list was available, so the list is rebuilt from the resource arrays through
            // expandPlaylist. That method also shows the progress indicator until
            // PLAYLIST_EXPANDED or an error arrives.
            radio.expandPlaylist();
        } else if ("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Uses the same handover rule as a loaded list. This branch does not save, because the
            // expand request already asked the manager to save after expanding. The progress
            // indicator is cleared even when no list arrived.
            if (radio.audioService == null || radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().isSameAs(radio.playlist)) {
                syncPlay = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist fromBinder = Radio94505_PlaylistManager.getCurrentPlaylist();
            if (fromBinder != null) {
                radio.playlist = fromBinder;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateListView(radio.getListView());
                if (syncPlay) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            radio.hideProgressIndicator();
        } else if (!"com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.broadcast.ERROR".equals(action)) {
            // ERROR broadcasts carry a PlaylistStatus name. Only ERROR_EXPANDING stops the
            // progress indicator, a missing extra is ignored, and an unknown name makes valueOf
            // throw.
            String statusStr = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
