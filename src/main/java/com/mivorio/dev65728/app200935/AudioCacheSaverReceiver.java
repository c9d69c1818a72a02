package com.mivorio.dev65728.app200935;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		String filename;

		if("com.mivorio.dev65728.app200935.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			filename = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FILENAME");
			if (filename == null || !filename.equals(service.savingFileName))
				return;

			service.broadcastSaved(filename);
			// Saving state is cleared before the pending load starts, so the service is no longer
			// marked as saving once that load begins.
			service.saving = false;
			service.savingFileName = "";

			// pendingFileName is cleared again after loadCache because loadCache returns early
			// without clearing it when that file is already loading.
			if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
				service.loadCache(service.pendingFileName);
				service.pendingFileName = "";
			}
		}
		else if("com.mivorio.dev65728.app200935.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			filename = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FILENAME");
			if(filename == null || !filename.equals(service.savingFileName))
				return;

			service.broadcastCancelled(filename);
			service.saving = false;
			service.savingFileName = "";

			// A cancelled save still goes on to the pending load, so the requested switch proceeds
			// without the save.
			if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
				service.loadCache(service.pendingFileName);
				service.pendingFileName = "";
			}
		}
		else if("com.mivorio.dev65728.app200935.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			filename = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FILENAME");
			if (filename == null || !filename.equals(service.savingFileName))
				return;

			service.broadcastError();
			service.saving = false;
			service.savingFileName = "";

			// A failed save also goes on to the pending load.
			if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
				service.loadCache(service.pendingFileName);
				service.pendingFileName = "";
			}
		}
	}
}
