/*
 * Robolectric tests run Radio168892 inside a StationHost, started in setUp and stopped in tearDown
 * for each test. The footer is reduced to a title|time|buttons string, and the track info dialog
 * is read through trackInfoText as one bar-joined string. This lets most checks compare a whole
 * view at once. The tests cover the manager-filled playlist, the transport buttons and the time
 * blink, and the options menu with its stored modes. They also cover track info for the stream and
 * the asset, a failing status page that is asked for only once, sharing, and rotation.
 */
package com.Pelnotix.Music.Radio.Online;

import static com.Pelnotix.Music.Radio.Online.StationHost.text;
import static com.Pelnotix.Music.Radio.Online.StationHost.trackInfoText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Radio168892Test {
    /**
     * Track info text uses the platform line separator, so expected strings join lines with NL
     * rather than a literal newline.
     */
    private static final String NL = System.getProperty("line.separator");
    /**
     * These are the item numbers passed to longPressGroup to pick share and track info from a
     * row's context menu.
     */
    private static final int SHARE = 4, TRACK_INFO = 6;
    /** The track info dialog's sections below its title: artist, album, year, status and description. */
    private static final int[] SECTIONS = { R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text, R.id.description_text };

    private final StationHost<Radio168892> host = new StationHost<Radio168892>(Radio168892.class);
    private Radio168892 radio;

    @Before
    public void setUp() throws Exception {
        radio = host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Footer: title, time, and which of play/pause shows. */
    private String footer() {
        // The buttons part reads play, pause, playpause or empty, so a footer that shows both
        // buttons, or neither, never matches an expected value.
        return host.text(R.id.track_title) + "|" + host.text(R.id.time_current)
            + "|" + (host.shows(R.id.play) ? "play" : "") + (host.shows(R.id.pause) ? "pause" : "");
    }

    @Test
    public void playlistShowsThroughTheManagerAndAFreshStartPlaysTheFirstTrack() {
        ListView list = radio.getListView();
        assertEquals(6, list.getAdapter().getCount());
        // Row 1's view is built straight from the adapter, and its title cell holds the asset's
        // title.
        assertEquals("Radio 168892 station ID", text(list.getAdapter().getView(1, null, list), R.id.audio_row_title));
        assertEquals("Radio168892 news", ((AudioItem) list.getAdapter().getItem(5)).getTitle());
        assertEquals(PlaylistStatus.SAVED, Radio168892_PlaylistManager.readStatus(radio));
        assertTrue(host.audioService.isPlaying());
        // A fresh start plays index 0 at 0:00, with pause showing.
        assertEquals("Radio 168892 live|0:00|pause", footer());
    }

    @Test
    public void aTapPlaysAndTheFooterFollowsPauseStopNextAndPrevious() {
        host.play(2);
        // Two seconds on the main looper's clock bring the time to 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, host.audioService.getPlaylist().getCurrentIndex());
        assertEquals("Radio 168892 show|0:02|pause", footer());

        host.click(R.id.pause);
        assertTrue(host.audioService.isPaused());
        assertEquals("Radio 168892 show|0:02|play", footer());
        // paused, the time blinks
        assertEquals(View.INVISIBLE, host.visibility(R.id.time_current));
        // After 500 ms more, the blinking time is visible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, host.visibility(R.id.time_current));

        host.click(R.id.next);
        // Next from index 2 reaches index 3, the first .m3u entry, and plays it from 0:00.
        assertEquals("Radio168892 live|0:00|pause", footer());
        host.click(R.id.prev);
        assertEquals(2, host.audioService.getPlaylist().getCurrentIndex());
        // Previous returns to index 2 and restarts its time at 0:00.
        assertEquals("Radio 168892 show|0:00|pause", footer());

        host.click(R.id.stop);
        assertTrue(host.audioService.isIdle());
        // Stop leaves an empty title, 0:00 and the play button.
        assertEquals("|0:00|play", footer());
    }

    @Test
    public void optionsMenuShufflesRepeatsRefreshesAndStops() {
        SharedPreferences prefs = host.prefs();
        host.menu(R.id.shuffle_mode_on);
        host.menu(R.id.repeat_mode_all);
        // Both stored modes are checked in one string, SHUFFLE then ALL_TRACKS.
        assertEquals("SHUFFLE ALL_TRACKS", prefs.getString("PLAYLIST_MODE", null) + " " + prefs.getString("REPEAT_MODE", null));
        assertEquals(PlaylistMode.SHUFFLE, host.audioService.getPlaylistMode());

        Playlist before = radio.playlist;
        host.menu(R.id.refresh);
        // expanded again by the manager, handed to the service, which keeps the stored modes
        assertNotSame(before, radio.playlist);
        assertEquals(6, radio.getListView().getAdapter().getCount());
        // After the refresh, the screen's and the service's playlists are compared by content, not
        // identity.
        assertTrue(radio.playlist.isEqualTo(host.audioService.getPlaylist()));
        assertEquals(PlaylistMode.SHUFFLE, host.audioService.getPlaylistMode());

        host.menu(R.id.stop);
        assertTrue(host.audioService.isIdle());
        // Only the buttons part after the last bar is compared, so the title and time after the
        // stop don't matter.
        assertEquals("play", footer().substring(footer().lastIndexOf('|') + 1));
    }

    @Test
    public void trackInfoShowsTheStationStatusAndTheAssetTags() {
        host.longPressGroup(0, TRACK_INFO);
        // The dialog is read as title, artist, album, year, status and description joined by bars,
        // so empty sections leave bars side by side.
        String info = trackInfoText(SECTIONS);
        assertTrue(info, info.startsWith("Radio 168892 live" + NL + NL));
        // For the live stream, artist, album and year are empty. The status lists the online
        // state, the listeners, a peak of 0, a maximum of 32 and 64 kbps, and the description
        // follows it.
        assertTrue(info, info.endsWith("|||Status: online" + NL + "Listeners: 0 (0 unique)" + NL + "Peak listeners: 0" + NL
            + "Max listeners: 32" + NL + "Bitrate: 64 kbps|Live stream of the station"));
        // The title section also holds the song the station is playing, which is one of its first
        // two songs.
        assertTrue(info, info.contains(StationServer.SONGS[0]) || info.contains(StationServer.SONGS[1]));
        host.closeTrackInfo();

        host.longPressGroup(1, TRACK_INFO);
        // The asset shows its tags, an empty status and its description.
        assertEquals("Radio 168892 station ID|Radio 168892|Station IDs|2013||Bundled with the app", trackInfoText(SECTIONS));
    }

    @Test
    public void aStreamWhoseStatusPageFailsShowsItsTitleAndIsNotAskedAgain() throws Exception {
        // notFound makes the status page fail and returns a counter of how often the page is
        // requested.
        AtomicInteger asked = host.notFound();
        for (int i = 0; i < 2; i++) {
            host.longPressGroup(0, TRACK_INFO);
            assertEquals("Radio 168892 live|||||Live stream of the station", trackInfoText(SECTIONS));
            host.closeTrackInfo();
        }
        // The dialog opens twice but the page is requested once; the failure is kept, and the
        // second dialog shows the bare title without asking again.
        assertEquals(1, asked.get());
    }

    @Test
    public void shareSendsTheTrackLabel() {
        host.longPressGroup(1, SHARE);
        Intent sent = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " text/plain", sent.getAction() + " " + sent.getType());
        // This screen's label lists the asset's artist, album and year.
        assertEquals("Listening to Radio 168892 station ID (Radio 168892, Station IDs, 2013)", sent.getStringExtra(Intent.EXTRA_TEXT));

        host.longPressGroup(2, SHARE);
        // A remote entry is shared as its title and its URL on the station server's port.
        assertEquals("Listening to Radio 168892 show http://127.0.0.1:" + StationServer.PORT + "/Radio168892/show.wav",
            shadowOf(radio).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rebuiltAfterRotationKeepsItsState() {
        host.longPressGroup(1, TRACK_INFO);
        // The dialog text and footer are captured before the rotation so they can be compared with
        // the rebuilt screen.
        String info = trackInfoText(SECTIONS);
        String footer = footer();

        radio = host.rotate();

        assertEquals(6, radio.getListView().getAdapter().getCount());
        assertEquals(info, trackInfoText(SECTIONS));
        // Only the title before the first bar is compared, since the time may move across the
        // rotation.
        assertEquals(footer.substring(0, footer.indexOf('|')), footer().substring(0, footer().indexOf('|')));
        assertTrue(host.audioService.isPlaying());
        assertTrue(radio.playlist.isEqualTo(host.audioService.getPlaylist()));
    }

    @Test
    public void indicatorsTurnShuffleOffAgainAndCycleRepeat() {
        host.assertIndicatorsToggle();
    }

    @Test
    public void rotationDuringAnAssetsLookupStillShowsItsTrackInfo() {
        // Rotating while row 1's lookup runs must still end with the asset's dialog on the rebuilt
        // screen.
        radio = host.rotateDuringTrackInfo(1);
        assertEquals(6, radio.getListAdapter().getCount());
        assertEquals("Radio 168892 station ID", text(ShadowDialog.getLatestDialog(), R.id.title_text));
    }
}
