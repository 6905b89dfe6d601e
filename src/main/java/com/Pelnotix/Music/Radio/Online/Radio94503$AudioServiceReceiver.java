/*
 * Keeps Radio94503's play and pause buttons, seek bar, time label and track title in step with the
 * audio service's broadcasts. State changes start or stop the paused blink through
 * progressUpdater, reset the seek bar and time on Preparing and Stopped, and redraw the list.
 * Position broadcasts move the seek bar and time, and text and error broadcasts set the title.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Radio94503's receiver for the audio service's broadcasts, written on Radio94502's.
 */
public class Radio94503$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio94503 activity;

	public Radio94503$AudioServiceReceiver(Radio94503 activity)
	{
		super();
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent)
	{
		Radio94503 activity = this.activity;
		String action = intent.getAction();
		// Broadcasts are ignored while the service holds another playlist, so this screen never
		// shows another playlist's progress.
		if (!activity.isServicePlayingPlaylist())
		{
			return;
		}
		if ("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED".equals(action))
		{
			// Enum.valueOf throws if the extra is missing or is not a state name.
			PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.STATE"));
			// Read before Preparing's setTrackTitle below, so the Stopped check compares against
			// the title shown before this broadcast.
			String statusText = activity.statusText;
			if (state == PlaybackState.Paused)
			{
				activity.updatePlayPauseButtons(false);
				activity.progressUpdater.startBlinking();
			}
			else
			{
				// Preparing, Playing and Stopped end the blinking and show the time.
				activity.progressUpdater.stopBlinking();
				if (activity.timeText != null)
				{
					activity.timeText.setVisibility(View.VISIBLE);
				}
				if (state == PlaybackState.Playing)
				{
					activity.refreshNowPlaying();
				}
				else
				{
					if (state == PlaybackState.Preparing)
					{
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					else if (activity.seekBar == null)
					{
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
				}
				// The guard above ensures this playlist is playing, so Preparing and Playing show
				// pause and Stopped shows play.
				activity.updatePlayPauseButtons(state != PlaybackState.Stopped);
				if (state == PlaybackState.Stopped && statusText != null && !statusText.equals(activity.getString(R.string.no_track)))
				{
					activity.setTrackTitle("");
				}
			}
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED".equals(action))
		{
			int pos = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
			if (activity.seekBar != null)
			{
				activity.seekBar.setProgress(pos);
			}
			activity.setTimeText(TimeFormatter.format(pos));
		}
		else if ("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			String trackTitle = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.NOW_PLAYING_TEXT");
			// An empty text shows the no-track string; while stopped, any other text is blanked
			// unless the title already reads no-track, the same rule as on a Stopped state.
			if (trackTitle == null || trackTitle.length() == 0)
			{
				trackTitle = activity.getString(R.string.no_track);
			}
			else if (activity.audioService.getState() == PlaybackState.Stopped)
			{
				String statusText = activity.statusText;
				if (statusText != null && !statusText.equals(activity.getString(R.string.no_track)))
				{
					trackTitle = "";
				}
			}
			activity.setTrackTitle(trackTitle);
		}
		else if ("com.Pelnotix.Music.Radio.Online.broadcast.ERROR".equals(action))
		{
			String error = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.ERROR_MESSAGE");
			// A null message leaves the current title.
			if (error != null)
			{
				activity.setTrackTitle(error);
			}
		}
	}
}
