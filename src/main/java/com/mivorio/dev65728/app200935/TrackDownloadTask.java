/*
 * Runs a metadata lookup for one track on AsyncTask's background thread and hands the result to a
 * MetadataCallback on the main thread. execute takes the URL as its only argument. doInBackground
 * builds the result with MetadataBuilder, and onPostExecute delivers it. A cancel goes to
 * onCancelled instead. The screen holds the task as a TrackInfoTask so that it can stop the
 * lookup.
 */
package com.mivorio.dev65728.app200935;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of one remote audio file, given by its URL, off the main thread and reports them
 * to the listener unless the task was cancelled. The retriever fetches only what it needs of the
 * file. A file that cannot be read gives the empty result, as MetadataTask does for assets.
 */
final class TrackDownloadTask extends AsyncTask<String, Void, MetadataResult> implements TrackInfoTask {
    private MetadataCallback listener;

    TrackDownloadTask(MetadataCallback listener) {
        this.listener = listener;
    }

    @Override
    protected MetadataResult doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the overload that takes a headers map accepts a remote URL, so an empty map is
            // passed. setDataSource throws IllegalArgumentException for a source it cannot open,
            // and the RuntimeException catch turns that into the empty result.
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            // artist falls back to the album artist
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (artist == null) {
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            // Keys that the file lacks come back as null and go to the builder unchanged. The
            // duration is a string of milliseconds.
            return new MetadataBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist)
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            // Unreachable or unreadable files fall through to the empty result.
            return MetadataResult.empty();
        } finally {
            try {
                // This runs on the success path and after a caught exception alike, so every
                // retriever created above is released.
                retriever.release();
            } catch (IOException e) {
                // the tags are read already
            }
        }
    }

    /**
     * Dropping the listener here means no callback fires after cancellation.
     */
    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(MetadataResult result) {
        // The result is dropped when the task was cancelled or the listener was cleared by
        // onCancelled.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(result);
        }
    }
}
