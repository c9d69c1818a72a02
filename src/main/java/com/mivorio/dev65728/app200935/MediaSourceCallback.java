/*
 * Single-method callback through which a live stream lookup hands back its MediaSource.
 */
package com.mivorio.dev65728.app200935;

/**
 * Receives the answer of a live stream lookup: the stream to play, or MediaSource.empty() when
 * none was found.
 */
interface MediaSourceCallback {
    void onMediaResolved(MediaSource source);
}
