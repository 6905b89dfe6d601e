/*
 * Robolectric tests for Radio94503 and the parts it brings in, run through a StationHost that
 * starts the screen against a local StationServer. The host's helpers stand in for taps, menu
 * picks, long presses, rotation and clock time. The assertions then read the footer, the
 * AudioService and the resulting dialogs and intents. start in setUp must come first, because
 * screen and the host's audioService exist only after it; stop in tearDown ends each test's
 * station.
 */
package com.Pelnotix.Music.Radio.Online;

import static com.Pelnotix.Music.Radio.Online.StationHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Radio94503 as the program joins it (its manager, RadioPlayerTwo* helpers and receivers), with StationHost doing the host's part. */
@RunWith(RobolectricTestRunner.class)
public class Radio94503Test {
    /**
     * Built with each test instance, so no test sees another's host, service or server.
     */
    private final StationHost<Radio94503> host = new StationHost<Radio94503>(Radio94503.class);
    private Radio94503 screen;

    @Before
    public void setUp() throws Exception {
        screen = host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void managerFillsTheListAndTheFooterFollowsTheService() {
        // The service is read from the host inside each test, after start has run in setUp.
        AudioService service = host.audioService;
        // the manager found no saved playlist, expanded the station's one, and track 0 plays by itself
        assertEquals(6, screen.getListAdapter().getCount());
        assertEquals("Radio 94503 live", host.text(R.id.track_title));
        assertTrue(service.isPlaying());

        // Entry 2 is the show; after about 2.1 s of simulated time the position has passed two
        // seconds and reads 0:02.
        host.play(2);
        host.idle(2100);
        assertEquals("Radio 94503 show", host.text(R.id.track_title));
        assertEquals("0:02", host.text(R.id.time_current));
        assertEquals(View.VISIBLE, host.visibility(R.id.pause));
        assertEquals(View.GONE, host.visibility(R.id.play));

        host.click(R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, host.visibility(R.id.play));
        assertEquals(View.GONE, host.visibility(R.id.pause));
        // A short idle after pausing lets the blinking time turn INVISIBLE; pressing play must
        // make it VISIBLE again.
        host.idle(100);
        assertEquals(View.INVISIBLE, host.visibility(R.id.time_current));

        host.click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, host.visibility(R.id.time_current));
        // A step forward and a step back must return to index 2, the show.
        host.click(R.id.next);
        assertEquals("Radio94503 live", host.text(R.id.track_title));
        host.click(R.id.prev);
        assertEquals("Radio 94503 show", host.text(R.id.track_title));
        assertEquals(2, service.getPlaylist().getCurrentIndex());

        // After stop the service is idle, the title is empty, the time reads 0:00 and play is
        // shown.
        host.click(R.id.stop);
        assertTrue(service.isIdle());
        assertEquals("", host.text(R.id.track_title));
        assertEquals("0:00", host.text(R.id.time_current));
        assertEquals(View.VISIBLE, host.visibility(R.id.play));
    }

    @Test
    public void optionsMenuRefreshesStopsShufflesAndRepeats() {
        AudioService service = host.audioService;
        // The old instance is kept so the refresh can be proved to swap in a new Playlist object.
        Playlist before = screen.playlist;
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // The refresh starts the manager with an action ending in PlaylistManager.action.EXPAND;
        // host.pump runs before the checks that need the new list.
        assertTrue(shadowOf(host.app).peekNextStartedService().getAction().endsWith("PlaylistManager.action.EXPAND"));
        host.pump();
        // the expanded list replaces the old one, in the screen and in the service, which plays on
        assertNotSame(before, screen.playlist);
        assertSame(screen.playlist, service.getPlaylist());
        // The replacing list starts at index 0, and the service keeps playing.
        assertEquals(0, screen.playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());

        // repeat one: the bundled 30 s asset starts again when it ends
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
        host.play(1);
        // The asset lasts 30 s, so 31 s of idle time ends it once; repeat single replays index 1
        // and playback goes on.
        host.idle(31000);
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        // Once repeat all is on, the next end of the asset moves playback to index 2.
        host.idle(31000);
        assertEquals(2, service.getPlaylist().getCurrentIndex());

        // Stopping through the menu, unlike the footer button above, must also leave the service
        // idle.
        host.menu(R.id.stop);
        assertTrue(service.isIdle());
    }

    @Test
    public void trackInfoShowsStatusTagsOrJustTheEntry() {
        View live = host.trackInfo(0);
        host.closeTrackInfo();
        // The live title is the entry title, a blank line, then the current song taken from the
        // StationServer's SONGS.
        assertTrue(text(live, R.id.title_text).startsWith("Radio 94503 live\n\n"));
        assertTrue(Arrays.asList(StationServer.SONGS).contains(text(live, R.id.title_text).split("\n\n")[1]));
        // The status text runs from the "Status: online" line to the bitrate line.
        assertTrue(text(live, R.id.shoutcast_text).startsWith("Status: online\n"));
        assertTrue(text(live, R.id.shoutcast_text).endsWith("Bitrate: 64 kbps"));

        // For the bundled asset, row 1, the dialog shows its tags and hides the station status.
        View asset = host.trackInfo(1);
        host.closeTrackInfo();
        assertEquals("Radio 94503 station ID", text(asset, R.id.title_text));
        assertEquals("Radio 94503", text(asset, R.id.artist_text));
        assertEquals("Station IDs", text(asset, R.id.album_text));
        assertEquals("2013", text(asset, R.id.year_text));
        assertEquals(View.GONE, asset.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals("Bundled with the app", text(asset, R.id.description_text));

        // Stopping the server makes the live entry's status lookup fail; the dialog then shows
        // only the entry's title and description.
        host.station.stop();
        View failed = host.trackInfo(0);
        host.closeTrackInfo();
        assertEquals("Radio 94503 live", text(failed, R.id.title_text));
        assertEquals(View.GONE, failed.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals("Live stream of the station", text(failed, R.id.description_text));
    }

    @Test
    public void shareSendsWhatTheRowHolds() {
        // The Share item is chosen by its label; the send intent it starts is read back from the
        // shadow application.
        host.longPress(1, "Share");
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Format: "Listening to" the title, followed by artist, album and year in parentheses.
        assertEquals("Listening to Radio 94503 station ID (Radio 94503, Station IDs, 2013)", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rotationKeepsListPlayerAndOpenTrackInfo() {
        host.play(2);
        host.longPress(1, "Track info");
        // The rebuilt activity is returned by rotate; list, playing state, footer and the dialog
        // opened before rotation must all carry over.
        screen = host.rotate();

        assertEquals(6, screen.getListAdapter().getCount());
        assertEquals("Radio 94503 show", host.text(R.id.track_title));
        assertEquals(View.VISIBLE, host.visibility(R.id.pause));
        assertTrue(host.audioService.isPlaying());
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Radio 94503 station ID", text(info, R.id.title_text));
        assertEquals("Radio 94503", text(info, R.id.artist_text));
    }

    @Test
    public void indicatorsTurnShuffleOffAgainAndCycleRepeat() {
        // The shared indicator checks come from StationHost and run the same for every station.
        host.assertIndicatorsToggle();
    }
}
