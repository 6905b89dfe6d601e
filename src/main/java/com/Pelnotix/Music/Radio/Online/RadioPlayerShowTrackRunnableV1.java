/*
 * Closes dialog 3, drops the info task and pending item, and then shows dialog 2 with only the
 * item's title and description; artist, album, year and the shoutcast field are blanked and the
 * scroll is reset to the top.
 */
package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerShowTrackRunnableV1 implements Runnable
{

   final Radio168892 radio;

   final AudioItem   item;

   RadioPlayerShowTrackRunnableV1(Radio168892 radio, AudioItem audioitem)
   {
      this.radio = radio;
      item = audioitem;
   }

   @Override
   public final void run()
   {
      radio.removeDialog(3);
      radio.infoTask = null;
      radio.pendingItem = null;
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
