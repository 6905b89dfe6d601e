/*
 * Robolectric tests running the Radio94505 screen on a StationHost. The host starts the activity,
 * its AudioService and a local StationServer, and stops them afterwards. Each test works through
 * host helpers for taps, menu items, long presses, idle time and rotation. It then checks the
 * footer, the service's state and playlist, and the dialog or share intent. setUp has to start the
 * host before screen or service can be used, and tearDown stops it so tests stay separate.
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

/** Radio94505 as the program joins it, on the shared StationHost. */
@RunWith(RobolectricTestRunner.class)
public class Radio94505Test {
    /**
     * A field initializer is enough here because JUnit creates a new test instance, and so a new
     * host, for every test method.
     */
    private final StationHost<Radio94505> host = new StationHost<Radio94505>(Radio94505.class);
    private Radio94505 screen;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        screen = host.start();
        // Read once start has run, so this is the same service the screen plays through; the
        // assertSame checks depend on it.
        service = host.audioService;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void listComesThroughTheManagerAndTheFooterFollowsTheService() {
        // no saved playlist: the manager expands the station's one, and track 0 plays on a fresh start
        assertEquals(6, screen.getListAdapter().getCount());
        assertTrue(service.isPlaying());
        assertEquals("Radio 94505 live", host.text(R.id.track_title));

        // After selecting entry 2, 2100 ms of simulated time puts the position just past two
        // seconds, shown as 0:02.
        host.play(2);
        host.idle(2100);
        assertEquals("Radio 94505 show", host.text(R.id.track_title));
        assertEquals("0:02", host.text(R.id.time_current));
        assertEquals(View.GONE, host.visibility(R.id.play));
        assertEquals(View.VISIBLE, host.visibility(R.id.pause));

        host.click(R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, host.visibility(R.id.play));
        assertEquals(View.GONE, host.visibility(R.id.pause));
        // The short idle after the pause lets the blinking time switch off to INVISIBLE; play
        // brings it back to VISIBLE.
        host.idle(100);
        assertEquals(View.INVISIBLE, host.visibility(R.id.time_current));
        host.click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, host.visibility(R.id.time_current));

        // next then prev must end on index 2 again.
        host.click(R.id.next);
        assertEquals("Radio94505 live", host.text(R.id.track_title));
        host.click(R.id.prev);
        assertEquals("Radio 94505 show", host.text(R.id.track_title));
        assertEquals(2, service.getPlaylist().getCurrentIndex());

        // Stop resets the footer: idle service, empty title, 0:00 and the play button visible.
        host.click(R.id.stop);
        assertTrue(service.isIdle());
        assertEquals("", host.text(R.id.track_title));
        assertEquals("0:00", host.text(R.id.time_current));
        assertEquals(View.VISIBLE, host.visibility(R.id.play));
    }

    @Test
    public void optionsMenuRefreshesStopsShufflesAndRepeats() {
        // Held for an identity check: the refresh must replace the Playlist object itself.
        Playlist before = screen.playlist;
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // The queued start has an action ending in Radio94505.PlaylistManager.action.EXPAND; pump
        // runs before the playlist identity is checked.
        assertTrue(shadowOf(host.app).peekNextStartedService().getAction().endsWith("Radio94505.PlaylistManager.action.EXPAND"));
        host.pump();
        // the new expansion takes the old one's place on the screen and in the service, which plays on
        assertNotSame(before, screen.playlist);
        assertSame(screen.playlist, service.getPlaylist());
        assertTrue(service.isPlaying());

        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());

        // repeat one plays the 30 s asset again when it ends; repeat all then moves on
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
        host.play(1);
        // 31 s is just over the asset's 30 s, so it ends once and repeat single restarts index 1.
        host.idle(31000);
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        // After switching to repeat all, the asset's next end advances to index 2.
        host.idle(31000);
        assertEquals(2, service.getPlaylist().getCurrentIndex());

        // The menu's stop, not the footer button, must also idle the service.
        host.menu(R.id.stop);
        assertTrue(service.isIdle());
    }

    @Test
    public void trackInfoShowsTheStationStatusTheTagsOrJustTheEntry() {
        View live = host.trackInfo(0);
        host.closeTrackInfo();
        // The live title splits on the blank line into the entry title and a song from
        // StationServer.SONGS.
        String[] title = text(live, R.id.title_text).split("\n\n");
        assertEquals("Radio 94505 live", title[0]);
        assertTrue(Arrays.asList(StationServer.SONGS).contains(title[1]));
        // The status text opens with the online status line and closes with the bitrate.
        assertTrue(text(live, R.id.shoutcast_text).startsWith("Status: online\n"));
        assertTrue(text(live, R.id.shoutcast_text).endsWith("Bitrate: 64 kbps"));

        // The asset at row 1 fills its tag fields and hides the status view.
        View asset = host.trackInfo(1);
        host.closeTrackInfo();
        assertEquals("Radio 94505 station ID", text(asset, R.id.title_text));
        assertEquals("Radio 94505", text(asset, R.id.artist_text));
        assertEquals("Station IDs", text(asset, R.id.album_text));
        assertEquals("2013", text(asset, R.id.year_text));
        assertEquals("Bundled with the app", text(asset, R.id.description_text));
        assertEquals(View.GONE, asset.findViewById(R.id.shoutcast_text).getVisibility());

        // Stopping the StationServer makes the live lookup fail, so only the entry's title and
        // description are shown.
        host.station.stop();
        View failed = host.trackInfo(0);
        host.closeTrackInfo();
        assertEquals("Radio 94505 live", text(failed, R.id.title_text));
        assertEquals("Live stream of the station", text(failed, R.id.description_text));
        assertEquals(View.GONE, failed.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void shareSendsTheRowWithItsTags() {
        // Share is picked by its label, and the started send intent is read from the shadow
        // application.
        host.longPress(1, "Share");
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The expected share text is the title, then three tag values in parentheses; the last one
        // here is Jingle, while the track info view shows 2013 for the year.
        assertEquals("Listening to Radio 94505 station ID (Radio 94505, Station IDs, Jingle)", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rotationKeepsTheListThePlayerAndTheOpenTrackInfo() {
        host.play(2);
        host.longPress(1, "Track info");
        // rotate hands back the rebuilt activity; the list, the playing show, the footer and the
        // reopened dialog must survive it.
        screen = host.rotate();

        assertEquals(6, screen.getListAdapter().getCount());
        assertTrue(service.isPlaying());
        assertEquals("Radio 94505 show", host.text(R.id.track_title));
        assertEquals(View.VISIBLE, host.visibility(R.id.pause));
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Radio 94505 station ID", text(info, R.id.title_text));
        assertEquals("Radio 94505", text(info, R.id.artist_text));
    }

    @Test
    public void indicatorsTurnShuffleOffAgainAndCycleRepeat() {
        // The indicator assertions are common to all stations and are kept in StationHost.
        host.assertIndicatorsToggle();
    }

    @Test
    public void rotationDuringAnAssetsLookupStillShowsItsTrackInfo() {
        // The rotation interrupts the asset lookup, which must still end in a dialog with the
        // asset's title.
        screen = host.rotateDuringTrackInfo(1);
        assertEquals(6, screen.getListAdapter().getCount());
        assertEquals("Radio 94505 station ID", text(ShadowDialog.getLatestDialog(), R.id.title_text));
    }
}
