/*
 * Keeps a fixed reference to the AudioPlayer passed to the constructor.
 */
package com.mivorio.dev65728.app200935;

public final class PlayerStateHolder {
    final AudioPlayer target;

    public PlayerStateHolder(final AudioPlayer target) {
        this.target = target;
    }
}
