/*
 * Cancels a pending track-info fetch when dialog 3 is cancelled, then clears the pending and shown
 * track info before removing that dialog.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class AltCancelTaskOnCancelListener implements android.content.DialogInterface.OnCancelListener
{
	AltCancelTaskOnCancelListener(Radio168888 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// With no fetch pending, cancelling changes nothing.
		if (radio.pendingFetch != null)
		{
			radio.pendingFetch.cancel(true);
			Radio168888.clearPendingTrackInfo(radio);
			Radio168888.resetTrackInfo(radio);
			radio.removeDialog(3);
		}
	}

	private final Radio168888 radio;
}
