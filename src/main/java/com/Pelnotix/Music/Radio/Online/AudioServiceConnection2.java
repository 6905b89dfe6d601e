/*
 * Connects Radio168891 to the audio playback service. On connect it stores the service, marks the
 * screen bound and redraws the now-playing area. It starts the time blink when the service is
 * paused on this screen's playlist, then reconciles the screen's playlist with the service's. On
 * disconnect only isBound is cleared, and the audioService reference stays set.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Radio168891 screen;

    AudioServiceConnection2(Radio168891 screen) {
        this.screen = screen;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose getService returns an AudioService; any other
        // binder throws ClassCastException here.
        this.screen.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.screen.isBound = true;
        this.screen.updateNowPlayingUi();
        if ((this.screen.audioService != null) && (this.screen.isPlayingThisPlaylist())) {
            // A paused service that is playing this screen's playlist makes the time blink when the screen
            // binds.
            if (this.screen.audioService.getState() == PlaybackState.Paused) {
                this.screen.progressTimer.startBlinking();
            }
        }
        if ((this.screen.playlist != null) && (this.screen.audioService != null)) {
            Playlist remote = this.screen.audioService.getPlaylist();
            // A non-empty service playlist wins when it is the same playlist. Otherwise, when the
            // service playlist is null or empty, the local playlist is pushed to the service.
            if ((remote != null) && (remote.size() != 0)) {
                // When the service holds a different non-empty playlist, nothing is pushed, and
                // the service keeps its own list while the screen keeps its local one.
                if (this.screen.playlist.isSameAs(remote)) {
                    // Adopting the service's instance lets the screen, the service and the list
                    // adapter below all refer to one Playlist object.
                    this.screen.playlist = remote;
                    this.screen.audioService.refresh();
                    this.screen.audioService.setPlayerType(this.screen.getSavedPosition());
                    this.screen.getSavedPosition();
                    PlaylistAdapter local = (PlaylistAdapter) this.screen.getListAdapter();
                    if (local != null) {
                        local.setPlaylist(remote);
                    }
                }
            }
            else {
                this.screen.audioService.setPlaylist(this.screen.playlist);
                this.screen.audioService.refresh();
                this.screen.audioService.setPlayerType(this.screen.getSavedPosition());
            }
            this.screen.getSavedPosition();
            // needsInitialLoad makes the list view and the now-playing area be rebuilt once the
            // playlist has been settled above.
            if (this.screen.needsInitialLoad) {
                this.screen.updateListAdapter(this.screen.getListView());
                this.screen.updateNowPlayingUi();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.screen.isBound = false;
    }
}
