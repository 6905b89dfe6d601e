/*
 * Completes a track-info lookup for one item: it removes dialog 3, clears trackInfoTask and
 * trackInfoItem, sets the title and description from the item and the artist, album and year from
 * the TrackInfo, resets the scroll, and shows dialog 2.
 */
package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerTrackInfoCallbackV2 implements TrackInfoListener
{

   final Radio168893 radio;

   final AudioItem   item;

   RadioPlayerTrackInfoCallbackV2(Radio168893 radio, AudioItem audioitem)
   {
      this.radio = radio;
      item = audioitem;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackinfo)
   {
      radio.removeDialog(3);
      radio.trackInfoTask = null;
      radio.trackInfoTitle = item.getTitle();
      // When the TrackInfo is null, artist, album and year become empty strings, so no values
      // carry over from the previously shown track.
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
      radio.trackInfoItem = null;
      radio.showDialog(2);
   }
}
