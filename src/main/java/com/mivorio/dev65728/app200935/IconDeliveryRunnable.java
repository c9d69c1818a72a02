/*
 * Posted to the loader's handler after a fresh load. It passes the just-decoded drawable to the
 * request's callback and skips requests that have no callback.
 */
package com.mivorio.dev65728.app200935;

import android.graphics.drawable.Drawable;

final class IconDeliveryRunnable implements Runnable {
   final IconLoadRunnable loader;
   final Drawable drawable;
   final IconRequest request;

   IconDeliveryRunnable(IconLoadRunnable loader, IconRequest request, Drawable drawable) {
      this.loader = loader;
      this.request = request;
      this.drawable = drawable;
   }

   @Override
   public final void run() {
      if(this.request.callback != null) {
         this.request.callback.onDrawableReady(this.drawable);
      }

   }
}
