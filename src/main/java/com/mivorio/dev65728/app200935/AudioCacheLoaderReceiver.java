/*
 * Applies the cache loader's result broadcasts to the owning AudioCacheService by writing its
 * shared fields directly. A result counts only when its filename extra equals
 * service.loadingFileName, so replies for a load that is no longer current are dropped. On success
 * the received map replaces the service's cache and gets a listener. On each accepted outcome the
 * service rebroadcasts the result and clears its loading state.
 */
package com.mivorio.dev65728.app200935;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		String filename;

		if("com.mivorio.dev65728.app200935.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			filename = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FILENAME");
			// Example: with loadingFileName "b.dat", a reply for "a.dat" returns here and changes
			// nothing.
			if (filename == null || !filename.equals(service.loadingFileName))
				return;

			service.loadedFileName = filename;
			// The cast requires the extra to be an AudioCacheMap; the map set up in onCreate is
			// dropped from the service in favour of this one.
			service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev65728.app200935.extra.AUDIO_CACHE");
			// If the loaded file was also queued as pending, clearing it stops the saver receiver
			// from loading it again after the next save.
			if(filename.equals(service.pendingFileName))
				service.pendingFileName = "";

			// The replacement map has only the listener added here, since the one from onCreate
			// was attached to the previous map.
			service.cache.addListener(new ReceiverCacheListener(this));
			service.broadcastLoaded(filename);

			service.loading = false;
			service.loadingFileName = "";
		}
		else if("com.mivorio.dev65728.app200935.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			filename = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FILENAME");
			if(filename == null || !filename.equals(service.loadingFileName))
				return;

			service.broadcastCancelled(filename);

			service.loading = false;
			service.loadingFileName = "";
		}
		else if("com.mivorio.dev65728.app200935.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			filename = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FILENAME");
			if (filename == null || !filename.equals(service.loadingFileName))
				return;

			service.broadcastError();

			service.loading = false;
			service.loadingFileName = "";
		}
	}
}
