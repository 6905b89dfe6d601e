/*
 * Hooks the Radio168887 screen to the audio service once binding completes and reconciles their
 * playlists. Connecting stores the service, refreshes the playback UI, and then either gives an
 * empty service the screen's playlist or adopts the service's own matching playlist. Disconnecting
 * only clears the connected flag.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection implements ServiceConnection {
    final Radio168887 radio;

    AudioConnection(Radio168887 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Casting the binder to ServiceBinder throws ClassCastException if the bound service
        // returns any other binder type.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceConnected = true;

        radio.refreshPlaybackUi();

        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.startPauseIndicator();

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, receives the screen's playlist; a
            // non-empty, different playlist is left untouched.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.playerType);
            } else if (radio.playlist.isSameAs(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.playerType);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            if (radio.pendingRestore) {
                radio.refreshListAdapter(radio.getListView());
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
    }
}
