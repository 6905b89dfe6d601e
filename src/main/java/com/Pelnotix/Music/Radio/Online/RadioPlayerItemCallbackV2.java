/*
 * Handles the outcome of loading one audio item: a loaded result goes with the item to the radio's
 * showItem, and error codes -1 or -3 save the returned text in the radio's lastHtml, while other
 * codes change nothing.
 */
package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerItemCallbackV2 implements TrackLoadListener
{

   final Radio168893 radio;

   final AudioItem   item;

   RadioPlayerItemCallbackV2(Radio168893 radio, AudioItem audioitem)
   {
      this.radio = radio;
      item = audioitem;
   }

   @Override
   public final void onLoaded(ItemResult streaminfo)
   {
      radio.showItem(item, streaminfo);
   }

   @Override
   public final void onError(String html, int code)
   {
      String message = (new StringBuilder("onError: ")).append(code).append(" for: ").append(html).toString();
      switch (code)
      {
         case -3:
         case -1: 
            radio.lastHtml = html;
         break;
      }
   }
}
