package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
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
public class Radio168883Test {
    private static final String LIVE = "http://127.0.0.1:" + StationServer.PORT + "/Radio168883/live";

    private final StationHost<Radio168883> host = new StationHost<Radio168883>(Radio168883.class);
    private Radio168883 radio;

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

    private int visibility(int id) {
        return radio.findViewById(id).getVisibility();
    }

    private void click(int id) {
        radio.findViewById(id).performClick();
        host.pump();
    }

    private void menu(int id) {
        shadowOf(radio).clickMenuItem(id);
        host.pump();
    }

    /** Long-presses a row and picks the context-menu item of the given group, as the menu dialog does. */
    private void longPress(int position, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(radio);
        radio.onCreateContextMenu(menu, radio.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                radio.onContextItemSelected(menu.getItem(i));
            }
        }
        host.pump();
    }

    /** The track-info dialog: its title, artist, album, year and status texts ("" for a hidden section). */
    private String trackInfo() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StringBuilder s = new StringBuilder(((TextView) dialog.findViewById(R.id.title_text)).getText());
        for (int id : new int[] { R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text }) {
            TextView view = (TextView) dialog.findViewById(id);
            s.append('|').append(view.getVisibility() == View.VISIBLE ? view.getText() : "");
        }
        return s.toString();
    }

    @Test
    public void playlistShowsThroughTheManagerAndAFreshStartPlaysTheFirstTrack() {
        ListView list = radio.getListView();
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Radio 168883 station ID", text(row, R.id.audio_row_title));
        assertEquals("Radio168883 news", ((AudioItem) list.getAdapter().getItem(5)).getTitle());
        assertEquals(PlaylistStatus.SAVED, Radio168883_PlaylistManager.getStoredStatus(radio));

        assertTrue(host.audioService.isPlaying());
        assertEquals("Radio 168883 live", text(radio.getWindow().getDecorView(), R.id.track_title));
    }

    @Test
    public void aTapPlaysAndTheFooterFollowsPauseStopNextPrevious() {
        View footer = radio.getWindow().getDecorView();
        shadowOf(radio.getListView()).performItemClick(1);
        host.pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        host.pump();
        assertEquals(1, host.audioService.getPlaylist().getCurrentIndex());
        assertEquals("Radio 168883 station ID", text(footer, R.id.track_title));
        assertEquals("0:02", text(footer, R.id.time_current));
        assertEquals(View.GONE, visibility(R.id.play));
        assertEquals(View.VISIBLE, visibility(R.id.pause));

        click(R.id.pause);
        assertTrue(host.audioService.isPaused());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        assertEquals(View.GONE, visibility(R.id.pause));
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, visibility(R.id.time_current));

        click(R.id.play);
        assertTrue(host.audioService.isPlaying());
        assertEquals("0:02", text(footer, R.id.time_current));
        click(R.id.next);
        assertEquals("Radio 168883 show", text(footer, R.id.track_title));
        click(R.id.prev);
        assertEquals("Radio 168883 station ID", text(footer, R.id.track_title));

        click(R.id.stop);
        assertTrue(host.audioService.isIdle());
        assertEquals("", text(footer, R.id.track_title));
        assertEquals("0:00", text(footer, R.id.time_current));
        assertEquals(View.VISIBLE, visibility(R.id.play));
    }

    @Test
    public void optionsMenuRefreshesStopsShufflesAndRepeats() {
        Playlist before = radio.playlist;
        menu(R.id.refresh);
        assertNotSame(before, radio.playlist);
        assertEquals(6, radio.getListAdapter().getCount());
        assertTrue(host.audioService.getPlaylist().isSameAs(radio.playlist));

        menu(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, host.audioService.getPlaylist().getPlaylistMode());
        menu(R.id.repeat_mode_all);
        assertEquals("ALL_TRACKS", radio.getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", 0).getString("REPEAT_MODE", null));
        menu(R.id.stop);
        assertTrue(host.audioService.isIdle());
    }

    @Test
    public void aboutItemOpensTheAboutDialog() {
        menu(R.id.about);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(radio.getString(R.string.about_text), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void trackInfoShowsTheStationStatusAndTheAssetTags() {
        longPress(0, 6);
        String info = trackInfo();
        for (String song : StationServer.SONGS) {
            info = info.replace(song, "<song>");
        }
        assertEquals("Radio 168883 live\n\n<song>||||Status: online\nListeners: 0 (0 unique)\nPeak listeners: 0\n"
            + "Max listeners: 32\nBitrate: 64 kbps", info);
        ShadowDialog.getLatestDialog().cancel();

        longPress(1, 6);
        assertEquals("Radio 168883 station ID|Radio 168883|Station IDs|2013|", trackInfo());
    }

    @Test
    public void aStreamWithoutStatusPageShowsItsTitleAndIsNotAskedAgain() throws Exception {
        host.station.stop();
        AtomicInteger asked = new AtomicInteger();
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StationServer.PORT), 0);
        plain.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        plain.start();
        try {
            longPress(0, 6);
            assertEquals("Radio 168883 live||||", trackInfo());
            assertEquals(LIVE, radio.lastBadHtml);
            ShadowDialog.getLatestDialog().cancel();
            longPress(0, 6);
            assertEquals("Radio 168883 live||||", trackInfo());
            assertEquals(1, asked.get());
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void shareSendsTheTrackText() {
        longPress(1, 4);
        Intent sent = shadowOf(radio.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Listening to Radio 168883 station ID (Radio 168883, 2013, Station IDs)", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void afterARotationTheScreenKeepsItsState() {
        shadowOf(radio.getListView()).performItemClick(1);
        longPress(1, 6);
        host.controller.recreate();
        host.pump();
        radio = host.controller.get();

        assertEquals("Radio 168883 station ID|Radio 168883|Station IDs|2013|", trackInfo());
        assertEquals("Radio 168883 station ID", text(radio.getWindow().getDecorView(), R.id.track_title));
        assertEquals(6, radio.getListAdapter().getCount());
        assertEquals(1, host.audioService.getPlaylist().getCurrentIndex());
        assertTrue(host.audioService.isPlaying());
    }
}
