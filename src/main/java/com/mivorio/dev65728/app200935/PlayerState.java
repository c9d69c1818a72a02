package com.mivorio.dev65728.app200935;

// States of the media player
public enum PlayerState {
    /**
     * Declaration order is not lifecycle order (ERROR comes second), so compare states by name,
     * not ordinal.
     */
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASING,
    RELEASED
};
