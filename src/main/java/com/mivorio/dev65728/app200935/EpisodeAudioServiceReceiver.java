/*
 * Mirrors AudioService broadcasts on the Podcast4086_Episode screen. State changes drive the play
 * buttons, status and progress ticker. Position updates move the seek bar and time label and are
 * saved through cacheService, and track changes reload the screen's track. A state change counts
 * only when it comes from player type 2 and concerns this screen's track; any other state
 * broadcast resets the screen to not playing.
 */
package com.mivorio.dev65728.app200935;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

public class EpisodeAudioServiceReceiver extends BroadcastReceiver {
	final Podcast4086_Episode activity;
	
	public EpisodeAudioServiceReceiver(Podcast4086_Episode activity) {
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev65728.app200935.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev65728.app200935.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev65728.app200935.extra.CURRENT_ITEM");

            // All four must hold: player type 2, a playlist and a broadcast item, the playlist's
            // current index equal to trackIndex, and the broadcast item matching the playlist's
            // current item.
            if (playerType == 2
                && activity.playlist != null && currentItem != null
                && activity.playlist.getCurrentIndex() == activity.trackIndex
                && currentItem.matches(activity.playlist.getCurrentItem())) {

                // valueOf needs STATE to be a PlaybackState name exactly.
                PlaybackState playerState = PlaybackState.valueOf(state);
                activity.updatePlayButtons(playerState == PlaybackState.Playing);

                if (playerState == PlaybackState.Playing) {
                    activity.syncPlaybackProgress();

                    activity.stopProgressTicker();

                    activity.updateStatus(activity.resolveState(activity.getCurrentUri(), CacheStatus.PLAYING));
                } else if (playerState == PlaybackState.Paused) {
                    activity.startProgressTicker();

                    activity.updateStatus(CacheStatus.PAUSED);
                } else if (playerState == PlaybackState.Stopped) {
                    activity.resetProgress();

                    activity.stopProgressTicker();

                    activity.updateStatus(activity.resolveState(activity.getCurrentUri(), CacheStatus.STOPPED));
                } else if (playerState == PlaybackState.Preparing) {
                    activity.stopProgressTicker();

                    // show buffering only while the item is not in the cache
                    if (activity.playlist != null) {
                        AudioItem audioItem = activity.playlist.getItem(activity.trackIndex);

                        // Buffering shows only for a cacheable item that no bound cacheService
                        // reports ready; without a cacheService every cacheable item counts as not
                        // cached.
                        if (audioItem != null && audioItem.isCacheable() && (activity.cacheService == null || !activity.cacheService.isReady(audioItem.getUri()))) {
                            activity.showStatus(activity.getString(R.string.buffering));
                        }
                    }
                }

                // Same state as playerState; the go-to-track item updates only while playing.
                if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
                    activity.updateGotoTrackItem();
                }
            } else {
                activity.resetProgress();

                activity.updatePlayButtons(false);

                activity.stopProgressTicker();
            }
        } else if ("com.mivorio.dev65728.app200935.broadcast.POSITION_CHANGED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FILE");
            // isCurrentTrack filters out positions for other files; SEEK_POSITION defaults to 0,
            // and cacheService stores it under the file name.
            if (activity.isCurrentTrack(fileName)) {
                int position = intent.getIntExtra("com.mivorio.dev65728.app200935.extra.SEEK_POSITION", 0);
                SeekBar bar = activity.getSeekBar();
                if (bar != null) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.formatMillis(position));
                }

                if (activity.cacheService != null) {
                    activity.cacheService.putInt(fileName,  position);
                }
            }
        } else if ("com.mivorio.dev65728.app200935.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // the now-playing text is not shown on this screen
        } else if ("com.mivorio.dev65728.app200935.broadcast.TRACK_CHANGED".equals(action)) {
            // -1 when TRACK_INDEX is absent; loadTrack runs only when the index differs from
            // trackIndex, so a repeated broadcast does nothing.
            int newTrack = intent.getIntExtra("com.mivorio.dev65728.app200935.extra.TRACK_INDEX", -1);

            if (newTrack != activity.trackIndex) {
                activity.loadTrack(newTrack);
            }
        } else if ("com.mivorio.dev65728.app200935.broadcast.ERROR".equals(action)) {
            // ERROR sets the status only while audioService is bound.
            if (activity.audioService != null) {
                activity.updateStatus(CacheStatus.ERROR);
            }
        }
    }
}
