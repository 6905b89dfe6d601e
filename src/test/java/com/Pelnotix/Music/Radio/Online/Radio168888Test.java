/*
 * Robolectric tests run Radio168888 inside a StationHost. JUnit builds a new test instance for
 * each test, so each test gets its own host, which start() launches and stop() ends. The tests
 * check that the playlist manager saves six rows and that the service shares the screen's
 * Playlist. They also check that the footer's title, time and play/pause buttons follow the
 * AudioService through taps, transport buttons and options-menu items. Further tests cover the
 * track info dialog for the live stream, the bundled asset and a stopped station, as well as the
 * share intent and two rotation cases.
 */
package com.Pelnotix.Music.Radio.Online;

import static com.Pelnotix.Music.Radio.Online.StationHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Radio168888 as the program joins it: its manager, AudioService and the track-info tasks, with StationHost as host. */
@RunWith(RobolectricTestRunner.class)
public class Radio168888Test {
    /**
     * The host is typed by the screen class it launches, and start() hands back the running
     * screen.
     */
    private final StationHost<Radio168888> host = new StationHost<Radio168888>(Radio168888.class);
    private Radio168888 screen;

    @Before
    public void setUp() throws IOException {
        screen = host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The footer: title, time, and whether it shows the pause button (playing) instead of play. */
    private void assertFooter(String title, String time, boolean playing) {
        assertEquals(title, host.text(R.id.track_title));
        assertEquals(time, host.text(R.id.time_current));
        // Play and pause are checked as opposites, so a footer that shows both buttons, or
        // neither, fails.
        assertEquals(playing, host.shows(R.id.pause));
        assertEquals(!playing, host.shows(R.id.play));
    }

    @Test
    public void thePlaylistShowsThroughItsManagerAndTheFirstEntryPlays() {
        assertEquals(PlaylistStatus.SAVED, Radio168888_PlaylistManager.readStatus(screen));
        // live, asset, remote, then the station's .m3u expanded into its three entries
        assertEquals(6, screen.getListAdapter().getCount());
        // Index 5 is the last of the three entries expanded from the .m3u.
        assertEquals("Radio168888 news", ((AudioItem) screen.getListAdapter().getItem(5)).getTitle());
        // The screen and the service hold the very same Playlist object, and a fresh start plays
        // index 0 from 0:00.
        assertSame(screen.playlist, host.audioService.getPlaylist());
        assertEquals(0, screen.playlist.getCurrentIndex());
        assertFooter("Radio 168888 live", "0:00", true);
    }

    @Test
    public void aTapPlaysAndTheFooterFollowsPauseStopNextAndPrevious() {
        ListView list = screen.getListView();
        // Clicks the row at position 2, the remote entry, passing 2 as both the position and the
        // id.
        list.performItemClick(list.getChildAt(2), 2, 2);
        host.pump();
        // Advancing the main looper's clock by 2.1 s runs the due footer updates, so the time
        // reads 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFooter("Radio 168888 show", "0:02", true);

        host.click(R.id.pause);
        assertTrue(host.audioService.isPaused());
        // Pausing keeps the title and time and only swaps pause for play.
        assertFooter("Radio 168888 show", "0:02", false);
        host.click(R.id.play);
        assertFooter("Radio 168888 show", "0:02", true);

        host.click(R.id.next);
        // Next from index 2 lands on index 3, the first entry of the expanded .m3u, whose title
        // has no space.
        assertFooter("Radio168888 live", "0:00", true);
        host.click(R.id.prev);
        assertEquals(2, host.audioService.getPlaylist().getCurrentIndex());
        host.click(R.id.stop);
        assertTrue(host.audioService.isIdle());
        // Stopping clears the title, resets the time to 0:00 and brings play back.
        assertFooter("", "0:00", false);
    }

    @Test
    public void theOptionsMenuRefreshesStopsShufflesAndRepeats() {
        Playlist before = screen.playlist;
        host.menu(R.id.refresh);
        // Refresh replaces the Playlist object but keeps six rows, hands the new list to the
        // service, and playback carries on.
        assertNotSame(before, screen.playlist);
        assertEquals(6, screen.getListAdapter().getCount());
        assertSame(screen.playlist, host.audioService.getPlaylist());
        assertTrue(host.audioService.isPlaying());

        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(PlaylistMode.SHUFFLE, host.audioService.getPlaylistMode());
        SharedPreferences modes = host.prefs();
        // Both stored modes are joined with a space so that one assertion checks them: SHUFFLE for
        // shuffle on and ALL_TRACKS for repeat all.
        assertEquals("SHUFFLE ALL_TRACKS", modes.getString("PLAYLIST_MODE", null) + " " + modes.getString("REPEAT_MODE", null));

        host.menu(R.id.stop);
        assertTrue(host.audioService.isIdle());
        assertFooter("", "0:00", false);
    }

    @Test
    public void trackInfoShowsTheStationStatusTheAssetTagsAndCopesWithAFailingStatusPage() {
        View info = host.trackInfo(0);
        // For the live stream, the title section holds the entry title and a blank line before
        // more text. The status section starts with the online string and ends with the bitrate
        // string formatted with 64.
        assertTrue(text(info, R.id.title_text).startsWith("Radio 168888 live\n\n"));
        String status = text(info, R.id.shoutcast_text);
        assertTrue(status.startsWith(screen.getString(R.string.metadata_status_online)));
        assertTrue(status.endsWith(screen.getString(R.string.metadata_bitrate, 64)));
        host.closeTrackInfo();

        // The bundled asset shows its tags instead, and artist, album and year read together as
        // one line.
        info = host.trackInfo(1);
        assertEquals("Radio 168888 station ID", text(info, R.id.title_text));
        assertEquals("Radio 168888 Station IDs 2013", text(info, R.id.artist_text) + " " + text(info, R.id.album_text) + " "
            + text(info, R.id.year_text));
        assertEquals("Bundled with the app", text(info, R.id.description_text));
        assertTrue(info.findViewById(R.id.shoutcast_text).getVisibility() != View.VISIBLE);
        host.closeTrackInfo();

        // With the station server stopped, the status page can't be read, so the live entry shows
        // only its bare title and no visible status.
        host.station.stop();
        info = host.trackInfo(0);
        assertEquals("Radio 168888 live", text(info, R.id.title_text));
        assertTrue(info.findViewById(R.id.shoutcast_text).getVisibility() != View.VISIBLE);
    }

    @Test
    public void shareSendsTheListeningToText() {
        // Long-pressing row 1 and choosing share starts an ACTION_SEND whose plain text is built
        // from the asset's title and tags.
        host.longPress(1, R.string.audio_context_menu_share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Listening to Radio 168888 station ID (Radio 168888, Jingle, Station IDs)", sent.getStringExtra(Intent.EXTRA_TEXT));

        // A remote entry is shared as its title followed by its URL.
        host.longPress(2, R.string.audio_context_menu_share);
        assertEquals("Listening to Radio 168888 show http://127.0.0.1:8000/Radio168888/show.wav",
            shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theScreenRebuiltAfterARotationKeepsItsState() {
        // The asset's track info is left open, so the rotation has to bring the dialog back.
        host.trackInfo(1);
        Radio168888 rotated = host.rotate();
        assertNotSame(screen, rotated);
        // The later checks must run against the rebuilt screen, not the one the rotation replaced.
        screen = rotated;

        assertEquals(6, screen.getListAdapter().getCount());
        assertTrue(host.audioService.isPlaying());
        assertEquals(0, host.audioService.getPlaylist().getCurrentIndex());
        assertFooter("Radio 168888 live", "0:00", true);
        // After the rotation, the newest dialog is still showing and still holds the asset's
        // artist.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Radio 168888", text(info, R.id.artist_text));
    }

    @Test
    public void indicatorsTurnShuffleOffAgainAndCycleRepeat() {
        host.assertIndicatorsToggle();
    }

    @Test
    public void rotationDuringAnAssetsLookupStillShowsItsTrackInfo() {
        // The host rotates while row 1's track info is being looked up, and the rebuilt screen
        // must still show the dialog with the asset's title.
        screen = host.rotateDuringTrackInfo(1);
        assertEquals(6, screen.getListAdapter().getCount());
        assertEquals("Radio 168888 station ID", text(ShadowDialog.getLatestDialog(), R.id.title_text));
    }
}
