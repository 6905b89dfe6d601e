package com.Pelnotix.Music.Radio.Online;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a cached file in the background and hands the outcome to its callback. */
public class CacheFileReadTask extends AsyncTask<String, Void, Boolean> {
	private final CacheFileReadCallback callback;

	public CacheFileReadTask(CacheFileReadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... filepaths) {
		// Only the first path is used. A failed delete comes back as false, not as an IOException.
		return new File(filepaths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		// This runs on the main thread, so the callback may touch the UI.
		callback.onFileDeleted(deleted);
	}
}
