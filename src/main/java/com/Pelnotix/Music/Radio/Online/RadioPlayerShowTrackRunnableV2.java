/*
 * Removes dialog 3, clears trackInfoTask and trackInfoItem, and shows dialog 2 filled only with
 * the item's title and description; the other info fields are emptied and the scroll returns to
 * the top.
 */
package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerShowTrackRunnableV2 implements Runnable
{

   final Radio168893 radio;

   final AudioItem   item;

   RadioPlayerShowTrackRunnableV2(Radio168893 radio, AudioItem audioitem)
   {
      this.radio = radio;
      item = audioitem;
   }

   @Override
   public final void run()
   {
      radio.removeDialog(3);
      radio.trackInfoTask = null;
      radio.trackInfoItem = null;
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
