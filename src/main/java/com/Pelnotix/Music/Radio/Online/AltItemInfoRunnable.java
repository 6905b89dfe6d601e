/*
 * Runs the same display steps as AltItemInfoCallback with a null result, except that pending info
 * is cleared before the fields are set rather than after.
 */
package com.Pelnotix.Music.Radio.Online;

/**
 * Shows the info dialog with only title and description, other fields empty.
 */
final class AltItemInfoRunnable implements Runnable
{
	AltItemInfoRunnable(Radio168888 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Radio168888.resetTrackInfo(radio);
		Radio168888.clearPendingTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// AltScrollToPositionRunnable reads scrollY, so zero here brings the view back to the top.
		radio.scrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	private final Radio168888 radio;
	private final AudioItem item;
}
