/*
 * Four states; Playlist parcels them by name() and restores them with valueOf().
 */
package com.mivorio.dev65728.app200935;

/**
 * Player state as the screens see it; broadcast by name.
 */
enum PlaybackState {
    Preparing,
    Playing,
    Paused,
    Stopped
}
