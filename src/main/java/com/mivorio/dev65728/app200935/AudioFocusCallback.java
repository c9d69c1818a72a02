/*
 * Receives audio focus changes: a loss with a duck flag, or a regain.
 */
package com.mivorio.dev65728.app200935;

public interface AudioFocusCallback {
   void onFocusLost(boolean canDuck);

   void onFocusGained();
}
