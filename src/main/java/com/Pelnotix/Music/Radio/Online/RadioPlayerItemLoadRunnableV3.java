/*
 * Swaps dialog 3 for dialog 2: it fills the track info from the item and result through
 * fillTrackInfo, resets the scroll position to 0 and sets showingTrackInfo before showing dialog
 * 2.
 */
package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerItemLoadRunnableV3 implements Runnable
{

   final Radio168894 radio;

   final AudioItem   item;

   final ItemResult  result;

   RadioPlayerItemLoadRunnableV3(Radio168894 radio, AudioItem audioitem, ItemResult streaminfo)
   {
      this.radio = radio;
      item = audioitem;
      result = streaminfo;
   }

   @Override
   public final void run()
   {
      radio.removeDialog(3);
      radio.fillTrackInfo(item, result);
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
