package com.Pelnotix.Music.Radio.Online;

/**
 * Applies a loaded stream result on the UI thread, then shows the info dialog.
 */
final class RadioPlayerItemLoadRunnableV3 implements Runnable
{

   final Radio168894 radio;

   final AudioItem   item;

   final StreamInfo  result;

   RadioPlayerItemLoadRunnableV3(Radio168894 radio, AudioItem audioitem, StreamInfo streaminfo)
   {
      this.radio = radio;
      item = audioitem;
      result = streaminfo;
   }

   @Override
   public final void run()
   {
      radio.removeDialog(3);
      Radio168894.access$3000(radio, item, result);
      Radio168894.access$4400(radio);
      radio.showingTrackInfo = true;
      radio.showDialog(2);
      // Runs after the dialog is shown, using the item's id.
      Radio168894.access$3900(radio, item.getId());
   }
}
