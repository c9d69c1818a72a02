/*
 * Turns the downloader service's broadcasts into status changes on the service's current map and
 * into the service's own broadcasts. An event is applied only when its URI extra is non-empty and
 * the current map already contains it. Events for URIs the map does not hold are dropped, for
 * example after another cache file has been loaded. DOWNLOADING and DOWNLOADED are rebroadcast
 * with the target path, CANCELLED only updates the status, and ERROR forwards the message when
 * there is one.
 */
package com.mivorio.dev65728.app200935;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		String fromFileName;
		String to_path, errorMessage;

		if("com.mivorio.dev65728.app200935.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			fromFileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FROM_URI");
			// service.cache is read without a null check; it is non-null while this receiver is
			// registered, because onDestroy unregisters the receiver before nulling the map.
			if (fromFileName != null && fromFileName.length() > 0 && service.cache.contains(fromFileName)) {
				to_path = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.TO_PATH");
				service.cache.putItem(fromFileName, CacheStatus.DOWNLOADING);
				service.broadcastDownloading(fromFileName, to_path);
			}
		}

		// This starts a separate if chain from the DOWNLOADING test, but one action can match at
		// most one branch.
		if("com.mivorio.dev65728.app200935.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			fromFileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FROM_URI");
			if (fromFileName != null && fromFileName.length() > 0 && service.cache.contains(fromFileName)) {
				to_path = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.TO_PATH");
				// The flag is set true before the status becomes DOWNLOADED; deleteCachedFile
				// clears the same flag when the file is gone.
				service.cache.putBoolean(fromFileName, true);
				service.cache.putItem(fromFileName, CacheStatus.DOWNLOADED);

				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev65728.app200935.extra.AUTOPLAY", false);
				service.broadcastDownloaded(fromFileName, to_path, autoplay);
			}
		}
		else if("com.mivorio.dev65728.app200935.FileDownloader.broadcast.CANCELLED".equals(action)) {
			fromFileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FROM_URI");
			if (fromFileName != null && fromFileName.length() > 0 && service.cache.contains(fromFileName))
				service.cache.putItem(fromFileName, CacheStatus.CANCELLED);
		}
		else if("com.mivorio.dev65728.app200935.FileDownloader.broadcast.ERROR".equals(action)) {
			fromFileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FROM_URI");
			if (fromFileName != null && fromFileName.length() > 0 && service.cache.contains(fromFileName)) {
				service.cache.putItem(fromFileName, CacheStatus.ERROR);

				errorMessage = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.ERROR_MESSAGE");
				// A missing or empty message falls back to broadcastError, which carries an empty
				// FILE extra and no URI.
				if(errorMessage != null && errorMessage.length() > 0)
					service.broadcastErrorMessage(fromFileName, errorMessage);
				else
					service.broadcastError();
			}
		}
	}
}
