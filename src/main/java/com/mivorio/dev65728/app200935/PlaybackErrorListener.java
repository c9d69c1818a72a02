/*
 * Reacts to a failed playback attempt for AudioService by picking which URL to use and whether to
 * retry. A usable streamUrl replaces the current item's URL and goes through onStreamUrlResolved
 * without counting a retry. Otherwise a usable, different fallbackUrl is taken and retryCount
 * rises. In both cases the stream check is finished before the retry decision, and
 * onStreamCheckFinished runs last.
 */
package com.mivorio.dev65728.app200935;

final class PlaybackErrorListener implements PlaybackErrorCallback {
   final AudioService service;

   PlaybackErrorListener(AudioService service) {
      this.service = service;
   }

   /**
    * Chooses the next URL after a playback failure and schedules a retry of the current item while
    * retryCount stays below the connectivity-dependent limit.
    */
   @Override
   public final void onPlaybackFailed(String streamUrl, String fallbackUrl) {
      boolean connected = NetworkUtils.isNetworkAvailable(this.service);
      long checkDelay;
      if(connected) {
         checkDelay = AudioService.recheckDelayConnected;
      } else {
         checkDelay = AudioService.recheckDelayDisconnected;
      }

      // wait at least 10 seconds
      long delay;
      if(checkDelay < 10000L) {
         delay = 10000L;
      } else {
         delay = checkDelay;
      }

      // A URL is usable when it is non-null, non-empty and not "unspecified" in any letter case.
      if(streamUrl != null && !"".equals(streamUrl) && !"unspecified".equalsIgnoreCase(streamUrl)) {
         if(this.service.currentItem == null || !streamUrl.equals(this.service.currentItem.getUrl())) {
            AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.url = streamUrl;
            this.service.currentItem = builder.build();
            this.service.updateItem(this.service.buildCurrentItem());
            this.service.notifyItemChanged();
         }

         this.service.onStreamUrlResolved();
      } else {
         // The fallback replaces the URL only when it differs from the current one; retryCount
         // still rises when the fallback is unusable or the same.
         if(fallbackUrl != null && !"".equals(fallbackUrl) && !"unspecified".equalsIgnoreCase(fallbackUrl) && (this.service.currentItem == null || !fallbackUrl.equals(this.service.currentItem.getUrl()))) {
            AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.url = fallbackUrl;
            this.service.currentItem = builder.build();
            this.service.updateItem(this.service.buildCurrentItem());
            this.service.notifyItemChanged();
         }

         this.service.retryCount = 1 + this.service.retryCount;
         // Here the delay switches to the retry delay and is capped below, so a configured 90000
         // ms becomes 60000 ms. In the streamUrl branch the recheck delay is floored instead, so
         // 4000 ms becomes 10000 ms.
         if(connected) {
            delay = AudioService.retryDelayConnected;
         } else {
            delay = AudioService.retryDelayDisconnected;
         }

         // wait at most one minute
         if(delay > 60000L) {
            delay = 60000L;
         }
      }

      this.service.finishStreamCheck();
      int maxRetries;
      if(connected) {
         maxRetries = AudioService.maxRetriesConnected;
      } else {
         maxRetries = AudioService.maxRetriesDisconnected;
      }

      if(this.service.retryCount < maxRetries && this.service.currentItem != null) {
         this.service.retryItemDelayed(this.service.currentItem.getUri(), delay);
      }

      this.service.onStreamCheckFinished();
   }
}
