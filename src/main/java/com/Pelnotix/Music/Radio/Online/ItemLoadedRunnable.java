package com.Pelnotix.Music.Radio.Online;

/**
 * Shows info for a loaded item, then starts loading more details by its key.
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
		Radio168888.showTrackInfo(radio, item, result);
		Radio168888.refreshPlaybackUi(radio);
		radio.showingTrackInfo = true;

		// The dialog is shown before the further load starts.
		radio.showDialog(2);
		Radio168888.startTrackInfoLoad(radio, item.getKey());
	}

	private final Radio168888 radio;
	private final AudioItem item;
	private final ItemResult result;
}
