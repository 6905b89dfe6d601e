package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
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

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The footer: title, time, and which of play/pause shows. */
    private String footer() {
        View view = radio.getWindow().getDecorView();
        return text(view, R.id.track_title) + "|" + text(view, R.id.time_current) + "|"
            + (radio.findViewById(R.id.pause).getVisibility() == View.VISIBLE ? "pause" : "play");
    }

    private void click(int id) {
        radio.findViewById(id).performClick();
        host.pump();
    }

    private void menu(int id) {
        shadowOf(radio).clickMenuItem(id);
        host.pump();
    }

    /** Long-presses a visible row and picks the item so named in the context menu dialog. */
    private void longPress(int row, String item) {
        radio.getListView().getChildAt(row).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(item)) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        host.pump();
    }

    /** The track-info dialog: title, artist, album, year, status and description ("" for a hidden section). */
    private String trackInfo() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StringBuilder s = new StringBuilder(text(dialog.getWindow().getDecorView(), R.id.title_text));
        for (int id : new int[] { R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text, R.id.description_text }) {
            TextView view = (TextView) dialog.findViewById(id);
            s.append('|').append(view.getVisibility() == View.VISIBLE ? view.getText() : "");
        }
        return s.toString();
    }

    @Test
    public void playlistShowsThroughTheManagerAndAFreshStartPlaysTheFirstTrack() {
        ListAdapter list = radio.getListAdapter();
        assertEquals(6, list.getCount());
        assertEquals("Radio 168887 station ID", text(list.getView(1, null, radio.getListView()), R.id.audio_row_title));
        assertEquals("Radio168887 news", ((AudioItem) list.getItem(5)).getTitle());
        assertEquals(PlaylistStatus.SAVED, Radio168887_PlaylistManager.readStatus(radio));
        assertTrue(host.audioService.isPlaying());
        assertEquals("Radio 168887 live|0:00|pause", footer());
    }

    @Test
    public void aTapPlaysAndTheFooterFollowsPauseStopNextPrevious() {
        radio.getListView().performItemClick(null, 1, 1);
        host.pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("Radio 168887 station ID|0:02|pause", footer());

        click(R.id.pause);
        assertTrue(host.audioService.isPaused());
        assertEquals("Radio 168887 station ID|0:02|play", footer());
        click(R.id.next);
        assertEquals("Radio 168887 show|0:00|pause", footer());
        click(R.id.prev);
        assertEquals("Radio 168887 station ID|0:00|pause", footer());
        click(R.id.stop);
        assertTrue(host.audioService.isIdle());
        assertEquals("|0:00|play", footer());
    }

    @Test
    public void optionsMenuRefreshesStopsAndSetsShuffleAndRepeat() {
        shadowOf(host.app).clearBroadcastIntents();
        menu(R.id.refresh);
        assertEquals("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
            shadowOf(host.app).getBroadcastIntents().get(0).getAction());
        assertEquals(6, radio.getListAdapter().getCount());

        menu(R.id.stop);
        assertTrue(host.audioService.isIdle());
        menu(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, host.audioService.getPlaylistMode());
        menu(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, host.audioService.getPlaylistMode());
        menu(R.id.repeat_mode_all);
        SharedPreferences modes = radio.getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", 0);
        assertEquals("ALL_TRACKS", modes.getString("REPEAT_MODE", null));
    }

    @Test
    public void trackInfoOfTheLiveStreamShowsTheStationStatus() {
        String song = host.station.currentSong();
        longPress(0, "Track info");
        // the song on air may have changed during the fetch
        assertEquals("Radio 168887 live\n\n" + song + "||||Status: online\nListeners: 0 (0 unique)\n"
            + "Peak listeners: 0\nMax listeners: 32\nBitrate: 64 kbps|Live stream of the station",
            trackInfo().replace(host.station.currentSong(), song));
    }

    @Test
    public void trackInfoOfTheAssetShowsItsTags() {
        longPress(1, "Track info");
        assertEquals("Radio 168887 station ID|Radio 168887|Station IDs|2013||Bundled with the app", trackInfo());
    }

    /** A status page that answers an HTTP error: the dialog shows title and description, and the URL is not asked again. */
    @Test
    public void trackInfoOfAStreamWhoseStatusPageFails() throws Exception {
        host.station.stop();
        host.station = null;
        AtomicInteger asked = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StationServer.PORT), 0);
        failing.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        failing.start();
        try {
            longPress(0, "Track info");
            assertEquals("Radio 168887 live|||||Live stream of the station", trackInfo());
            longPress(0, "Track info");
            assertEquals(1, asked.get());
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void shareSendsTheTrackAsText() {
        longPress(1, "Share");
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Radio 168887 station ID (Radio 168887, Station IDs, 2013)", share.getStringExtra(Intent.EXTRA_TEXT));
        longPress(2, "Share");
        assertEquals("Listening to Radio 168887 show http://127.0.0.1:8000/Radio168887/show.wav",
            shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rebuiltAfterRotationKeepsTheTrackAndTheFooter() {
        radio.getListView().performItemClick(null, 1, 1);
        host.pump();
        host.controller.recreate();
        host.pump();
        radio = host.controller.get();
        assertEquals(6, radio.getListAdapter().getCount());
        assertEquals(1, host.audioService.getPlaylist().getCurrentIndex());
        assertTrue(host.audioService.isPlaying());
        assertEquals("Radio 168887 station ID|0:00|pause", footer());
    }
}
