/*
 * Forwards cache item changes to the receiver's service: first as a broadcast, then to that
 * service's listener when one is set.
 */
package com.mivorio.dev65728.app200935;

final class ReceiverCacheListener implements CacheListener {
   final AudioCacheLoaderReceiver receiver;

   ReceiverCacheListener(AudioCacheLoaderReceiver receiver) {
      this.receiver = receiver;
   }

   @Override
   public final void onItemChanged(String key, CacheStatus status) {
      this.receiver.service.broadcastEvent(key, status);
      if(this.receiver.service.listener != null) {
         this.receiver.service.listener.onItemChanged(key, status);
      }

   }
}
