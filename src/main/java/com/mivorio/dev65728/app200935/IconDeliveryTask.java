/*
 * Delivers an already cached icon on the handler's thread. It reads the drawable again from the
 * owner's cache by slot index and calls back only if the cache still returns one.
 */
package com.mivorio.dev65728.app200935;

import android.graphics.drawable.Drawable;

final class IconDeliveryTask implements Runnable {
   final IconLoadRunnable loader;
   final IconRequest request;

   IconDeliveryTask(IconLoadRunnable loader, IconRequest request) {
      this.loader = loader;
      this.request = request;
   }

   @Override
   public final void run() {
      if(this.request.callback != null) {
         Drawable drawable = this.loader.owner.drawableCache.getDrawable(this.request.slotIndex);
         if(drawable != null) {
            this.request.callback.onDrawableReady(drawable);
         }
      }

   }
}
