/*
 * Turns the audio service's broadcasts into updates of the activity's playback footer. onReceive
 * first drops every broadcast unless the service is playing the activity's own playlist, then
 * branches on the action. State changes switch the play and pause buttons, the pause blinking, the
 * seek bar and the title, then redraw the list. Position changes move the seek bar and the time
 * text, now-playing changes set the title, and errors show their message as the title. All writes
 * go through fields and helpers shared with the activity's other code.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio168887$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose package-private fields and helpers this receiver reads and updates; set once
     * by the constructor.
     */
    final Radio168887 activity;

    public Radio168887$AudioServiceReceiver(Radio168887 radio) {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts for another playlist are ignored, so a service playing elsewhere cannot
        // overwrite this screen. The check is also false while audioService or the activity
        // playlist is null, so nothing is handled before the service is bound.
        if (!activity.isPlayingThisPlaylist()) {
            return;
        }
        if ("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED".equals(action)) {
            // The STATE extra must hold the exact name of a PlaybackState constant; Enum.valueOf
            // throws for a missing or unknown name.
            PlaybackState playbackState = PlaybackState.valueOf(intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.STATE"));
            intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 0);
            switch (playbackState) {
                default:
                    break;

                // Preparing resets the time to 0:00 and already shows the pause button, since
                // updatePlayPauseButtons(true) hides play when the service is on this playlist.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopPauseIndicator();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    break;

                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopPauseIndicator();
                    // On stop the title is blanked unless it currently shows the no-track
                    // placeholder, which stays in place.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                case Playing:
                    activity.refreshPlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    activity.stopPauseIndicator();
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startPauseIndicator();
                    break;
            }
            // The adapter is told its data changed after any state broadcast, whether or not one
            // of the cases matched.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // Both branches format the same SEEK_POSITION with TimeFormatter; only the seek bar update
        // depends on the bar having been found.
        if ("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                int position = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                int position = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
                activity.setCurrentTimeText(TimeFormatter.format(position));
            }
            return;
        }
        if ("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.NOW_PLAYING_TEXT");
            // A missing or empty text shows the no-track placeholder. A real text is still
            // replaced by an empty title while the service is stopped and the title is not the
            // placeholder, matching what the Stopped case does.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
                nowPlayingText = activity.getString(R.string.no_track);
            } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                nowPlayingText = "";
            }
            activity.setTrackTitle(nowPlayingText);
            return;
        }
        // The first test is implied by the second, so only ERROR broadcasts reach the body;
        // TRACK_CHANGED and any other action end with no change, and an error without a message
        // leaves the title as it was.
        if (!"com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED".equals(action)
                && "com.Pelnotix.Music.Radio.Online.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
                activity.setTrackTitle(errorMessage);
            }
        }
    }
}
