/*
 * Closes dialog 3, fills the radio's track info from the item and its loaded result, resets the
 * info scroll to the top, marks the info as shown, and then shows dialog 2.
 */
package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerItemLoadRunnableV2 implements Runnable
{

   final Radio168893 radio;

   final AudioItem   item;

   final ItemResult  result;

   RadioPlayerItemLoadRunnableV2(Radio168893 radio, AudioItem audioitem, ItemResult streaminfo)
   {
      this.radio = radio;
      item = audioitem;
      result = streaminfo;
   }

   @Override
   public final void run()
   {
      radio.removeDialog(3);
      radio.setTrackInfo(item, result);
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
