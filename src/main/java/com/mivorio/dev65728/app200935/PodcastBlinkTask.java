package com.mivorio.dev65728.app200935;

import android.view.View;

final class PodcastBlinkTask implements Runnable {
    private final Podcast4086 podcast;

    PodcastBlinkTask(Podcast4086 podcast) {
        this.podcast = podcast;
    }

    /**
     * Each run flips the time view between visible and invisible, so repeated runs make it blink;
     * blinkVisible holds the next state.
     */
    @Override
    public final void run() {
        if (podcast.currentTimeView != null) {
            podcast.currentTimeView.setVisibility(podcast.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
