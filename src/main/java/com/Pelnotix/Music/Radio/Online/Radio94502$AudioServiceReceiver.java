/*
 * Applies the audio service's broadcasts to a Radio94502 activity: playback state changes, seek
 * positions, now-playing text and errors. A broadcast is acted on only while the activity's
 * isServicePlayingPlaylist is true, so only the playlist shown on screen drives these controls.
 * State changes set the play and pause buttons, the seek bar, the time text and its blinking, and
 * the title, then redraw the list. The receiver reads and writes the activity's fields directly.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio94502$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio94502 activity;
	
	public Radio94502$AudioServiceReceiver(Radio94502 activity)
	{
		super();
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent)
	{
		Radio94502 activity = this.activity;
		String action = intent.getAction();
		// While the service holds a playlist other than the activity's, or none, every action is
		// ignored.
		if (activity.isServicePlayingPlaylist())
		{
			if ("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED".equals(action))
			{
				String stateValue = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.STATE");
				intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// PlaybackState constant, and NullPointerException when the STATE extra is
				// missing.
				PlaybackState state = PlaybackState.valueOf(stateValue);
				AudioService audioService = activity.audioService;
				// The title is captured before the switch because the Stopped branch compares it
				// with the no_track string.
				String statusText = activity.statusText;
				switch (state)
				{
					// Preparing shows the service's now-playing text, switches to the pause
					// button, stops any pause blinking so the time stays visible, and resets the
					// position to 0:00.
					case Preparing:
					{
						if (audioService != null)
						{
							activity.setTrackTitle(audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.progressUpdater != null && activity.timeText != null)
						{
							activity.progressUpdater.stopBlinking();
							activity.timeText.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar !=null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");						
						break;
					}
					case Stopped:
					{
						// onStop clears seekBar, so it is looked up again before the reset.
						if (activity.seekBar == null)
						{
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar !=null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressUpdater != null)
						{
							if (activity.timeText != null)
							{
								activity.progressUpdater.stopBlinking();
								activity.timeText.setVisibility(View.VISIBLE);
							}
						}
						// A real title is blanked when playback stops, while the no_track
						// placeholder is kept; for example "Song" becomes "" but the no_track text
						// stays.
						if (statusText != null && !statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;
					}
					case Playing:
					{
						activity.refreshPlaybackUi();
						activity.updatePlayPauseButtons(true);
						if (activity.progressUpdater != null && activity.timeText != null)
						{
							activity.progressUpdater.stopBlinking();
							activity.timeText.setVisibility(View.VISIBLE);
						}
						break;
					}
					// Paused shows the play button and makes the time text blink until another
					// state stops it.
					case Paused:
					{
						activity.updatePlayPauseButtons(false);
						if (activity.progressUpdater != null)
						{
							activity.progressUpdater.startBlinking();
						}
						break;
					}
				}
				// The list is redrawn after every state change so its rows reflect the new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED".equals(action))
			{
				// The time text is updated even when the seek bar is missing; both read the
				// SEEK_POSITION extra, which defaults to 0.
				if (activity.seekBar != null)
				{
					int pos = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setTimeText(TimeFormatter.format(pos));
				}
				else
				{
					int pos = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(pos));
				}
			}
			else if ("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String trackTitle = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows no_track; non-empty text is replaced by "" when the
				// service is stopped and the title is not already no_track, so a stopped track
				// does not bring its old title back.
				if (trackTitle == null || trackTitle.length() == 0)
				{
					trackTitle = activity.getString(R.string.no_track);
				}
				else
				{
					if (activity.audioService != null)
					{
						if (activity.audioService.getState() == PlaybackState.Stopped)
						{
							String statusText = activity.statusText;
							if (statusText != null && !statusText.equals(activity.getString(R.string.no_track)))
							{
								trackTitle = "";
							}
						}
					}
				}
				activity.setTrackTitle(trackTitle);
			}
			else if ("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED".equals(action))
			{
				// nothing to update on a track change
			}
			else if ("com.Pelnotix.Music.Radio.Online.broadcast.ERROR".equals(action))
			{
				// A broadcast without an ERROR_MESSAGE leaves the title unchanged.
				String error = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.ERROR_MESSAGE");
				if (error != null)
				{
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
