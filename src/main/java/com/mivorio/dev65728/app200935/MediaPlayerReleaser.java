/*
 * Runnable that releases the given MediaPlayer once, for example on another thread.
 */
package com.mivorio.dev65728.app200935;

import android.media.MediaPlayer;

final class MediaPlayerReleaser implements Runnable {

    MediaPlayerReleaser(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player != null) {
            player.release();
            // Clearing the field makes a second run do nothing.
            player = null;
        }
    }

    private MediaPlayer player;
}
