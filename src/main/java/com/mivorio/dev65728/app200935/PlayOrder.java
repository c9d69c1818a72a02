/*
 * Two play orders, SEQUENTIAL and SHUFFLE, stored by name when a playlist is parcelled or saved.
 */
package com.mivorio.dev65728.app200935;

/**
 * Order in which a playlist is played.
 */
enum PlayOrder {
    SEQUENTIAL,
    SHUFFLE
}
