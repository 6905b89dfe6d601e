/*
 * Scrolls the given ScrollView to Radio168887.trackInfoScrollY with x held at zero, reading the
 * value when the runnable runs.
 */
package com.Pelnotix.Music.Radio.Online;

import android.widget.ScrollView;

// Scroll the ScrollView back to the saved position
final class ScrollToPositionRunnable implements Runnable
{
	ScrollToPositionRunnable(Radio168887 radio, ScrollView v)
	{
		this.radio = radio;
		this.scrollView = v;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

	private final Radio168887 radio;
	private final ScrollView scrollView;
}
