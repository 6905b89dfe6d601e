package com.Pelnotix.Music.Radio.Online;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask implements MetadataCallback {

    private TrackInfoListener callback;

    public MetadataTask(TrackInfoListener callback) {
        this.callback = callback;
    }

    /**
     * Only the first descriptor is used. It must cover the media's offset and length inside its
     * file.
     */
    private static TrackInfo extractMetadata(AssetFileDescriptor... fd) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (fd[0] != null) {
            try {
                retriever.setDataSource(fd[0].getFileDescriptor(), fd[0].getStartOffset(), fd[0].getLength());
                return new TrackInfoBuilder()
                        .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // The finally block releases the retriever on every path, including after a
                // successful return.
                retriever.release();
            }
        }
        // A null descriptor or any failed extraction yields an empty TrackInfo, not null.
        return TrackInfo.empty();
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        AssetFileDescriptor[] params = (AssetFileDescriptor[]) objects;
        return extractMetadata(params);
    }
    
    @Override
    protected final void onCancelled() {
        // Dropping the callback here means a cancelled task never delivers a result.
        callback = null;
    }

    
    @Override
    protected final void onPostExecute(Object object) {
        TrackInfo trackinfo = (TrackInfo) object;
        // Cancellation is checked as well as the callback, so no result is delivered after cancel.
        if (!isCancelled() && callback != null) {
            callback.onTrackInfoLoaded(trackinfo);
        }
    }

}
