/*
 * Runnable that scrolls the given view to the podcast's trackInfoScrollY at horizontal offset 0,
 * reading that value when it runs, not when it was built.
 */
package com.mivorio.dev65728.app200935;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    private final Podcast4086 podcast;
    private final ScrollView scrollView;

    ScrollToPositionRunnable(Podcast4086 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
