/*
 * Stores drawables by integer index; hasDrawable checks presence before getDrawable.
 */
package com.mivorio.dev65728.app200935;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
   Drawable getDrawable(int index);

   void putDrawable(int index, Drawable drawable);

   boolean hasDrawable(int index);
}
