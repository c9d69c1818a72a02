/*
 * DrawableCache backed by Picasso's LruCache of bitmaps, keyed by the decimal string of the index.
 * putDrawable stores a bitmap and renders non-bitmap drawables first. getDrawable wraps the cached
 * bitmap in a new BitmapDrawable on every call, using the resources of a weakly held context.
 * hasDrawable checks only the bitmap cache, so it can be true while getDrawable returns null after
 * the context is gone.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
   private WeakReference contextRef = null;
   private final LruCache cache;

   public LruDrawableCache(Context context) {
      this.cache = new LruCache(context);
      this.contextRef = new WeakReference(context);
   }

   @Override
   public final Drawable getDrawable(int index) {
      // Index 5 becomes key "5"; putDrawable and hasDrawable use the same conversion, so their
      // keys match.
      String key = Integer.toString(index);
      Bitmap bitmap = this.cache.get(key);
      Resources resources = null;
      Context context;
      if(this.contextRef != null) {
         context = (Context)this.contextRef.get();
         if(context != null) {
            resources = context.getResources();
         }
      }

      Drawable drawable;
      if(bitmap != null && resources != null) {
         drawable = new BitmapDrawable(resources, bitmap);
      } else {
         drawable = null;
      }

      return drawable;
   }

   @Override
   public final void putDrawable(int index, Drawable drawable) {
      Bitmap bitmap;
      if(drawable instanceof BitmapDrawable) {
         bitmap = ((BitmapDrawable)drawable).getBitmap();
      } else {
         // render the drawable into a bitmap of at least 1x1
         int width = drawable.getIntrinsicWidth();
         // Drawables such as ColorDrawable report -1 as their intrinsic size, which would make
         // createBitmap throw. A -1 x 24 drawable therefore becomes a 1 x 24 bitmap.
         if(width <= 0) {
            width = 1;
         }

         int intrinsicHeight = drawable.getIntrinsicHeight();
         int height = 1;
         if(intrinsicHeight > 0) {
            height = intrinsicHeight;
         }

         bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);
         drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
         drawable.draw(canvas);
      }

      if(bitmap != null) {
         this.cache.set(Integer.toString(index), bitmap);
      }

   }

   @Override
   public final boolean hasDrawable(int index) {
      boolean cached;
      if(this.cache.get(Integer.toString(index)) != null) {
         cached = true;
      } else {
         cached = false;
      }

      return cached;
   }
}
