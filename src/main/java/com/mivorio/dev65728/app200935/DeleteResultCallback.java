/*
 * Completes a file delete for one cache key. On success it clears the key's boolean flag, sets the
 * status to READY and broadcasts the deletion; on failure it broadcasts an error naming the path.
 */
package com.mivorio.dev65728.app200935;

final class DeleteResultCallback implements DeleteCallback {
   final String key;
   final String path;
   final AudioCacheService service;

   DeleteResultCallback(AudioCacheService service, String key, String path) {
      this.service = service;
      this.key = key;
      this.path = path;
   }

   @Override
   public final void onDeleteResult(boolean deleted) {
      if(deleted) {
         this.service.cache.putBoolean(this.key, false);
         this.service.cache.putItem(this.key, CacheStatus.READY);
         this.service.broadcastDeleted(this.key, this.path);
      } else {
         this.service.broadcastErrorMessage(this.key, this.service.getString(R.string.unable_to_delete_file, this.path));
      }

   }
}
