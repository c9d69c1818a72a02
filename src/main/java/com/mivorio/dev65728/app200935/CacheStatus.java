/*
 * Maps each cache or play state to a string resource id. The label is looked up through a Context
 * each time it is asked for.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;

/**
 * Cache and play status of one episode; each value has a label shown in the list and on the
 * episode screen.
 */
enum CacheStatus {
    NONE(R.string.status_none),
    READY(R.string.status_ready),
    QUEUED(R.string.status_queued),
    DOWNLOADING(R.string.status_downloading),
    DOWNLOADED(R.string.status_downloaded),
    CANCELLED(R.string.status_cancelled),
    ERROR(R.string.status_error),
    PLAYING(R.string.status_playing),
    STREAMING(R.string.status_streaming),
    PAUSED(R.string.status_paused),
    STOPPED(R.string.status_stopped);

    private final int labelId;

    CacheStatus(int labelId) {
        this.labelId = labelId;
    }

    /**
     * Needs a live Context; each constant keeps one fixed resource id.
     */
    String getLabel(Context context) {
        return context.getString(labelId);
    }
}
