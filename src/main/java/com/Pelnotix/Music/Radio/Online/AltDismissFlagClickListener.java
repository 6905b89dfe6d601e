/*
 * Clears the showingTrackInfo flag on Radio168888 when any button of the dialog this listener is
 * attached to is clicked.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class AltDismissFlagClickListener implements android.content.DialogInterface.OnClickListener
{
	AltDismissFlagClickListener(Radio168888 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}

	private final Radio168888 radio;
}
