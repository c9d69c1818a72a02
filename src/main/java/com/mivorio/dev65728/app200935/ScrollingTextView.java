/*
 * A TextView that always reports itself focused and ignores losing focus, so TextView behaviour
 * that depends on focus, such as marquee scrolling of ellipsized text, keeps running.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView
{
	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ScrollingTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScrollingTextView(Context context)
	{
		super(context);
	}

	@Override
    public boolean isFocused()
    {
          // Always true, regardless of which view actually holds focus.
          return true;
    }

	@Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
         // Focus loss is not passed to the superclass, so the view keeps its focused state.
         if(gainFocus)
         {
               super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
         }
    }

	@Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
         // Only gaining window focus is passed on; losing it is ignored for the same reason.
         if(hasWindowFocus)
         {
               super.onWindowFocusChanged(hasWindowFocus);
         }
    }
}
