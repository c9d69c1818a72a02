package com.mivorio.dev65728.app200935;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Starts an animation without keeping the view alive. Nothing happens if the view was collected or
 * is GONE.
 */
final class AnimationStarter implements Runnable {
   private final Animation animation;
   private final WeakReference viewRef;

   public AnimationStarter(View view, Animation animation) {
      this.viewRef = new WeakReference(view);
      this.animation = animation;
   }

   @Override
   public final void run() {
      View view = (View)this.viewRef.get();
      Animation animation = this.animation;
      if(view != null && animation != null && view.getVisibility() != View.GONE) {
         view.startAnimation(animation);
      }

   }
}
