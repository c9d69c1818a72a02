/*
 * Receives a drawable once an asynchronous load has produced it.
 */
package com.mivorio.dev65728.app200935;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
   void onDrawableReady(Drawable drawable);
}
