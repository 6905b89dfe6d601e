package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and syncs its playlist with the activity's.
 */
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
      // Assumes the binder is a ServiceBinder; any other binder throws ClassCastException.
      radio.audioService = (AudioService)((ServiceBinder) ibinder).getService();
      radio.serviceBound = true;
      Radio168893.access$3800();
      radio.updateNowPlaying();
      if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused)
         Radio168893.access$6700(radio);
      if (radio.playlist != null && radio.audioService != null)
      {
         Playlist playlist = radio.audioService.getPlaylist();
         // An empty or missing service playlist is replaced by the activity's and playback starts.
         if (playlist == null || playlist.size() == 0)
         {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.start();
            radio.audioService.setPlaylistFile(Radio168893.access$4600());
         } else
         if (radio.playlist.differsFrom(playlist))
         {
            radio.playlist = playlist;
            radio.audioService.start();
            radio.audioService.setPlaylistFile(Radio168893.access$4600());
            Radio168893.access$4600();
            PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
            if (playlistadapter != null)
               playlistadapter.setPlaylist(playlist);
         }
         Radio168893.access$4600();
         // The extra sync steps run only while initialSync is set.
         if (radio.initialSync)
         {
            Radio168893.access$7300(radio);
            Radio168893.access$7400(radio);
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName componentname)
   {
      // The service reference is kept; only the bound flag is cleared.
      radio.serviceBound = false;
   }
}
