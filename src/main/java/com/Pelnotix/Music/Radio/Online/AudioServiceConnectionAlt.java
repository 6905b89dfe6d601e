/*
 * Connects Radio168892 to the audio playback service in the same steps as the Radio168891
 * connection. It stores the service, sets serviceBound, redraws now-playing and blinks the time
 * when paused on this playlist. It then adopts a matching non-empty service playlist or pushes the
 * local one when the service has none. It uses the static Radio168892.getSavedPosition for the
 * player type.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection
{
  final Radio168892 radio;

  AudioServiceConnectionAlt(Radio168892 radio)
  {
    this.radio = radio;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
    this.radio.serviceBound = true;
    this.radio.updateNowPlaying();
    if ((this.radio.audioService != null) && (this.radio.isPlayingPlaylist())) {
      PlaybackState playerState = this.radio.audioService.getState();
      // A paused service that is playing this screen's playlist makes the time display blink.
      if (playerState == PlaybackState.Paused) {
        this.radio.startBlinking();
      }
    }
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist servicePlaylist = this.radio.audioService.getPlaylist();
      // A null or empty service playlist falls to the else branch and receives the local playlist;
      // a different non-empty one is left untouched.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
        if (this.radio.playlist.isSameAs(servicePlaylist)) {
          // Sharing the service's instance keeps the screen and the adapter on the same Playlist
          // object the service plays.
          this.radio.playlist = servicePlaylist;
          this.radio.audioService.refresh();
          this.radio.audioService.setPlayerType(Radio168892.getSavedPosition());
          Radio168892.getSavedPosition();
          PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refresh();
        this.radio.audioService.setPlayerType(Radio168892.getSavedPosition());
      }
      Radio168892.getSavedPosition();
      // initialSync makes the list restore and the now-playing redraw run after the playlist is
      // reconciled.
      if (this.radio.initialSync)
      {
        this.radio.restoreList(this.radio.getListView());
        this.radio.updateNowPlaying();
      }
    }
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the flag is cleared; audioService keeps pointing at the old service.
    this.radio.serviceBound = false;
  }
}
