/*
 * Drives the Radio168887 station screen through StationHost, checking the footer as one string of
 * title, time and which of play or pause shows. Long-press items are picked by their visible
 * label. Refresh is checked through the broadcast whose action names PLAYLIST_EXPANDED. Track info
 * is compared across five sections including the description, once with a working status page and
 * once with a failing one.
 */
package com.Pelnotix.Music.Radio.Online;

import static com.Pelnotix.Music.Radio.Online.StationHost.text;
import static com.Pelnotix.Music.Radio.Online.StationHost.trackInfoText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Radio168887Test {
    /** The track info dialog's sections below its title: artist, album, year, status and description. */
    private static final int[] SECTIONS = { R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text, R.id.description_text };

    private final StationHost<Radio168887> host = new StationHost<Radio168887>(Radio168887.class);
    private Radio168887 radio;

    @Before
    public void setUp() throws Exception {
        radio = host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The footer: title, time, and which of play/pause shows. */
    private String footer() {
        View view = radio.getWindow().getDecorView();
        // Only the pause button is read: any state where pause is not VISIBLE reads as play.
        return text(view, R.id.track_title) + "|" + text(view, R.id.time_current) + "|"
            + (radio.findViewById(R.id.pause).getVisibility() == View.VISIBLE ? "pause" : "play");
    }

    @Test
    public void playlistShowsThroughTheManagerAndAFreshStartPlaysTheFirstTrack() {
        ListAdapter list = radio.getListAdapter();
        assertEquals(6, list.getCount());
        assertEquals("Radio 168887 station ID", text(list.getView(1, null, radio.getListView()), R.id.audio_row_title));
        assertEquals("Radio168887 news", ((AudioItem) list.getItem(5)).getTitle());
        assertEquals(PlaylistStatus.SAVED, Radio168887_PlaylistManager.readStatus(radio));
        assertTrue(host.audioService.isPlaying());
        // Fresh start: the live stream playing from 0:00.
        assertEquals("Radio 168887 live|0:00|pause", footer());
    }

    @Test
    public void aTapPlaysAndTheFooterFollowsPauseStopNextPrevious() {
        // A direct row click needs host.pump before the service switches entries; 2.1 s of idling
        // then gives 0:02.
        radio.getListView().performItemClick(null, 1, 1);
        host.pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("Radio 168887 station ID|0:02|pause", footer());

        host.click(R.id.pause);
        assertTrue(host.audioService.isPaused());
        assertEquals("Radio 168887 station ID|0:02|play", footer());
        // Next and prev reset the time to 0:00 and show pause, so they start playback even from
        // pause.
        host.click(R.id.next);
        assertEquals("Radio 168887 show|0:00|pause", footer());
        host.click(R.id.prev);
        assertEquals("Radio 168887 station ID|0:00|pause", footer());
        host.click(R.id.stop);
        assertTrue(host.audioService.isIdle());
        // Stop empties the title and leaves 0:00 with play showing.
        assertEquals("|0:00|play", footer());
    }

    @Test
    public void optionsMenuRefreshesStopsAndSetsShuffleAndRepeat() {
        // Clears earlier broadcasts so that index 0 is the one refresh sends.
        shadowOf(host.app).clearBroadcastIntents();
        host.menu(R.id.refresh);
        assertEquals("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
            shadowOf(host.app).getBroadcastIntents().get(0).getAction());
        assertEquals(6, radio.getListAdapter().getCount());

        host.menu(R.id.stop);
        assertTrue(host.audioService.isIdle());
        host.menu(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, host.audioService.getPlaylistMode());
        host.menu(R.id.shuffle_mode_off);
        // Turning shuffle off returns the mode to SEQUENTIAL.
        assertEquals(PlaylistMode.SEQUENTIAL, host.audioService.getPlaylistMode());
        host.menu(R.id.repeat_mode_all);
        SharedPreferences modes = host.prefs();
        assertEquals("ALL_TRACKS", modes.getString("REPEAT_MODE", null));
    }

    @Test
    public void trackInfoOfTheLiveStreamShowsTheStationStatus() {
        // The song on air before the fetch goes into the expected title. Replacing the current
        // song with it in the result lets the check pass if the song changed in between.
        String song = host.station.currentSong();
        host.longPress(0, "Track info");
        // the song on air may have changed during the fetch
        assertEquals("Radio 168887 live\n\n" + song + "||||Status: online\nListeners: 0 (0 unique)\n"
            + "Peak listeners: 0\nMax listeners: 32\nBitrate: 64 kbps|Live stream of the station",
            trackInfoText(SECTIONS).replace(host.station.currentSong(), song));
    }

    @Test
    public void trackInfoOfTheAssetShowsItsTags() {
        host.longPress(1, "Track info");
        // The asset shows its tags, an empty status between year and description, and the
        // description last.
        assertEquals("Radio 168887 station ID|Radio 168887|Station IDs|2013||Bundled with the app", trackInfoText(SECTIONS));
    }

    /** A status page that answers an HTTP error: the dialog shows title and description, and the URL is not asked again. */
    @Test
    public void trackInfoOfAStreamWhoseStatusPageFails() throws Exception {
        AtomicInteger asked = host.notFound();
        host.longPress(0, "Track info");
        assertEquals("Radio 168887 live|||||Live stream of the station", trackInfoText(SECTIONS));
        // The second long press must be answered without a new request, so the counter stays at 1.
        host.longPress(0, "Track info");
        assertEquals(1, asked.get());
    }

    @Test
    public void shareSendsTheTrackAsText() {
        host.longPress(1, "Share");
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // This screen's brackets hold artist, album and year. The show entry is shared with its
        // URL.
        assertEquals("Listening to Radio 168887 station ID (Radio 168887, Station IDs, 2013)", share.getStringExtra(Intent.EXTRA_TEXT));
        host.longPress(2, "Share");
        assertEquals("Listening to Radio 168887 show http://127.0.0.1:8000/Radio168887/show.wav",
            shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rebuiltAfterRotationKeepsTheTrackAndTheFooter() {
        radio.getListView().performItemClick(null, 1, 1);
        host.pump();
        // Right after the rotation the footer reads 0:00 with pause, and index 1 is kept and
        // playing.
        radio = host.rotate();
        assertEquals(6, radio.getListAdapter().getCount());
        assertEquals(1, host.audioService.getPlaylist().getCurrentIndex());
        assertTrue(host.audioService.isPlaying());
        assertEquals("Radio 168887 station ID|0:00|pause", footer());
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
        assertEquals("Radio 168887 station ID", text(ShadowDialog.getLatestDialog(), R.id.title_text));
    }
}
