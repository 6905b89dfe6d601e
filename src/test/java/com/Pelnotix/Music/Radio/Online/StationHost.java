package com.Pelnotix.Music.Radio.Online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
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
 */
public class StationHost<T extends Activity> {
    static final int DURATION = 30000;

    public final Application app = RuntimeEnvironment.getApplication();
    public final Class<T> screen;
    public StationServer station;
    public AudioService audioService;
    public ActivityController<T> controller;
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<Class<?>, ServiceController<?>>();
    private int startId;
    /** AsyncTasks handed to execute() and not yet done (a pool worker between taking a task and running it looks idle). */
    private final AtomicInteger tasks = new AtomicInteger();

    public StationHost(Class<T> screen) {
        this.screen = screen;
    }

    /** Brings the host up and the screen to its resumed state, then runs what it started. */
    public T start() throws IOException {
        return start(null);
    }

    /** The same, the screen opened by the given intent (as a launcher's tap starts it). */
    public T start(Intent intent) throws IOException {
        station = StationServer.start();
        // an asset's descriptor is known by its place in the app's package, whoever opens it
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(DURATION, 0));
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
        registerTags();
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
        for (int i = 0; i < 2000; i++) {
            looper.idle();
            boolean busy = tasks.get() > 0;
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
            controller.pause().stop().destroy();
        }
        for (ServiceController<?> service : services.values()) {
            service.destroy();
        }
        if (station != null) {
            station.stop();
        }
    }

    private boolean deliverStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                @SuppressWarnings("unchecked")
                Class<IntentService> worker = (Class<IntentService>) type;
                Robolectric.buildIntentService(worker, intent).create().handleIntent().destroy();
            } else {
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
            String name = array.getName().substring(0, array.getName().indexOf('_'));
            String[] files = resources.getStringArray(resources.getIdentifier(array.getName(), "array", app.getPackageName()));
            String[] types = resources.getStringArray(resources.getIdentifier(name + "_track_types", "array", app.getPackageName()));
            for (int i = 0; i < files.length; i++) {
                String[] tags = types[i].split(";", -1);
                DataSource source = DataSource.toDataSource(files[i]);
                if (tags[0].equals("asset")) {
                    String folder = name + "/radio_playlist_464002_378700_" + name.substring("Radio".length());
                    try (AssetFileDescriptor asset = app.getAssets().openFd(folder + "/" + files[i])) {
                        source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                    }
                }
                for (int k = 1; k < tags.length && k <= keys.length; k++) {
                    if (tags[k].length() > 0) {
                        ShadowMediaMetadataRetriever.addMetadata(source, keys[k - 1], tags[k]);
                    }
                }
            }
        }
    }
}
