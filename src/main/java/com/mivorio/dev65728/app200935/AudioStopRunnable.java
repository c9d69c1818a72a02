/*
 * Defers a call to AudioService.stopItem for one media ID, so the stop can be posted and run
 * later.
 */
package com.mivorio.dev65728.app200935;

final class AudioStopRunnable implements Runnable {
   final String mediaId;
   final AudioService service;

   AudioStopRunnable(AudioService service, String mediaId) {
      this.service = service;
      this.mediaId = mediaId;
   }

   @Override
   public final void run() {
      this.service.stopItem(this.mediaId);
   }
}
