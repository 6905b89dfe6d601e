/*
 * Removes dialog 3, lets applyTrackInfo fill the fields from the item and result, resets the
 * scroll position to the top, then opens dialog 2.
 */
package com.Pelnotix.Music.Radio.Online;

/**
 * Shows info for a loaded item.
 */
final class ItemLoadedRunnable implements Runnable
{
	ItemLoadedRunnable(Radio168888 radio, AudioItem item, ItemResult result)
	{
		this.radio = radio;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.applyTrackInfo(item, result);
		radio.scrollY = 0;
		radio.showingTrackInfo = true;

		radio.showDialog(2);
	}

	private final Radio168888 radio;
	private final AudioItem item;
	private final ItemResult result;
}
