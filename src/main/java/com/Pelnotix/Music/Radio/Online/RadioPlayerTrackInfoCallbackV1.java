/*
 * Fills and shows the track-info dialog once the lookup for one item finishes. The title and
 * description come from the item, and the artist, album and year come from the TrackInfo. Dialog 3
 * is removed and the task reference cleared first, and dialog 2 is shown last.
 */
package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerTrackInfoCallbackV1 implements TrackInfoListener
{

   final Radio168892 radio;

   final AudioItem   item;

   RadioPlayerTrackInfoCallbackV1(Radio168892 radio, AudioItem audioitem)
   {
      this.radio = radio;
      item = audioitem;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackinfo)
   {
      radio.removeDialog(3);
      radio.infoTask = null;
      radio.trackInfoTitle = item.getTitle();
      // A null result blanks artist, album and year instead of leaving the previous track's
      // values.
      if (trackinfo != null)
      {
         radio.trackInfoArtist = trackinfo.getArtist();
         radio.trackInfoAlbum = trackinfo.getAlbum();
         radio.trackInfoYear = trackinfo.getYear();
      }
      else
      {
         radio.trackInfoArtist = "";
         radio.trackInfoAlbum = "";
         radio.trackInfoYear = "";
      }
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.pendingItem = null;
      radio.showDialog(2);
   }
}
