/*
 * Click handler that forwards every tap to the episode's pausePlayback; the clicked view is
 * ignored.
 */
package com.mivorio.dev65728.app200935;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener {
    private final Podcast4086_Episode episode;

    EpisodePlayClickListener(Podcast4086_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
