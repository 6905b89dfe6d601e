/*
 * Runs AudioService and SoundboardService under Robolectric with the first three entries of
 * Radio168887's playlist, each registered with ShadowMediaPlayer as 5000 ms long. The tests send
 * the same intents the screens send, then read back the broadcasts, the playlist's index and
 * state, and the notifications. send delivers one command and idles the main looper, so that
 * preparation, start and the broadcasts they cause are done before the assertions. idleFor then
 * advances the shadow clock to move the playback position or to reach the end of a track.
 */
package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Action, extra and broadcast names all begin with this package prefix.
     */
    private static final String PREFIX = "com.Pelnotix.Music.Radio.Online.";
    /**
     * Asset folder of the playlist; the bundled entry at index 1 is opened relative to it.
     */
    private static final String FOLDER = "Radio168887/radio_playlist_464002_378700_168887";

    private final Application app = RuntimeEnvironment.getApplication();
    private String[] files;
    private Playlist playlist;

    /** Radio168887's first three entries: a live stream, the bundled asset, a remote file. */
    @Before
    public void setUp() throws IOException {
        Resources resources = app.getResources();
        // Only three entries are kept, so index 0 is a live stream, 1 the bundled asset, 2 a
        // remote file, and 2 is the last track.
        files = Arrays.copyOf(resources.getStringArray(R.array.Radio168887_track_files), 3);
        playlist = new PlaylistExpander(FOLDER, "test")
            .addTracks(files, Arrays.copyOf(resources.getStringArray(R.array.Radio168887_track_titles), 3),
                Arrays.copyOf(resources.getStringArray(R.array.Radio168887_track_descriptions), 3),
                Arrays.copyOf(resources.getStringArray(R.array.Radio168887_track_types), 3))
            .build();
        // Each source gets a 5000 ms duration and no preparation delay, so preparing completes as
        // soon as the looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[0]), new MediaInfo(5000, 0));
        // The asset is registered by its file descriptor, opened from folder + "/" + file, the
        // same path the service plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getAssets().openFd(FOLDER + "/" + files[1])),
            new MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[2]), new MediaInfo(5000, 0));
    }

    private <T extends Service> ServiceController<T> start(Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type).create();
        ((AudioService) controller.get()).setPlaylist(playlist);
        return controller;
    }

    private void send(ServiceController<?> controller, String action, int trackIndex) {
        // The track index travels in extra.TRACK_INDEX; -1 means no index selected.
        controller.withIntent(new Intent(action).putExtra(PREFIX + "extra.TRACK_INDEX", trackIndex)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The broadcasts sent since the last call, as "ACTION" or "STATE_CHANGED:State"; clears them. */
    private List<String> broadcasts() {
        List<String> sent = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Every broadcast the service sends must carry CATEGORY_DEFAULT, or the whole test
            // fails here.
            assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
            String state = intent.getStringExtra(PREFIX + "extra.STATE");
            // Strips prefix + "broadcast.", so STATE_CHANGED with extra.STATE "Playing" becomes
            // "STATE_CHANGED:Playing" and other actions keep just their name.
            sent.add(intent.getAction().substring((PREFIX + "broadcast.").length()) + (state != null ? ":" + state : ""));
        }
        // Clearing makes each call return only what was sent since the previous call.
        shadowOf(app).clearBroadcastIntents();
        return sent;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void playOfTrackOnePreparesThenPlaysAndTellsTheText() {
        ServiceController<AudioService> controller = start(AudioService.class);
        AudioService service = controller.get();
        assertTrue(service.onBind(new Intent()) instanceof AudioService.AudioBinder);

        send(controller, service.getPlayAction(), 1);

        // The expected order: the now-playing text is announced before preparation, and
        // TRACK_CHANGED comes between Preparing and Playing.
        assertEquals(List.of("NOW_PLAYING_TEXT_CHANGED", "STATE_CHANGED:Preparing", "TRACK_CHANGED", "STATE_CHANGED:Playing",
            "POSITION_CHANGED"), broadcasts());
        assertEquals("Radio 168887 station ID", service.getNowPlayingText());
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
        // Index 1 is the bundled asset, not a live stream, so isStreaming must be false while it
        // plays.
        assertTrue(service.isPlaying() && service.hasTrack() && !service.isStreaming());
        // Playing shows exactly one notification; the stop in the next test must remove it.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void pauseResumesOnPlayAndStopReleases() {
        ServiceController<AudioService> controller = start(AudioService.class);
        AudioService service = controller.get();
        send(controller, service.getPlayAction(), 0);
        // 1500 ms of shadow time moves the position past the 1000 ms the pause check expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        broadcasts();

        send(controller, service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        int position = service.getPosition();
        assertTrue(position >= 1000);
        // the play button sends the selected index, or -1: the paused track goes on where it was
        send(controller, service.getPlayAction(), 0);
        send(controller, service.getStopAction(), -1);

        // The resume yields Playing and a position update, but no Preparing or TRACK_CHANGED, so
        // the paused player goes on instead of starting the track again.
        assertEquals(List.of("STATE_CHANGED:Paused", "STATE_CHANGED:Playing", "POSITION_CHANGED", "STATE_CHANGED:Stopped"),
            broadcasts());
        assertTrue(service.isIdle() && !service.hasTrack());
        // With no track loaded, the reported position is -1.
        assertEquals(-1, service.getPosition());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void nextAtTheEndFollowsTheRepeatMode() {
        ServiceController<AudioService> controller = start(AudioService.class);
        AudioService service = controller.get();
        for (RepeatMode mode : RepeatMode.values()) {
            // the screens store the mode and hand the service the playlist again
            app.getSharedPreferences(PREFIX + "AudioActivity", Context.MODE_PRIVATE).edit()
                .putString("REPEAT_MODE", mode.name()).commit();
            // refresh makes the service read the mode just stored in preferences, as it does when
            // a screen hands it the playlist again.
            service.refresh();
            // Index 2 is the last track, so the following next goes past the end.
            send(controller, service.getPlayAction(), 2);
            send(controller, service.getNextAction(), -1);
            // Only ALL_TRACKS wraps to index 0 and keeps playing; every other mode stops with the
            // current index at -1, ONE_TRACK included.
            boolean wraps = mode == RepeatMode.ALL_TRACKS;
            assertEquals(mode.name(), wraps ? 0 : -1, playlist.getCurrentIndex());
            assertEquals(mode.name(), wraps ? PlaybackState.Playing : PlaybackState.Stopped, service.getState());
        }
    }

    @Test
    public void aTrackThatEndsRepeatsUnderOneTrack() {
        ServiceController<AudioService> controller = start(AudioService.class);
        AudioService service = controller.get();
        // The mode is set on the service directly here, not through preferences.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(controller, service.getPlayAction(), 2);
        broadcasts();

        // 5100 ms passes the 5000 ms duration, so the track completes, and under ONE_TRACK the
        // same index is prepared again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));

        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(broadcasts().contains("STATE_CHANGED:Preparing"));
        assertTrue(service.isPlaying());
    }

    @Test
    public void aMediaErrorStopsAndBroadcastsTheMessage() {
        MediaInfo broken = new MediaInfo(5000, 0);
        // The shadow player reports an unknown media error 100 ms into entry 0.
        broken.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[0]), broken);
        ServiceController<AudioService> controller = start(AudioService.class);
        send(controller, controller.get().getPlayAction(), 0);
        // Start-up broadcasts are dropped so that the last one left is the error.
        shadowOf(app).clearBroadcastIntents();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(PREFIX + "broadcast.ERROR", sent.get(sent.size() - 1).getAction());
        // The message is audio_error_playing formatted with entry 0's title, "Radio 168887 live".
        assertEquals(app.getString(R.string.audio_error_playing, "Radio 168887 live"),
            sent.get(sent.size() - 1).getStringExtra(PREFIX + "extra.ERROR_MESSAGE"));
        // After the error the service is idle.
        assertTrue(controller.get().isIdle());
    }

    @Test
    public void soundboardPlayRestartsThePlayingTrack() {
        ServiceController<SoundboardService> controller = start(SoundboardService.class);
        SoundboardService service = controller.get();
        send(controller, service.getPlayAction(), 2);
        // The soundboard's notification title is the track title followed by the playing text in
        // parentheses.
        assertEquals("Radio 168887 show (" + app.getString(R.string.audio_notification_playing) + ")",
            shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentTitle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(service.getPosition() >= 2000);

        // Playing the same index again while it plays starts it over: the position falls from at
        // least 2000 back below 1000.
        send(controller, service.getPlayAction(), 2);

        assertTrue(service.isPlaying());
        assertTrue(service.getPosition() < 1000);
    }
}
