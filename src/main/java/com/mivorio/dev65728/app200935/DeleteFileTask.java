/*
 * Deletes in doInBackground; onPostExecute hands the result to the callback on the main thread.
 */
package com.mivorio.dev65728.app200935;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one file off the main thread and reports whether it was deleted.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    DeleteFileTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only paths[0] is used; delete gives false when the file is missing or cannot be removed.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleteResult(deleted);
    }
}
