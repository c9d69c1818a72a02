/*
 * Runnable for a failed track-info lookup that removes dialog 3 and shows the
 * unable_to_get_track_info message as a long toast on the podcast screen.
 */
package com.mivorio.dev65728.app200935;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    private final Podcast4086 podcast;

    TrackInfoErrorRunnable(Podcast4086 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
