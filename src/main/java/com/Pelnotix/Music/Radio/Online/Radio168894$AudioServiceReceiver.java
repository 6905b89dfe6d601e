/*
 * Turns AudioService broadcasts into updates on the list screen. State changes set the title, the
 * play and pause buttons, the seek bar and the time blinking. Position broadcasts move the seek
 * bar and time text, and now-playing text and error broadcasts set the title. Every broadcast is
 * dropped unless the service holds a playlist that is the same as the screen's, so updates meant
 * for another playlist never reach this screen.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Handles playback state changes and metadata updates for the UI.
public class Radio168894$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose views and helpers every handled broadcast updates; it is given at
     * construction and never replaced.
     */
    final Radio168894 radio;

    public Radio168894$AudioServiceReceiver(Radio168894 radioPlayer) {
        radio = radioPlayer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (radio.isServicePlayingPlaylist()) {
            if ("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra(
                        "com.Pelnotix.Music.Radio.Online.extra.STATE");
                int playerType = intent.getIntExtra(
                        "com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE",
                        0);

                // valueOf throws if the STATE extra is missing or is not the name of a
                // PlaybackState constant.
                switch (PlaybackState.valueOf(state)) {
                    // Preparing shows the service's title and the pause button, stops any
                    // blinking, and zeroes the seek bar and the time text.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.restartProgress();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    // Stopped zeroes the seek bar and blanks the title; a null title or the
                    // no-track placeholder is left as it is.
                    case Stopped:
                        radio.resetSeekBar();
                        radio.updatePlayPauseButtons(false);
                        radio.restartProgress();
                        if (radio.statusText != null && !radio.statusText.equals(
                                radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    // Playing reloads the title, time and buttons from the service through
                    // refreshNowPlaying.
                    case Playing:
                        radio.refreshNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        radio.restartProgress();
                        break;
                    // Paused shows the play button and starts the time text blinking, which
                    // restartProgress later stops.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        radio.pauseProgress();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change, whatever the state, so each row can
                // follow the service.
                BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar moves only while the screen still holds it, since onStop drops it;
                // the time text is updated either way, with 0 used when the extra is missing.
                if (radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra(
                            "com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setTimeText(
                            TimeFormatter.format(
                                    seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra(
                            "com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
                    radio.setTimeText(
                            TimeFormatter.format(seekPosition));
                }
            } else if ("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                    action)) {
                String npText = intent.getStringExtra(
                        "com.Pelnotix.Music.Radio.Online.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track placeholder. A real text that
                // arrives while the service is stopped blanks the title instead, unless the title
                // is null or already the placeholder.
                if (npText == null || npText.length() == 0) {
                    npText = radio.getString(R.string.no_track);
                } else {
                    if (radio.audioService != null &&
                            radio.audioService.getState() ==
                                    PlaybackState.Stopped) {
                        if (radio.statusText != null &&
                                !radio.statusText.equals(
                                        radio.getString(
                                                R.string.no_track))) {
                            npText = "";
                        }
                    }
                }
                radio.setTrackTitle(npText);
            } else if ("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update on a track change.
            } else if ("com.Pelnotix.Music.Radio.Online.broadcast.ERROR".equals(action)) {
                // A null error message leaves the title unchanged.
                String message = intent.getStringExtra(
                        "com.Pelnotix.Music.Radio.Online.extra.ERROR_MESSAGE");
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
