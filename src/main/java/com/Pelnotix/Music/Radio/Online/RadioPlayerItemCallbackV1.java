/*
 * Receives the result of loading one audio item: on success it passes that item and the result to
 * the radio's scheduleMetadata, and on error codes -1 and -3 it stores the returned text in the
 * radio's lastBad7Html, while other codes change nothing.
 */
package com.Pelnotix.Music.Radio.Online;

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
      radio.scheduleMetadata(item, streaminfo);
   }

   @Override
   public final void onError(String html, int code)
   {
      String message = (new StringBuilder("onError: ")).append(code).append(" for: ").append(html).toString();
      switch (code)
      {
         case -3:
         case -1: 
            radio.lastBad7Html = html;
         break;
      }
   }
}
