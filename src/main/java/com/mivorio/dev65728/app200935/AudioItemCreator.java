/*
 * Parcelable creator that rebuilds AudioItem objects through AudioItem(Parcel) and makes typed
 * AudioItem arrays.
 */
package com.mivorio.dev65728.app200935;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
   @Override
   public final Object[] newArray(int size) {
      return new AudioItem[size];
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new AudioItem(parcel);
   }
}
