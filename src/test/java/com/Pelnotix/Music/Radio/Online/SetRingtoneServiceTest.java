/*
 * Checks that SetRingtoneService, started with an audio item, its asset folder and a ringtone
 * type, copies the audio into a new media row, makes that row the default for the type and
 * broadcasts the outcome. setAs drives the service through Robolectric and returns the action of
 * the last broadcast. One test covers a readable asset set as the ringtone; the other covers a
 * file missing from the folder set as an alarm.
 */
package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

	/** Station 168887's asset folder, as its playlist's getFolder() gives it. */
	private static final String FOLDER = "Radio168887/radio_playlist_464002_378700_168887";

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the service as a screen does and returns the action it broadcast. */
	private String setAs(AudioItem item, String folder, int type) {
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_FOLDER", folder);
		intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_TYPE", type);
		// create() then handleIntent() runs the service's onHandleIntent on this thread, so
		// everything it does is finished before the next line.
		Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
		// Anything the service posted to the main looper runs here, so its broadcast is recorded
		// before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast counts, so an earlier one from the same run cannot decide the
		// outcome.
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void stationAssetBecomesTheDefaultRingtone() throws Exception {
		AudioItem item = AudioItem.fromEntry("station_id.wav", "Radio 168887 station ID", "", "asset;Radio 168887");
		// The test expects the service's insert into external audio to come back as row 1 of that
		// table.
		Uri row = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1");
		ByteArrayOutputStream copied = new ByteArrayOutputStream();
		// Bytes the service writes to that row's output stream land in copied, so the size of the
		// copy can be checked.
		shadowOf(app.getContentResolver()).registerOutputStream(row, copied);

		String action = setAs(item, FOLDER, RingtoneManager.TYPE_RINGTONE);
		assertEquals("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET", action);
		assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		// The copy must be exactly as long as the asset the service opens from folder plus item
		// URI, so nothing is cut short or doubled.
		assertEquals(app.getAssets().openFd(FOLDER + "/" + item.getUri()).getLength(), copied.size());
		// Only the first insert is read: the row for a ringtone is flagged as a ringtone and not
		// as an alarm.
		ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(Boolean.TRUE, values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
		assertEquals(Boolean.FALSE, values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
	}

	@Test
	public void unreadableAudioIsAnError() {
		// No missing.wav exists in the folder, so the service cannot open the audio.
		String action = setAs(AudioItem.fromEntry("missing.wav", "Gone", "", "asset"), FOLDER, RingtoneManager.TYPE_ALARM);

		assertEquals("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR", action);
		// After the error no default alarm has been set.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
	}
}
