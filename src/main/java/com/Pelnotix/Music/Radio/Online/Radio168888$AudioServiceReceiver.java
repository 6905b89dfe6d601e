/*
 * Turns the audio service's broadcasts into updates of the list activity's controls. State changes
 * switch the play and pause buttons, the seek bar, the blinking time and the title. Position
 * broadcasts move the seek bar and time, and text and error broadcasts set the title. Every action
 * is ignored unless isPlaybackActive() finds the service on the activity's own playlist. The
 * receiver reads and writes the activity's package-private fields directly, and the activity
 * registers it in onStart and unregisters it in onStop.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Listens to the audio service to keep the UI in sync */
public class Radio168888$AudioServiceReceiver extends BroadcastReceiver {

	final Radio168888 activity;
	
	public Radio168888$AudioServiceReceiver(Radio168888 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		
		// Only react while the service plays this activity's playlist
		if (activity.isPlaybackActive()) {
			
			if ("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED".equals(action)) {
				// Update the status text
				String stateName = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.STATE");
				intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold a PlaybackState name; a missing or unknown name makes
				// valueOf throw, and the broadcast is lost.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Stopped: {
					activity.resetSeekBar();
					activity.updatePlayButtons(false);
					activity.stopProgressBlink();
					
					// The title is blanked on stop, but a title that already shows the no-track
					// message is kept.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}
				
				case Playing: {
					activity.refreshNowPlaying();
					activity.updatePlayButtons(true);
					activity.stopProgressBlink();
					break;
				}
				
				case Paused: {
					activity.updatePlayButtons(false);
					activity.startProgressBlink();
					break;
				}
				
				// Preparing shows the pause button at once and restarts the time at 0:00 before
				// the first position broadcast arrives.
				case Preparing: {
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					activity.stopProgressBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				}
				
				default:
					break;
				}
				
				// Redraw in case the notification icon changed
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar only the time text changes.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
				else {
					int seekPosition = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String finalText = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.NOW_PLAYING_TEXT");
				// Example: a non-empty text that arrives while the service is Stopped and the
				// title is not the no-track message becomes an empty title. A null or empty text
				// becomes the no-track message.
				if (finalText != null && finalText.length() != 0) {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						finalText = "";
					}
				}
				else {
					finalText = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(finalText);
			}
			else if ("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update
			}
			else if ("com.Pelnotix.Music.Radio.Online.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
