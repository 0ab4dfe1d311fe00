/*
 * Stands in for SlidingMenu's com.slidingmenu.lib.SlidingMenu (no registry serves that library).
 * A plain stand-in written from the app's calls: the left menu, the secondary (right) menu and the
 * content stay in the window, and showing a menu moves the content aside and makes that menu
 * visible at once (no drag animation, so the fade degree has nothing to fade).
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A layout of three panes: the menu on the left, the secondary menu on the right and the content
 * above both.
 */
public class SlidingMenu extends FrameLayout {

	/** Only the menu on the left. */
	public static final int LEFT = 0;
	/** Only a menu on the right. */
	public static final int RIGHT = 1;
	/** The menu on the left and the secondary menu on the right. */
	public static final int LEFT_RIGHT = 2;

	/** A menu opens by a swipe that starts at the edge of the screen. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A menu opens by a swipe anywhere on the content. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** A menu opens only through the methods. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_MENU = 1;
	private static final int SHOWING_SECONDARY = 2;

	private final FrameLayout mMenuFrame;
	private final FrameLayout mSecondaryFrame;
	private final FrameLayout mContentFrame;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private Drawable mSecondaryShadowDrawable;
	private float mFadeDegree;
	private int mShowing = SHOWING_CONTENT;

	private final int mTouchSlop;
	private final int mMarginWidth;
	private float mDownX;
	private float mDownY;
	private boolean mDownInMargin;

	public SlidingMenu(Context context) {
		super(context);
		mMenuFrame = new FrameLayout(context);
		mSecondaryFrame = new FrameLayout(context);
		mContentFrame = new FrameLayout(context);
		addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.LEFT));
		addView(mSecondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mMenuFrame.setVisibility(View.GONE);
		mSecondaryFrame.setVisibility(View.GONE);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	/**
	 * Puts the given view in the left menu pane.
	 */
	public void setMenu(View view) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Inflates the given layout into the secondary (right) menu pane.
	 */
	public void setSecondaryMenu(int layoutResId) {
		mSecondaryFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mSecondaryFrame, true);
	}

	/**
	 * The pane that holds the activity's content.
	 */
	public ViewGroup getContentFrame() {
		return mContentFrame;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * How much of the content stays in view while a menu is open.
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/**
	 * Kept for a sliding menu's dimming of a half-open menu; this stand-in opens at once.
	 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** Opens the menu, or closes an open one. */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** Opens the primary menu: the left one, or the right one in RIGHT mode. */
	public void showMenu() {
		show(mMode == RIGHT ? SHOWING_SECONDARY : SHOWING_MENU);
	}

	public void showSecondaryMenu() {
		show(SHOWING_SECONDARY);
	}

	public void showContent() {
		show(SHOWING_CONTENT);
	}

	public boolean isMenuShowing() {
		return mShowing != SHOWING_CONTENT;
	}

	private void show(int showing) {
		mShowing = showing;
		mMenuFrame.setVisibility(showing == SHOWING_MENU ? View.VISIBLE : View.GONE);
		mSecondaryFrame.setVisibility(showing == SHOWING_SECONDARY ? View.VISIBLE : View.GONE);
		placeContent();
		invalidate();
	}

	/** Moves the content by the width of the open menu. */
	private void placeContent() {
		int menuWidth = getMenuWidth();
		if (mShowing == SHOWING_MENU) {
			mContentFrame.setTranslationX(menuWidth);
		} else if (mShowing == SHOWING_SECONDARY) {
			mContentFrame.setTranslationX(-menuWidth);
		} else {
			mContentFrame.setTranslationX(0);
		}
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int menuWidth = Math.max(0, width - mBehindOffset);
		mMenuFrame.getLayoutParams().width = menuWidth;
		mSecondaryFrame.getLayoutParams().width = menuWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeContent();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow lies on the menu side of the moved content's edge.
		if (mShadowWidth <= 0) {
			return;
		}
		int edge = (int) mContentFrame.getTranslationX();
		if (mShowing == SHOWING_MENU && mShadowDrawable != null) {
			mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			mShadowDrawable.draw(canvas);
		} else if (mShowing == SHOWING_SECONDARY && mSecondaryShadowDrawable != null) {
			int right = getWidth() + edge;
			mSecondaryShadowDrawable.setBounds(right, 0, right + mShadowWidth, getHeight());
			mSecondaryShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownInMargin = mDownX < mMarginWidth || mDownX > getWidth() - mMarginWidth;
			// A touch on the part of the content left in view closes the open menu.
			return isMenuShowing() && isOnContent(mDownX);
		case MotionEvent.ACTION_MOVE:
			if (!isMenuShowing() && opensBySwipe()) {
				float dx = ev.getX() - mDownX;
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
					return true;
				}
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			return isMenuShowing() ? isOnContent(ev.getX()) : opensBySwipe();
		}
		if (action != MotionEvent.ACTION_UP) {
			return true;
		}
		if (isMenuShowing()) {
			showContent();
		} else {
			float dx = ev.getX() - mDownX;
			if (dx > mTouchSlop && mMode != RIGHT) {
				showMenu();
			} else if (dx < -mTouchSlop && mMode != LEFT) {
				showSecondaryMenu();
			}
		}
		return true;
	}

	private boolean opensBySwipe() {
		return mTouchModeAbove == TOUCHMODE_FULLSCREEN
				|| (mTouchModeAbove == TOUCHMODE_MARGIN && mDownInMargin);
	}

	private boolean isOnContent(float x) {
		float left = mContentFrame.getTranslationX();
		return x >= left && x < left + getWidth();
	}
}
