/*
 * An AudioService subclass whose playback is driven by soundboard intent actions. A PLAY that
 * arrives during playback restarts the current track from the start. When the player is prepared,
 * it is marked Playing, the notification gets a playing suffix, and then the player starts. Audio
 * focus is requested only when it is not already held. The track and playback callbacks do nothing
 * here.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    final void startPlayback(Intent intent) {

        if (playbackState == PlaybackState.Playing && player != null && player.supports(PlayerCapability.SEEK_TO)) {
            player.seekTo(0);
        }
        super.startPlayback(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setPlaybackState(PlaybackState.Playing);

        // For a track titled "Bell", the notification reads "Bell (X)", where X is the
        // audio_notification_playing string.
        String title = getTrackTitle();
        title += ' ';
        title += '(';
        title += getString(R.string.audio_notification_playing);
        title += ')';
        updateNotification(title);

        // The player starts only after the state and notification are updated.
        startPlayer();
    }

    @Override
    final int getPausedKind() {
        return 1;
    }

    @Override
    final int getPlaybackKind() {
        return 2;
    }

    @Override
    final void updateFocusState() {

        // Nothing is requested once the state is Focused; a false result leaves the state
        // unchanged, so the next call tries again.
        if (audioFocusState != AudioFocusState.Focused) {
            if (audioFocusHelper != null) {
                if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
                    audioFocusState = AudioFocusState.Focused;
                }
            }
        }
    }

    @Override
    protected final void onPlaybackReset() {
    }

    @Override
    protected final void onPlaybackError() {
    }

    @Override
    protected final void onPlaybackPaused() {
    }

    @Override
    protected final void onTrackStopped() {
    }

    @Override
    protected final void onTrackProgress(String url, long duration) {
    }

    @Override
    protected final void onTrackChanged(String url) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder that wraps this service.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent or an unknown action is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.Pelnotix.Music.Radio.Online.soundboard.action.PLAY".equals(action)) {

                startPlayback(intent);

            } else if ("com.Pelnotix.Music.Radio.Online.soundboard.action.PAUSE".equals(action)) {

                pause(true);

            } else if ("com.Pelnotix.Music.Radio.Online.soundboard.action.SKIP".equals(action)) {

                skip();

            } else if ("com.Pelnotix.Music.Radio.Online.soundboard.action.STOP".equals(action)) {

                stopPlayback();

            } else if ("com.Pelnotix.Music.Radio.Online.soundboard.action.REWIND".equals(action)) {

                rewind();

            } else if ("com.Pelnotix.Music.Radio.Online.soundboard.action.URL".equals(action)) {

                playUrl(intent);

            } else if ("com.Pelnotix.Music.Radio.Online.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {

                pauseIfPlaying();

            } else if ("com.Pelnotix.Music.Radio.Online.soundboard.action.PLAY_IF_PAUSED".equals(action)) {

                playIfPaused(intent);

            }
        }

        // START_NOT_STICKY stops the system from recreating the service after it is killed when no
        // new start intent is waiting.
        return START_NOT_STICKY;
    }

    /**
     * These getters return the same action strings that onStartCommand dispatches on, so intents
     * built from them come back to this service.
     */
    @Override
    public final String getPlayAction() {
        return "com.Pelnotix.Music.Radio.Online.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.Pelnotix.Music.Radio.Online.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.Pelnotix.Music.Radio.Online.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.Pelnotix.Music.Radio.Online.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.Pelnotix.Music.Radio.Online.soundboard.action.REWIND";
    }

}
