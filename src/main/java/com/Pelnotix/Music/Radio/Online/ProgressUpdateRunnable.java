/*
 * Updates Radio168888's elapsed-time text, and the seek bar when there is one, from the audio
 * service position, then reposts itself every second while playback continues.
 */
package com.Pelnotix.Music.Radio.Online;

final class ProgressUpdateRunnable implements Runnable
{
	ProgressUpdateRunnable(Radio168888 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.audioService != null)
		{
			int timeStamp;

			if (radio.seekBar != null)
			{
				timeStamp = radio.audioService.getPosition();

				// A position of -1 shows 0:00, while the seek bar still gets -1 as its progress.
				if (timeStamp != -1)
				{
					radio.seekBar.setProgress(timeStamp);
					Radio168888.setTimeText(radio, TimeFormatter.format(timeStamp));
				}
				else
				{
					radio.seekBar.setProgress(timeStamp);
					Radio168888.setTimeText(radio, "0:00");
				}

				// Once the service stops playing, the chain ends, and timeUpdater must be posted
				// again to restart it.
				if (radio.audioService.isPlaying())
				{
					radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
				}
			}
			else
			{
				timeStamp = radio.audioService.getPosition();

				if (timeStamp != -1)
				{
					Radio168888.setTimeText(radio, TimeFormatter.format(timeStamp));
				}
				else
				{
					Radio168888.setTimeText(radio, "0:00");
				}

				if (radio.audioService.isPlaying())
				{
					// Without a seek bar, the repost goes through timeCurrent instead.
					radio.timeCurrent.postDelayed(radio.timeUpdater, 1000L);
				}
			}
		}
	}

	private final Radio168888 radio;
}
