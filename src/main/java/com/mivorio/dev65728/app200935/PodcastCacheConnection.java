/*
 * Links the podcast list screen to the audio cache service. On connect it stores the service,
 * points it at the cache file and resyncs playlist state. It turns caching on in the audio service
 * only when that service plays this screen's playlist. It then hands the cache to the episode list
 * adapter and notifies the screen. On disconnect it clears the flag, notifies the screen, resyncs
 * and detaches the cache from the adapter.
 */
package com.mivorio.dev65728.app200935;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection implements ServiceConnection {
    private final Podcast4086 podcast;

    PodcastCacheConnection(Podcast4086 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.podcast.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
        this.podcast.audioCacheBound = true;
        this.podcast.audioCacheService.requestCacheFile("Podcast4086_cache.dat");
        this.podcast.syncPlaylistState();

        boolean playlistActive = this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist());

        if (playlistActive) {
            this.podcast.audioService.setCacheEnabled(true);
        }

        EpisodeListAdapter adapter = (EpisodeListAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheManager(this.podcast.audioCacheService);
        }

        Podcast4086.onAudioCacheConnected(this.podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioCacheBound = false;
        Podcast4086.onAudioCacheDisconnected(this.podcast);
        this.podcast.syncPlaylistState();
        EpisodeListAdapter adapter = (EpisodeListAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheManager(null);
        }
    }
}
