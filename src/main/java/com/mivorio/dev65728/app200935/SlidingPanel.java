/*
 * A LinearLayout that reads its animation duration from the SlidingPanel XML attributes,
 * defaulting to 300 ms, loads the fade animation, and creates a PanelAnimationListener bound to
 * itself.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
	private int animationDuration = 300;
	@SuppressWarnings("unused")
	private boolean open = false;
	@SuppressWarnings("unused")
	private Animation fadeAnimation = null;
	Animation.AnimationListener animationListener;
	
	public SlidingPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The listener is given this panel so animation callbacks can act on it.
		animationListener = new PanelAnimationListener(this);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		
		// The duration stays 300 ms when unset.
		animationDuration = a.getInt(R.styleable.SlidingPanel_animationDuration, 300);

		// The TypedArray must be recycled once the attribute is read.
		a.recycle();
		
		// Load the fade animation
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

}
