package com.mivorio.dev65728.app200935;

import android.view.View;

final class EpisodeBlinkTask implements Runnable {
    private final Podcast4086_Episode episode;

    EpisodeBlinkTask(Podcast4086_Episode episode) {
        this.episode = episode;
    }

    /**
     * Each run flips the time text between visible and invisible; blinkVisible holds the next state.
     */
    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            episode.currentTimeText.setVisibility(episode.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
