/*
 * Background pass that reconciles each playlist item's cache record with the real state of
 * storage, network and the audio service, then refreshes the list on the UI thread if anything
 * changed. doInBackground reads the podcast's playlist, audioCacheService and audioService fields
 * at run time. It rewrites cache flags and statuses, may start queued downloads, and returns
 * whether any record was rewritten. onPostExecute uses that Boolean to decide on
 * notifyDataSetChanged. Nothing is checked unless both the playlist and the cache service are
 * present.
 */
package com.mivorio.dev65728.app200935;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {
    /**
     * The task keeps the owning screen rather than copies of its fields, so it sees whichever
     * services are bound when doInBackground runs.
     */
    final Podcast4086 podcast;

    public CacheStatusTask(Podcast4086 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed = false;

        if (podcast.playlist != null && podcast.audioCacheService != null) {
            String state = Environment.getExternalStorageState();
            boolean mediaAvailable =
                    Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
            boolean networkAvailable = NetworkChecker.isNetworkAvailable();

            if (podcast.audioService != null) {
                // When the service holds a different playlist, activeItem is the empty item, so
                // isCurrent is false for every entry and no item is treated as the live one.
                boolean sameList = podcast.playlist.isSameAs(podcast.audioService.getPlaylist());
                AudioItem activeItem = sameList ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                int trackCount = podcast.playlist.size();

                // isCancelled is checked before each item so a cancel stops the walk early;
                // records already rewritten stay rewritten.
                for (int index = 0; index < trackCount && !isCancelled(); ++index) {
                    AudioItem item = podcast.playlist.getItem(index);
                    if (item == null) {
                        continue;
                    }

                    String uri = item.getUri();
                    boolean isCurrent = item.matches(activeItem);

                    if (podcast.audioCacheService.contains(uri)) {
                        CacheItem cacheItem = podcast.audioCacheService.getCacheItem(uri);
                        if (cacheItem.isCached()) {
                            // Cached entries are marked false unless media is mounted and the
                            // cached file exists; a read-only mount also counts.
                            boolean fileAvailable = mediaAvailable && podcast.isCachedFileAvailable(uri);
                            if (!fileAvailable) {
                                podcast.audioCacheService.putBoolean(uri, false);
                                changed = true;
                            }
                        }

                        CacheStatus status = cacheItem.getStatus();
                        // Example: with the network up and status QUEUED the else branch starts a
                        // download; with the network down a QUEUED item enters this branch,
                        // matches neither PLAYING nor STREAMING, and stays queued.
                        if (!networkAvailable || status != CacheStatus.QUEUED) {
                            if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                                // A PLAYING or STREAMING record on an item the service is not
                                // currently playing is reset to STOPPED, clearing a stale
                                // indicator.
                                if (!sameList || !isCurrent) {
                                    podcast.audioCacheService.putItem(uri, CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                        } else if (item.isCacheable() && !item.getMediaSource().isLocal()) {
                            podcast.audioCacheService.download(item.getUri(), false, false);
                        }
                    }

                    // This runs after the block above, so the live state of the current item
                    // overrides whatever that block wrote, even when the uri had no cache record.
                    // Because it sets changed on every pass while the service plays or is paused,
                    // the list is refreshed after each run in that state.
                    if (sameList && isCurrent) {
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                podcast.audioCacheService.putItem(uri, CacheStatus.STREAMING);
                            } else {
                                podcast.audioCacheService.putItem(uri, CacheStatus.PLAYING);
                            }
                            changed = true;
                        } else if (podcast.audioService.isPaused()) {
                            podcast.audioCacheService.putItem(uri, CacheStatus.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without an audio service only the cached-file check runs; statuses are left as
                // they are and no downloads start.
                int trackCount = podcast.playlist.size();
                for (int index = 0; index < trackCount && !isCancelled(); ++index) {
                    AudioItem item = podcast.playlist.getItem(index);
                    if (item == null) {
                        continue;
                    }
                    String uri = item.getUri();
                    if (podcast.audioCacheService.contains(uri)
                            && podcast.audioCacheService.getCacheItem(uri).isCached()) {
                        boolean fileAvailable = mediaAvailable && podcast.isCachedFileAvailable(uri);
                        if (!fileAvailable) {
                            podcast.audioCacheService.putBoolean(uri, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return changed;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground always returns a Boolean, so this cast and the unboxing below hold.
        Boolean changed = (Boolean) result;
        // The adapter is refreshed only when a record was rewritten and the task was not
        // cancelled; a missing adapter is skipped.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
