/*
 * Runs on the IntentService worker thread. The cache arrives parcelled in the start intent and is
 * written through writeTo as a count followed by its entries. The outcome is broadcast without the
 * cache itself.
 */
package com.mivorio.dev65728.app200935;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap it is given to the app-private file named by extra.FILENAME, then
 * broadcasts SAVED or ERROR with that file name.
 */
public class AudioCacheSaver extends IntentService {
    static final String BROADCAST_SAVED = "com.mivorio.dev65728.app200935.AudioCacheSaver.broadcast.SAVED";
    static final String BROADCAST_ERROR = "com.mivorio.dev65728.app200935.AudioCacheSaver.broadcast.ERROR";

    private static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev65728.app200935.extra.AUDIO_CACHE";
    private static final String EXTRA_FILENAME = "com.mivorio.dev65728.app200935.extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);

        // Stays ERROR unless both writeTo and close succeed.
        String result = BROADCAST_ERROR;
        try {
            // MODE_PRIVATE replaces any file already saved under this name, so each save holds the
            // full cache.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
            try {
                cache.writeTo(out);
            } finally {
                out.close();
            }
            result = BROADCAST_SAVED;
        } catch (IOException e) {
            // reported as ERROR
        }

        Intent broadcastIntent = new Intent(result);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        // Only the file name goes out; the data stays in the file for AudioCacheLoader.
        sendBroadcast(broadcastIntent);
    }
}
