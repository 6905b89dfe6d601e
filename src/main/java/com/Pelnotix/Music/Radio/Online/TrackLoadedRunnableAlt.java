package com.Pelnotix.Music.Radio.Online;

/**
 * Closes Radio168892's loading dialog 3, stores the loaded track info and shows dialog 2 with
 * showingTrackInfo set.
 */
final class TrackLoadedRunnableAlt implements Runnable
{
  final Radio168892 radio;
  final AudioItem item;
  final ItemResult result;

  TrackLoadedRunnableAlt(Radio168892 radio, AudioItem item, ItemResult result)
  {
    this.radio = radio;
    this.item = item;
    this.result = result;
  }

  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.setTrackInfo(this.item, this.result);
    // Resetting the stored offset makes a newly shown track's info start at the top instead of at
    // the last scroll position.
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
