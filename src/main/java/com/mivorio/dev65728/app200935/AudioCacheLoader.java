/*
 * Runs on the IntentService worker thread. Each request names a private file, which is read as a
 * count followed by that many entries through AudioCacheMap's stream constructor. The result goes
 * out in a broadcast that carries the file name and the cache.
 */
package com.mivorio.dev65728.app200935;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the AudioCacheMap kept in the app-private file named by extra.FILENAME and broadcasts it
 * with LOADED, or broadcasts ERROR. A file that was never saved loads as an empty cache.
 */
public class AudioCacheLoader extends IntentService {
    static final String BROADCAST_LOADED = "com.mivorio.dev65728.app200935.AudioCacheLoader.broadcast.LOADED";
    static final String BROADCAST_ERROR = "com.mivorio.dev65728.app200935.AudioCacheLoader.broadcast.ERROR";

    /**
     * Same key strings as AudioCacheSaver uses.
     */
    private static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev65728.app200935.extra.AUDIO_CACHE";
    private static final String EXTRA_FILENAME = "com.mivorio.dev65728.app200935.extra.FILENAME";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(EXTRA_FILENAME);

        AudioCacheMap cache = null;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
            try {
                // A read failure leaves cache null; a failure only in close comes after cache is
                // set, so the result is still LOADED.
                cache = new AudioCacheMap(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // Nothing has been saved under this name yet.
            cache = new AudioCacheMap();
        } catch (IOException e) {
            // reported as ERROR
        }

        Intent broadcastIntent = new Intent(cache != null ? BROADCAST_LOADED : BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        // On ERROR this extra is null.
        broadcastIntent.putExtra(EXTRA_AUDIO_CACHE, cache);
        sendBroadcast(broadcastIntent);
    }
}
