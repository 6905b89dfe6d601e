/*
 * Stores an AudioCacheMap in the app's private files by writing it into a Parcel and saving the
 * marshalled bytes. It then broadcasts the outcome to this package with the file name attached.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/** Writes the AUDIO_CACHE map to the app's file FILENAME and broadcasts AudioCacheSaver.broadcast.SAVED or ERROR. */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIOCACHE);
		String result = "SAVED";
		Parcel parcel = Parcel.obtain();
		try {
			map.writeToParcel(parcel, 0);
			// MODE_PRIVATE replaces any earlier file of this name, so each save holds the whole
			// map.
			FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
			out.write(parcel.marshall());
			out.close();
		} catch (IOException e) {
			result = "ERROR";
		} finally {
			parcel.recycle();
		}
		// The result word ends the action name, giving broadcast.SAVED or broadcast.ERROR.
		Intent broadcast = new Intent("com.Pelnotix.Music.Radio.Online.AudioCacheSaver.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.setPackage(getPackageName());
		sendBroadcast(broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename));
	}
}
