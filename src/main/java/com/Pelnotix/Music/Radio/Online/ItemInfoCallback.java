/*
 * Takes fetched TrackInfo for an item of Radio168887, fills the track-info fields from it and from
 * the item, drops the task and item references, and replaces dialog 3 with dialog 2.
 */
package com.Pelnotix.Music.Radio.Online;

final class ItemInfoCallback implements TrackInfoListener
{
	ItemInfoCallback(Radio168887 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo result)
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();

		// A null result still opens the dialog, with empty artist, album and year.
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
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}

	private final Radio168887 radio;
	private final AudioItem item;
}
