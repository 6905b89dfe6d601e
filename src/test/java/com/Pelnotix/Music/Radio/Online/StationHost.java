package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Does the host's part of Android for one station screen under Robolectric, and nothing else: the
 * stand-in station server up, media info for every stream, file and asset (each plays 30 s), the tags of
 * every station's files and assets (from their track_types entries), the live AudioService's binder
 * handed to bindService, and every service the screen starts run as Android would (the bound
 * AudioService's onStartCommand, an IntentService's onHandleIntent, one live instance of any other
 * service). Robolectric also lists a bindService intent as started: AudioService ignores the bind's
 * START, and a PLAY of the index it is already playing.
 * Use: {@code host = new StationHost<>(Radio168883.class); screen = host.start(); ...; host.pump(); host.stop();}
 * The rest works the screen as its user does (clicks, menus, long-presses, the track info dialog) and reads it.
 */
public class StationHost<T extends Activity> {
    /**
     * Every stream, file and asset reports 30000 ms (30 s) to the media player.
     */
    static final int DURATION = 30000;
    /** The screens' managed dialog of track info. */
    static final int TRACK_INFO = 2;
    /** The one shown while the track info is looked up. */
    static final int GETTING_TRACK_INFO = 3;

    public final Application app = RuntimeEnvironment.getApplication();
    public final Class<T> screen;
    public StationServer station;
    public AudioService audioService;
    public ActivityController<T> controller;
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<Class<?>, ServiceController<?>>();
    /**
     * Start ids handed to onStartCommand: 1 for the first delivered start, rising by one per start
     * across all services.
     */
    private int startId;
    /** AsyncTasks handed to execute() and not yet done (a pool worker between taking a task and running it looks idle). */
    private final AtomicInteger tasks = new AtomicInteger();
    /** While set, the AsyncTasks handed to execute() wait for it. */
    private volatile CountDownLatch gate;
    private HttpServer notFound;

    public StationHost(Class<T> screen) {
        this.screen = screen;
    }

    /** Brings the host up and the screen to its resumed state, then runs what it started. */
    public T start() throws IOException {
        return start(null);
    }

