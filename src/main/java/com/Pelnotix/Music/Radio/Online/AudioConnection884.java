/*
 * Connects the Radio168884 screen to the audio service after binding and brings the two playlists
 * into agreement. On connect the service is stored, serviceBound is set, the playback UI is
 * refreshed, and the progress controller starts blinking when this playlist is paused.
 * Disconnecting clears only serviceBound, so audioService keeps its last value.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection884 implements ServiceConnection {
    AudioConnection884(Radio168884 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder other than ServiceBinder makes this cast throw ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;

        radio.refreshPlaybackUi();

        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.progressController.startBlinking();

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.playerType);
            } else if (radio.playlist.isSameAs(servicePlaylist)) {
                // When the playlists match, the screen switches to the service's instance so both
                // refer to one object, and the adapter is pointed at it too.
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.playerType);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            if (radio.restorePending) {
                radio.bindList(radio.getListView());
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }

    final Radio168884 radio;
}
