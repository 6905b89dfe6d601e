/*
 * Connects the radio screen to the audio service and reconciles their playlists. On connect it
 * stores the service, marks it connected and refreshes now-playing, and it stops progress updates
 * if the radio's playlist is playing but paused. A service with no playlist, or an empty one, is
 * given the radio's playlist; if both refer to the same playlist, the radio adopts the service's
 * instance and points the adapter at it. Otherwise the service's playlist is left unchanged.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerServiceConnectionV2 implements ServiceConnection
{

   final Radio168893 radio;

   RadioPlayerServiceConnectionV2(Radio168893 radio)
   {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
   {
      radio.audioService = (AudioService)((ServiceBinder) ibinder).getService();
      radio.serviceConnected = true;
      radio.updateNowPlaying();
      if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
         radio.stopProgress();
      if (radio.playlist != null && radio.audioService != null)
      {
         Playlist playlist = radio.audioService.getPlaylist();
         if (playlist == null || playlist.size() == 0)
         {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
            radio.audioService.setPlayerType(radio.getPlayerType());
         } else
         if (radio.playlist.isSameAs(playlist))
         {
            radio.playlist = playlist;
            radio.audioService.refresh();
            radio.audioService.setPlayerType(radio.getPlayerType());
            PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
            if (playlistadapter != null)
               playlistadapter.setPlaylist(playlist);
         }
         // On first load, the list and now-playing are redrawn again after the playlist exchange
         // above.
         if (radio.firstLoad)
         {
            radio.updateList(radio.getListView());
            radio.updateNowPlaying();
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName componentname)
   {
      // Only the flag is cleared; audioService keeps its last reference.
      radio.serviceConnected = false;
   }
}
