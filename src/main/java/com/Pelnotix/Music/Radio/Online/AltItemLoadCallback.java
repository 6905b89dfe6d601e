/*
 * Hands a loaded item result to Radio168888.showTrackInfo; on error, only codes -1 and -3 store
 * the failing url in lastHtml, and every other code is ignored.
 */
package com.Pelnotix.Music.Radio.Online;

final class AltItemLoadCallback implements TrackLoadListener
{
	AltItemLoadCallback(Radio168888 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onLoaded(ItemResult result)
	{
		radio.showTrackInfo(item, result);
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
			radio.lastHtml = url;

			break;
		default:
			break;
		}
	}

	private final Radio168888 radio;
	private final AudioItem item;
}
