package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
   AudioFocusCallback callback;
   AudioManager audioManager;

   public AudioFocusManager(Context context, AudioFocusCallback callback) {
      // "audio" is Context.AUDIO_SERVICE.
      this.audioManager = (AudioManager)context.getSystemService("audio");
      this.callback = callback;
   }

   public final boolean abandonFocus() {
      int result = this.audioManager.abandonAudioFocus(this);
      boolean granted;
      // 1 is AUDIOFOCUS_REQUEST_GRANTED.
      if(1 == result) {
         granted = true;
      } else {
         granted = false;
      }

      return granted;
   }

   public final boolean requestFocus(int durationHint) {
      // Stream 3 is STREAM_MUSIC.
      int result = this.audioManager.requestAudioFocus(this, 3, durationHint);
      boolean granted;
      if(1 == result) {
         granted = true;
      } else {
         granted = false;
      }

      return granted;
   }

   @Override
   public final void onAudioFocusChange(int focusChange) {
      if(this.callback != null) {
         switch(focusChange) {
         // -3 is a transient loss where ducking is allowed, -2 a transient loss, -1 a permanent
         // loss, and 1 a gain.
         case -3:
            this.callback.onFocusLost(true);
            break;
         case -2:
            this.callback.onFocusLost(false);
            break;
         case -1:
            this.callback.onFocusLost(false);
         // The -1 case falls into this break, so it never reaches onFocusGained.
         case 0:
         default:
            break;
         case 1:
            this.callback.onFocusGained();
         }
      }

   }
}
