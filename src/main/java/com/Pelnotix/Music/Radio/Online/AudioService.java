/*
 * Runs one MediaPlayer at a time for a playlist that the bound screens hand over. Start commands
 * choose play, pause, stop, skip, previous or rewind, and open() builds a fresh player and
 * prepares it asynchronously. The prepared, completion and error callbacks then move the shared
 * playbackState on, mirror it into the playlist and broadcast each change. Audio focus is
 * requested whenever playback starts; losing it pauses playback, and regaining it resumes only a
 * pause the user did not ask for. While playing, a one-second ticker broadcasts the position.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays a station's playlist with MediaPlayer. The screens bind it, hand it their playlist and
 * send it the play/pause/stop/next/previous actions; it answers with broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Action, broadcast and extra names are all built from these prefixes, so a screen must build
     * the same strings to talk to the service.
     */
    private static final String ACTION = "com.Pelnotix.Music.Radio.Online.audio.action.";
    private static final String BROADCAST = "com.Pelnotix.Music.Radio.Online.broadcast.";
    private static final String EXTRA = "com.Pelnotix.Music.Radio.Online.extra.";
    /** The extra.PLAYER_TYPE value that the screens send with PLAY and report back. */
    private static final int PLAYER_TYPE_AUDIO = 3;
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "playback";

    /** The bound screens' handle on the service. */
    public static class AudioBinder extends ServiceBinder<AudioService> {
        AudioBinder(AudioService service) {
            super(service);
        }
    }

    enum PlayerCapability {
        SEEK_TO
    }

    enum AudioFocusState {
        NoFocus, Focused
    }

    /** A MediaPlayer that knows whether its source can seek (a live stream can't). */
    static class AudioPlayer extends MediaPlayer {
        private final boolean seekable;

        AudioPlayer(boolean seekable) {
            this.seekable = seekable;
        }

        boolean supports(PlayerCapability capability) {
            // Only SEEK_TO depends on the source; every other capability is reported as supported.
            return capability != PlayerCapability.SEEK_TO || seekable;
        }
    }

    /** Asks for audio focus and pauses or resumes the service as focus comes and goes. */
    static class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
        private final AudioService service;

        AudioFocusHelper(AudioService service) {
            this.service = service;
        }

        private AudioManager audioManager() {
            return (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        }

        boolean requestFocus(int streamType) {
            // Returns true only when the system grants focus at once; otherwise updateFocusState
            // leaves the focus state unchanged.
            return audioManager().requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        void abandonFocus() {
            audioManager().abandonAudioFocus(this);
        }

        public void onAudioFocusChange(int focusChange) {
            // Any change other than a full gain pauses playback, including transient losses and
            // ducking.
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                service.audioFocusState = AudioFocusState.Focused;
                if (service.autoResume) {
                    // An empty intent has no TRACK_INDEX, so startPlayback reads it as -1 and only
                    // resumes the paused track.
                    service.playIfPaused(new Intent());
                }
            } else {
                service.audioFocusState = AudioFocusState.NoFocus;
                service.pauseIfPlaying();
            }
        }
    }

    /**
     * Shared with AudioFocusHelper, which reads and writes it directly.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * Null whenever no track is open; open and releasePlayer are the only places that assign it.
     */
    AudioPlayer player;
    AudioFocusState audioFocusState = AudioFocusState.NoFocus;
    AudioFocusHelper audioFocusHelper;
    private Playlist playlist;
    private AudioItem currentItem;
    private String url;
    private String nowPlayingText = "";
    private String errorMessage;
    /** Resume when focus comes back: set by a pause that the user did not ask for. */
    private boolean autoResume;
    private PlayerType playerType = PlayerType.STREAM;
    private final Handler handler = new Handler();

    /**
     * Reposts itself every second while the state is Playing and stops on its own once the state
     * changes; releasePlayer also removes it.
     */
    private final Runnable progressTicker = new Runnable() {
        public void run() {
            if (playbackState == PlaybackState.Playing) {
                onTrackProgress(url, player.getDuration());
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        audioFocusHelper = new AudioFocusHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AudioBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent matches no action, so the service just returns.
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            startPlayback(intent);
        } else if (getPauseAction().equals(action)) {
            pause(true);
        } else if (getStopAction().equals(action)) {
            stopPlayback();
        } else if (getNextAction().equals(action)) {
            skip();
        } else if (getPreviousAction().equals(action)) {
            previous();
        } else if (getRewindAction().equals(action)) {
            rewind();
        }
        // START_NOT_STICKY means the system does not recreate the service to resume playback after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases the player, the notification and audio focus before the service is destroyed.
        stopPlayback();
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    /** The screens' "next" button sends the skip action. */
    public String getNextAction() {
        return getSkipAction();
    }

    public String getSkipAction() {
        return ACTION + "NEXT";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    public String getRewindAction() {
        return ACTION + "REWIND";
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Applies the shuffle and repeat modes that the screens store, and this service's state, to the playlist. */
    public void refresh() {
        if (playlist != null) {
            // The preference file and keys belong to the screens. An unset key falls back to
            // SEQUENTIAL and OFF, while a stored name that matches no constant makes valueOf
            // throw.
            SharedPreferences prefs = getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", MODE_PRIVATE);
            playlist.setPlaylistMode(PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name())));
            playlist.setRepeatMode(RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name())));
            playlist.setPlaybackState(playbackState);
        }
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setPlayerType(PlayerType playerType) {
        this.playerType = playerType;
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public PlaybackState getState() {
        return playbackState;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /** The current track's title, or the address of a track played by URL. */
    String getTrackTitle() {
        return currentItem != null ? currentItem.getTitle() : url;
    }

    /** The position in the current track in ms, -1 if none. */
    public int getPosition() {
        // Other states return -1 without touching the player, which is null while Stopped.
        return playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused
                ? player.getCurrentPosition() : -1;
    }

    public boolean hasTrack() {
        return playbackState != PlaybackState.Stopped && currentItem != null;
    }

    public boolean isIdle() {
        return playbackState == PlaybackState.Stopped;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    /** True when the current track comes from the network rather than from the app's assets. */
    public boolean isStreaming() {
        return currentItem != null && !currentItem.isAsset();
    }

    int getPausedKind() {
        return getPlaybackKind();
    }

    int getPlaybackKind() {
        return PLAYER_TYPE_AUDIO;
    }

    /** Plays extra.TRACK_INDEX of the playlist; -1, or the track already loaded, resumes it when paused. */
    void startPlayback(Intent intent) {
        // Index 2 while 2 is already current and holds currentItem skips the first branch and
        // resumes only if paused. Index 2 while 0 is current moves to 2 and opens it afresh. No
        // index while Stopped plays the current index, or index 0 if the current one is not valid.
        int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
        if (playlist != null && index != -1
                && !(playlist.isCurrentIndex(index) && AudioItem.isSame(playlist.getItem(index), currentItem))) {
            playlist.setCurrentIndex(index);
            playCurrentItem();
        } else if (playbackState == PlaybackState.Paused) {
            setPlaybackState(PlaybackState.Playing);
            startPlayer();
        } else if (playbackState == PlaybackState.Stopped && playlist != null) {
            if (!playlist.isValidIndex(playlist.getCurrentIndex())) {
                playlist.setCurrentIndex(0);
            }
            playCurrentItem();
        }
    }

    /** Plays the URL in the intent's data, outside the playlist. */
    void playUrl(Intent intent) {
        open(null, intent.getDataString());
    }

    void pauseIfPlaying() {
        pause(false);
    }

    void playIfPaused(Intent intent) {
        if (playbackState == PlaybackState.Paused) {
            startPlayback(intent);
        }
    }

    /** Pauses a playing track; a pause the user did not ask for resumes when focus returns. */
    void pause(boolean byUser) {
        if (playbackState == PlaybackState.Playing) {
            player.pause();
            // A user pause clears autoResume, so a later focus gain does not restart playback; a
            // pause caused by focus loss sets it.
            autoResume = !byUser;
            setPlaybackState(PlaybackState.Paused);
            onPlaybackPaused();
        }
    }

    void skip() {
        if (playlist != null) {
            // MANUAL tells the playlist that this move came from a button rather than from a
            // finished track.
            playlist.moveToNext(AdvanceReason.MANUAL);
            playCurrentItem();
        }
    }

    private void previous() {
        if (playlist != null) {
            playlist.moveToPrevious();
            playCurrentItem();
        }
    }

    /** Sets the current track's position back to 0. */
    public void rewind() {
        if ((playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused)
                && player.supports(PlayerCapability.SEEK_TO)) {
            player.seekTo(0);
            onPlaybackReset();
        }
    }

    void stopPlayback() {
        // Releasing the player also stops the progress ticker.
        releasePlayer();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        if (audioFocusState == AudioFocusState.Focused) {
            audioFocusHelper.abandonFocus();
            audioFocusState = AudioFocusState.NoFocus;
        }
        // The state change and onTrackStopped happen only once, however many times stopPlayback
        // runs (from onError, onDestroy or an empty playlist).
        if (playbackState != PlaybackState.Stopped) {
            setPlaybackState(PlaybackState.Stopped);
            onTrackStopped();
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTicker);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void playCurrentItem() {
        // When the playlist yields no item, playback stops instead.
        AudioItem item = playlist.getCurrentItem();
        if (item != null) {
            open(item, item.getUri());
        } else {
            stopPlayback();
        }
    }

    private void open(AudioItem item, String uri) {
        // Only one player exists at a time: the old one is released before its replacement is
        // built.
        releasePlayer();
        currentItem = item;
        url = uri;
        // The player is seekable unless the item's type is a live stream; a bare URL with no item
        // counts as seekable.
        player = new AudioPlayer(item == null || !item.getType().isLiveStream());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        nowPlayingText = getTrackTitle();
        broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", nowPlayingText));
        // The state is set to Preparing and broadcast before the data source is set, so a failure
        // below goes from Preparing to Stopped through onError and the screens see both changes.
        setPlaybackState(PlaybackState.Preparing);
        onTrackChanged(uri);
        try {
            if (item != null && item.isAsset()) {
                // Asset files are opened under the playlist's folder, so an asset item needs a
                // playlist; such items arrive here from playlist.getCurrentItem.
                AssetFileDescriptor descriptor = getAssets().openFd(playlist.getFolder() + "/" + uri);
                player.setDataSource(descriptor);
                descriptor.close();
            } else {
                player.setDataSource(uri);
            }
            // prepareAsync returns at once; playback begins in onPrepared.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A failure while setting the source takes the same path as a player error: set the
            // message, stop, and broadcast ERROR.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void onPrepared(MediaPlayer mp) {
        setPlaybackState(PlaybackState.Playing);
        updateNotification(getString(R.string.audio_notification_playing) + ": " + getTrackTitle());
        startPlayer();
    }

    void startPlayer() {
        // Focus is requested on every start, resumes included, and the player starts whether or
        // not focus is granted.
        updateFocusState();
        player.start();
        // Removing the ticker before posting it keeps a single ticker chain when startPlayer runs
        // while one is already posted.
        handler.removeCallbacks(progressTicker);
        handler.post(progressTicker);
    }

    void updateFocusState() {
        if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
            audioFocusState = AudioFocusState.Focused;
        }
    }

    /** Plays on at the end of a track as the playlist's shuffle and repeat modes say, else stops. */
    public void onCompletion(MediaPlayer mp) {
        // Without a playlist, or when a bare URL was playing, the end of the track stops playback.
        if (playlist != null && currentItem != null) {
            // COMPLETED lets the playlist apply its modes, and playCurrentItem stops if there is
            // then no current item.
            playlist.moveToNext(AdvanceReason.COMPLETED);
            playCurrentItem();
        } else {
            stopPlayback();
        }
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The title comes from currentItem or url, which stopPlayback leaves in place.
        errorMessage = getString(R.string.audio_error_playing, getTrackTitle());
        stopPlayback();
        onPlaybackError();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    void setPlaybackState(PlaybackState state) {
        playbackState = state;
        if (playlist != null) {
            playlist.setPlaybackState(state);
        }
        // PLAYER_TYPE is 3 in both branches, since getPausedKind returns getPlaybackKind.
        broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", state.name())
                .putExtra(EXTRA + "PLAYER_TYPE", state == PlaybackState.Paused ? getPausedKind() : getPlaybackKind()));
    }

    void updateNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel, so the channel is created on every update
        // before the notification is built.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // The notification is ongoing and uses a fixed id, so each update replaces the same one
        // until stopPlayback cancels it.
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(text).setOngoing(true).build());
    }

    private void broadcast(Intent intent) {
        // Every broadcast from this service carries CATEGORY_DEFAULT.
        sendBroadcast(intent.addCategory(Intent.CATEGORY_DEFAULT));
    }

    /** Events for the screens; a service without screens (the soundboard) leaves them out. */
    protected void onPlaybackReset() {
        // Broadcasts the position right after the seek to 0.
        onTrackProgress(url, player.getDuration());
    }

    protected void onPlaybackError() {
        broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", errorMessage));
    }

    protected void onPlaybackPaused() {
    }

    protected void onTrackStopped() {
    }

    protected void onTrackProgress(String url, long duration) {
        // Only the current position is sent, and it is -1 when no track is open; the duration
        // argument is not included.
        broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", getPosition()));
    }

    protected void onTrackChanged(String url) {
        broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
    }
}
