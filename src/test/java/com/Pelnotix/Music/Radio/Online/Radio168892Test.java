package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
public class Radio168892Test {
    private static final String NL = System.getProperty("line.separator");
    private static final int SHARE = 4, TRACK_INFO = 6;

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

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return radio.findViewById(id).getVisibility();
    }

    /** Footer: title, time, and which of play/pause shows. */
    private String footer() {
        return text(radio.getWindow().getDecorView(), R.id.track_title) + "|" + text(radio.getWindow().getDecorView(), R.id.time_current)
            + "|" + (visibility(R.id.play) == View.VISIBLE ? "play" : "") + (visibility(R.id.pause) == View.VISIBLE ? "pause" : "");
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

    /** The track-info dialog: title, artist, album, year, status and description ("" for a hidden section). */
    private static String trackInfo() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StringBuilder s = new StringBuilder(text(dialog.getWindow().getDecorView(), R.id.title_text));
        for (int id : new int[] { R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text, R.id.description_text }) {
            TextView view = (TextView) dialog.findViewById(id);
            s.append('|').append(view.getVisibility() == View.VISIBLE ? view.getText() : "");
        }
        return s.toString();
    }

    /** OK on the track-info dialog; Robolectric prepares a managed dialog only when it creates it, so it goes. */
    private void closeTrackInfo() {
        ShadowDialog.getLatestDialog().dismiss();
        radio.removeDialog(2);
    }

    @Test
    public void playlistShowsThroughTheManagerAndAFreshStartPlaysTheFirstTrack() {
        ListView list = radio.getListView();
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Radio 168892 station ID", text(list.getAdapter().getView(1, null, list), R.id.audio_row_title));
        assertEquals("Radio168892 news", ((AudioItem) list.getAdapter().getItem(5)).getTitle());
        assertEquals(PlaylistStatus.SAVED, Radio168892_PlaylistManager.readStatus(radio));
        assertTrue(host.audioService.isPlaying());
        assertEquals("Radio 168892 live|0:00|pause", footer());
    }

    @Test
    public void aTapPlaysAndTheFooterFollowsPauseStopNextAndPrevious() {
        shadowOf(radio.getListView()).performItemClick(2);
        host.pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, host.audioService.getPlaylist().getCurrentIndex());
        assertEquals("Radio 168892 show|0:02|pause", footer());

        click(R.id.pause);
        assertTrue(host.audioService.isPaused());
        assertEquals("Radio 168892 show|0:02|play", footer());
        // paused, the time blinks
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, visibility(R.id.time_current));

        click(R.id.next);
        assertEquals("Radio168892 live|0:00|pause", footer());
        click(R.id.prev);
        assertEquals(2, host.audioService.getPlaylist().getCurrentIndex());
        assertEquals("Radio 168892 show|0:00|pause", footer());

        click(R.id.stop);
        assertTrue(host.audioService.isIdle());
        assertEquals("|0:00|play", footer());
    }

    @Test
    public void optionsMenuShufflesRepeatsRefreshesAndStops() {
        SharedPreferences prefs = radio.getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE);
        menu(R.id.shuffle_mode_on);
        menu(R.id.repeat_mode_all);
        assertEquals("SHUFFLE ALL_TRACKS", prefs.getString("PLAYLIST_MODE", null) + " " + prefs.getString("REPEAT_MODE", null));
        assertEquals(PlaylistMode.SHUFFLE, host.audioService.getPlaylistMode());

        Playlist before = radio.playlist;
        menu(R.id.refresh);
        // expanded again by the manager, handed to the service, which keeps the stored modes
        assertNotSame(before, radio.playlist);
        assertEquals(6, radio.getListView().getAdapter().getCount());
        assertTrue(radio.playlist.isEqualTo(host.audioService.getPlaylist()));
        assertEquals(PlaylistMode.SHUFFLE, host.audioService.getPlaylistMode());

        menu(R.id.stop);
        assertTrue(host.audioService.isIdle());
        assertEquals("play", footer().substring(footer().lastIndexOf('|') + 1));
    }

    @Test
    public void trackInfoShowsTheStationStatusAndTheAssetTags() {
        longPress(0, TRACK_INFO);
        String info = trackInfo();
        assertTrue(info, info.startsWith("Radio 168892 live" + NL + NL));
        assertTrue(info, info.endsWith("|||Status: online" + NL + "Listeners: 0 (0 unique)" + NL + "Peak listeners: 0" + NL
            + "Max listeners: 32" + NL + "Bitrate: 64 kbps|Live stream of the station"));
        assertTrue(info, info.contains(StationServer.SONGS[0]) || info.contains(StationServer.SONGS[1]));
        closeTrackInfo();

        longPress(1, TRACK_INFO);
        assertEquals("Radio 168892 station ID|Radio 168892|Station IDs|2013||Bundled with the app", trackInfo());
    }

    @Test
    public void aStreamWhoseStatusPageFailsShowsItsTitleAndIsNotAskedAgain() throws Exception {
        host.station.stop();
        host.station = null;
        AtomicInteger asked = new AtomicInteger();
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StationServer.PORT), 0);
        broken.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        broken.start();
        try {
            for (int i = 0; i < 2; i++) {
                longPress(0, TRACK_INFO);
                assertEquals("Radio 168892 live|||||Live stream of the station", trackInfo());
                closeTrackInfo();
            }
            assertEquals(1, asked.get());
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void shareSendsTheTrackLabel() {
        longPress(1, SHARE);
        Intent sent = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " text/plain", sent.getAction() + " " + sent.getType());
        assertEquals("Listening to Radio 168892 station ID (Radio 168892, Station IDs, 2013)", sent.getStringExtra(Intent.EXTRA_TEXT));

        longPress(2, SHARE);
        assertEquals("Listening to Radio 168892 show http://127.0.0.1:" + StationServer.PORT + "/Radio168892/show.wav",
            shadowOf(radio).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rebuiltAfterRotationKeepsItsState() {
        longPress(1, TRACK_INFO);
        String info = trackInfo();
        String footer = footer();

        host.controller.recreate();
        host.pump();
        radio = host.controller.get();

        assertEquals(6, radio.getListView().getAdapter().getCount());
        assertEquals(info, trackInfo());
        assertEquals(footer.substring(0, footer.indexOf('|')), footer().substring(0, footer().indexOf('|')));
        assertTrue(host.audioService.isPlaying());
        assertTrue(radio.playlist.isEqualTo(host.audioService.getPlaylist()));
    }
}
