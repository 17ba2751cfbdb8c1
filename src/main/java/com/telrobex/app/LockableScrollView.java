package com.telrobex.app;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that can be locked: with scrolling disabled it takes no touches.
 */
public class LockableScrollView extends ScrollView
{
	private boolean scrollingEnabled = true;

	public LockableScrollView(Context context)
	{
		super(context);
	}

	public void setScrollingEnabled(boolean enabled)
	{
		scrollingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return scrollingEnabled && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Not intercepting leaves touches to the children, so they still get taps while scrolling
		// is locked.
		return scrollingEnabled && super.onInterceptTouchEvent(ev);
	}
}
