/*
 * Each start command either marks a uri as cancelled or starts a thread that downloads the uri and
 * then stops the service for that start id. download() broadcasts DOWNLOADING before fetching and
 * copies the response into the target file until the uri is cancelled. It ends with one
 * DOWNLOADED, CANCELLED or ERROR broadcast that carries the target path, the autoplay flag and the
 * source uri. The cancelled set is synchronized because start commands and download threads use it
 * at the same time.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH on a thread of its own, so that a CANCEL for a running download is
 * taken at once, and broadcasts FileDownloader.broadcast.DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
 */
public class FileDownloader extends Service {

	public static final String ACTION_CANCEL = "com.Pelnotix.Music.Radio.Online.FileDownloader.action.CANCEL";
	static final String BROADCAST = "com.Pelnotix.Music.Radio.Online.FileDownloader.broadcast.";

	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		final String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
		if (ACTION_CANCEL.equals(intent.getAction())) {
			cancelled.add(uri);
			return START_NOT_STICKY;
		}
		// A new request clears any earlier cancel mark, so a stale mark cannot stop a restarted
		// uri.
		cancelled.remove(uri);
		new Thread() {
			@Override
			public void run() {
				download(intent, uri);
				// stopSelf(startId) stops the service only if no later start command has arrived
				// since this one.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	final void download(Intent intent, String uri) {
		String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
		File file = new File(toPath);
		Intent result = new Intent(BROADCAST + "DOWNLOADED");
		try {
			// An existing file is kept unless overwrite is set. In that case DOWNLOADED is sent
			// without fetching anything.
			if (intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false) || !file.exists()) {
				broadcast(new Intent(BROADCAST + "DOWNLOADING").putExtra(AudioCacheService.EXTRA_TO_PATH, toPath), uri);
				URLConnection connection = new URL(uri).openConnection();
				connection.setRequestProperty("Accept", intent.getStringExtra(AudioCacheService.EXTRA_ACCEPT_HEADER));
				InputStream in = connection.getInputStream();
				String type = connection.getContentType();
				ArrayList<String> refused = intent.getStringArrayListExtra(AudioCacheService.EXTRA_UNACCEPTABLE_MIME_TYPES);
				// Types match by prefix: a refused "audio/x-" rejects "audio/x-mpegurl". The
				// IOException leads to the ERROR branch, which deletes any file at toPath, even
				// one kept from before.
				for (int i = 0; refused != null && type != null && i < refused.size(); i++) {
					if (type.startsWith(refused.get(i))) {
						in.close();
						throw new IOException("Unacceptable content type " + type);
					}
				}
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int count;
				// Cancellation is checked after each read, so a cancel stops the copy within one
				// 8192-byte chunk. A read of 0 or -1 ends the loop.
				while ((count = in.read(buffer)) > 0 && !cancelled.contains(uri)) {
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
				// remove() both tests and clears the mark, so a cancel that arrives during the
				// last chunk still deletes the file and reports CANCELLED.
				if (cancelled.remove(uri)) {
					file.delete();
					result = new Intent(BROADCAST + "CANCELLED");
				}
			}
		} catch (IOException e) {
			file.delete();
			result = new Intent(BROADCAST + "ERROR").putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, e.toString());
		}
		// Every outcome, including skipping an existing file, carries the target path and the
		// request's autoplay flag.
		result.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
		result.putExtra(AudioCacheService.EXTRA_AUTOPLAY, intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
		broadcast(result, uri);
	}

	private void broadcast(Intent intent, String uri) {
		// Setting the package limits delivery to this app's receivers.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		sendBroadcast(intent.putExtra(AudioCacheService.EXTRA_FROM_URI, uri));
	}
}
