/*
 * Applies the playlist manager's results to the Radio94504 screen. A loaded or expanded playlist,
 * read from Radio94504_PlaylistManager's static current playlist, replaces the screen's playlist.
 * It is given repeat OFF and the screen's shuffle mode, synced into the audio service, and used to
 * rebuild the list. A failed load falls back to expanding from resources, and when expansion ends
 * or fails the refresh spinner is hidden.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio94504$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio94504 radio;
    
    public Radio94504$PlaylistManagerReceiver(final Radio94504 radio) {
        super();
        this.radio = radio;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed against the old playlist, before it is replaced, and a service
            // holding no playlist counts as playing this one.
            final boolean audioServiceIsPlayingThisPlaylist = this.radio.audioService != null && (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist));
            // Repeat is reset to OFF on every load, whatever the stored REPEAT_MODE preference
            // holds.
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode mode = this.radio.getPlaylistMode();
            final Playlist loaded = Radio94504_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                this.radio.playlist = loaded;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(mode);
                this.radio.syncServicePlaylist(this.radio.playlist);
                this.radio.populateList(this.radio.getListView());
                // Only the loaded branch writes the file back, because the expanded branch already
                // asked the manager to save after expanding.
                this.radio.savePlaylistFile();
                if (audioServiceIsPlayingThisPlaylist) {
                    // A service that was playing the old playlist is pointed at the new object and
                    // refreshed.
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refresh();
                }
                this.radio.refreshNowPlaying();
                // A paused service playing this playlist gets its blinking clock back, as the
                // Paused state broadcast would have set it.
                if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused && this.radio.progressHelper != null) {
                    this.radio.progressHelper.startBlinking();
                }
            }
        }
        else if ("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist, a new one is built from resources and expansion starts,
            // which later answers with PLAYLIST_EXPANDED or ERROR.
            this.radio.expandPlaylist();
        }
        else if ("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final boolean audioServiceIsPlayingThisPlaylist2 = this.radio.audioService != null && (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode mode = this.radio.getPlaylistMode();
            final Playlist expanded = Radio94504_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                this.radio.playlist = expanded;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(mode);
                this.radio.syncServicePlaylist(this.radio.playlist);
                this.radio.populateList(this.radio.getListView());
                if (audioServiceIsPlayingThisPlaylist2) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refresh();
                }
            }
            // This runs even when no playlist came back, so the spinner never outlives the
            // expansion request.
            this.radio.hideRefreshAction();
        }
        else if ("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                // Only ERROR_EXPANDING hides the spinner and other statuses are ignored. The
                // STATUS extra must hold a PlaylistStatus name for valueOf to succeed.
                switch (PlaylistStatus.valueOf(stringExtra)) {
                    case ERROR_EXPANDING: {
                        this.radio.hideRefreshAction();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
