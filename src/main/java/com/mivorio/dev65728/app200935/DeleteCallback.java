/*
 * DeleteFileTask calls this on the main thread after its background delete.
 */
package com.mivorio.dev65728.app200935;

/**
 * Receives the outcome of a DeleteFileTask.
 */
interface DeleteCallback {
    void onDeleteResult(boolean deleted);
}
