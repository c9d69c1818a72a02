package com.mivorio.dev65728.app200935;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for AudioCacheMap. The byte argument only selects the parcel constructor.
 */
final class AudioCacheMapCreator implements Parcelable.Creator {
   @Override
   public final Object[] newArray(int size) {
      return new AudioCacheMap[size];
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new AudioCacheMap(parcel, (byte)0);
   }
}
