/*
 * Forwards cache item changes from AudioCacheService as a broadcast, then to its listener when one
 * is set.
 */
package com.mivorio.dev65728.app200935;

final class ServiceCacheListener implements CacheListener {
   final AudioCacheService service;

   ServiceCacheListener(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public final void onItemChanged(String key, CacheStatus status) {
      this.service.broadcastEvent(key, status);
      if(this.service.listener != null) {
         this.service.listener.onItemChanged(key, status);
      }

   }
}
