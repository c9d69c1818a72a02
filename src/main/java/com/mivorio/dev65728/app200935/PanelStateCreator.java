package com.mivorio.dev65728.app200935;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR of SlidingPanel$SavedState.
 */
final class PanelStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return new SlidingPanel$SavedState(in, (byte) 0);
    }

    @Override
    public Object[] newArray(int size) {
        return new SlidingPanel$SavedState[size];
    }
}
