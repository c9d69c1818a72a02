package com.mivorio.dev65728.app200935;

/**
 * The track info lookup that reads tags from an audio asset (MetadataTask).
 */
interface MetadataTaskHandle extends TrackInfoTask {
}
