/*
 * Enum with the single constant MANUAL; new sources would be added here.
 */
package com.mivorio.dev65728.app200935;

/**
 * Where a playlist's items come from.
 */
enum PlaylistSource {
    MANUAL
}
