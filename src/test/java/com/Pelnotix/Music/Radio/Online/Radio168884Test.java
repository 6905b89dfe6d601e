package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Radio168884's jobs, run through the screen with StationHost doing the host's part. */
@RunWith(RobolectricTestRunner.class)
public class Radio168884Test {
    private final StationHost<Radio168884> host = new StationHost<Radio168884>(Radio168884.class);
    private Radio168884 screen;

    @Before
    public void setUp() throws Exception {
        screen = host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shows(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        host.pump();
    }

    /** Long-press on a row, then the context menu's item with that label. */
    private void longPress(int position, int label) {
        ListView list = screen.getListView();
        assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(screen.getString(label))) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        host.pump();
    }

    /** The text that the showing track info dialog gives in that view, or null when it is hidden. */
    private static String info(int id) {
        TextView view = ShadowDialog.getLatestDialog().findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void playlistShowsThroughTheManagerAndTheFirstEntryPlays() {
        ListAdapter rows = screen.getListAdapter();
        assertEquals(6, rows.getCount());
        assertEquals("Radio 168884 station ID", ((AudioItem) rows.getItem(1)).getTitle());
        assertEquals("Radio168884 news", ((AudioItem) rows.getItem(5)).getTitle());
        assertEquals(PlaylistStatus.SAVED, Radio168884_PlaylistManager.readStatus(screen));
        assertTrue(host.audioService.isPlaying());
        assertEquals("Radio 168884 live", text(R.id.track_title));
        assertTrue(shows(R.id.pause) && !shows(R.id.play));
    }

    @Test
    public void tapPlaysAndTheFooterFollowsPauseNextPreviousStop() {
        shadowOf(screen.getListView()).performItemClick(1);
        host.pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("Radio 168884 station ID", text(R.id.track_title));
        assertEquals("0:02", text(R.id.time_current));
        assertTrue(shows(R.id.pause) && !shows(R.id.play));

        click(R.id.pause);
        assertTrue(host.audioService.isPaused());
        assertTrue(shows(R.id.play) && !shows(R.id.pause));

        click(R.id.next);
        assertEquals("Radio 168884 show", text(R.id.track_title));
        click(R.id.prev);
        assertEquals("Radio 168884 station ID", host.audioService.getNowPlayingText());
        assertTrue(shows(R.id.pause));

        click(R.id.stop);
        assertTrue(host.audioService.isIdle());
        assertEquals("0:00", text(R.id.time_current));
        assertTrue(shows(R.id.play) && !shows(R.id.pause));
    }

    @Test
    public void optionsMenuShufflesRepeatsStopsAndRefreshes() {
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, host.audioService.getPlaylistMode());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals("ALL_TRACKS", screen.getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity",
            Context.MODE_PRIVATE).getString("REPEAT_MODE", null));
        shadowOf(screen).clickMenuItem(R.id.stop);
        host.pump();
        assertTrue(host.audioService.isIdle());

        Playlist before = screen.playlist;
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertTrue(shadowOf(host.app).peekNextStartedService().getAction().endsWith("PlaylistManager.action.EXPAND"));
        host.pump();
        assertNotSame(before, screen.playlist);
        assertEquals(6, screen.getListAdapter().getCount());
    }

    // Robolectric's showDialog runs onPrepareDialog only when it makes the dialog: one track info dialog a test.
    @Test
    public void trackInfoOnTheLiveStreamShowsTheStationStatus() {
        longPress(0, R.string.audio_context_menu_track_info);
        assertTrue(info(R.id.title_text).startsWith("Radio 168884 live\n\n"));
        String status = info(R.id.shoutcast_text);
        assertTrue(status, status.startsWith("Status: online\nListeners: ") && status.endsWith("Bitrate: 64 kbps"));
        assertNull(info(R.id.artist_text));
    }

    @Test
    public void trackInfoOnAStreamWhoseStatusPageFailsShowsTheTitle() {
        host.station.stop();
        longPress(0, R.string.audio_context_menu_track_info);
        assertEquals("Radio 168884 live", info(R.id.title_text));
        assertNull(info(R.id.shoutcast_text));
        assertEquals("Live stream of the station", info(R.id.description_text));
    }

    @Test
    public void shareSendsTheTrackLine() {
        longPress(1, R.string.audio_context_menu_share);
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Listening to Radio 168884 station ID (Radio 168884, Station IDs, Jingle)", send.getStringExtra(Intent.EXTRA_TEXT));
        longPress(2, R.string.audio_context_menu_share);
        assertEquals("Listening to Radio 168884 show http://127.0.0.1:8000/Radio168884/show.wav",
            shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoOnTheAssetShowsItsTagsAndARotationKeepsItWithThePlaybackAndTheList() {
        shadowOf(screen.getListView()).performItemClick(1);
        host.pump();
        longPress(1, R.string.audio_context_menu_track_info);
        assertEquals("Radio 168884", info(R.id.artist_text));
        assertEquals("Station IDs", info(R.id.album_text));
        assertEquals("2013", info(R.id.year_text));
        assertEquals("Bundled with the app", info(R.id.description_text));
        assertNull(info(R.id.shoutcast_text));

        screen = host.controller.recreate().get();
        host.pump();
        assertEquals(6, screen.getListAdapter().getCount());
        assertEquals("Radio 168884 station ID", text(R.id.track_title));
        assertTrue(host.audioService.isPlaying() && shows(R.id.pause));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Radio 168884", info(R.id.artist_text));
        assertEquals("2013", info(R.id.year_text));
    }
}
