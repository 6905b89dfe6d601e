/*
 * Turns playback broadcasts from the audio service into updates of the owning Radio94505 screen.
 * State changes drive the play and pause buttons, the clock, the seek bar and the title. Position
 * broadcasts move the seek bar and the clock, now-playing text replaces the title, and error
 * messages are shown in the title. Every broadcast is ignored unless the service is playing the
 * screen's own playlist.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio94505$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Screen that owns this receiver. The screen registers the receiver in onStart and unregisters
     * it in onStop, so the reference is only used while the screen is started.
     */
    final Radio94505 radio;

    public Radio94505$AudioServiceReceiver(Radio94505 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist needs a bound service whose playlist is the same as the screen's.
        // Broadcasts about another list, or ones arriving before the service is bound, change
        // nothing.
        if (radio.isPlayingPlaylist()) {
            if ("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.STATE");
                intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not in PlaybackState,
                // and NullPointerException when the STATE extra is missing. Senders must therefore
                // always include a valid state name.
                switch (PlaybackState.valueOf(state)) {
                    // A new track is starting. The title is taken from the service and the pause
                    // button is shown. The clock and seek bar are reset to zero before any
                    // position broadcast arrives.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.showTime();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Stopped:
                        radio.resetProgress();
                        radio.updatePlayPauseButtons(false);
                        radio.showTime();
                        // The title is blanked only when it does not already show the no-track
                        // text, so a stop that follows a no-track message keeps that message.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        radio.refreshPlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        radio.showTime();
                        break;
                    case Paused:
                        // hideTime makes the controller blink the clock rather than hiding it,
                        // which marks the paused state.
                        radio.updatePlayPauseButtons(false);
                        radio.hideTime();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change, because the adapter may render
                // playback state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED".equals(action)) {
                // The clock text is updated whether or not the seek bar has been looked up. Only
                // the seek bar update depends on it existing.
                if (radio.seekBar != null) {
                    int sec = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(sec);
                    radio.setTimeText(TimeFormatter.format(sec));
                } else {
                    int sec = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(sec));
                }
            } else if ("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.NOW_PLAYING_TEXT");
                // A null or empty text becomes the no-track string. A non-empty text is blanked
                // when the service is stopped and the title is not already the no-track text,
                // which matches the Stopped case above.
                if (text != null && text.length() != 0) {
                    if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped
                            && radio.statusText != null
                            && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = radio.getString(R.string.no_track);
                }
                radio.setTrackTitle(text);
            } else if (!"com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED".equals(action)
                    && "com.Pelnotix.Music.Radio.Online.broadcast.ERROR".equals(action)) {
                // Only ERROR broadcasts reach this point, because TRACK_CHANGED is excluded by the
                // first test and leaves the screen as it is. A null error message keeps the
                // current title.
                String error = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.ERROR_MESSAGE");
                if (error != null) {
                    radio.setTrackTitle(error);
                }
            }
        }
    }
}
