/*
 * Drives AudioCacheService the way the screens do: it binds the service, queues a download, runs
 * the FileDownloader service the request started and polls until the status leaves QUEUED and
 * DOWNLOADING. Files come from StationServer over loopback; a text/html reply must end in ERROR,
 * with a broadcast that names the target file. The cache map is saved and loaded through the
 * AudioCacheSaver and AudioCacheLoader intent services. The test starts these by hand, because
 * Robolectric only records started services.
 */
package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the next service the code started, as Android would, and delivers its broadcasts. */
	private void runStarted(Class<? extends IntentService> type) {
		// Robolectric records startService calls instead of running them, so the test takes the
		// next recorded one and fails if its class is not the expected one.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// handleIntent runs onHandleIntent on the test thread; idling the main looper afterwards
		// delivers whatever it posted or broadcast.
		Robolectric.buildIntentService(type, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 500 times, 20 ms apart (about 10 seconds), idling the main looper on each pass
	 * so main-thread callbacks can run, and fails the test if the condition never holds.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Binds the service as the screens' connections do. */
	private static AudioCacheService bind() {
		ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
		// Takes the same route as the screens' connections: onBind returns a ServiceBinder, and
		// getService on it gives the running instance.
		return (AudioCacheService) ((ServiceBinder) controller.get().onBind(new Intent())).getService();
	}

	/** Hands the download the service started to FileDownloader and waits until it has ended. */
	private void runDownload(AudioCacheService service, String uri) throws InterruptedException {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(FileDownloader.class.getName(), intent.getComponent().getClassName());
		// The status is polled instead of read at once, since the download may end only after
		// startCommand returns.
		Robolectric.buildService(FileDownloader.class, intent).create().startCommand(0, 1);
		await(() -> service.getStatus(uri) != CacheState.QUEUED && service.getStatus(uri) != CacheState.DOWNLOADING);
	}

	@Test
	public void itemIsDownloadedFromTheStationThenDeleted() throws Exception {
		StationServer station = StationServer.start();
		try {
			AudioCacheService service = bind();
			String uri = "http://127.0.0.1:" + StationServer.PORT + "/Radio168883/show.wav";
			assertTrue(service.download(uri, false, true));
			runDownload(service, uri);
			assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
			assertTrue(service.isCached(uri));
			File file = new File(service.getFilePath(uri));
			// The expected length is that of StationServer.wav with 440 + 8 × 20 = 600 as its
			// first argument and half the sample rate, so the cached file must match the served
			// bytes exactly.
			assertEquals(StationServer.wav(440 + "show.wav".length() * 20, StationServer.SAMPLE_RATE / 2, false).length, file.length());

			assertTrue(service.deleteCachedFile(uri));
			// Deletion is waited for until the status returns to READY; only then are the file and
			// the cached flag checked.
			await(() -> service.getStatus(uri) == CacheState.READY);
			assertFalse(file.exists());
			assertFalse(service.isCached(uri));
		} finally {
			station.stop();
		}
	}

	@Test
	public void refusedDownloadIsAnErrorNamingTheFile() throws Exception {
		StationServer station = StationServer.start();
		try {
			AudioCacheService service = bind();
			// This path is answered as text/html, and the assertions expect the download to be
			// refused with that type named in the message.
			String uri = "http://127.0.0.1:" + StationServer.PORT + "/7.html";
			service.download(uri, false, false);
			runDownload(service, uri);
			assertEquals(CacheState.ERROR, service.getStatus(uri));
			// The failed download leaves no file at the path it would have written.
			assertFalse(new File(service.getFilePath(uri)).exists());
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			// Only the last broadcast is checked; it must be the error.
			Intent error = sent.get(sent.size() - 1);
			assertEquals(AudioCacheService.ACTION_ERROR, error.getAction());
			assertEquals(service.getFilePath(uri), error.getStringExtra(AudioCacheService.EXTRA_FILE));
			assertTrue(error.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE).contains("text/html"));
		} finally {
			station.stop();
		}
	}

	@Test
	public void cacheMapIsSavedOnDestroyAndLoadedAgainByTheNextService() {
		String uri = "http://127.0.0.1/track.mp3";
		ServiceController<AudioCacheService> first = Robolectric.buildService(AudioCacheService.class).create();
		// requestSave names the map file and starts AudioCacheLoader, as runStarted checks; the
		// entries set next are what destroy writes out through AudioCacheSaver.
		first.get().requestSave("RadioTest_cache.dat");
		runStarted(AudioCacheLoader.class);
		first.get().setPath(uri, "/sdcard/track.mp3");
		first.get().setRetained(uri, true);
		first.get().setStatusAt(uri, 1500, CacheState.DOWNLOADED);
		first.destroy();
		runStarted(AudioCacheSaver.class);

		AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
		// A fresh instance knows nothing of the uri until its own requestSave has loaded the file
		// the first instance saved.
		assertEquals(CacheState.NONE, second.getStatus(uri));
		second.requestSave("RadioTest_cache.dat");
		runStarted(AudioCacheLoader.class);
		assertEquals(CacheState.DOWNLOADED, second.getStatus(uri));
		assertEquals("/sdcard/track.mp3", second.getFilePath(uri));
		assertTrue(second.isCached(uri));
	}
}
