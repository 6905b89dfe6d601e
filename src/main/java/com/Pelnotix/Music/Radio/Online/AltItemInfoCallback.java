/*
 * Fills Radio168888's track-info fields from the fetched TrackInfo and from the item's own title
 * and description, then replaces dialog 3 with dialog 2.
 */
package com.Pelnotix.Music.Radio.Online;

final class AltItemInfoCallback implements TrackInfoListener
{
	AltItemInfoCallback(Radio168888 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo result)
	{
		radio.removeDialog(3);
		Radio168888.resetTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();

		// A null result still opens the dialog, with artist, album and year left as empty strings.
		if (result != null)
		{
			radio.trackInfoArtist = result.getArtist();
			radio.trackInfoAlbum = result.getAlbum();
			radio.trackInfoYear = result.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// The scroll position goes back to the top so the new info opens at its start.
		radio.scrollY = 0;
		radio.showingTrackInfo = true;
		Radio168888.clearPendingTrackInfo(radio);
		radio.showDialog(2);
	}

	private final Radio168888 radio;
	private final AudioItem item;
}
