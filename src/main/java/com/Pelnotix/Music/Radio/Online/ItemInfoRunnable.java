package com.Pelnotix.Music.Radio.Online;

/**
 * Shows the info dialog with only title and genre from the item, leaving the other fields empty.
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
		Radio168887.resetTrackInfo(radio);
		// Pending track info is cleared here before the fields are set.
		Radio168887.clearPendingTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";

		radio.trackInfoShoutcast = "";
		radio.trackInfoGenre = item.getGenre();
		Radio168887.refreshPlaybackUi(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	private final Radio168887 radio;
	private final AudioItem item;
}
