/*
 * Stages of the playlist manager's load, expand and save work, with cancelled and error end
 * states.
 */
package com.mivorio.dev65728.app200935;

/**
 * Status of the playlist manager's work; the ERROR_ and CANCELLED_ values end a job.
 */
enum CacheError {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    EXPANDING,
    EXPANDED,
    SAVING,
    SAVED,
    CANCELLED_LOADING,
    CANCELLED_EXPANDING,
    ERROR_LOADING,
    ERROR_EXPANDING,
    ERROR_SAVING
}
