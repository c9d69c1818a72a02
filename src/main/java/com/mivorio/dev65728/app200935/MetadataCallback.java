/*
 * Single-method callback that a track info lookup calls with its MetadataResult.
 */
package com.mivorio.dev65728.app200935;

/**
 * Receives the tags read by a track info lookup, on the main thread.
 */
interface MetadataCallback {
    void onTrackInfo(MetadataResult result);
}
