/*
 * Requests and abandons music-stream audio focus through the system AudioManager and turns focus
 * changes into AudioFocusCallback calls. requestFocus and abandonFocus return true only when the
 * system answers AUDIOFOCUS_REQUEST_GRANTED. onAudioFocusChange is the listener the system calls
 * after a request.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
   AudioFocusCallback callback;
   AudioManager audioManager;

   public AudioFocusManager(Context context, AudioFocusCallback callback) {
      this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
      this.callback = callback;
   }

   public final boolean abandonFocus() {
      int result = this.audioManager.abandonAudioFocus(this);
      boolean granted;
      if(AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
         granted = true;
      } else {
         granted = false;
      }

      return granted;
   }

   public final boolean requestFocus(int durationHint) {
      // Registers this object as the listener, so later changes arrive in onAudioFocusChange;
      // durationHint is passed through unchanged.
      int result = this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
      boolean granted;
      if(AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
         granted = true;
      } else {
         granted = false;
      }

      return granted;
   }

   @Override
   public final void onAudioFocusChange(int focusChange) {
      // With no callback, every change is dropped. A transient loss that allows ducking passes
      // true, while transient and permanent losses pass false. AUDIOFOCUS_NONE and unknown codes
      // do nothing.
      if(this.callback != null) {
         switch(focusChange) {
         case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            this.callback.onFocusLost(true);
            break;
         case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            this.callback.onFocusLost(false);
            break;
         case AudioManager.AUDIOFOCUS_LOSS:
            this.callback.onFocusLost(false);
         // The AUDIOFOCUS_LOSS case falls into this break, so it never reaches onFocusGained.
         case AudioManager.AUDIOFOCUS_NONE:
         default:
            break;
         case AudioManager.AUDIOFOCUS_GAIN:
            this.callback.onFocusGained();
         }
      }

   }
}
