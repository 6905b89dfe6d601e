/*
 * Turns AudioService broadcasts into updates of the activity's play and pause buttons, time label,
 * seek bar, status text and list rows. The activity constructs it, registers it in onStart for
 * five actions and unregisters it in onStop, so it only runs while the activity is started. Every
 * broadcast is ignored unless the activity's playlist is the one the service is playing. Each
 * branch reads its extras from the intent and calls the activity's package-level helpers, which
 * look up their views lazily.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Receiver that handles notifications from AudioService. */
public class Radio168892$AudioServiceReceiver extends
		BroadcastReceiver {
	final Radio168892 radio;

	public Radio168892$AudioServiceReceiver(Radio168892 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// isPlayingPlaylist is false while audioService is null, so broadcasts that arrive before
		// the service connects, or that concern another playlist, change nothing.
		final boolean updateAll = radio.isPlayingPlaylist();
		if (updateAll) {
			if ("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED".equals(action)) {
        					final String stateString = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.STATE");
        					intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 0);
        					// The STATE extra must name a PlaybackState constant exactly; valueOf
        					// throws for a missing or unknown name.
        					final PlaybackState state = PlaybackState.valueOf(stateString);

        					switch (state) {
        					case Preparing:
        						// Preparing shows the pause button and the upcoming track's text,
        						// and resets the position to 0:00 before any position broadcast
        						// arrives.
        						if (radio.audioService != null) {
        							radio.setStatusText(radio.audioService.getNowPlayingText());
        						}
        						radio.updatePlayButtons(true);
        						radio.stopBlinking();
        						if (radio.seekBar != null) {
        							radio.seekBar.setProgress(0);
        						}
        						radio.setTimeText("0:00");
        						break;
        					case Stopped:
        						radio.resetPosition();
        						radio.updatePlayButtons(false);
        						radio.stopBlinking();
        						// A stopped player clears the status line, but a status that
        						// already reads the no-track string is kept.
        						if (radio.statusText != null
        								&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
        							radio.setStatusText("");
        						}
        						break;
        					case Playing:
        						radio.updateNowPlaying();
        						radio.updatePlayButtons(true);
        						radio.stopBlinking();
        						break;
        					case Paused:
        						radio.updatePlayButtons(false);
        						radio.startBlinking();
        						break;
        					default:
        						// no-op
        					}
        					// The list is redrawn after every state change so its rows follow the
        					// player's state.
        					final BaseAdapter playlistAdapter = (BaseAdapter) radio.getListAdapter();
        					if (playlistAdapter != null) {
        						playlistAdapter.notifyDataSetChanged();
        					}
				} else if ("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED".equals(action)) {
        					// onStop sets seekBar to null, so after a restart only the time label
        					// moves until resetPosition looks the bar up again.
        					if (radio.seekBar != null) {
        						final int position = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);

        						radio.seekBar.setProgress(position);
        						radio.setTimeText(TimeFormatter.format(position));
        					}
        					else {
        						final int position = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
        						radio.setTimeText(TimeFormatter.format(position));
        					}
				} else if ("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        					String profileString = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.NOW_PLAYING_TEXT");
        					// Missing or empty text becomes the no-track string. Real text is
        					// blanked while the service is stopped, unless the status already
        					// reads no-track. For example, text "Song" with a stopped player and
        					// status "Song" sets the status to "".
        					if (profileString == null
        							|| profileString.length() == 0) {
        						profileString = radio.getString(R.string.no_track);
        					}
        					else {
        						if (radio.audioService != null 
        								&& radio.audioService.getState() == PlaybackState.Stopped) {
        							if ( radio.statusText != null 
        									&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
								// Clear status message
								profileString = "";
        							}
        						}
        					}
     					
					radio.setStatusText(profileString);
				} else if ("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED".equals(action)) {
        					// Nothing to do on track changes.
				} else if ("com.Pelnotix.Music.Radio.Online.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.ERROR_MESSAGE");

					// A null error message leaves the status line unchanged.
					if (errorMessage != null) {
						radio.setStatusText(errorMessage);
					}
				}
			}
		}
	}
