/*
 * One audio cache entry. Its fields are package-visible and set directly. empty() returns a single
 * shared instance with status NONE, not cached, an empty name and position -1.
 */
package com.mivorio.dev65728.app200935;

/**
 * One entry of the audio cache: its status, whether its file is downloaded, the file name it is
 * stored under and the saved play position (ms, -1 = none).
 */
final class CacheItem {
    private static final CacheItem EMPTY = new CacheItem();

    CacheStatus status = CacheStatus.NONE;
    boolean cached;
    String name = "";
    int position = -1;

    /**
     * The shared entry for keys the cache does not hold; never changed.
     */
    static CacheItem empty() {
        return EMPTY;
    }

    CacheStatus getStatus() {
        return status;
    }

    boolean isCached() {
        return cached;
    }
}
