/*
 * Holds a single value, SEEK_TO, naming the ability to seek within the current item.
 */
package com.mivorio.dev65728.app200935;

/**
 * What the current player can do in its present state.
 */
enum PlayerCapability {
    SEEK_TO
}
