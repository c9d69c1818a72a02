package com.mivorio.dev65728.app200935;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState
{
	int panelState;

	public static final Parcelable.Creator CREATOR = new PanelStateCreator();;
	
	/**
	 * Restores the state from a parcel
	 */
	private SlidingPanel$SavedState(Parcel in)
	{
		super(in);
		// Reads in the same order writeToParcel writes: parent state, then panelState.
		panelState = in.readInt();
	}

	/**
	 * Constructor called from {@link #CREATOR}
	 */
	SlidingPanel$SavedState(Parcel in, byte marker)
	{
		// The marker byte only gives CREATOR a distinct constructor.
		this(in);
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		super.writeToParcel(out, flags);
		
		out.writeInt(panelState);
	}
	
}
