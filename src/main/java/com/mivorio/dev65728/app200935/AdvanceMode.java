/*
 * Passed to Playlist.next to say why the playlist moves on.
 */
package com.mivorio.dev65728.app200935;

/**
 * Whether a move to the next track was asked for by the user or came from the end of a track.
 */
enum AdvanceMode {
    MANUAL,
    AUTOMATIC
}
