/*
 * Binds an episode screen to the audio cache service. On connect it stores the service, points it
 * at the cache file and refreshes the shown status for the episode's track. When the audio service
 * is not on that track, it also restores the stored progress. It then updates the cache menu
 * items. On disconnect it clears the flag and the reference.
 */
package com.mivorio.dev65728.app200935;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection {
    private final Podcast4086_Episode episode;

    EpisodeCacheConnection(Podcast4086_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        episode.cacheService = (AudioCacheService) ((LocalBinder) service).getService();
        episode.cacheBound = true;

        if (episode.cacheService == null) {
            return;
        }

        episode.cacheService.requestCacheFile("Podcast4086_cache.dat");
        if (episode.playlist != null) {
            AudioItem trackToLoad = episode.playlist.getItem(episode.trackIndex);
            if (trackToLoad != null) {
                episode.refreshStatus(trackToLoad.getUri());
                if (episode.audioService != null) {
                    boolean playlistMatches = episode.playlist.isSameAs(episode.audioService.getPlaylist());
                    boolean trackMatches = playlistMatches && episode.audioService.getTrackIndex() == episode.trackIndex;
                    // Stored progress is applied only when the audio service is missing or not on
                    // this same track of this same playlist, so it never overwrites the position
                    // of the track being played.
                    if (!trackMatches) {
                        episode.updateCachedProgress(trackToLoad.getUri());
                    }
                } else {
                    episode.updateCachedProgress(trackToLoad.getUri());
                }
            }
            // Menu items are refreshed whenever a playlist exists, even if trackIndex has no item.
            episode.updateCacheMenuItems();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}
