/*
 * Rebuilds AudioCacheMap objects through its Parcel constructor and makes typed AudioCacheMap
 * arrays for the Parcelable machinery.
 */
package com.mivorio.dev65728.app200935;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for AudioCacheMap.
 */
final class AudioCacheMapCreator implements Parcelable.Creator {
   @Override
   public final Object[] newArray(int size) {
      return new AudioCacheMap[size];
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new AudioCacheMap(parcel);
   }
}
