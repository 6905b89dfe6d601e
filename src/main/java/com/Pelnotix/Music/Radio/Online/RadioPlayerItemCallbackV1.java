package com.Pelnotix.Music.Radio.Online;

/**
 * Receives stream-load results for one item and hands them to the activity.
 */
final class RadioPlayerItemCallbackV1 implements TrackLoadListener
{

   final Radio168892 radio;

   final AudioItem   item;

   RadioPlayerItemCallbackV1(Radio168892 radio, AudioItem audioitem)
   {
      this.radio = radio;
      item = audioitem;
   }

   @Override
   public final void onLoaded(ItemResult streaminfo)
   {
      // Passes the captured item along with the result, so the activity handles the item this
      // request was made for.
      radio.scheduleMetadata(item, streaminfo);
   }

   @Override
   public final void onError(String s, int i)
   {
      // The built message is never used.
      String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
      switch (i)
      {
         // Only codes -3 and -1 keep the text; other codes are ignored.
         case -3:
         case -1: 
            radio.lastBad7Html = s;
         break;
      }
   }
}
