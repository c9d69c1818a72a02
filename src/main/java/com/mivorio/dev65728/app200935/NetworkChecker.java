/*
 * Static holder of the application context, plus two checks. Network availability is delegated to
 * NetworkUtils with that context; the external storage state needs no context.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.os.Environment;

/**
 * Network and storage checks for callers that hold no Context. The application context is set by
 * AudioCacheService when it is created, before any of its downloads or cache lookups run.
 */
final class NetworkChecker {
    /**
     * Null until setContext() runs. Storing the application context instead of the given one keeps
     * no Activity alive.
     */
    static Context appContext;

    private NetworkChecker() {
    }

    static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(appContext);
    }

    /**
     * True when external storage, where downloads are kept, is mounted for writing.
     */
    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
