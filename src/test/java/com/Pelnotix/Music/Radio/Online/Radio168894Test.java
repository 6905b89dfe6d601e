/*
 * Robolectric tests run Radio168894 with StationHost as its host, building a new host in setUp and
 * stopping it in tearDown. Most footer checks go through host.assertFooter with a playback state,
 * the current index and a title, so state and index are verified together. The tests cover the
 * manager-expanded playlist, the transport buttons and the blink, and repeat and shuffle as they
 * affect next and previous. They also cover refresh through the EXPAND service intent, track info
 * including a failing status page that the screen records, sharing, and a paused entry surviving
 * rotation.
 */
package com.Pelnotix.Music.Radio.Online;

import static com.Pelnotix.Music.Radio.Online.StationHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Radio168894 as the program joins it, with StationHost doing the host's part. */
@RunWith(RobolectricTestRunner.class)
public class Radio168894Test {
    /**
     * This is the live stream's URL on the station server; the shared text and the screen's record
     * of its failed status page are both checked against it.
     */
    static final String LIVE = "http://127.0.0.1:" + StationServer.PORT + "/Radio168894/live";
    private StationHost<Radio168894> host;
    private Radio168894 screen;

    @Before
    public void setUp() throws Exception {
        host = new StationHost<>(Radio168894.class);
        screen = host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void playlistShowsThroughItsManagerAndItsFirstEntryPlays() {
        ListAdapter rows = screen.getListAdapter();
        // the four entries, the last one expanded by the manager into the station's three
        assertEquals(6, rows.getCount());
        assertEquals("Radio168894 news", ((AudioItem) rows.getItem(5)).getTitle());
        assertEquals(PlaylistStatus.SAVED, Radio168894_PlaylistManager.readStatus(screen));
        assertSame(screen.playlist, host.audioService.getPlaylist());
        // A fresh start plays index 0, and the screen and the service share the same Playlist
        // object.
        host.assertFooter(PlaybackState.Playing, 0, "Radio 168894 live");
    }

    @Test
    public void tapPlaysAndTheFooterFollowsTheService() {
        host.play(1);
        host.assertFooter(PlaybackState.Playing, 1, "Radio 168894 station ID");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 s, the shown time must equal the service's position formatted by TimeFormatter
        // and must have moved off 0:00.
        assertEquals(TimeFormatter.format(host.audioService.getPosition()), host.text(R.id.time_current));
        assertTrue(host.text(R.id.time_current), !"0:00".equals(host.text(R.id.time_current)));

        host.click(R.id.pause);
        host.assertFooter(PlaybackState.Paused, 1, "Radio 168894 station ID");
        // assertBlinks checks the paused time's blinking.
        host.assertBlinks();

        host.click(R.id.play);
        host.assertFooter(PlaybackState.Playing, 1, "Radio 168894 station ID");
        assertEquals(View.VISIBLE, host.visibility(R.id.time_current));
        host.click(R.id.next);
        host.assertFooter(PlaybackState.Playing, 2, "Radio 168894 show");
        host.click(R.id.prev);
        host.assertFooter(PlaybackState.Playing, 1, "Radio 168894 station ID");
        host.click(R.id.stop);
        // Stop keeps index 1 but empties the title.
        host.assertFooter(PlaybackState.Stopped, 1, "");
    }

    @Test
    public void optionsMenuShuffleRepeatStopAndRefresh() {
        host.menu(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, host.audioService.getPlaylistMode());
        assertEquals("SHUFFLE", host.prefs().getString("PLAYLIST_MODE", null));
        host.menu(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, host.audioService.getPlaylistMode());

        host.menu(R.id.repeat_mode_all);
        // With repeat all, previous from index 0 wraps round to the last entry, index 5.
        host.click(R.id.prev);
        host.assertFooter(PlaybackState.Playing, 5, "Radio168894 news");
        host.menu(R.id.repeat_mode_single);
        // Repeat one is stored as ONE_TRACK.
        assertEquals("ONE_TRACK", host.prefs().getString("REPEAT_MODE", null));
        host.menu(R.id.repeat_mode_off);
        // With repeat off, next from the last entry stops playback and sets the index to -1.
        host.click(R.id.next);
        host.assertFooter(PlaybackState.Stopped, -1, "");

        host.menu(R.id.stop);
        assertEquals(PlaybackState.Stopped, host.audioService.getState());

        Playlist before = screen.playlist;
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // The refresh is first seen as a started service whose action ends in action.EXPAND, and
        // the new playlist has arrived only after host.pump().
        assertTrue(shadowOf(screen.getApplication()).peekNextStartedService().getAction().endsWith("action.EXPAND"));
        host.pump();
        assertNotSame(before, screen.playlist);
        assertEquals(6, screen.getListAdapter().getCount());
        assertSame(screen.playlist, host.audioService.getPlaylist());
    }

    @Test
    public void longPressTrackInfoOnTheStreamTheAssetAndABadStatusPage() throws Exception {
        View info = host.trackInfo(0);
        // The title is split on the platform line separator: part 0 is the entry, part 1 the blank
        // line, and part 2 a song from the station server.
        String[] title = text(info, R.id.title_text).split(System.getProperty("line.separator"));
        assertEquals("Radio 168894 live", title[0]);
        assertTrue(title[2], Arrays.asList(StationServer.SONGS).contains(title[2]));
        assertTrue(text(info, R.id.shoutcast_text), text(info, R.id.shoutcast_text).startsWith("Status: online"));
        host.closeTrackInfo();

        info = host.trackInfo(1);
        assertEquals("Radio 168894 station ID", text(info, R.id.title_text));
        assertEquals("Radio 168894", text(info, R.id.artist_text));
        assertEquals("Station IDs", text(info, R.id.album_text));
        assertEquals("2013", text(info, R.id.year_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        host.closeTrackInfo();

        // After notFound the status page fails, so the dialog shows the bare title with status
        // GONE, and the screen keeps LIVE as its last bad page.
        host.notFound();
        info = host.trackInfo(0);
        assertEquals("Radio 168894 live", text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals(LIVE, screen.lastBadHtml);
    }

    @Test
    public void longPressShareSendsTheEntryAsText() {
        host.longPress(1, R.string.audio_context_menu_share);
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The asset's label lists the artist, then two more tags.
        assertEquals("Listening to Radio 168894 station ID (Radio 168894, Jingle, Station IDs)", send.getStringExtra(Intent.EXTRA_TEXT));
        host.longPress(0, R.string.audio_context_menu_share);
        // The live stream has no tags, so it is shared as its title and URL.
        assertEquals("Listening to Radio 168894 live " + LIVE, shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rebuiltAfterRotationKeepsItsState() {
        host.play(1);
        // Entry 1 is paused before the rotation, so the rebuilt screen must keep it paused rather
        // than play index 0.
        host.click(R.id.pause);
        screen = host.rotate();
        assertEquals(6, screen.getListAdapter().getCount());
        // the paused entry stays paused (no first-load autoplay of entry 0), and its time blinks again
        host.assertFooter(PlaybackState.Paused, 1, "Radio 168894 station ID");
        host.assertBlinks();
    }

    @Test
    public void indicatorsTurnShuffleOffAgainAndCycleRepeat() {
        host.assertIndicatorsToggle();
    }

    @Test
    public void rotationDuringAnAssetsLookupStillShowsItsTrackInfo() {
        // Rotating while row 1's lookup runs must still end with the asset's dialog on the rebuilt
        // screen.
        screen = host.rotateDuringTrackInfo(1);
        assertEquals(6, screen.getListAdapter().getCount());
        assertEquals("Radio 168894 station ID", text(ShadowDialog.getLatestDialog(), R.id.title_text));
    }
}
