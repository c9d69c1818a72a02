/*
 * Clearing running alone ends the loop, because the next run skips both the tick and the repost.
 * Running must be set before task is posted, or its first run ends at once.
 */
package com.mivorio.dev65728.app200935;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick (the screens' blink tasks) every interval ms on the main thread while running is
 * set. The owner posts task to start and removes it to stop; task reposts itself.
 */
final class DownloadMonitor {
    final Handler handler = new Handler(Looper.getMainLooper());
    final long interval = 500;
    boolean running = false;
    final Runnable task;

    /**
     * tick always runs on the main thread, since handler uses the main looper.
     */
    DownloadMonitor(final Runnable tick) {
        task = new Runnable() {
            @Override
            public void run() {
                if (running) {
                    tick.run();
                    handler.postDelayed(this, interval);
                }
            }
        };
    }
}
