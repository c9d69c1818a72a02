/*
 * Defers a call to AudioService.playItem for one media ID, so the call can be posted and run
 * later.
 */
package com.mivorio.dev65728.app200935;

final class AudioPlayRunnable implements Runnable {
   final String mediaId;
   final AudioService service;

   AudioPlayRunnable(AudioService service, String mediaId) {
      this.service = service;
      this.mediaId = mediaId;
   }

   @Override
   public final void run() {
      this.service.playItem(this.mediaId);
   }
}
