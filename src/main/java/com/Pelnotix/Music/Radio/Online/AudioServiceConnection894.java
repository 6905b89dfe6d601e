package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to Radio168894 and reconciles the two playlists (on AudioServiceConnection2's
 * pattern).
 */
final class AudioServiceConnection894 implements ServiceConnection {
    final Radio168894 screen;

    AudioServiceConnection894(Radio168894 screen) {
        this.screen = screen;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Assumes the binder is a ServiceBinder. Any other binder throws ClassCastException here.
        this.screen.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.screen.serviceBound = true;
        this.screen.refreshNowPlaying();
        // A service paused on this screen's playlist gets the blinking time, as a Paused broadcast would.
        if (this.screen.isServicePlayingPlaylist() && this.screen.audioService.getState() == PlaybackState.Paused) {
            this.screen.pauseProgress();
        }
        if ((this.screen.playlist != null) && (this.screen.audioService != null)) {
            Playlist remote = this.screen.audioService.getPlaylist();
            // The service's copy of the same playlist wins; an empty service gets the local playlist.
            if ((remote != null) && (remote.size() != 0)) {
                // A non-empty service playlist that is a different playlist is left as it is, and
                // the local one is not pushed to the service.
                if (this.screen.playlist.isSameAs(remote)) {
                    // Adopting the service's object lets later changes on either side show on
                    // both.
                    this.screen.playlist = remote;
                    this.screen.audioService.refresh();
                    this.screen.audioService.setPlayerType(this.screen.getPlaybackMode());
                    // The adapter may not be set yet. In that case only the playlist field is
                    // switched.
                    PlaylistAdapter adapter = (PlaylistAdapter) this.screen.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(remote);
                    }
                }
            } else {
                // Also reached when the service has no playlist at all.
                this.screen.audioService.setPlaylist(this.screen.playlist);
                this.screen.audioService.refresh();
                this.screen.audioService.setPlayerType(this.screen.getPlaybackMode());
            }
            // The list and now-playing views are refreshed (and track 0 autoplayed) only on the first sync.
            if (this.screen.pendingScrollRestore) {
                this.screen.refreshListAdapter(this.screen.getListView());
                this.screen.refreshNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared here. The audioService reference is kept.
        this.screen.serviceBound = false;
    }
}
