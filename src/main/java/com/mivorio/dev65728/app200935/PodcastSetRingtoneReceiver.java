/*
 * Receives SetRingtoneService's outcome broadcasts for Podcast4086; both the success and the error
 * branch take no action, so neither result changes the screen.
 */
package com.mivorio.dev65728.app200935;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of SetRingtoneService while the list is started. It is registered in
 * onStart and unregistered in onStop.
 */
public class PodcastSetRingtoneReceiver extends BroadcastReceiver {
	final Podcast4086 activity;
	
	public PodcastSetRingtoneReceiver(Podcast4086 podcast4086) {
		super();
		activity = podcast4086;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	// Actions are compared with the strings SetRingtoneService builds from its PREFIX plus
    	// RINGTONE_SET or ERROR.
    	if ("com.mivorio.dev65728.app200935.SetRingtoneService.RINGTONE_SET".equals(action)) {
    		// Set ringtone event received
    	} else if ("com.mivorio.dev65728.app200935.SetRingtoneService.ERROR".equals(action)) {
    		// Error event reported by set ringtone service
    	}
    }
}
