/*
 * Dialog button handler that clears showingTrackInfo for whichever button is pressed, the same
 * flag ProgressDismissCancelListener clears on cancel.
 */
package com.mivorio.dev65728.app200935;

import android.content.DialogInterface;

final class ProgressDismissClickListener implements DialogInterface.OnClickListener {
    private final Podcast4086 podcast;

    ProgressDismissClickListener(Podcast4086 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
