/*
 * Carries a sliding panel's int state through a Parcel next to the view's parent state, written
 * and read in the same order.
 */
package com.mivorio.dev65728.app200935;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanelSavedState extends View.BaseSavedState
{
	int panelState;

	/**
	 * The platform looks for a static field named CREATOR when it rebuilds this state from a
	 * Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new PanelStateCreator();
	
	/**
	 * Restores the state from a parcel
	 */
	SlidingPanelSavedState(Parcel in)
	{
		super(in);
		// Reads in the same order writeToParcel writes: parent state, then panelState.
		panelState = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		super.writeToParcel(out, flags);
		
		out.writeInt(panelState);
	}
	
}
