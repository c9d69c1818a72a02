/*
 * Kept in AudioService.audioFocus; Ducking plays on at lowered volume.
 */
package com.mivorio.dev65728.app200935;

/**
 * Audio focus held by the playback service.
 */
enum AudioFocusState {
    NoFocus,
    Focused,
    Ducking
}
