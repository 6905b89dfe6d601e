/*
 * Loads the audio cache map that AudioCacheSaver wrote. The file's bytes are read whole,
 * unmarshalled into a Parcel and rebuilt through AudioCacheMap.CREATOR, then sent back in a
 * broadcast with the file name, so a receiver can tell which request it answers.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the map saved under the app's file FILENAME and broadcasts it in
 * AudioCacheLoader.broadcast.LOADED (an empty map when the file isn't there yet), or ERROR.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		Intent broadcast = new Intent("com.Pelnotix.Music.Radio.Online.AudioCacheLoader.broadcast.LOADED");
		AudioCacheMap map = new AudioCacheMap();
		// This resolves to the app's private files folder, which is where openFileOutput writes in
		// AudioCacheSaver.
		File file = new File(getFilesDir(), filename);
		Parcel parcel = Parcel.obtain();
		try {
			if (file.exists()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				FileInputStream in = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				// Copies the file in 8192-byte chunks until read reports the end of the file.
				for (int count; (count = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, count);
				}
				in.close();
				parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
				// unmarshall leaves the position at the end of the data, so it is rewound before
				// CREATOR reads the item count.
				parcel.setDataPosition(0);
				map = AudioCacheMap.CREATOR.createFromParcel(parcel);
			}
			broadcast.putExtra(AudioCacheService.EXTRA_AUDIOCACHE, map);
		} catch (Exception e) {
			broadcast.setAction("com.Pelnotix.Music.Radio.Online.AudioCacheLoader.broadcast.ERROR");
		} finally {
			parcel.recycle();
		}
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.setPackage(getPackageName());
		sendBroadcast(broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename));
	}
}
