package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection implements ServiceConnection {
    final Radio168887 radio;

    AudioConnection(Radio168887 radio) {
        this.radio = radio;
    }

    /**
     * Once bound, the UI is refreshed at once, and playback resumes if this playlist was paused.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceConnected = true;

        Radio168887.syncState();
        radio.refreshPlaybackUi();

        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            Radio168887.resumePlayback(radio);

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // If the service has no tracks it takes this activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.seekTo(Radio168887.getSavedPosition());
            } else if (radio.playlist.isUpdateOf(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                radio.audioService.seekTo(Radio168887.getSavedPosition());
                Radio168887.getSavedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            Radio168887.getSavedPosition();
            // The saved list and player state are restored only after the playlist has been
            // settled above.
            if (radio.pendingRestore) {
                Radio168887.restoreListPosition(radio);
                Radio168887.restorePlayerState(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
    }
}
