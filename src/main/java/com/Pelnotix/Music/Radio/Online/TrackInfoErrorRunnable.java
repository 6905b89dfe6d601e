/*
 * Removes dialog 3 on Radio168887 and shows the unable_to_get_track_info string as a long toast.
 */
package com.Pelnotix.Music.Radio.Online;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
	TrackInfoErrorRunnable(Radio168887 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	private final Radio168887 radio;
}
