/*
 * Clears Radio168887's showingTrackInfo flag when any button of the dialog this listener is
 * attached to is clicked.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class DismissFlagClickListener implements android.content.DialogInterface.OnClickListener
{
	DismissFlagClickListener(Radio168887 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}

	private final Radio168887 radio;
}
