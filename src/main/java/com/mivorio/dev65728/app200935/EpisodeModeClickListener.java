/*
 * Click handler that starts playback in whatever mode the episode's streamMode field holds at
 * click time.
 */
package com.mivorio.dev65728.app200935;

import android.view.View;

final class EpisodeModeClickListener implements View.OnClickListener {
    private final Podcast4086_Episode episode;

    EpisodeModeClickListener(Podcast4086_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        episode.playWithMode(episode.streamMode);
    }
}
