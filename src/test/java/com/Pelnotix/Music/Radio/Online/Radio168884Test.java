/*
 * Drives the Radio168884 station screen through StationHost with the same kinds of checks as the
 * other station tests. Here long-press items are chosen by their string resource, and the options
 * menu is clicked through Robolectric, with host.pump wherever a service call must finish first. A
 * local helper reads one view of the showing track info dialog and gives null when that view is
 * hidden, so hidden sections are checked as null rather than as empty text.
 */
package com.Pelnotix.Music.Radio.Online;

import static com.Pelnotix.Music.Radio.Online.StationHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Radio168884's jobs, run through the screen with StationHost doing the host's part. */
@RunWith(RobolectricTestRunner.class)
public class Radio168884Test {
    private final StationHost<Radio168884> host = new StationHost<Radio168884>(Radio168884.class);
    private Radio168884 screen;

    @Before
    public void setUp() throws Exception {
        screen = host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The text that the showing track info dialog gives in that view, or null when it is hidden. */
    private static String info(int id) {
        TextView view = ShadowDialog.getLatestDialog().findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void playlistShowsThroughTheManagerAndTheFirstEntryPlays() {
        ListAdapter rows = screen.getListAdapter();
        // Fresh start: six entries, the stored status SAVED, and entry 0 playing with pause
        // showing.
        assertEquals(6, rows.getCount());
        assertEquals("Radio 168884 station ID", ((AudioItem) rows.getItem(1)).getTitle());
        assertEquals("Radio168884 news", ((AudioItem) rows.getItem(5)).getTitle());
        assertEquals(PlaylistStatus.SAVED, Radio168884_PlaylistManager.readStatus(screen));
        assertTrue(host.audioService.isPlaying());
        assertEquals("Radio 168884 live", host.text(R.id.track_title));
        assertTrue(host.shows(R.id.pause) && !host.shows(R.id.play));
    }

    @Test
    public void tapPlaysAndTheFooterFollowsPauseNextPreviousStop() {
        host.play(1);
        // Idles the looper directly for 2.1 s, so the footer reads 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("Radio 168884 station ID", host.text(R.id.track_title));
        assertEquals("0:02", host.text(R.id.time_current));
        assertTrue(host.shows(R.id.pause) && !host.shows(R.id.play));

        host.click(R.id.pause);
        assertTrue(host.audioService.isPaused());
        assertTrue(host.shows(R.id.play) && !host.shows(R.id.pause));

        // Next while paused moves to the show. After prev, the service's now-playing text names
        // the station ID and pause shows again, so stepping leaves playback running.
        host.click(R.id.next);
        assertEquals("Radio 168884 show", host.text(R.id.track_title));
        host.click(R.id.prev);
        assertEquals("Radio 168884 station ID", host.audioService.getNowPlayingText());
        assertTrue(host.shows(R.id.pause));

        host.click(R.id.stop);
        assertTrue(host.audioService.isIdle());
        assertEquals("0:00", host.text(R.id.time_current));
        assertTrue(host.shows(R.id.play) && !host.shows(R.id.pause));
    }

    @Test
    public void optionsMenuShufflesRepeatsStopsAndRefreshes() {
        // Menu items are clicked on the activity's shadow rather than through host.menu, so
        // host.pump runs after stop before the service reads as idle.
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, host.audioService.getPlaylistMode());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals("ALL_TRACKS", host.prefs().getString("REPEAT_MODE", null));
        shadowOf(screen).clickMenuItem(R.id.stop);
        host.pump();
        assertTrue(host.audioService.isIdle());

        Playlist before = screen.playlist;
        // Refresh starts a service with an action ending in PlaylistManager.action.EXPAND, and the
        // new playlist arrives only after host.pump.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertTrue(shadowOf(host.app).peekNextStartedService().getAction().endsWith("PlaylistManager.action.EXPAND"));
        host.pump();
        assertNotSame(before, screen.playlist);
        assertEquals(6, screen.getListAdapter().getCount());
    }

    // Robolectric's showDialog runs onPrepareDialog only when it makes the dialog: one track info dialog a test.
    @Test
    public void trackInfoOnTheLiveStreamShowsTheStationStatus() {
        // For the live stream, only the status section shows, and the artist section is hidden.
        host.longPress(0, R.string.audio_context_menu_track_info);
        assertTrue(info(R.id.title_text).startsWith("Radio 168884 live\n\n"));
        String status = info(R.id.shoutcast_text);
        // Listener counts are not pinned; only the start and end of the status text are checked.
        assertTrue(status, status.startsWith("Status: online\nListeners: ") && status.endsWith("Bitrate: 64 kbps"));
        assertNull(info(R.id.artist_text));
    }

    @Test
    public void trackInfoOnAStreamWhoseStatusPageFailsShowsTheTitle() {
        // Stopping the local station server makes the status fetch fail. The dialog then falls
        // back to the title and description, with status hidden.
        host.station.stop();
        host.longPress(0, R.string.audio_context_menu_track_info);
        assertEquals("Radio 168884 live", info(R.id.title_text));
        assertNull(info(R.id.shoutcast_text));
        assertEquals("Live stream of the station", info(R.id.description_text));
    }

    @Test
    public void shareSendsTheTrackLine() {
        host.longPress(1, R.string.audio_context_menu_share);
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // This screen's brackets hold artist, album and genre. The show entry is shared with its
        // URL instead.
        assertEquals("Listening to Radio 168884 station ID (Radio 168884, Station IDs, Jingle)", send.getStringExtra(Intent.EXTRA_TEXT));
        host.longPress(2, R.string.audio_context_menu_share);
        assertEquals("Listening to Radio 168884 show http://127.0.0.1:8000/Radio168884/show.wav",
            shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoOnTheAssetShowsItsTagsAndARotationKeepsItWithThePlaybackAndTheList() {
        // Plays the asset before opening its info, so the rotation also checks that playback of
        // index 1 survives.
        host.play(1);
        host.longPress(1, R.string.audio_context_menu_track_info);
        assertEquals("Radio 168884", info(R.id.artist_text));
        assertEquals("Station IDs", info(R.id.album_text));
        assertEquals("2013", info(R.id.year_text));
        assertEquals("Bundled with the app", info(R.id.description_text));
        assertNull(info(R.id.shoutcast_text));

        // After the rotation the dialog is still showing with the same fields, and the list and
        // footer come back.
        screen = host.rotate();
        assertEquals(6, screen.getListAdapter().getCount());
        assertEquals("Radio 168884 station ID", host.text(R.id.track_title));
        assertTrue(host.audioService.isPlaying() && host.shows(R.id.pause));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Radio 168884", info(R.id.artist_text));
        assertEquals("2013", info(R.id.year_text));
    }

    @Test
    public void indicatorsTurnShuffleOffAgainAndCycleRepeat() {
        // The shared StationHost check, run the same way for each station screen.
        host.assertIndicatorsToggle();
    }

    @Test
    public void rotationDuringAnAssetsLookupStillShowsItsTrackInfo() {
        // Rotates while the asset's track info is still being looked up, then checks the list and
        // the dialog title.
        screen = host.rotateDuringTrackInfo(1);
        assertEquals(6, screen.getListAdapter().getCount());
        assertEquals("Radio 168884 station ID", text(ShadowDialog.getLatestDialog(), R.id.title_text));
    }
}
