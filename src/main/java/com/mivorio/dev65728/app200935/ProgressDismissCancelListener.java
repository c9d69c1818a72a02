/*
 * Dialog cancel handler that clears showingTrackInfo, the flag TrackInfoLoadedHandler and
 * TrackInfoFallbackRunnable set when they show dialog 2.
 */
package com.mivorio.dev65728.app200935;

import android.content.DialogInterface;

final class ProgressDismissCancelListener implements DialogInterface.OnCancelListener {
    private final Podcast4086 podcast;

    ProgressDismissCancelListener(Podcast4086 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
