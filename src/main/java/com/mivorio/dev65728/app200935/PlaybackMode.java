/*
 * Two ways to handle media: stream it, or download first and then play.
 */
package com.mivorio.dev65728.app200935;

enum PlaybackMode{
    STREAM,
    DOWNLOAD_AND_PLAY
}
