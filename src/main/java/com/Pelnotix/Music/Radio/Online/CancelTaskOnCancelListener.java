/*
 * Cancels Radio168887's trackInfoTask when dialog 3 is cancelled, clears the task and its item,
 * and removes dialog 3; with no task, nothing happens.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements android.content.DialogInterface.OnCancelListener
{
	CancelTaskOnCancelListener(Radio168887 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}

	private final Radio168887 radio;
}
