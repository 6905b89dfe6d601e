/*
 * Runs the per-station PlaylistManager intent services directly with the intents a station screen
 * sends, then reads the broadcasts and each manager's static current playlist. A job ends in one
 * broadcast action, and NOT_LOADED and ERROR carry a PlaylistStatus name in extra STATUS. LOAD
 * compares the saved file's timestamp with MAX_AGE_MILLISECS. EXPAND replaces the compressed
 * playlist given to setCurrentPlaylist, fetching remote playlists from StationServer.PORT on
 * loopback. CANCEL arrives through onStartCommand, either while onHandleIntent runs on another
 * thread or before it starts.
 */
package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist managers' jobs, as the station screens start them, against the stand-in station server. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Every extra shares this prefix, while actions and broadcasts are named per station.
     */
    private static final String EXTRA = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.";
    private static final String FILENAME = "Radio168884_playlist.json";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the tests that need the server start it; the after-hook stops it when set.
     */
    private StationServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The intent a station screen starts its manager with. */
    private Intent request(String station, String action, long maxAge) {
        // The four array ids are looked up by the name pattern station + "_track_files" and so on;
        // getIdentifier returns 0 when no such array exists.
        return new Intent("com.Pelnotix.Music.Radio.Online." + station + ".PlaylistManager.action." + action)
            .putExtra(EXTRA + "FILENAME", station + "_playlist.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge)
            .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true)
            .putExtra(EXTRA + "FILES_RES_ID", app.getResources().getIdentifier(station + "_track_files", "array", app.getPackageName()))
            .putExtra(EXTRA + "TITLES_RES_ID", app.getResources().getIdentifier(station + "_track_titles", "array", app.getPackageName()))
            .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", app.getResources().getIdentifier(station + "_track_descriptions", "array", app.getPackageName()))
            .putExtra(EXTRA + "TRACK_TYPES_RES_ID", app.getResources().getIdentifier(station + "_track_types", "array", app.getPackageName()));
    }

    /** Runs the job and gives the last broadcast. */
    private Intent run(Class<? extends IntentService> manager, String station, String action, long maxAge) {
        // handleIntent runs onHandleIntent synchronously on the test thread, so its broadcast is
        // recorded when this returns.
        Robolectric.buildIntentService(manager, request(station, action, maxAge)).create().handleIntent();
        return lastBroadcast();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /** The compressed playlist a screen hands its manager before EXPAND. */
    private static Playlist compressed(String station) {
        // The playlist as it is before expansion: the station's folder, automatic expansion,
        // sequential order and no repeat.
        return new PlaylistExpander(RuntimeEnvironment.getApplication()).setFolder(StationHost.folder(station))
            .setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF).setOwner(station).build();
    }

    private static void assertBroadcast(String station, String broadcast, PlaylistStatus status, Intent sent) {
        assertEquals("com.Pelnotix.Music.Radio.Online." + station + ".PlaylistManager.broadcast." + broadcast, sent.getAction());
        if (status != null) {
            assertEquals(status.name(), sent.getStringExtra(EXTRA + "STATUS"));
        }
    }

    @Test
    public void loadExpandSaveReloadAndAge() throws Exception {
        // No playlist file has been saved yet, so LOAD reports NOT_FOUND.
        assertBroadcast("Radio168884", "PLAYLIST_NOT_LOADED", PlaylistStatus.NOT_FOUND, run(Radio168884_PlaylistManager.class, "Radio168884", "LOAD", 86400000L));

        server = StationServer.start();
        Radio168884_PlaylistManager.setCurrentPlaylist(compressed("Radio168884"));
        run(Radio168884_PlaylistManager.class, "Radio168884", "EXPAND", 0);
        // Broadcasts are never cleared, so index 0 is the first LOAD's NOT_LOADED; EXPANDED at 1
        // and SAVED at 2 show that the expansion is broadcast before the save.
        assertBroadcast("Radio168884", "PLAYLIST_SAVED", null, shadowOf(app).getBroadcastIntents().get(2));
        assertBroadcast("Radio168884", "PLAYLIST_EXPANDED", null, shadowOf(app).getBroadcastIntents().get(1));
        Playlist expanded = Radio168884_PlaylistManager.getCurrentPlaylist();
        assertEquals("Radio168884/radio_playlist_464002_378700_168884", expanded.getId());
        // live stream, bundled asset, remote file, then the .m3u's live stream and two files in its place
        assertEquals(6, expanded.size());
        assertTrue(expanded.getItem(3).getType().isLiveStream());
        assertEquals("http://127.0.0.1:8000/Radio168884/jingle.wav", expanded.getItemUri(4));
        assertEquals(TrackType.REMOTE, expanded.getItem(5).getType());
        AudioItem asset = expanded.getItem(1);
        assertTrue(asset.isAsset() && !asset.isDownloadable());
        assertEquals("Radio 168884", asset.getArtist());
        // The bundled file must really exist under the expanded playlist's folder, 1644 bytes
        // long.
        assertEquals(1644, app.getAssets().openFd(expanded.getFolder() + "/" + asset.getUri()).getLength());

        // The static playlist is cleared so that the next LOAD can only get its playlist from the
        // saved file.
        Radio168884_PlaylistManager.setCurrentPlaylist(null);
        assertBroadcast("Radio168884", "PLAYLIST_LOADED", null, run(Radio168884_PlaylistManager.class, "Radio168884", "LOAD", 86400000L));
        Playlist loaded = Radio168884_PlaylistManager.getCurrentPlaylist();
        // A file saved moments ago loads as FRESH, and the same id and tracks show the expansion
        // survives the save and load unchanged.
        assertEquals(PlaylistStatus.FRESH, Radio168884_PlaylistManager.readStatus(app));
        assertTrue(loaded.isSameAs(expanded));
        assertEquals(expanded.getTracks(), loaded.getTracks());

        // a day later the file is stale; a copy loaded at any age and saved again (as the screens do) stays stale
        JSONObject file;
        try (InputStream in = app.openFileInput(FILENAME)) {
            file = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        try (FileOutputStream out = app.openFileOutput(FILENAME, 0)) {
            // The timestamp is moved back two days, past the one-day limit of 86400000 ms.
            out.write(file.put("timestamp", System.currentTimeMillis() - 2 * 86400000L).toString().getBytes("UTF-8"));
        }
        assertBroadcast("Radio168884", "PLAYLIST_NOT_LOADED", PlaylistStatus.STALE, run(Radio168884_PlaylistManager.class, "Radio168884", "LOAD", 86400000L));
        assertBroadcast("Radio168884", "PLAYLIST_LOADED", null, run(Radio168884_PlaylistManager.class, "Radio168884", "LOAD", 0));
        assertBroadcast("Radio168884", "PLAYLIST_SAVED", null, run(Radio168884_PlaylistManager.class, "Radio168884", "SAVE", 0));
        assertBroadcast("Radio168884", "PLAYLIST_NOT_LOADED", PlaylistStatus.STALE, run(Radio168884_PlaylistManager.class, "Radio168884", "LOAD", 86400000L));
    }

    @Test
    public void aServerThatIsDownIsAnExpandError() {
        // StationServer is not started here, so fetching the remote playlist fails and the result
        // is ERROR_EXPANDING.
        Radio94505_PlaylistManager.setCurrentPlaylist(compressed("Radio94505"));
        Intent error = run(Radio94505_PlaylistManager.class, "Radio94505", "EXPAND", 0);
        assertBroadcast("Radio94505", "ERROR", PlaylistStatus.ERROR_EXPANDING, error);
        // The error names the playlist by its id: the station folder, a slash and the playlist
        // name.
        assertEquals("Radio94505/radio_playlist_464002_378700_94505", error.getStringExtra(EXTRA + "PLAYLIST_ID"));
    }

    @Test
    public void cancelStopsAnExpansionUnderWay() throws Exception {
        Playlist before = compressed("Radio94505");
        Radio94505_PlaylistManager.setCurrentPlaylist(before);
        Intent expand = request("Radio94505", "EXPAND", 0);
        // get() creates the service without handling the intent, so onHandleIntent can run on a
        // worker thread of the test's own.
        final Radio94505_PlaylistManager manager = Robolectric.buildIntentService(Radio94505_PlaylistManager.class, expand).create().get();
        // the station answers only once the screen has cancelled
        try (ServerSocket station = new ServerSocket(StationServer.PORT, 1, InetAddress.getLoopbackAddress())) {
            Thread worker = new Thread(() -> manager.onHandleIntent(expand));
            worker.start();
            // accept returns once the manager has connected, so the cancel arrives while the
            // expansion waits for the reply.
            try (Socket request = station.accept()) {
                manager.onStartCommand(new Intent("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.action.CANCEL"), 0, 1);
                // A valid one-entry .m3u is still sent after the cancel, so the test shows the
                // cancel wins even when the fetch succeeds.
                request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n#EXTINF:-1,Live\nhttp://127.0.0.1:8000/Radio94505/live\n".getBytes("UTF-8"));
            }
            // The 5 s bound on the join keeps a manager that never returns from hanging the test.
            worker.join(5000);
        }
        assertBroadcast("Radio94505", "ERROR", PlaylistStatus.CANCELLED_EXPANDING, lastBroadcast());
        // A cancelled expansion leaves the compressed playlist in place as the current one.
        assertEquals(before, Radio94505_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void aCancelSeenBeforeTheExpansionLeavesItCancelled() {
        Radio168883_PlaylistManager.setCurrentPlaylist(compressed("Radio168883"));
        Intent expand = request("Radio168883", "EXPAND", 0);
        Radio168883_PlaylistManager manager = Robolectric.buildIntentService(Radio168883_PlaylistManager.class, expand).create().get();
        // CANCEL is handled before the EXPAND job starts; with no server running, the result is
        // still CANCELLED_EXPANDING rather than ERROR_EXPANDING.
        manager.onStartCommand(new Intent("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.action.CANCEL"), 0, 1);
        manager.onHandleIntent(expand);
        assertBroadcast("Radio168883", "ERROR", PlaylistStatus.CANCELLED_EXPANDING, lastBroadcast());
        // The status is also stored, so getStoredStatus returns it after the job has ended.
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio168883_PlaylistManager.getStoredStatus(app));
    }
}
