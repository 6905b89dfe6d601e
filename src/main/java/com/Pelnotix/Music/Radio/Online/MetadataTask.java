/*
 * Reads a track's tags from an AssetFileDescriptor on a background thread and passes the resulting
 * TrackInfo to a listener on the UI thread. doInBackground calls extractMetadata, which points a
 * MediaMetadataRetriever at the descriptor's byte range, builds the result through readTags, and
 * releases the retriever in a finally block. Cancelling the task clears the listener, so a
 * cancelled task does not report.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements TrackInfoTask {

    private TrackInfoListener callback;

    public MetadataTask(TrackInfoListener callback) {
        this.callback = callback;
    }

    /**
     * Only the first descriptor is used. A null first descriptor, or any runtime failure while
     * reading, yields TrackInfo.empty().
     */
    private static TrackInfo extractMetadata(AssetFileDescriptor... fd) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (fd[0] != null) {
            try {
                // The offset and length restrict reading to the asset's own region of the
                // underlying file.
                retriever.setDataSource(fd[0].getFileDescriptor(), fd[0].getStartOffset(), fd[0].getLength());
                return readTags(retriever);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Runs after readTags has produced its value and also on the failure paths, so the
                // retriever is released every time a data source was attempted.
                release(retriever);
            }
        }
        return TrackInfo.empty();
    }

    /** The tags of the retriever's data source; StreamLoadTask reads a file's tags the same way. */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
                // Artist falls back to the album artist tag when the artist tag is absent. A file
                // tagged only with album artist "X" therefore reports artist "X".
                return new TrackInfoBuilder()
                        .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
    }

    /**
     * A failure to release is printed and swallowed, so calling this from a finally block never
     * throws an IOException.
     */
    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final TrackInfo doInBackground(AssetFileDescriptor... params) {
        return extractMetadata(params);
    }
    
    @Override
    protected final void onCancelled() {
        // Clearing the listener here lets onPostExecute skip delivery even if it is reached.
        callback = null;
    }

    
    @Override
    protected final void onPostExecute(TrackInfo trackinfo) {
        if (!isCancelled() && callback != null) {
            callback.onTrackInfo(trackinfo);
        }
    }

}
