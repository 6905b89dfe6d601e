package com.Pelnotix.Music.Radio.Online;

/**
 * Fills the track-info fields from a loaded result and shows dialog 2.
 */
final class ItemInfoCallback implements TrackInfoListener
{
	ItemInfoCallback(Radio168887 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(TrackInfo result)
	{
		// Dialog 3 is dismissed before the fields are reset, so the info dialog replaces it.
		radio.removeDialog(3);
		Radio168887.resetTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();

		// A null result still shows the dialog, with empty artist, album and year.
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
		radio.trackInfoGenre = item.getGenre();
		Radio168887.refreshPlaybackUi(radio);
		radio.showingTrackInfo = true;
		Radio168887.clearPendingTrackInfo(radio);
		// The flag is set and pending state cleared before showDialog(2), so the dialog sees the
		// finished fields.
		radio.showDialog(2);
	}

	private final Radio168887 radio;
	private final AudioItem item;
}
