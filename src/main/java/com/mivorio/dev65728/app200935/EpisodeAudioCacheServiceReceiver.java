/*
 * Turns AudioCache broadcasts into updates on the Podcast4086_Episode screen. Except for LOADED,
 * each branch acts only when its file extra is non-empty and equals activity.getCurrentUri(), so
 * events for other episodes are dropped. Branches update the status line, the download progress
 * bar and the cache menu items. When a download finishes or is already cached, the receiver also
 * records the status in cacheService and, with autoplay, starts AudioService playback of the
 * screen's track.
 */
package com.mivorio.dev65728.app200935;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class EpisodeAudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast4086_Episode activity;
	
	public EpisodeAudioCacheServiceReceiver(Podcast4086_Episode activity) {
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // LOADED compares FILENAME with the literal Podcast4086_cache.dat instead of the episode
        // URI, and only refreshes the menu items.
        if ("com.mivorio.dev65728.app200935.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FILENAME");
            if (fileName != null && fileName.equals("Podcast4086_cache.dat")) {
                activity.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev65728.app200935.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FROM_URI");
            // DOWNLOADING only refreshes the menu items; byte progress is shown by
            // EpisodeFileDownloaderReceiver.
            if (fileName != null && fileName.length() > 0 && fileName.equals(activity.getCurrentUri())) {
                activity.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev65728.app200935.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev65728.app200935.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && fileName.equals(activity.getCurrentUri())) {
                // The bar is looked up once and kept in the activity field; findViewById gives
                // null when the layout lacks it, hence the second check.
                if (activity.downloadProgress == null) {
                    activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
                }

                if (activity.downloadProgress != null) {
                    activity.downloadProgress.setVisibility(View.GONE);
                }

                activity.updateCacheMenuItems();

                // AUTOPLAY defaults to false when absent, so a plain download only marks the item
                // DOWNLOADED.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev65728.app200935.extra.AUTOPLAY", false);
                if (autoplay) {
                    Intent playIntent = new Intent("com.mivorio.dev65728.app200935.audio.action.PLAY", null, activity, AudioService.class);
                    activity.updateStatus(CacheStatus.PLAYING);

                    if (fileName != null) {
                        // Nothing is recorded unless both cacheService and playlist are set, but
                        // playback still starts.
                        if (activity.cacheService != null && activity.playlist != null) {
                            // -1 means no position: it stays -1 while audioService is unbound, and
                            // a -1 from getPosition also takes the putItem branch.
                            int seekPosition = -1;

                            if (activity.audioService != null) {
                                seekPosition = activity.audioService.getPosition();
                            }

                            if (seekPosition != -1) {
                                activity.cacheService.putItemWithPosition(fileName, seekPosition, CacheStatus.PLAYING);
                            } else {
                                activity.cacheService.putItem(fileName, CacheStatus.PLAYING);
                            }
                        }
                    }

                    // TRACK_INDEX carries the screen's trackIndex; PLAYER_TYPE 2 is the value
                    // EpisodeAudioServiceReceiver requires before it reacts to state changes.
                    playIntent.putExtra("com.mivorio.dev65728.app200935.extra.TRACK_INDEX", activity.trackIndex);
                    playIntent.putExtra("com.mivorio.dev65728.app200935.extra.PLAYER_TYPE", 2);

                    activity.startPlaybackService(playIntent);
                } else {
                    // Same recording as the autoplay branch, with DOWNLOADED as the status.
                    activity.updateStatus(CacheStatus.DOWNLOADED);

                    if (fileName != null) {
                        if (activity.cacheService != null && activity.playlist != null) {
                            int seekPosition = -1;

                            if (activity.audioService != null) {
                                seekPosition = activity.audioService.getPosition();
                            }

                            if (seekPosition != -1) {
                                activity.cacheService.putItemWithPosition(fileName, seekPosition, CacheStatus.DOWNLOADED);
                            } else {
                                activity.cacheService.putItem(fileName, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev65728.app200935.AudioCache.broadcast.DELETED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && fileName.equals(activity.getCurrentUri())) {
                activity.showStatus(context.getString(R.string.status_deleted));

                if (activity.handler != null) {
                    // After 4500 ms a ReceiverStateRunnable built on this receiver runs; with no
                    // handler it is skipped, while the status text and toast still show.
                    activity.handler.postDelayed(new ReceiverStateRunnable(this), 4500);
                }

                Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev65728.app200935.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && fileName.equals(activity.getCurrentUri())) {
                // CANCELLED leaves the progress bar as it is; only the status and menu items
                // change.
                activity.updateStatus(CacheStatus.CANCELLED);

                activity.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev65728.app200935.AudioCache.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && fileName.equals(activity.getCurrentUri())) {
                String message = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.ERROR_MESSAGE");
                // A non-empty ERROR_MESSAGE is shown through the error_message format; otherwise
                // the generic ERROR status is used.
                if (message != null && message.length() > 0) {
                    activity.showStatus(context.getString(R.string.error_message, message));
                } else {
                    activity.updateStatus(CacheStatus.ERROR);
                }

                activity.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev65728.app200935.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FILE");
            if (fileName != null && fileName.length() > 0 && fileName.equals(activity.getCurrentUri())) {
                String state = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.STATUS");
                if (state != null) {
                    // CacheStatus.valueOf needs STATUS to be a constant's exact name; a null
                    // STATUS skips the update.
                    activity.updateStatus(CacheStatus.valueOf(state));

                    activity.updateCacheMenuItems();
                }
            }
        }
    }
}
