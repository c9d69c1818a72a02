/*
 * Runnable that refreshes an episode screen's status indicator and cache menu from the live
 * services, reaching the screen through the receiver's activity field.
 */
package com.mivorio.dev65728.app200935;

final class ReceiverStateRunnable implements Runnable {
    private final EpisodeAudioCacheServiceReceiver receiver;

    ReceiverStateRunnable(EpisodeAudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Priority: a playing service shows PLAYING and a paused one PAUSED; otherwise the cache
        // service's stored status for the current uri is used. If the service is idle and no cache
        // service is bound, the status is left as it was.
        if (receiver.activity.audioService != null) {
            if (receiver.activity.audioService.isPlaying()) {
                receiver.activity.updateStatus(CacheStatus.PLAYING);
            } else if (receiver.activity.audioService.isPaused()) {
                receiver.activity.updateStatus(CacheStatus.PAUSED);
            } else if (receiver.activity.cacheService != null) {
                receiver.activity.updateStatus(receiver.activity.cacheService.getItem(receiver.activity.getCurrentUri()));
            }
        } else if (receiver.activity.cacheService != null) {
            receiver.activity.updateStatus(receiver.activity.cacheService.getItem(receiver.activity.getCurrentUri()));
        }
        // The cache menu is refreshed on every run, whichever branch was taken.
        receiver.activity.updateCacheMenuItems();
    }
}
