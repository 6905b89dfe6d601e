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
        StringBuilder s = new StringBuilder(text(dialog.getWindow().getDecorView(), R.id.title_text));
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
        assertEquals(Radio168883_PlaylistManager.getStoredStatus(radio).name(), "SAVED");

        assertTrue(host.audioService.isPlaying());
        assertEquals("Radio 168883 live", text(radio.getWindow().getDecorView(), R.id.track_title));
    }
}
