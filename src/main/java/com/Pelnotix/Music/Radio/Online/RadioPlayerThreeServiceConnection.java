/*
 * Stores the bound audio service in the host and reconciles the two playlists when the connection
 * arrives. On connect it marks the service connected and refreshes the now-playing display. If the
 * service has no playlist, or an empty one, it is handed the host's playlist. If it holds a
 * matching one, the host and its adapter switch to the service's instance. On disconnect only
 * serviceConnected is cleared, and audioService keeps its reference.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerThreeServiceConnection implements ServiceConnection {
    final Radio94504 radio;

    RadioPlayerThreeServiceConnection(Radio94504 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceConnected = true;
        this.radio.refreshNowPlaying();
        // A paused service that is already playing this playlist gets the blinking time on reconnect.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.progressHelper.startBlinking();
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist serviceList = this.radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced. A different non-empty one is left
            // alone, and the host keeps its own list.
            if (serviceList == null || serviceList.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.sourceType);
            } else if (this.radio.playlist.isSameAs(serviceList)) {
                // Switching to the service's instance keeps the host, the service and the adapter
                // on the same Playlist object.
                this.radio.playlist = serviceList;
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.sourceType);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(serviceList);
                }
            }
            // Only on a fresh start, after the playlist has been settled above, is the list filled
            // (autoplaying the first track) and the position shown.
            if (this.radio.freshStart) {
                this.radio.populateList(this.radio.getListView());
                this.radio.refreshNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceConnected = false;
    }
}
