/*
 * Turns playback broadcasts from the audio service into updates of the activity's player controls:
 * seek bar, elapsed time, track text, play and pause buttons, and the blinking time field. The
 * activity builds it and registers it in onStart, so onReceive runs on the main thread. It reads
 * and writes the activity's package-private fields and helpers directly. Each broadcast is dropped
 * unless the activity's playlist is the one the service is playing. Every state change ends by
 * redrawing the list rows so they follow the new state.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio168884$AudioServiceReceiver extends BroadcastReceiver {
	final Radio168884 activity;

	public Radio168884$AudioServiceReceiver(Radio168884 audioList) {
		this.activity = audioList;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Also false while the service is not bound or there is no playlist, so broadcasts that
		// arrive before binding are ignored.
		boolean isCurrentBackend = activity.isPlayingPlaylist();
		if (isCurrentBackend) {
			// If playback state changed
			if ("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.STATE");
				int backend = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws NullPointerException when the STATE extra is missing and
				// IllegalArgumentException when it holds an unknown name.
				switch (PlaybackState.valueOf(stateString)) {
					// If playback was stopped
					case Stopped:
						// The seek bar is looked up again here because onStop clears the cached
						// reference.
						if (activity.seekBar == null) activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						// reset the progress bar
						if (activity.seekBar != null) activity.seekBar.setProgress(0);
						activity.setTimeText("0:00");
						// update the play buttons
						activity.updatePlayButtons(false);
						// set time field visibility
						if (activity.progressController != null && activity.timeText != null) {
							activity.progressController.stopBlinking();
							activity.timeText.setVisibility(View.VISIBLE);
						}
						// clear the track text if it's not 'no track'
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackText("");
						}
						break;
					// If playback was paused
					case Paused:
						// update the play buttons
						activity.updatePlayButtons(false);
						// Paused leaves the time field blinking; Stopped, Playing and Preparing
						// all stop the blinking and make the field visible.
						if (activity.progressController != null) activity.progressController.startBlinking();
						break;
					// If playback was started
					case Playing:
						Radio168884.hasAlbumArt();
						Radio168884.hasSeekBar();
						// Redraws time, buttons and track text from the service, and while it is
						// playing posts the once-a-second time updater.
						activity.refreshPlaybackUi();
						// update the play buttons
						activity.updatePlayButtons(true);
						// set time field visibility
						if (activity.progressController != null && activity.timeText != null) {
							activity.progressController.stopBlinking();
							activity.timeText.setVisibility(View.VISIBLE);
						}
						break;
					case Preparing:
						if (activity.audioService != null) {
							// Preparing shows the service's now-playing text at once and resets
							// the progress to 0:00 before any position broadcast arrives.
							activity.setTrackText(activity.audioService.getNowPlayingText());
						}
						// update the play buttons
						activity.updatePlayButtons(true);
						// set time field visibility
						if (activity.progressController != null && activity.timeText != null) {
							activity.progressController.stopBlinking();
							activity.timeText.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) activity.seekBar.setProgress(0);
						activity.setTimeText("0:00");
						break;
					default:
						break;
				}
				// Assumes the list adapter is a BaseAdapter; bindList installs a PlaylistAdapter.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else if ("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The same position goes to the seek bar and to TimeFormatter; without a seek
					// bar only the time text moves.
					int position = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				}
				else {
					Radio168884.hasSeekBar();
					int position = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio168884.hasTitleText();
				String trackText = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.NOW_PLAYING_TEXT");
				// A non-empty text is blanked only if the service is stopped and the current text
				// is not the placeholder. A null or empty text becomes the 'no track' placeholder.
				if (trackText != null && trackText.length() != 0) {
					// if service is stopped and track text is not 'no track'
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						trackText = "";
					}
				}
				else {
					trackText = activity.getString(R.string.no_track);
				}
				activity.setTrackText(trackText);
			}
			else if ("com.Pelnotix.Music.Radio.Online.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.ERROR_MESSAGE");
				// A missing ERROR_MESSAGE leaves the current track text unchanged.
				if (message != null) activity.setTrackText(message);
			}
		}
	}
}
