/*
 * Background worker that drains IconLoader's request queue. For each request it either posts a
 * delivery of the cached drawable, or decodes the icon from the owner's TypedArray, stores it in
 * the cache and posts a delivery of the new drawable. Every callback goes through the owner's
 * handler, not this thread. Synchronizing on itself lets only one thread drain the queue at a
 * time, and loadIcon adds requests under the same lock.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadRunnable implements Runnable {
   final IconLoader owner;

   IconLoadRunnable(IconLoader owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      synchronized(this) {
         while(this.owner.requestQueue.size() > 0) {
            IconRequest request = (IconRequest)this.owner.requestQueue.remove(0);
            if(request != null) {
               // getDrawable can return null even when hasDrawable is true (LruDrawableCache does
               // so once its context is gone); in that case the icon is decoded again instead of
               // being delivered from the cache.
               if(this.owner.drawableCache.hasDrawable(request.slotIndex) && this.owner.drawableCache.getDrawable(request.slotIndex) != null) {
                  this.owner.handler.post(new IconDeliveryTask(this, request));
                  continue;
               }

               Context context;
               if(this.owner.contextRef != null) {
                  context = (Context)this.owner.contextRef.get();
               } else {
                  context = null;
               }

               TypedArray icons;
               if(this.owner.iconArrayRef != null) {
                  icons = (TypedArray)this.owner.iconArrayRef.get();
               } else {
                  icons = null;
               }

               // The TypedArray is held weakly; if it was collected, a fresh one is obtained from
               // the context's resources.
               if(icons == null && context != null) {
                  this.owner.reloadIcons(context.getResources());
                  if(this.owner.iconArrayRef != null) {
                     icons = (TypedArray)this.owner.iconArrayRef.get();
                  }
               }

               if(context != null && icons != null && request != null && request.slotIndex >= 0 && request.slotIndex < 16777215 && request.slotIndex < icons.length()) {
                  try {
                     Drawable drawable = icons.getDrawable(request.slotIndex);
                     if(drawable != null) {
                        this.owner.drawableCache.putDrawable(request.slotIndex, drawable);
                        this.owner.handler.post(new IconDeliveryRunnable(this, request, drawable));
                     }
                  } catch (Resources.NotFoundException e) {
                     // a missing icon is skipped
                  }
               }
            }
         }
      }
   }
}