    /** The same, the screen opened by the given intent (as a launcher's tap starts it). */
    public T start(Intent intent) throws IOException {
        // The server comes up before the screen, which may reach it during setup.
        station = StationServer.start();
        // an asset's descriptor is known by its place in the app's package, whoever opens it
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(DURATION, 0));
        // Each task is counted before it is queued and uncounted only after it ran, so pump sees
        // work the serial executor has taken but not begun. The gate is read at execute time: only
        // tasks queued while it is set wait on it.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            CountDownLatch wait = gate;
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    if (wait != null) {
                        wait.await();
                    }
                    task.run();
                } catch (InterruptedException e) {
                    // An interrupted wait skips the task but still uncounts it, so pump does not
                    // spin on it.
                    Thread.currentThread().interrupt();
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
        // Tags are registered before the screen is built, so its first lookup already finds them.
        registerTags();
        // The host creates the one AudioService and hands its binder to every bind, so the screen
        // talks to the same instance the asserts read.
        audioService = (AudioService) service(AudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
            audioService.onBind(new Intent()));
        controller = Robolectric.buildActivity(screen, intent).setup();
        pump();
        return controller.get();
    }

    /** Runs the main looper, the started services and the background tasks until all are quiet. */
    public void pump() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 2000 rounds; a round sleeps 10 ms only while a task is counted. A screen that
        // keeps posting work ends in the exception below.
        for (int i = 0; i < 2000; i++) {
            looper.idle();
            boolean busy = tasks.get() > 0;
            // Quiet means no started service was delivered this round, no task is counted, and the
            // looper has nothing due. Delivering a service counts as work, so the loop goes round
            // again.
            if (!deliverStartedService() && !busy && looper.isIdle()) {
                return;
            }
            if (busy) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        throw new IllegalStateException(screen.getSimpleName() + " never got quiet");
    }

    /** Stops and destroys the screen and the services, then the stand-in server. */
    public void stop() {
        if (controller != null) {
            // The screen is taken down through pause, stop and destroy, in lifecycle order, before
            // the services it used.
            controller.pause().stop().destroy();
        }
        for (ServiceController<?> service : services.values()) {
            service.destroy();
        }
        // station is null after notFound(), which stops it itself.
        if (station != null) {
            station.stop();
        }
        if (notFound != null) {
            notFound.stop(0);
        }
    }

    /**
     * Puts a server that answers every request 404 (a stream without status page) in the stand-in station's place;
     * gives its count of requests.
     */
    public AtomicInteger notFound() throws IOException {
        // The station's port is freed first because the 404 server binds the same PORT; nulling it
        // keeps stop() from stopping it twice.
        station.stop();
        station = null;
        AtomicInteger asked = new AtomicInteger();
        notFound = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StationServer.PORT), 0);
        notFound.createContext("/", exchange -> {
            asked.incrementAndGet();
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        notFound.start();
        return asked;
    }

    /** Lets the clock run on, then runs what came due. */
    public void idle(int millis) {
        // Advancing the clock runs the timed messages now due; pump then runs the services and
        // tasks they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        pump();
    }

    /** Rebuilds the screen as a rotation does; gives the new one once it is quiet. */
    public T rotate() {
        controller.recreate();
        pump();
        return controller.get();
    }

    /** The text of a view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The text of one of the screen's views (the footer's, ...). */
    public String text(int id) {
        return text(controller.get().getWindow().getDecorView(), id);
    }

    public int visibility(int id) {
        return controller.get().findViewById(id).getVisibility();
    }

    public boolean shows(int id) {
        return visibility(id) == View.VISIBLE;
    }

    /** Where the screens keep the playlist and repeat modes. */
    public SharedPreferences prefs() {
        return controller.get().getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE);
    }

    /** The service's state and entry, and the footer: the title, and pause while it plays, else play. */
    public void assertFooter(PlaybackState state, int index, String title) {
        assertEquals(state, audioService.getState());
        assertEquals(index, audioService.getPlaylist().getCurrentIndex());
        assertEquals(title, text(R.id.track_title));
        boolean playing = state == PlaybackState.Playing;
        assertEquals(playing ? View.GONE : View.VISIBLE, visibility(R.id.play));
        assertEquals(playing ? View.VISIBLE : View.GONE, visibility(R.id.pause));
    }

    /** The footer's time blinks (while paused). */
    public void assertBlinks() {
        View time = controller.get().findViewById(R.id.time_current);
        int shown = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms the footer's time must have changed visibility, shown to hidden or back.
        assertTrue("the time blinks while paused", time.getVisibility() != shown);
    }

    /** Clicks one of the screen's views (a footer button) and runs what that started. */
    public void click(int id) {
        controller.get().findViewById(id).performClick();
        pump();
    }

    /** Taps the shuffle indicator twice, then the repeat one three times: shuffle goes on and off, repeat to one track, all, off. */
    public void assertIndicatorsToggle() {
        click(R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, audioService.getPlaylistMode());
        click(R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SEQUENTIAL, audioService.getPlaylistMode());
        // Only the second and third states are read from the preferences; the first tap's state is
        // not checked.
        click(R.id.indicator_repeat_box);
        click(R.id.indicator_repeat_box);
        assertEquals("ALL_TRACKS", prefs().getString("REPEAT_MODE", null));
        click(R.id.indicator_repeat_box);
        assertEquals("OFF", prefs().getString("REPEAT_MODE", null));
    }

    /** Taps a row of the playlist and runs what that started. */
    public void play(int row) {
        shadowOf(list()).performItemClick(row);
        pump();
    }

    /** Picks an options menu item and runs what that started. */
    public void menu(int id) {
        shadowOf(controller.get()).clickMenuItem(id);
        pump();
    }

    /** Long-presses a visible row and picks the context menu entry with that title, as the user does. */
    public void longPress(int row, String entry) {
        pick(row, entry);
        pump();
    }

    /**
     * Asks a row for its track info and rotates while the lookup still runs; gives the new screen once it is quiet.
     * Android restores the open progress dialog before the playlist is back; Robolectric's recreate keeps no managed
     * dialog, so showDialog does that here.
     */
    public T rotateDuringTrackInfo(int row) {
        // Dropping the old dialog makes the next showDialog create and prepare it anew (see
        // trackInfo).
        controller.get().removeDialog(TRACK_INFO);
        // The gate is set before the pick, so the lookup task is held until the screen has been
        // rebuilt.
        CountDownLatch lookup = gate = new CountDownLatch(1);
        pick(row, app.getString(R.string.audio_context_menu_track_info));
        // Runs the menu click's posted work so the lookup is queued behind the gate, where it
        // cannot finish.
        shadowOf(Looper.getMainLooper()).idle();
        // Rebuilding while the lookup is held; then later tasks stop waiting, and countDown
        // releases the held one, whose result reaches the new screen.
        controller.recreate();
        gate = null;
        lookup.countDown();
        controller.get().showDialog(GETTING_TRACK_INFO);
        pump();
        return controller.get();
    }

    private void pick(int row, String entry) {
        ListView list = list();
        // getChildAt counts only the visible children, hence the offset by the first visible
        // position; a row scrolled off gives null and this throws.
        assertTrue(list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick());
        pump();
        // The context menu is shown as the latest AlertDialog, its entries as a list.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            // Every entry with that title is clicked; a title not in the menu clicks nothing and
            // fails nowhere here.
            if (entry.equals(String.valueOf(menu.getItemAtPosition(i)))) {
                shadowOf(menu).performItemClick(i);
            }
        }
    }

    /** The same, the entry's title given by its string resource. */
    public void longPress(int row, int entry) {
        longPress(row, app.getString(entry));
    }

    /** Long-presses a row and picks the context menu item of the given group, as the menu dialog does. */
    public void longPressGroup(int row, int group) {
        T activity = controller.get();
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Builds the menu without a row view: the menu info carries the row as both position and
        // id, with a null target view.
        activity.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(null, row, row));
        for (int i = 0; i < menu.size(); i++) {
            // Every item of the group is selected, not only the first.
            if (menu.getItem(i).getGroupId() == group) {
                activity.onContextItemSelected(menu.getItem(i));
            }
        }
        pump();
    }

    /**
     * Long-presses a row for its track info; gives the view of the dialog that shows it. Android prepares a managed
     * dialog at every showDialog, Robolectric only when it creates it: so the one before goes first.
     */
    public View trackInfo(int row) {
        controller.get().removeDialog(TRACK_INFO);
        longPress(row, R.string.audio_context_menu_track_info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        return info.getWindow().getDecorView();
    }

    /** OK closes the track info dialog, which then goes (see trackInfo). */
    public void closeTrackInfo() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump();
        controller.get().removeDialog(TRACK_INFO);
    }

    /** The showing track info dialog: its title, then the text of each given section ("" for a hidden one), '|'-joined. */
    public static String trackInfoText(int... sections) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StringBuilder s = new StringBuilder(text(dialog, R.id.title_text));
        for (int id : sections) {
            TextView view = (TextView) dialog.findViewById(id);
            // A hidden section still adds its '|', so positions keep: title "T", a shown "a" and a
            // hidden one give "T|a|".
            s.append('|').append(view.getVisibility() == View.VISIBLE ? view.getText() : "");
        }
        return s.toString();
    }

    /** A station's folder of bundled assets, as its playlist's getFolder() gives it. */
    static String folder(String station) {
        // e.g. "Radio168887" gives "Radio168887/radio_playlist_464002_378700_168887"; the name
        // must start with "Radio".
        return station + "/radio_playlist_464002_378700_" + station.substring("Radio".length());
    }

    private ListView list() {
        return ((ListActivity) controller.get()).getListView();
    }

    private boolean deliverStartedService() {
        // One started intent per call; pump calls again until none is left.
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                @SuppressWarnings("unchecked")
                Class<IntentService> worker = (Class<IntentService>) type;
                // Each intent gets a new IntentService, built, run and destroyed at once, as
                // Android's worker does.
                Robolectric.buildIntentService(worker, intent).create().handleIntent().destroy();
            } else {
                // Other services keep one live instance across starts; flags are always 0.
                service(type).onStartCommand(intent, 0, ++startId);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** The one live instance of a (non-intent) service, created on first use. */
    @SuppressWarnings("unchecked")
    private Service service(Class<?> type) {
        ServiceController<?> service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService((Class<Service>) type).create();
            services.put(type, service);
        }
        return (Service) service.get();
    }

    /** The tags a retriever reads from every station's files and assets: kind;artist;album;genre;year. */
    private void registerTags() throws IOException {
        Resources resources = app.getResources();
        int[] keys = { MediaMetadataRetriever.METADATA_KEY_ARTIST, MediaMetadataRetriever.METADATA_KEY_ALBUM,
            MediaMetadataRetriever.METADATA_KEY_GENRE, MediaMetadataRetriever.METADATA_KEY_YEAR };
        for (Field array : R.array.class.getFields()) {
            if (!array.getName().endsWith("_track_files")) {
                continue;
            }
            // The station's name is the array's name up to its first '_', e.g.
            // "Radio168887_track_files" gives "Radio168887".
            String name = array.getName().substring(0, array.getName().indexOf('_'));
            String[] files = resources.getStringArray(resources.getIdentifier(array.getName(), "array", app.getPackageName()));
            // The types array is read by the files' index, so it must be at least as long as the
            // files array.
            String[] types = resources.getStringArray(resources.getIdentifier(name + "_track_types", "array", app.getPackageName()));
            for (int i = 0; i < files.length; i++) {
                // A limit of -1 keeps trailing empty fields, e.g. "asset;A;;Rock" gives kind
                // asset, artist A, no album, genre Rock.
                String[] tags = types[i].split(";", -1);
                DataSource source = DataSource.toDataSource(files[i]);
                // Assets are keyed by descriptor and offset (see the transform in start) and other
                // files by their path or URL, as the screen's retriever will ask for them.
                if (tags[0].equals("asset")) {
                    try (AssetFileDescriptor asset = app.getAssets().openFd(folder(name) + "/" + files[i])) {
                        source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                    }
                }
                // Field k goes to keys[k - 1]; fields after the year are ignored, and empty ones
                // add no tag.
                for (int k = 1; k < tags.length && k <= keys.length; k++) {
                    if (tags[k].length() > 0) {
                        ShadowMediaMetadataRetriever.addMetadata(source, keys[k - 1], tags[k]);
                    }
                }
            }
        }
    }
}
