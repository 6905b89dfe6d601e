/*
 * Exercises the background lookups behind the track info and station status: MetadataTask2 against
 * live status pages, MetadataTask against a bundled asset's tags, and StreamLoadTask against
 * remote files. Each test executes a task, then finish runs the main looper until the task reaches
 * FINISHED. Whatever the listener receives is appended to delivered in arrival order: results as
 * objects, errors as a "url code" string. Raw sockets stand in for stream listeners and for
 * servers that are not Shoutcast; tearDown closes the sockets and the StationServer.
 */
package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {

    private static final String LIVE = "http://127.0.0.1:" + StationServer.PORT + "/Radio168887/live";

    /**
     * Shared by both listener callbacks, so each test can assert the exact sequence of outcomes.
     */
    private final List<Object> delivered = new ArrayList<Object>();
    /**
     * Sockets stay open so the server keeps counting them as listeners until tearDown closes them.
     */
    private final List<Socket> listeners = new ArrayList<Socket>();
    private StationServer station;

    private final TrackLoadListener statusListener = new TrackLoadListener() {
        @Override
        public void onLoaded(ItemResult result) {
            delivered.add(result);
        }

        @Override
        public void onError(String url, int code) {
            delivered.add(url + " " + code);
        }
    };

    @After
    public void tearDown() throws IOException {
        for (Socket socket : listeners) {
            socket.close();
        }
        if (station != null) {
            station.stop();
        }
    }

    /** Runs the main looper until the task has finished (delivered, or dropped its result after cancel). */
    private static void finish(AsyncTask<?, ?, ?> task) throws InterruptedException {
        // Up to 1000 rounds of 10 ms give a task about ten seconds to finish before the assertion
        // fails.
        for (int i = 0; i < 1000 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    /** A listener of the live stream, connected from the given loopback address. */
    private void listen(String fromAddress) throws IOException {
        // The socket is bound to the given loopback source address, so the server sees different
        // addresses as different listeners.
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), StationServer.PORT, InetAddress.getByName(fromAddress), 0);
        socket.getOutputStream().write("GET /Radio168887/live HTTP/1.0\r\n\r\n".getBytes("US-ASCII"));
        // Blocking for one byte makes sure the server has accepted and started streaming before
        // the next listener connects.
        socket.getInputStream().read();
        listeners.add(socket);
    }

    @Test
    public void statusLineGivesEveryField() throws Exception {
        station = StationServer.start();
        listen("127.0.0.1");
        listen("127.0.0.1");
        listen("127.0.0.1");
        listen("127.0.0.2");
        listeners.remove(0).close();
        // The server notices the closed socket on its own, so the loop polls for up to ten seconds
        // until the status line starts with the count 3.
        for (int i = 0; i < 100 && !station.statusLine().startsWith("3,"); i++) {
            Thread.sleep(100);
        }

        MetadataTask2 task = new MetadataTask2(statusListener);
        task.execute(LIVE);
        finish(task);

        assertEquals(1, delivered.size());
        ItemResult result = (ItemResult) delivered.get(0);
        assertEquals(3, result.getCurrentListeners());
        assertEquals(1, result.getStatus());
        assertEquals(4, result.getPeakListeners());
        assertEquals(32, result.getMaxListeners());
        assertEquals(2, result.getUniqueListeners());
        assertEquals(64, result.getBitrate());
        // The title is not fixed; it only has to be one of the server's SONGS.
        assertTrue(result.getSongTitle(), Arrays.asList(StationServer.SONGS).contains(result.getSongTitle()));
    }

    /** An HTTP error (-3) and a page that is no status line (-1) are remembered; a server that is down (-2) is not. */
    @Test
    public void failedFetchGivesTheErrorCodeThenEmpty() throws Exception {
        // Port 0 picks a free local port; this socket plays a web server that is not Shoutcast.
        final ServerSocket notShoutcast = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        final String[] answers = { "HTTP/1.0 404 Not Found\r\n\r\n", "HTTP/1.0 200 OK\r\n\r\n<html><body>It works!</body></html>" };
        new Thread() {
            @Override
            public void run() {
                // Each accepted connection gets the next canned answer in turn; the thread ends
                // after two, or as soon as the socket is closed.
                for (String answer : answers) {
                    try (Socket socket = notShoutcast.accept(); OutputStream out = socket.getOutputStream()) {
                        // The request is read before answering, so the client has sent it in full.
                        socket.getInputStream().read(new byte[4096]);
                        out.write(answer.getBytes("US-ASCII"));
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }.start();
        String url = "http://127.0.0.1:" + notShoutcast.getLocalPort() + "/stream";

        // The order matters: the first fetch gets the 404 (-3), the second the HTML page (-1), and
        // the third finds the socket closed and the connection refused (-2).
        for (int code : new int[] { -3, -1, -2 }) {
            if (code == -2) {
                notShoutcast.close();
            }
            delivered.clear();
            MetadataTask2 task = new MetadataTask2(statusListener);
            task.execute(url);
            finish(task);
            // Every run delivers the error string first and then ItemResult.empty(), in that
            // order.
            assertEquals(Arrays.asList(url + " " + code, ItemResult.empty()), delivered);
        }
    }

    @Test
    public void cancelledTaskDeliversNothing() throws Exception {
        station = StationServer.start();
        MetadataTask2 task = new MetadataTask2(statusListener);
        task.execute(LIVE);
        // cancel returns true because the task has not finished yet.
        assertTrue(task.cancel(true));
        // A cancelled task still reaches FINISHED, and the wait makes sure any late delivery would
        // have happened.
        finish(task);
        // Neither callback ran: a cancelled task drops its result.
        assertEquals(0, delivered.size());
    }

    @Test
    public void assetTagsThroughMetadataTask() throws Exception {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Radio168887/radio_playlist_464002_378700_168887/station_id.wav");
        // Tags are keyed by descriptor, offset and length, so they match only if MetadataTask
        // opens the asset with the same three values.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        // No artist tag: the album artist stands in for it.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Station Crew");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Idents");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");

        // The task's callback appends its TrackInfo straight into delivered.
        MetadataTask task = new MetadataTask(delivered::add);
        task.execute(afd);
        finish(task);

        TrackInfo info = (TrackInfo) delivered.get(0);
        assertEquals(Arrays.asList("Station Crew", "Idents", "2012"), Arrays.asList(info.getArtist(), info.getAlbum(), info.getYear()));
    }

    /** A remote file's tags; a file the retriever can't read gives the empty TrackInfo. */
    @Test
    public void remoteFileTagsThroughStreamLoadTask() throws Exception {
        String show = "http://127.0.0.1:" + StationServer.PORT + "/Radio168887/show.wav";
        String broken = "http://127.0.0.1:" + StationServer.PORT + "/Radio168887/news.wav";
        // These tags are keyed by the URL string, which is how StreamLoadTask hands the file to
        // the retriever.
        ShadowMediaMetadataRetriever.addMetadata(show, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Morning Team");
        ShadowMediaMetadataRetriever.addMetadata(show, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Shows");
        ShadowMediaMetadataRetriever.addMetadata(show, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
        // For this URL the retriever throws instead of reading tags.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException("unreadable"));

        // The file with tags runs first, so its result is at index 0 and the unreadable one is at
        // index 1.
        for (String uri : new String[] { show, broken }) {
            StreamLoadTask task = new StreamLoadTask(delivered::add);
            task.execute(uri);
            finish(task);
        }

        TrackInfo info = (TrackInfo) delivered.get(0);
        assertEquals(Arrays.asList("Morning Team", "Shows", "2013"), Arrays.asList(info.getArtist(), info.getAlbum(), info.getYear()));
        // assertSame requires the very TrackInfo.empty() instance, not an equal copy.
        assertSame(TrackInfo.empty(), delivered.get(1));
    }
}
