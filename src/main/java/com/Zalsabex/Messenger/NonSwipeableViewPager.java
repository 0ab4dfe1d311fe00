package com.Zalsabex.Messenger;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipe gestures, so the horizontal swipes of the list rows inside its
 * pages are not taken as page changes. Pages change only through setCurrentItem, e.g. from the tab
 * indicator.
 */
public class NonSwipeableViewPager extends ViewPager {

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// never steal touches from the page content
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// never page by dragging
		return false;
	}
}
