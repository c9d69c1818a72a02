/*
 * Three end-of-track behaviours; delivered playlists are set to OFF.
 */
package com.mivorio.dev65728.app200935;

/**
 * What happens at the end of a track.
 */
enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
