/*
 * Single-method callback carrying two URLs after a playback failure; either may be null.
 */
package com.mivorio.dev65728.app200935;

/**
 * Receives the result of the check that follows a playback failure: another stream URL for the
 * item and the URL to fall back to, either of which may be null.
 */
interface PlaybackErrorCallback {
    void onPlaybackFailed(String streamUrl, String fallbackUrl);
}
