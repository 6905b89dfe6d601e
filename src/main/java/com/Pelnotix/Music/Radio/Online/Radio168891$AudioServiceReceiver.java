/*
 * Updates the radio activity's controls from playback broadcasts: state changes, position ticks,
 * now-playing text and errors. Every broadcast is ignored unless the activity's playlist is the
 * one the service holds. The receiver writes straight into the activity's shared views and fields,
 * such as the seek bar, time text, title, play and pause buttons and blink timer. After each state
 * change it asks the list adapter to redraw its rows.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;

public class Radio168891$AudioServiceReceiver extends BroadcastReceiver {

	final Radio168891 activity;

	public Radio168891$AudioServiceReceiver(Radio168891 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isPlayingThisPlaylist()) {
			if ("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED".equals(action)) {
				String playbackStateName = intent
						.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.STATE");
				int initialType = intent
						.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 0);
				// The state arrives as the enum constant's name and is turned back into a constant
				// with valueOf.
				PlaybackState state = PlaybackState
						.valueOf(playbackStateName);
				switch (state) {
				case Stopped:
					// The seek bar is looked up again here because the activity's onStop clears
					// the cached field.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");

					activity.updatePlayPauseButtons(false);

					// Any blinking left over from a pause is stopped, and the time display is made
					// visible again.
					if (activity.progressTimer != null
							&& activity.timeCurrentView != null) {
						activity.progressTimer.stopBlinking();
						activity.timeCurrentView.setVisibility(ImageView.VISIBLE);
					}
					// The title is blanked unless it already shows the no_track text.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);

					if (activity.progressTimer != null
							&& activity.timeCurrentView != null) {
						activity.progressTimer.stopBlinking();
						activity.timeCurrentView.setVisibility(ImageView.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Playing:
					// updateNowPlayingUi refreshes the title, the time and the delayed progress
					// updater in one call.
					activity.updateNowPlayingUi();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null
							&& activity.timeCurrentView != null) {
						activity.progressTimer.stopBlinking();
						activity.timeCurrentView.setVisibility(ImageView.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused makes the time display blink until a later state change stops it.
					if (activity.progressTimer != null) {
						activity.progressTimer.startBlinking();
					}
					break;
				default:
					break;
				}
				// Rows are redrawn after every state change so that each row can reflect the new
				// playback state.
				BaseAdapter adapter = ((BaseAdapter) activity
						.getListAdapter());
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar only moves while the activity holds it; the time text is updated
				// either way.
				if (activity.seekBar != null) {
					int position = intent
							.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter
							.format(position));
				} else {
					int position = intent
							.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter
							.format(position));
				}
			} else if ("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent
						.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows no_track. A non-empty text is blanked while the
				// service is stopped, unless the title currently shows no_track.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null
							&& activity.audioService
									.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null
								&& !activity.statusText.equals(activity
										.getString(R.string.no_track))) {
							text = "";
						}
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.Pelnotix.Music.Radio.Online.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.ERROR_MESSAGE");
				// An error message replaces the track title; a null message is ignored.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
