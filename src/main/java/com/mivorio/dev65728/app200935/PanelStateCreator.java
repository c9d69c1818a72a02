/*
 * Raw Parcelable.Creator that rebuilds SlidingPanelSavedState from a Parcel and makes typed arrays
 * of it.
 */
package com.mivorio.dev65728.app200935;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR of SlidingPanelSavedState.
 */
final class PanelStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return new SlidingPanelSavedState(in);
    }

    @Override
    public Object[] newArray(int size) {
        return new SlidingPanelSavedState[size];
    }
}
