/*
 * Works on the IntentService worker thread, one intent at a time. It reads the item, an optional
 * asset folder and the sound type from extras, then opens the source and builds the MediaStore
 * values. The bytes go either through a MediaStore row (API 29 and up) or to a public file. It
 * then sets the default sound and broadcasts the outcome to this package only. Any exception in
 * these steps turns the result into ERROR.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies an item's audio (a bundled asset, or its URL) to the shared ringtones, notifications or
 * alarms folder, adds it to the MediaStore marked for that use and makes it the default sound of
 * that RINGTONE_TYPE; broadcasts SetRingtoneService.RINGTONE_SET, or ERROR when a step fails.
 */
public class SetRingtoneService extends IntentService {

	/**
	 * Extra keys and both broadcast actions are this prefix plus a suffix, for example PREFIX +
	 * "RINGTONE_SET".
	 */
	static final String PREFIX = "com.Pelnotix.Music.Radio.Online.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = (AudioItem) intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// A missing type falls back to a ringtone.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String result = "RINGTONE_SET";
		try {
			InputStream in;
			if (item.isAsset()) {
				in = getAssets().open(folder == null || folder.length() == 0 ? item.getUri() : folder + "/" + item.getUri());
			} else {
				in = new URL(item.getUri()).openStream();
			}
			String name = Uri.parse(item.getUri()).getLastPathSegment();
			// The MIME type is guessed from the file extension; when it is null, audio/mpeg is
			// stored instead.
			String mimeType = URLConnection.guessContentTypeFromName(name);
			// Notification and alarm map to their own folders; any other type, ringtone included,
			// goes to the ringtones folder.
			String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
					: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
			// Exactly one of these three flags is true for a known type, matching the folder
			// chosen above.
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			Uri uri = null;
			OutputStream out;
			if (Build.VERSION.SDK_INT >= 29) {
				// Shared storage is written through the MediaStore row itself.
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				out = getContentResolver().openOutputStream(uri);
			} else {
				File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
				file.getParentFile().mkdirs();
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				// Removes any existing MediaStore row for the same path, so the insert after the
				// copy does not leave a second row.
				getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
				out = new FileOutputStream(file);
			}
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream; a read of 0 would also end the copy.
			for (int count; (count = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, count);
			}
			in.close();
			out.close();
			// On the pre-29 path no row exists yet, so it is inserted only after the file has been
			// fully written.
			if (uri == null) {
				uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		} catch (Exception e) {
			result = "ERROR";
		}
		Intent broadcast = new Intent(PREFIX + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// setPackage limits delivery to receivers inside this app.
		broadcast.setPackage(getPackageName());
		sendBroadcast(broadcast);
	}
}
