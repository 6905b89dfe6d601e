package com.Pelnotix.Music.Radio.Online;

/**
 * Shows the info dialog with only title and description from the item, leaving the other fields empty.
 */
final class ItemInfoRunnable implements Runnable
{
	ItemInfoRunnable(Radio168887 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		// Pending track info is cleared here before the fields are set.
		radio.trackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	private final Radio168887 radio;
	private final AudioItem item;
}
