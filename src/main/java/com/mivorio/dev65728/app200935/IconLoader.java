/*
 * Loads activity icons from a resource array off the calling thread and returns them through
 * callbacks. loadIcon queues an IconRequest and starts a thread running the shared
 * IconLoadRunnable. Results come back through a Handler created when the loader is constructed, so
 * the constructing thread needs a Looper, and callbacks run on that thread. The context and the
 * TypedArray are held weakly, and reloadIcons recycles the array and obtains a new one.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
   final DrawableCache drawableCache;
   /**
    * Raw list guarded by the loaderRunnable's lock; requests are taken from the front, so they are
    * served in order of arrival.
    */
   final ArrayList requestQueue;
   final Handler handler = new Handler();
   final IconLoadRunnable loaderRunnable = new IconLoadRunnable(this);
   WeakReference contextRef = null;
   WeakReference iconArrayRef = null;
   private int iconArrayResId = 0;
   Thread loaderThread;

   IconLoader(DrawableCache drawableCache, Context context) {
      this.loaderThread = new Thread(this.loaderRunnable);
      this.drawableCache = drawableCache;
      this.requestQueue = new ArrayList();
      // Remembered so that reloadIcons can obtain the same array again.
      this.iconArrayResId = R.array.activity_icons;
      this.contextRef = new WeakReference(context);
      Resources resources = context.getResources();
      if(resources != null) {
         this.iconArrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_icons));
      }

   }

   /**
    * Queues the icon at slotIndex for callback and starts a loader thread to drain the queue. A
    * thread runs only once, so a finished one is replaced; the runnable's lock keeps two from
    * draining at the same time.
    */
   public final void loadIcon(int slotIndex, DrawableCallback callback) {
      IconRequest request = new IconRequest(this);
      request.slotIndex = slotIndex;
      request.callback = callback;
      synchronized(this.loaderRunnable) {
         this.requestQueue.add(request);
      }
      if(this.loaderThread.getState() != Thread.State.NEW) {
         this.loaderThread = new Thread(this.loaderRunnable);
      }
      this.loaderThread.start();
   }

   public final void recycleIcons() {
      if(this.iconArrayRef != null) {
         TypedArray icons = (TypedArray)this.iconArrayRef.get();
         if(icons != null) {
            icons.recycle();
         }
      }

   }

   public final void reloadIcons(Resources resources) {
      this.recycleIcons();
      if(resources != null) {
         this.iconArrayRef = new WeakReference(resources.obtainTypedArray(this.iconArrayResId));
      }

   }
}
