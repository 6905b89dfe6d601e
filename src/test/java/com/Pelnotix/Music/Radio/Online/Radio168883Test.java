/*
 * Drives the Radio168883 station screen end to end through StationHost, which starts the screen,
 * its audio service and a local station server before each test and stops them after it. The tests
 * play, pause and step through the six-entry playlist from the list and the footer buttons, use
 * the options menu, and open track info and share from the long-press menu. They also rotate the
 * screen, checking footer text, button visibility, service state and stored preferences after each
 * step. Timing checks rely on idling the main looper.
 */
package com.Pelnotix.Music.Radio.Online;

import static com.Pelnotix.Music.Radio.Online.StationHost.text;
import static com.Pelnotix.Music.Radio.Online.StationHost.trackInfoText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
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
public class Radio168883Test {
    /**
     * The live stream's URL on the local test server. The screen records it as lastBadHtml when
     * the stream's status page fails.
     */
    private static final String LIVE = "http://127.0.0.1:" + StationServer.PORT + "/Radio168883/live";
    /** The track info dialog's sections below its title: artist, album, year and status. */
    private static final int[] SECTIONS = { R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text };

    private final StationHost<Radio168883> host = new StationHost<Radio168883>(Radio168883.class);
    private Radio168883 radio;

    @Before
    public void setUp() throws Exception {
        // Each test gets a freshly started screen, and tearDown stops the host so nothing carries
        // over.
        radio = host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void playlistShowsThroughTheManagerAndAFreshStartPlaysTheFirstTrack() {
        ListView list = radio.getListView();
        // Row 1 is the bundled station ID and row 5 is the news entry. The manager reports its
        // stored status as SAVED, and a fresh start plays entry 0, the live stream.
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Radio 168883 station ID", text(row, R.id.audio_row_title));
        assertEquals("Radio168883 news", ((AudioItem) list.getAdapter().getItem(5)).getTitle());
        assertEquals(PlaylistStatus.SAVED, Radio168883_PlaylistManager.getStoredStatus(radio));

        assertTrue(host.audioService.isPlaying());
        assertEquals("Radio 168883 live", host.text(R.id.track_title));
    }

    @Test
    public void aTapPlaysAndTheFooterFollowsPauseStopNextPrevious() {
        View footer = radio.getWindow().getDecorView();
        host.play(1);
        // After 2.1 seconds of playback the footer time reads 0:02, and pause has replaced play.
        host.idle(2100);
        assertEquals(1, host.audioService.getPlaylist().getCurrentIndex());
        assertEquals("Radio 168883 station ID", text(footer, R.id.track_title));
        assertEquals("0:02", text(footer, R.id.time_current));
        assertEquals(View.GONE, host.visibility(R.id.play));
        assertEquals(View.VISIBLE, host.visibility(R.id.pause));

        host.click(R.id.pause);
        assertTrue(host.audioService.isPaused());
        assertEquals(View.VISIBLE, host.visibility(R.id.play));
        assertEquals(View.GONE, host.visibility(R.id.pause));
        // Pausing hides the time at once and shows it again 500 ms later, the same blink
        // ProgressHelperTest checks.
        assertEquals(View.INVISIBLE, host.visibility(R.id.time_current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, host.visibility(R.id.time_current));

        host.click(R.id.play);
        assertTrue(host.audioService.isPlaying());
        // Resuming keeps the position at 0:02, and next and prev move one entry either way from
        // index 1.
        assertEquals("0:02", text(footer, R.id.time_current));
        host.click(R.id.next);
        assertEquals("Radio 168883 show", text(footer, R.id.track_title));
        host.click(R.id.prev);
        assertEquals("Radio 168883 station ID", text(footer, R.id.track_title));

        // Stop leaves the service idle and clears the footer: an empty title, 0:00, and play
        // showing.
        host.click(R.id.stop);
        assertTrue(host.audioService.isIdle());
        assertEquals("", text(footer, R.id.track_title));
        assertEquals("0:00", text(footer, R.id.time_current));
        assertEquals(View.VISIBLE, host.visibility(R.id.play));
    }

    @Test
    public void optionsMenuRefreshesStopsShufflesAndRepeats() {
        Playlist before = radio.playlist;
        // Refresh gives the screen a new Playlist object with the same six entries, and the
        // service's playlist matches it by isSameAs.
        host.menu(R.id.refresh);
        assertNotSame(before, radio.playlist);
        assertEquals(6, radio.getListAdapter().getCount());
        assertTrue(host.audioService.getPlaylist().isSameAs(radio.playlist));

        host.menu(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, host.audioService.getPlaylist().getPlaylistMode());
        // The repeat mode is stored in preferences under REPEAT_MODE as the enum's name.
        host.menu(R.id.repeat_mode_all);
        assertEquals("ALL_TRACKS", host.prefs().getString("REPEAT_MODE", null));
        host.menu(R.id.stop);
        assertTrue(host.audioService.isIdle());
    }

    @Test
    public void aboutItemOpensTheAboutDialog() {
        host.menu(R.id.about);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(radio.getString(R.string.about_text), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void trackInfoShowsTheStationStatusAndTheAssetTags() {
        // The second argument picks the long-press menu item: 6 opens track info, and 4 shares.
        host.longPressGroup(0, 6);
        String info = trackInfoText(SECTIONS);
        // The song on air varies, so any of the server's songs in the text is replaced by <song>
        // before comparing.
        for (String song : StationServer.SONGS) {
            info = info.replace(song, "<song>");
        }
        // The title comes first, then each section in SECTIONS separated by bars, with empty
        // sections showing nothing between the bars. For the live stream only the status section
        // has text.
        assertEquals("Radio 168883 live\n\n<song>||||Status: online\nListeners: 0 (0 unique)\nPeak listeners: 0\n"
            + "Max listeners: 32\nBitrate: 64 kbps", info);
        // Closes the first dialog before asking for the asset's info.
        ShadowDialog.getLatestDialog().cancel();

        host.longPressGroup(1, 6);
        // The asset shows its artist, album and year, and no status.
        assertEquals("Radio 168883 station ID|Radio 168883|Station IDs|2013|", trackInfoText(SECTIONS));
    }

    @Test
    public void aStreamWithoutStatusPageShowsItsTitleAndIsNotAskedAgain() throws Exception {
        // host.notFound makes the status page answer an error and counts the requests. Two track
        // info requests on the live stream ask only once, and the URL is kept in lastBadHtml.
        AtomicInteger asked = host.notFound();
        host.longPressGroup(0, 6);
        assertEquals("Radio 168883 live||||", trackInfoText(SECTIONS));
        assertEquals(LIVE, radio.lastBadHtml);
        ShadowDialog.getLatestDialog().cancel();
        host.longPressGroup(0, 6);
        assertEquals("Radio 168883 live||||", trackInfoText(SECTIONS));
        assertEquals(1, asked.get());
    }

    @Test
    public void shareSendsTheTrackText() {
        host.longPressGroup(1, 4);
        Intent sent = shadowOf(radio.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // This screen's share text puts artist, year and album, in that order, in brackets after
        // the title.
        assertEquals("Listening to Radio 168883 station ID (Radio 168883, 2013, Station IDs)", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void afterARotationTheScreenKeepsItsState() {
        // Selects row 1 and opens its track info before rotating. The rebuilt screen must show the
        // dialog again, keep the footer title and the list, and keep the service playing index 1.
        shadowOf(radio.getListView()).performItemClick(1);
        host.longPressGroup(1, 6);
        radio = host.rotate();

        assertEquals("Radio 168883 station ID|Radio 168883|Station IDs|2013|", trackInfoText(SECTIONS));
        assertEquals("Radio 168883 station ID", host.text(R.id.track_title));
        assertEquals(6, radio.getListAdapter().getCount());
        assertEquals(1, host.audioService.getPlaylist().getCurrentIndex());
        assertTrue(host.audioService.isPlaying());
    }

    @Test
    public void indicatorsTurnShuffleOffAgainAndCycleRepeat() {
        // The shared StationHost check, run the same way for each station screen.
        host.assertIndicatorsToggle();
    }

    @Test
    public void rotationDuringAnAssetsLookupStillShowsItsTrackInfo() {
        // Rotates while the asset's track info is still being looked up. The new screen must still
        // show the dialog with the entry's title.
        radio = host.rotateDuringTrackInfo(1);
        assertEquals(6, radio.getListAdapter().getCount());
        assertEquals("Radio 168883 station ID", text(ShadowDialog.getLatestDialog(), R.id.title_text));
    }
}
