/*
 * Routes AudioCache broadcasts to the Podcast4086 list screen. Status changes and a loaded cache
 * file refresh the list adapter, and a loaded cache file also starts a CacheStatusTask. A
 * downloaded or already cached item can start playback through AudioService, and deletions and
 * errors become long toasts. Every branch reads the activity's fields (playlist, audioService,
 * loadTask, list adapter) directly and tolerates a null playlist, service or adapter. onReceive
 * runs on the main thread for a receiver registered in code, so these fields are touched from the
 * same thread as the activity.
 */
package com.mivorio.dev65728.app200935;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Handles cache service broadcasts for the list. It is registered in onStart and unregistered in
 * onStop.
 */
public class PodcastAudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Screen whose playlist, adapter, audio service and load task the branches read and change.
     */
    final Podcast4086 activity;

    public PodcastAudioCacheServiceReceiver(Podcast4086 podcastactivity) {
        super();
        activity = podcastactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches no branch, because each comparison calls equals on the constant,
        // so such an intent does nothing.
        String action = intent.getAction();
        if ("com.mivorio.dev65728.app200935.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Something has changed, inform list adapter
            BaseAdapter adapter = (BaseAdapter) activity
                    .getListAdapter();
            // The adapter is null until the list is bound; then there is nothing to refresh.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev65728.app200935.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev65728.app200935.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent
                    .getStringExtra("com.mivorio.dev65728.app200935.extra.FROM_URI");
            // When a finished or already cached download carries AUTOPLAY and its uri is in this
            // playlist, that index is played. A uri not found in the playlist is ignored.
            if ((fromUri != null) && (fromUri.length() > 0)) {
                // Get the index of the item
                int index = -1;
                // With no playlist loaded yet, index stays -1 and the broadcast is dropped.
                if (activity.playlist != null) {
                    index = activity.playlist.indexOfPath(fromUri);
                }
                // -1 is the value that stands for not found, so only a uri present in the playlist
                // goes on.
                if (index != -1) {
                    // A missing AUTOPLAY extra reads as false, so a plain finished download never
                    // starts playback.
                    boolean autoplay = intent
                            .getBooleanExtra(
                            		"com.mivorio.dev65728.app200935.extra.AUTOPLAY",
                                    false);
                    if (autoplay) {
                        // A bound service is given this playlist, told to reload it and marked as
                        // asked to play before the PLAY intent below reaches it.
                        if (activity.audioService != null) {
                            activity.audioService
                                    .setPlaylist(activity.playlist);
                            activity.audioService.refreshPlaylist();
                            activity.audioService.setPlayRequested(true);
                        }
                        // The PLAY intent is sent even when the service is not bound, because
                        // startService creates it. bindAudioService then connects unless a bind is
                        // already pending.
                        Intent playIntent = new Intent(
                                "com.mivorio.dev65728.app200935.audio.action.PLAY", null,
                                activity,
                                AudioService.class);
                        // TRACK_INDEX carries the position indexOfPath returned for the uri.
                        playIntent.putExtra(
                                "com.mivorio.dev65728.app200935.extra.TRACK_INDEX",
                                index);
                        playIntent.putExtra(
                                "com.mivorio.dev65728.app200935.extra.PLAYER_TYPE",
                                2);
                        activity.startService(playIntent);
                        activity.bindAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev65728.app200935.AudioCache.broadcast.DELETED".equals(action)) {
            // A deletion only informs the user; the playlist and list are left as they are here.
            String fromUri = intent
                    .getStringExtra("com.mivorio.dev65728.app200935.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
                // Get the index of the item
                if (activity.playlist != null) {
                    int index = activity.playlist.indexOfPath(fromUri);
                    if (index != -1) {
                        // The toast appears only for a deleted file that belongs to this playlist;
                        // other deletions pass silently.
                        Toast.makeText(activity,
                                R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if ("com.mivorio.dev65728.app200935.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent
                    .getStringExtra("com.mivorio.dev65728.app200935.extra.FILENAME");
            // Only this podcast's cache file starts CacheStatusTask; other file names are ignored.
            if ((fileName != null) && fileName.equals("Podcast4086_cache.dat")) {
                // Cache status file has just been loaded, run the cache status task and refresh the list
                activity.loadTask = new CacheStatusTask(activity);
                // A new task is made for each LOADED broadcast because an AsyncTask instance can
                // run only once; the field then holds the newest one.
                if (activity.loadTask != null) {
                    activity.loadTask.execute();
                }
                // The list is refreshed at once, without waiting for the task to finish.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                	adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev65728.app200935.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Ignored
        } else if ("com.mivorio.dev65728.app200935.AudioCache.broadcast.ERROR".equals(action)) {
            // The message text comes from the cache service as is and is shown unchanged.
            String errorMessage = intent
                    .getStringExtra("com.mivorio.dev65728.app200935.extra.ERROR_MESSAGE");
            // Errors without message text are not shown.
            if ((errorMessage != null) && (errorMessage.length() > 0)) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }
}
