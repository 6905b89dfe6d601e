/*
 * Robolectric tests drive Radio168891 through a StationHost, with a fresh host and screen for each
 * test, stopped again afterwards. They check that the playlist manager fills and saves six rows.
 * They check that the footer's title, time and buttons follow the AudioService through taps and
 * the transport buttons, including the blinking time while paused. They also check that the
 * options menu sets modes, refreshes and stops. Further tests cover track info for the live
 * stream, the bundled asset and a station whose server is down, as well as the share intent and
 * rotation with a dialog open.
 */
package com.Pelnotix.Music.Radio.Online;

import static com.Pelnotix.Music.Radio.Online.StationHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Radio168891 as the program joins it: its manager, the AudioService, the stand-in station, its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class Radio168891Test {
    private final StationHost<Radio168891> host = new StationHost<>(Radio168891.class);
    private Radio168891 screen;

    @Before
    public void setUp() throws Exception {
        screen = host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void playlistComesFromTheManagerAndTheFooterFollowsTheService() {
        // the manager found no saved playlist, expanded the arrays (the m3u gave three entries) and saved it
        assertEquals(6, screen.getListAdapter().getCount());
        assertEquals(PlaylistStatus.SAVED, Radio168891_PlaylistManager.readStatus(screen));
        // a fresh screen plays its first entry
        assertEquals("Radio 168891 live", host.text(R.id.track_title));

        // Playing index 2 and idling 2.5 s shows 0:02, so the time counts whole seconds. While
        // playing, play is GONE and pause is VISIBLE.
        host.play(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("Radio 168891 show", host.text(R.id.track_title));
        assertEquals("0:02", host.text(R.id.time_current));
        assertEquals(View.GONE, host.visibility(R.id.play));
        assertEquals(View.VISIBLE, host.visibility(R.id.pause));

        // paused: play comes back and the time blinks
        host.click(R.id.pause);
        assertTrue(host.audioService.isPaused());
        assertEquals(View.VISIBLE, host.visibility(R.id.play));
        // Right after the pause the time is hidden, and 500 ms later it shows again; that is one
        // blink.
        assertEquals(View.INVISIBLE, host.visibility(R.id.time_current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, host.visibility(R.id.time_current));

        host.click(R.id.play);
        assertTrue(host.audioService.isPlaying());
        // Resuming playback leaves the time visible.
        assertEquals(View.VISIBLE, host.visibility(R.id.time_current));
        host.click(R.id.next);
        // Next moves from index 2 to index 3, the first entry of the expanded .m3u, whose title
        // has no space.
        assertEquals(3, screen.playlist.getCurrentIndex());
        assertEquals("Radio168891 live", host.text(R.id.track_title));
        host.click(R.id.prev);
        assertEquals("Radio 168891 show", host.text(R.id.track_title));

        host.click(R.id.stop);
        assertTrue(host.audioService.isIdle());
        // Stop empties the title and brings play back.
        assertEquals("", host.text(R.id.track_title));
        assertEquals(View.VISIBLE, host.visibility(R.id.play));
    }

    @Test
    public void optionsMenuRefreshStopShuffleRepeat() {
        // Modes are set before the refresh, so the refresh is checked while shuffle and repeat all
        // are on.
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(PlaylistMode.SHUFFLE, host.audioService.getPlaylistMode());
        assertEquals("ALL_TRACKS", host.prefs().getString("REPEAT_MODE", null));

        Playlist before = screen.playlist;
        host.menu(R.id.refresh);
        // Refresh builds a new Playlist object whose content matches the old one, still with six
        // rows.
        assertTrue(screen.playlist != before && screen.playlist.isSameAs(before));
        assertEquals(6, screen.getListAdapter().getCount());

        host.menu(R.id.stop);
        assertTrue(host.audioService.isIdle());
    }

    @Test
    public void trackInfoOfTheLiveStreamTheAssetAndAStreamWithoutStatus() {
        // The live stream's title is followed by a blank line, and its status starts with the
        // online state and the listener counts.
        View live = host.trackInfo(0);
        assertTrue(text(live, R.id.title_text).startsWith("Radio 168891 live\n\n"));
        assertTrue(text(live, R.id.shoutcast_text).startsWith("Status: online\nListeners: 0 (0 unique)"));
        assertEquals("Live stream of the station", text(live, R.id.description_text));

        // The live dialog is not closed first; the asset's tags fill artist, album and year, and
        // its status section is GONE.
        View asset = host.trackInfo(1);
        assertEquals("Radio 168891 station ID", text(asset, R.id.title_text));
        assertEquals("Radio 168891", text(asset, R.id.artist_text));
        assertEquals("Station IDs", text(asset, R.id.album_text));
        assertEquals("2013", text(asset, R.id.year_text));
        assertEquals(View.GONE, asset.findViewById(R.id.shoutcast_text).getVisibility());
        // Stopping the server and clearing the host's field makes the status page fail, so the
        // live entry shows only its title, with status GONE.
        host.station.stop();
        host.station = null;
        View down = host.trackInfo(0);
        assertEquals("Radio 168891 live", text(down, R.id.title_text));
        assertEquals(View.GONE, down.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void shareSendsTheTrackText() {
        // The share item is picked by its label here, and the text lists the asset's title and
        // then three of its tags in parentheses.
        host.longPress(1, "Share");
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Listening to Radio 168891 station ID (Radio 168891, Station IDs, Jingle)",
            send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rebuiltAfterRotationKeepsItsState() {
        // Row 2 is clicked through the ListView shadow, so index 2 is playing and the asset's
        // dialog is open when the rotation happens.
        shadowOf(screen.getListView()).performItemClick(2);
        host.trackInfo(1);
        screen = host.rotate();

        // the saved playlist came back through the manager, and the playing entry was left alone
        assertEquals(6, screen.getListAdapter().getCount());
        assertEquals("Radio 168891 show", host.text(R.id.track_title));
        // The rebuilt screen keeps index 2 playing instead of restarting at index 0.
        assertEquals(2, host.audioService.getPlaylist().getCurrentIndex());
        assertTrue(host.audioService.isPlaying());
        // The dialog's scroll view is found first, and the artist is read inside it.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        assertEquals("Radio 168891", text(dialog, R.id.artist_text));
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
        assertEquals("Radio 168891 station ID", text(ShadowDialog.getLatestDialog(), R.id.title_text));
    }
}
