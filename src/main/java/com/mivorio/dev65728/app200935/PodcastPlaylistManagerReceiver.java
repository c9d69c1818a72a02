/*
 * Reacts to the playlist manager's broadcasts for Podcast4086. A loaded or expanded playlist
 * replaces the activity's playlist, gets repeat OFF and the screen's play order, rebinds the list
 * and is passed to AudioService when the service had no playlist or was playing the old one. When
 * nothing could be loaded the activity is asked to expand the playlist included with the app,
 * which then arrives as PLAYLIST_EXPANDED. A finished expand or an expand error hides the refresh
 * progress; saves are ignored.
 */
package com.mivorio.dev65728.app200935;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists that the playlist manager delivers.
 */
public class PodcastPlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast4086 activity;
	
	public PodcastPlaylistManagerReceiver(Podcast4086 podcast4086) {
		super();
		activity = podcast4086;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
    	// A null action matches no branch, so such an intent does nothing.
    	String action = intent.getAction();
    	if ("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    		// Initial, saved or restored playlist has been loaded
    		// Check if the player has no playlist or plays this playlist
    		boolean wasPlayingThisPlaylist = false;
    		// With no bound service there is nobody to hand the playlist to, so the flag stays
    		// false.
    		if (activity.audioService != null) {
    			// Checked before activity.playlist is replaced, against the old playlist. A
    			// service with no playlist also counts, so it is given the new one.
    			if ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
    				wasPlayingThisPlaylist = true;
    			}
    		}
    		// Load the new playlist
    		RepeatMode repeatMode = RepeatMode.OFF;
    		PlayOrder playOrder = activity.getPlayOrder();
	    	// A broadcast without the PLAYLIST extra leaves the current playlist, list and menu
	    	// untouched.
	    	Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.PLAYLIST");
	    	if (newPlaylist != null) {
	    		activity.playlist = newPlaylist;
	    		// Repeat mode is reset to OFF and play order taken from getPlayOrder for every
	    		// delivered playlist.
	    		activity.playlist.setRepeatMode(repeatMode);
	    		activity.playlist.setPlayOrder(playOrder);
	    		// updateServicePlaylist runs for every new playlist, whether or not the flag below
	    		// is set.
	    		activity.updateServicePlaylist(activity.playlist);
	    		activity.bindListView(activity.getListView());
		    	// A loaded playlist is saved back at once. The expanded branch does not do this,
		    	// because the expand request already set SAVE_AFTER_EXPANDING.
		    	activity.savePlaylist();
	    		// The flag can only be true when audioService was non-null at the start of this
	    		// call.
	    		if (wasPlayingThisPlaylist) {
	    			// The new playlist was loaded, now hand it to the player
	    			activity.audioService.setPlaylist(activity.playlist);
	    			activity.audioService.refreshPlaylist();
	    		}
	    		// Asks for the options menu to be built again now that the playlist has changed.
	    		activity.invalidateOptionsMenu();
	    	}
    	} else if ("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    		// Could not load any playlist, try to expand the one included with the app
    		activity.expandPlaylist();
    	} else if ("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		// Expanded playlist was loaded
    		// Hand the new playlist to the player and update the list view
    		boolean wasPlayingThisPlaylist = false;
    		// Same check as the loaded branch, again made against the playlist about to be
    		// replaced.
    		if (activity.audioService != null) {
    			if ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
    				wasPlayingThisPlaylist = true;
    			}
    		}
    		// Load the new playlist
    		RepeatMode repeatMode = RepeatMode.OFF;
    		PlayOrder playOrder = activity.getPlayOrder();
	    	Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.PLAYLIST");
	    	if (newPlaylist != null) {
	    		activity.playlist = newPlaylist;
	    		activity.playlist.setRepeatMode(repeatMode);
	    		activity.playlist.setPlayOrder(playOrder);
	    		activity.updateServicePlaylist(activity.playlist);
	    		activity.bindListView(activity.getListView());
	    		
	    		if (wasPlayingThisPlaylist) {
	    			// The new playlist was loaded, now hand it to the player
	    			activity.audioService.setPlaylist(activity.playlist);
	    			activity.audioService.refreshPlaylist();
	    		}
	    		activity.invalidateOptionsMenu();
	    	}
	    	// Progress is hidden even when the broadcast carried no playlist.
	    	activity.hideRefreshProgress();
    	} else if ("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// The playlist was saved. Ignore it.
    	} else if ("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.broadcast.ERROR".equals(action)) {
    		String errorString = intent.getStringExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.STATUS");
    		// A missing STATUS extra is ignored.
    		if (errorString != null) {
    			// valueOf throws for a name that is not a CacheError constant. Only
    			// ERROR_EXPANDING has an effect.
    			CacheError status = CacheError.valueOf(errorString);
    			// Example: STATUS "ERROR_EXPANDING" hides the progress left by expandPlaylist; any
    			// other constant does nothing.
    			switch (status) {
    			case ERROR_EXPANDING:
    				activity.hideRefreshProgress();
    				break;
    			default:
    				break;
    			}
    		}
    	}
    }
}
