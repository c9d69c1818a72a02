/*
 * One queued icon load: the slot index into the array and the callback to notify.
 */
package com.mivorio.dev65728.app200935;

final class IconRequest {
   public DrawableCallback callback;
   public int slotIndex;
   final IconLoader owner;

   IconRequest(IconLoader owner) {
      this.owner = owner;
   }
}
