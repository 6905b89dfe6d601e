/*
 * Scrolls the given ScrollView to Radio168888.scrollY with x held at zero; scrollY is read when
 * the runnable runs, not when it is built.
 */
package com.Pelnotix.Music.Radio.Online;

import android.widget.ScrollView;

// Scroll the ScrollView back to the saved position
final class AltScrollToPositionRunnable implements Runnable
{
	AltScrollToPositionRunnable(Radio168888 radio, ScrollView v)
	{
		this.radio = radio;
		this.scrollView = v;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.scrollY);
	}

	private final Radio168888 radio;
	private final ScrollView scrollView;
}
