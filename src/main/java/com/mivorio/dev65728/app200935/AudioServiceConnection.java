/*
 * Handles the audio service's binding for the Podcast4086 screen. On connect it stores the
 * service, syncs the playlist state and turns on cache playback when the cache service is already
 * bound and the service holds this screen's playlist. It then redraws the list rows. On disconnect
 * it clears the bound flag and the reference, so callers must check for null before using the
 * service.
 */
package com.mivorio.dev65728.app200935;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/**
 * Connects the podcast list to the audio service: hands the service this screen's playlist and,
 * when the cache service is bound as well, lets it play downloaded files from the cache.
 */
final class AudioServiceConnection implements ServiceConnection {
    private final Podcast4086 podcast;

    AudioServiceConnection(Podcast4086 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast throws ClassCastException unless the binder is a LocalBinder.
        this.podcast.audioService = (AudioService) ((LocalBinder) service).getService();
        this.podcast.audioBound = true;
        this.podcast.syncPlaylistState();

        // The same rule as in PodcastCacheConnection, for whichever service connects last.
        boolean playlistActive = this.podcast.audioCacheService != null && this.podcast.playlist != null
                && this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist());
        if (playlistActive) {
            this.podcast.audioService.setCacheEnabled(true);
        }

        // The rows show the play state of the service's item.
        BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioBound = false;
        this.podcast.audioService = null;
    }
}
