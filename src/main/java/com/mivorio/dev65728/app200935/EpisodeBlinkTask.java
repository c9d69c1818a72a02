package com.mivorio.dev65728.app200935;

import android.view.View;

final class EpisodeBlinkTask implements Runnable {
    private final Podcast4086_Episode episode;

    EpisodeBlinkTask(Podcast4086_Episode episode) {
        this.episode = episode;
    }

    /**
     * Each run flips the time text between visible and invisible; unusedFlag holds the next state.
     */
    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            int state = episode.unusedFlag ? View.VISIBLE : View.INVISIBLE;
            episode.currentTimeText.setVisibility(state);
            episode.unusedFlag = !episode.unusedFlag;
        }
    }
}
