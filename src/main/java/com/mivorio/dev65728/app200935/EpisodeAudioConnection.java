/*
 * Binds an episode screen to the audio service and reconciles their playlists on connect. With no
 * local playlist, it adopts the service's list if that list belongs to this activity. With a local
 * playlist, it either adopts the service's equal list or hands its own list to an idle service and
 * prepares it. It then restarts the progress ticker if the service is paused on this episode's
 * track. On disconnect it clears the bound flag and the service reference.
 */
package com.mivorio.dev65728.app200935;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioConnection implements ServiceConnection {
    private final Podcast4086_Episode episode;

    EpisodeAudioConnection(Podcast4086_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        episode.audioService = (AudioService) ((LocalBinder) service).getService();
        // If the binder yields no service, serviceBound is left as it was and nothing else runs.
        if (episode.audioService == null) {
            return;
        }

        episode.serviceBound = true;
        episode.syncPlaybackProgress();

        if (episode.playlist == null) {
            Playlist serviceList = episode.audioService.getPlaylist();
            if (serviceList != null && serviceList.size() > 0 && episode.audioService.getPlayerMode() == 2) {
                String className = episode.getClass().getName();
                // The service's list is adopted only if it was started by this activity class,
                // matched by its full class name or by the list's tag appearing in that name; the
                // episode then loads the service's current index.
                if (className.equals(serviceList.getActivityClassName()) || className.contains(serviceList.getActivityTag())) {
                    episode.playlist = serviceList;
                    episode.loadTrack(episode.playlist.getCurrentIndex());
                }
            }
        } else {
            Playlist serviceList = episode.audioService.getPlaylist();
            if (serviceList != null && serviceList.size() != 0) {
                // Taking the service's instance makes the episode and the service share one
                // playlist object from here on.
                if (episode.playlist.hasSameContent(serviceList)) {
                    episode.playlist = serviceList;
                } else {
                    PlaybackState state = serviceList.getState();
                    // Only take over the service when it is not busy with another playlist.
                    if (state != PlaybackState.Preparing && state != PlaybackState.Playing && state != PlaybackState.Paused) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.prepare();
                    }
                }
            } else {
                // An empty or missing service playlist is replaced by the episode's with no
                // playback-state check.
                episode.audioService.setPlaylist(episode.playlist);
                episode.audioService.prepare();
            }

            episode.invalidateOptionsMenu();

            // The ticker restarts only for a paused service whose current item matches the
            // episode's current track at trackIndex.
            if (episode.audioService != null
                    && episode.playlist.getCurrentIndex() == episode.trackIndex
                    && episode.audioService.getState() == PlaybackState.Paused) {
                AudioItem currentItem = episode.playlist.getCurrentItem();
                if (currentItem != null && currentItem.matches(episode.audioService.getCurrentItem())) {
                    episode.startProgressTicker();
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
