/*
 * Reacts to the playlist manager's broadcasts for the Radio168893 activity. A loaded or expanded
 * playlist is taken from Radio168893_PlaylistManager.getCurrentPlaylist, given repeat OFF and the
 * activity's current shuffle mode, synced with the audio service and shown in the list; a loaded
 * one is also saved again. When nothing could be loaded, the activity is asked to expand a new
 * playlist, and the expansion result or an expansion error hides the refresh spinner. The receiver
 * replaces the activity's playlist field directly.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio168893$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Radio168893 radio;

  public Radio168893$PlaylistManagerReceiver(Radio168893 radio)
  {
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      boolean playlistEquivalent = true;
      // Decided before radio.playlist is replaced: it stays true when the service exists and
      // either has no playlist or one isSameAs the old list playlist, and only then is the new
      // playlist handed to the service.
      if ((this.radio.audioService == null) || ((this.radio.audioService.getPlaylist() != null) && (!this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist))))
        playlistEquivalent = false;
      Radio168893 player = this.radio;
      // Repeat is forced to OFF here instead of being read from the stored REPEAT_MODE preference.
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = this.radio.getPlaylistMode();
      Playlist loadedPlaylist = Radio168893_PlaylistManager.getCurrentPlaylist();
      // A null current playlist leaves the list and the service as they were.
      if (loadedPlaylist != null)
      {
        this.radio.playlist = loadedPlaylist;
        this.radio.playlist.setRepeatMode(repeatMode);
        this.radio.playlist.setPlaylistMode(playlistMode);
        // Syncing before the list is rebuilt gives the new playlist the service's current track
        // and playback state before it is drawn.
        this.radio.syncAudioPlaylist(this.radio.playlist);
        this.radio.updateList(this.radio.getListView());
        // Saving publishes the playlist again through setCurrentPlaylist and sends a SAVE action.
        this.radio.savePlaylist();
        if (playlistEquivalent)
        {
          this.radio.audioService.setPlaylist(this.radio.playlist);
          this.radio.audioService.refresh();
        }
        player.updateNowPlaying();
        // A paused playlist keeps its time text blinking after the reload.
        if ((this.radio.audioService != null) && (this.radio.isPlayingPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused))
          this.radio.stopProgress();
      }
    }
    else if ("com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // expandPlaylist sends an EXPAND request; PLAYLIST_EXPANDED and ERROR broadcasts for it are
      // handled by the branches below.
      this.radio.expandPlaylist();
    }
    else if ("com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      // Same steps as the loaded case but without saving, since expandPlaylist already asks the
      // manager to save after expanding.
      boolean playlistEquivalent = true;
      if ((this.radio.audioService == null) || ((this.radio.audioService.getPlaylist() != null) && (!this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist))))
        playlistEquivalent = false;
      Radio168893 player = this.radio;
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = this.radio.getPlaylistMode();
      Playlist expandedPlaylist = Radio168893_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null)
      {
        this.radio.playlist = expandedPlaylist;
        this.radio.playlist.setRepeatMode(repeatMode);
        this.radio.playlist.setPlaylistMode(playlistMode);
        this.radio.syncAudioPlaylist(this.radio.playlist);
        this.radio.updateList(this.radio.getListView());
        if (playlistEquivalent)
        {
          this.radio.audioService.setPlaylist(this.radio.playlist);
          this.radio.audioService.refresh();
        }
      }
      // The spinner is hidden even when no playlist came back.
      this.radio.hideRefreshProgress();
    }
    else if ((!"com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) && ("com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.broadcast.ERROR".equals(action)))
    {
      // PLAYLIST_SAVED gets no handling, so only ERROR reaches here; PlaylistStatus.valueOf throws
      // for a STATUS that is not a constant name, and only ERROR_EXPANDING hides the spinner.
      String status = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS");
      if (status != null)
      {
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        switch (playlistStatus)
        {
        case ERROR_EXPANDING:
          this.radio.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
