/*
 * Puts a loaded drawable into an ImageView whose Integer tag still equals tagId. The view is held
 * softly, and the tag is cleared on delivery, so a later delivery for the same id is ignored.
 */
package com.mivorio.dev65728.app200935;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements DrawableCallback {
   private final int tagId;
   private final SoftReference viewRef;

   public ImageViewTarget(ImageView view, int tagId) {
      this.viewRef = new SoftReference(view);
      this.tagId = tagId;
   }

   @Override
   public final void onDrawableReady(Drawable drawable) {
      ImageView view = (ImageView)this.viewRef.get();
      if(view != null) {
         Object tag = view.getTag();
         if(tag != null && tag instanceof Integer) {
            Integer tagValue = (Integer)tag;
            // only set the image if the view still waits for this icon
            if(tagValue.intValue() == this.tagId) {
               view.setTag(null);
               view.setImageDrawable(drawable);
            }
         }

      }
   }
}
