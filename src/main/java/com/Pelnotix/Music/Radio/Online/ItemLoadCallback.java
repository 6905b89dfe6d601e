/*
 * Hands a loaded item result to Radio168887.postTrackInfo; on error, codes -1 and -3 store the
 * failing url in lastBad7Html, and other codes are ignored.
 */
package com.Pelnotix.Music.Radio.Online;

final class ItemLoadCallback implements TrackLoadListener
{
	ItemLoadCallback(Radio168887 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onLoaded(ItemResult result)
	{
		radio.postTrackInfo(item, result);
	}

	@Override
	public final void onError(String url, int code)
	{
		String message = "onError: " + code + " for: " + url;

		switch (code)
		{
		case -3:
		case -1:

			// Remember the address that failed
			radio.lastBad7Html = url;

			break;
		default:
			break;
		}
	}

	private final Radio168887 radio;
	private final AudioItem item;
}
