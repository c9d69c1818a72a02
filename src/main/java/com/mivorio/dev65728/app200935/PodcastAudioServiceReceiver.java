/*
 * Mirrors AudioService playback broadcasts onto the Podcast4086 screen. A state change refreshes
 * the list rows and runs updateRunnable, a position change moves the seek bar and the current-time
 * label, and an error message replaces the title line. Track and now-playing text changes arrive
 * but change nothing.
 */
package com.mivorio.dev65728.app200935;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Every broadcast is ignored unless the service is playing this screen's playlist.
 */
public class PodcastAudioServiceReceiver extends BroadcastReceiver {
	final Podcast4086 activity;
	
	public PodcastAudioServiceReceiver(Podcast4086 podcast4086) {
		super();
		activity = podcast4086;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	// The playlist check runs before the action is compared, so errors from another playlist
    	// are never shown here.
    	if (activity.isPlayingThisPlaylist()) {
	    	if ("com.mivorio.dev65728.app200935.broadcast.STATE_CHANGED".equals(action)) {
	    		// Service state has changed, inform list adapter
	    		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	    		if (adapter != null) {
	    			adapter.notifyDataSetChanged();
	    		}
	    		// updateRunnable is run directly on the receiving thread rather than posted, so
	    		// its effect is immediate.
	    		activity.updateRunnable.run();
	    	} else if ("com.mivorio.dev65728.app200935.broadcast.POSITION_CHANGED".equals(action)) {
    			// Position updates are applied only while the seek bar exists. The same value
    			// drives the seek bar and the formatted time.
    			if (activity.seekBar != null) {
		    		// A missing extra reads as 0, which moves the bar to the start and shows the
		    		// formatted zero time.
		    		int position = intent.getIntExtra("com.mivorio.dev65728.app200935.extra.SEEK_POSITION", 0);
		    		activity.seekBar.setProgress(position);
	    			if (activity.currentTimeView == null) {
	    				// The time view is looked up once and kept in the activity field; if the
	    				// layout has no R.id.time_current it stays null and only the bar moves.
	    				activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
	    			}
	    			if (activity.currentTimeView != null) {
	    				activity.currentTimeView.setText(TimeFormatter.formatMillis(position));
	    			}
    			}
	    	} else if ("com.mivorio.dev65728.app200935.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    		// Ignored
	    	} else if ("com.mivorio.dev65728.app200935.broadcast.TRACK_CHANGED".equals(action)) {
	    		// Ignored
	    	} else if ("com.mivorio.dev65728.app200935.broadcast.ERROR".equals(action)) {
	    		String errorMessage = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.ERROR_MESSAGE");
	    		// Errors replace the title line instead of showing a toast.
	    		if (errorMessage != null) {
	    			activity.showTrackTitle(errorMessage);
	    		}
	    	}
    	}
    }
}
