/*
 * Clears Radio168887's showingTrackInfo flag whenever the dialog this listener is attached to is
 * cancelled.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements android.content.DialogInterface.OnCancelListener
{
	DismissFlagCancelListener(Radio168887 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}

	private final Radio168887 radio;
}
