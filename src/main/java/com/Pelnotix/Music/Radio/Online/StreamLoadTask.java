package com.Pelnotix.Music.Radio.Online;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/** Reads the tags of a remote (http/https) or local file, as MetadataTask does for an asset. */
final class StreamLoadTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask {

    private final TrackInfoListener listener;

    StreamLoadTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uris[0].startsWith("http://") || uris[0].startsWith("https://")) {
                // http and https sources go through the header-map overload. Any other string is
                // treated as a local path.
                retriever.setDataSource(uris[0], new HashMap<String, String>());
            } else {
                retriever.setDataSource(uris[0]);
            }
            return MetadataTask.readTags(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return TrackInfo.empty();
        } finally {
            // Released on every path, including failure.
            MetadataTask.release(retriever);
        }
    }

    /** AsyncTask calls this only if the task was not cancelled. */
    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        listener.onTrackInfo(trackInfo);
    }
}
