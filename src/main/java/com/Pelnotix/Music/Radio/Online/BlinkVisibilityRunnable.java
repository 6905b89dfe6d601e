/*
 * Toggles timeCurrent between visible and invisible on each run, using expandedFlag as the phase;
 * when there is no timeCurrent view, the flag is left unchanged.
 */
package com.Pelnotix.Music.Radio.Online;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable
{
	BlinkVisibilityRunnable(Radio168888 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.timeCurrent != null)
		{
			if (radio.expandedFlag)
				radio.timeCurrent.setVisibility(View.VISIBLE);
			else
				radio.timeCurrent.setVisibility(View.INVISIBLE);

			radio.expandedFlag = !radio.expandedFlag;
		}
	}

	private final Radio168888 radio;
}
