package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to Radio94505 and reconciles the two playlists (on
 * RadioPlayerThreeServiceConnection's pattern).
 */
final class AudioServiceConnection94505 implements ServiceConnection {
    final Radio94505 radio;

    AudioServiceConnection94505(Radio94505 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        // A binder that is not a ServiceBinder throws ClassCastException here.
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.bound = true;
        this.radio.refreshPlaybackUi();
        // A service paused on this playlist shows its blinking time, as a Paused broadcast would.
        if (this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.hideTime();
        }
        // With no local playlist, the service is left untouched and the list is not updated.
        if (this.radio.playlist != null) {
            Playlist serviceList = this.radio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced with ours; one with the same id is
            // adopted instead, so both sides share a single object.
            if (serviceList == null || serviceList.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playerMode);
            } else if (this.radio.playlist.isSameAs(serviceList)) {
                this.radio.playlist = serviceList;
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playerMode);
                // This is null until the list has an adapter. The playlist field is switched
                // either way.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(serviceList);
                }
            }
            // On a fresh start the list settles playback once, after the playlist has been settled.
            if (this.radio.needsInitialSync) {
                this.radio.updateListView(this.radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        this.radio.bound = false;
    }
}
