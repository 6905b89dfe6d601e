/*
 * Clears the showingTrackInfo flag on Radio168888 whenever the dialog this listener is attached to
 * is cancelled.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class AltDismissFlagCancelListener implements android.content.DialogInterface.OnCancelListener
{
	AltDismissFlagCancelListener(Radio168888 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}

	private final Radio168888 radio;
}
