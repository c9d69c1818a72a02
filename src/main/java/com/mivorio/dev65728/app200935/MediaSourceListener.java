/*
 * Handles the result of a media-source lookup for AudioService. After ending the lookup, it
 * switches the current item to the resolved stream URL when that URL differs, then schedules
 * playback after a delay that depends on connectivity. With no source, the empty source or an
 * empty URL, it stops the current request instead.
 */
package com.mivorio.dev65728.app200935;

final class MediaSourceListener implements MediaSourceCallback {
   final AudioService service;

   MediaSourceListener(AudioService service) {
      this.service = service;
   }

   @Override
   public final void onMediaResolved(MediaSource source) {
      this.service.finishMediaLookup();
      if(source != null && source != MediaSource.empty()) {
         String streamUrl = source.getStreamUrl();
         if(streamUrl != null && !"".equals(streamUrl)) {
            // switch the current item to the resolved stream URL
            if(this.service.currentItem == null || !streamUrl.equals(this.service.currentItem.getUrl())) {
               AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
               builder.url = streamUrl;
               this.service.currentItem = builder.build();
               this.service.updateItem(this.service.buildCurrentItem());
               this.service.notifyItemChanged();
            }

            long delay = NetworkUtils.isNetworkAvailable(this.service) ? AudioService.playDelayConnected : AudioService.playDelayDisconnected;
            this.service.playItemDelayed(this.service.currentItem.getUri(), delay);
         } else {
            if(this.service.currentRequest != null) {
               this.service.stopItem(this.service.currentRequest.getUri());
            }

         }
      } else {
         if(this.service.currentRequest != null) {
            this.service.stopItem(this.service.currentRequest.getUri());
         }

      }
   }
}
