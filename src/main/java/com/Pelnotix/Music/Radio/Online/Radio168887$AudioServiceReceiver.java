package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio168887$AudioServiceReceiver extends BroadcastReceiver {

    final Radio168887 activity;

    public Radio168887$AudioServiceReceiver(Radio168887 radio168887) {
        super();
        activity = radio168887;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();

        // Broadcasts about another playlist are ignored, so this activity's controls only follow
        // its own playlist.
        if (!activity.isPlayingThisPlaylist()) {
            return;
        }
        if ("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED".equals(s)) {
            // valueOf throws if the STATE extra is missing or does not name a PlaybackState.
            PlaybackState playbackstate1 = PlaybackState.valueOf(intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.STATE"));
            intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 0);
            switch (playbackstate1) {
                default:
                    break;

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
                    // On stop the title is cleared unless it already shows the no_track
                    // placeholder.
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
            // The list is refreshed after every state change so row indicators follow the playback
            // state.
            BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
            }
            return;
        }
        if ("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED".equals(s)) {
            if (activity.seekBar != null) {
                int i = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(i);
                activity.setCurrentTimeText(TimeFormatter.format(i));
            } else {
                int k1 = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
                activity.setCurrentTimeText(TimeFormatter.format(k1));
            }
            return;
        }
        if ("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s)) {
            String s1 = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.NOW_PLAYING_TEXT");
            // Empty text shows the no_track placeholder. Text that arrives while stopped clears
            // the title, unless the title already shows the placeholder.
            if (s1 == null || s1.length() == 0) {
                s1 = activity.getString(R.string.no_track);
            } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                s1 = "";
            }
            activity.setTrackTitle(s1);
            return;
        }
        // TRACK_CHANGED is ignored; only ERROR shows its message as the title.
        if (!"com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED".equals(s)
                && "com.Pelnotix.Music.Radio.Online.broadcast.ERROR".equals(s)) {
            String s2 = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.ERROR_MESSAGE");
            if (s2 != null) {
                activity.setTrackTitle(s2);
            }
        }
    }
}
