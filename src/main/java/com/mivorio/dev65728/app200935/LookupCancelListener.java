/*
 * Cancel handler for the track-info lookup: when a lookup task exists, it cancels the task with
 * interruption, refreshes and clears the podcast's track info, and removes dialog 3, the same id
 * the track-info runnables remove. With no task, cancelling changes nothing.
 */
package com.mivorio.dev65728.app200935;

import android.content.DialogInterface;

final class LookupCancelListener implements DialogInterface.OnCancelListener {
    private final Podcast4086 podcast;

    LookupCancelListener(Podcast4086 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            Podcast4086.refreshTrackInfoDialog(podcast);
            Podcast4086.clearTrackInfo(podcast);
            podcast.removeDialog(3);
        }
    }
}
