package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Radio94504 as the program joins it, with StationHost doing the host's part. */
@RunWith(RobolectricTestRunner.class)
public class Radio94504Test {
    static final String LIVE = "http://127.0.0.1:" + StationServer.PORT + "/Radio94504/live";
    private StationHost<Radio94504> host;
    private Radio94504 screen;

    @Before
    public void setUp() throws Exception {
        host = new StationHost<>(Radio94504.class);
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
        assertEquals("Radio94504 news", ((AudioItem) rows.getItem(5)).getTitle());
        assertEquals(PlaylistStatus.SAVED, Radio94504_PlaylistManager.readStatus(screen));
        assertSame(screen.playlist, host.audioService.getPlaylist());
        assertFooter(PlaybackState.Playing, 0, "Radio 94504 live");
    }

    @Test
    public void tapPlaysAndTheFooterFollowsTheService() {
        shadowOf(screen.getListView()).performItemClick(1);
        host.pump();
        assertFooter(PlaybackState.Playing, 1, "Radio 94504 station ID");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(TimeFormatter.format(host.audioService.getPosition()), text(screen, R.id.time_current));
        assertTrue(text(screen, R.id.time_current), !"0:00".equals(text(screen, R.id.time_current)));

        click(R.id.pause);
        assertFooter(PlaybackState.Paused, 1, "Radio 94504 station ID");
        assertBlinks();

        click(R.id.play);
        assertFooter(PlaybackState.Playing, 1, "Radio 94504 station ID");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        click(R.id.next);
        assertFooter(PlaybackState.Playing, 2, "Radio 94504 show");
        click(R.id.prev);
        assertFooter(PlaybackState.Playing, 1, "Radio 94504 station ID");
        click(R.id.stop);
        assertFooter(PlaybackState.Stopped, 1, "");
    }

    @Test
    public void optionsMenuShuffleRepeatStopAndRefresh() {
        menu(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, host.audioService.getPlaylistMode());
        assertEquals("SHUFFLE", prefs().getString("PLAYLIST_MODE", null));
        menu(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, host.audioService.getPlaylistMode());

        menu(R.id.repeat_mode_all);
        click(R.id.prev);
        assertFooter(PlaybackState.Playing, 5, "Radio94504 news");
        menu(R.id.repeat_mode_single);
        assertEquals("ONE_TRACK", prefs().getString("REPEAT_MODE", null));
        menu(R.id.repeat_mode_off);
        click(R.id.next);
        assertFooter(PlaybackState.Stopped, -1, "");

        menu(R.id.stop);
        assertEquals(PlaybackState.Stopped, host.audioService.getState());

        Playlist before = screen.playlist;
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertTrue(shadowOf(screen.getApplication()).peekNextStartedService().getAction().endsWith("action.EXPAND"));
        host.pump();
        assertNotSame(before, screen.playlist);
        assertEquals(6, screen.getListAdapter().getCount());
        assertSame(screen.playlist, host.audioService.getPlaylist());
    }

    @Test
    public void longPressTrackInfoOnTheStreamTheAssetAndABadStatusPage() throws Exception {
        AlertDialog info = trackInfo(0);
        String[] title = text(info, R.id.title_text).split(System.getProperty("line.separator"));
        assertEquals("Radio 94504 live", title[0]);
        assertTrue(title[2], Arrays.asList(StationServer.SONGS).contains(title[2]));
        assertTrue(text(info, R.id.shoutcast_text), text(info, R.id.shoutcast_text).startsWith("Status: online"));
        close(info);

        info = trackInfo(1);
        assertEquals("Radio 94504 station ID", text(info, R.id.title_text));
        assertEquals("Radio 94504", text(info, R.id.artist_text));
        assertEquals("Station IDs", text(info, R.id.album_text));
        assertEquals("2013", text(info, R.id.year_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        close(info);

        host.station.stop();
        host.station = null;
        HttpServer notShoutcast = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StationServer.PORT), 0);
        notShoutcast.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        notShoutcast.start();
        try {
            info = trackInfo(0);
        } finally {
            notShoutcast.stop(0);
        }
        assertEquals("Radio 94504 live", text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals(LIVE, screen.lastBadHtml);
    }

    @Test
    public void longPressShareSendsTheEntryAsText() {
        longPress(1, R.string.audio_context_menu_share);
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Listening to Radio 94504 station ID (Radio 94504, Station IDs, 2013)", send.getStringExtra(Intent.EXTRA_TEXT));
        longPress(0, R.string.audio_context_menu_share);
        assertEquals("Listening to Radio 94504 live " + LIVE, shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rebuiltAfterRotationKeepsItsState() {
        shadowOf(screen.getListView()).performItemClick(1);
        host.pump();
        click(R.id.pause);
        trackInfo(1);
        host.controller.recreate();
        host.pump();
        screen = host.controller.get();
        assertEquals(6, screen.getListAdapter().getCount());
        // the paused entry stays paused (no first-load autoplay of entry 0), and its time blinks again
        assertFooter(PlaybackState.Paused, 1, "Radio 94504 station ID");
        assertBlinks();
        // the open track info comes back with its tags
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Radio 94504 station ID", text(info, R.id.title_text));
        assertEquals("2013", text(info, R.id.year_text));
    }

    private void assertFooter(PlaybackState state, int index, String title) {
        assertEquals(state, host.audioService.getState());
        assertEquals(index, host.audioService.getPlaylist().getCurrentIndex());
        assertEquals(title, text(screen, R.id.track_title));
        boolean playing = state == PlaybackState.Playing;
        assertEquals(playing ? View.GONE : View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(playing ? View.VISIBLE : View.GONE, screen.findViewById(R.id.pause).getVisibility());
    }

    private void assertBlinks() {
        View time = screen.findViewById(R.id.time_current);
        int shown = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue("the time blinks while paused", time.getVisibility() != shown);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        host.pump();
    }

    private void menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        host.pump();
    }

    private SharedPreferences prefs() {
        return screen.getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", 0);
    }

    /** Long-presses a row and picks the context menu item with that title. */
    private void longPress(int row, int itemTitle) {
        ListView list = screen.getListView();
        list.showContextMenuForChild(list.getChildAt(row));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getTitle().toString().equals(screen.getString(itemTitle))) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        host.pump();
    }

    private AlertDialog trackInfo(int row) {
        longPress(row, R.string.audio_context_menu_track_info);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        return info;
    }

    /** OK; Robolectric prepares a managed dialog only when it creates it (Android on every showDialog), so it is dropped. */
    private void close(AlertDialog info) {
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        screen.removeDialog(2);
    }

    private static String text(Object container, int id) {
        View view = container instanceof Dialog ? ((Dialog) container).findViewById(id) : ((android.app.Activity) container).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
