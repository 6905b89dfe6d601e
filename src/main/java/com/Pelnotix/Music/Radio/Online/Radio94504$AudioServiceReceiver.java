/*
 * Mirrors the audio service's broadcasts onto the Radio94504 screen that created this receiver.
 * Every broadcast is dropped unless that screen's playlist is the one the service holds, so
 * playback from another playlist never moves these controls. A state change updates the seek bar,
 * clock, play and pause buttons, clock blinking and title, then redraws the list. Position
 * broadcasts move the seek bar and clock, and now-playing and error broadcasts replace the title
 * text.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio94504$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and view helpers every branch reads and writes, fixed once in the
     * constructor.
     */
    final Radio94504 radio;
    
    public Radio94504$AudioServiceReceiver(final Radio94504 radio) {
        super();
        this.radio = radio;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // isPlayingThisPlaylist needs both a bound service and a loaded playlist, so broadcasts
        // that arrive before either exists are ignored.
        if (this.radio.isPlayingThisPlaylist()) {
            if ("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.STATE");
                intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState name. States with no case fall to
                // default, where only the list redraw below runs.
                switch (PlaybackState.valueOf(stringExtra)) {
                    default: {
                        break;
                    }
                    case Stopped: {
                        // onStop clears the seek bar reference, so it is looked up again before
                        // being reset.
                        if (this.radio.seekBar == null) {
                            this.radio.seekBar = (SeekBar)this.radio.findViewById(R.id.seekbar);
                        }
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        this.radio.setTimeText("0:00");
                        this.radio.updatePlayControls(false);
                        // Any blinking started by a pause is stopped, and the time text is made
                        // visible again.
                        if (this.radio.progressHelper != null && this.radio.timeText != null) {
                            this.radio.progressHelper.stopBlinking();
                            this.radio.timeText.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it is not already the no-track string, so
                        // that message stays on screen after a stop.
                        if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            this.radio.setTrackTitle("");
                            break;
                        }
                        break;
                    }
                    case Playing: {
                        // While the service plays, refreshNowPlaying also schedules
                        // positionUpdater one second ahead.
                        this.radio.refreshNowPlaying();
                        this.radio.updatePlayControls(true);
                        if (this.radio.progressHelper != null && this.radio.timeText != null) {
                            this.radio.progressHelper.stopBlinking();
                            this.radio.timeText.setVisibility(View.VISIBLE);
                            break;
                        }
                        break;
                    }
                    case Preparing: {
                        // While preparing, the title comes straight from the service's now-playing
                        // text rather than from a separate broadcast.
                        if (this.radio.audioService != null) {
                            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                        }
                        this.radio.updatePlayControls(true);
                        if (this.radio.progressHelper != null && this.radio.timeText != null) {
                            this.radio.progressHelper.stopBlinking();
                            this.radio.timeText.setVisibility(View.VISIBLE);
                        }
                        // Unlike the Stopped case there is no lookup here, so a seek bar that
                        // onStop cleared is simply skipped.
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        this.radio.setTimeText("0:00");
                        break;
                    }
                    case Paused: {
                        // Pausing brings the play button back and leaves the clock blinking until
                        // a later state stops it.
                        this.radio.updatePlayControls(false);
                        if (this.radio.progressHelper != null) {
                            this.radio.progressHelper.startBlinking();
                            break;
                        }
                        break;
                    }
                }
                // The rows are redrawn after every state change, including states handled by
                // default, so the list reflects the new playback state.
                final BaseAdapter list = (BaseAdapter)this.radio.getListAdapter();
                if (list != null) {
                    list.notifyDataSetChanged();
                }
            }
            else if ("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.radio.seekBar != null) {
                    // SEEK_POSITION defaults to 0 when absent, and the same value drives both the
                    // bar and the formatted clock.
                    final int intExtra = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(intExtra);
                    this.radio.setTimeText(TimeFormatter.format(intExtra));
                }
                else {
                    // Without a seek bar the clock is still updated from the same extra.
                    this.radio.setTimeText(TimeFormatter.format(intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0)));
                }
            }
            else if ("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string.
                if (text == null || text.length() == 0) {
                    text = this.radio.getString(R.string.no_track);
                }
                else if (this.radio.audioService != null && this.radio.audioService.getState() == PlaybackState.Stopped && this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                    // A stopped service gets a blank title instead of the new text, matching what
                    // the Stopped case shows, unless the title already reads no-track.
                    text = "";
                }
                this.radio.setTrackTitle(text);
            }
            else if ("com.Pelnotix.Music.Radio.Online.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (errorMessage != null) {
                    this.radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
