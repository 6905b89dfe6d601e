package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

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
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(type, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	@Test
	public void cacheMapIsSavedOnDestroyAndLoadedAgainByTheNextService() {
		String uri = "http://127.0.0.1/track.mp3";
		ServiceController<AudioCacheService> first = Robolectric.buildService(AudioCacheService.class).create();
		first.get().requestSave("RadioTest_cache.dat");
		runStarted(AudioCacheLoader.class);
		first.get().setPath(uri, "/sdcard/track.mp3");
		first.get().setRetained(uri, true);
		first.get().setStatusAt(uri, 1500, CacheState.DOWNLOADED);
		first.destroy();
		runStarted(AudioCacheSaver.class);

		AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
		assertEquals(CacheState.NONE, second.getStatus(uri));
		second.requestSave("RadioTest_cache.dat");
		runStarted(AudioCacheLoader.class);
		assertEquals(CacheState.DOWNLOADED, second.getStatus(uri));
		assertEquals("/sdcard/track.mp3", second.getFilePath(uri));
		assertTrue(second.isCached(uri));
	}
}
