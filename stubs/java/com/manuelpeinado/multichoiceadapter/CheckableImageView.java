/*
 * Stands in for multichoiceadapter's com.manuelpeinado.multichoiceadapter.CheckableImageView (no
 * registry serves that library's extras). A plain stand-in written from the app's use: an image
 * that MultiChoiceBaseAdapter checks and unchecks, drawing its android:foreground over the image
 * while checked.
 */
package com.manuelpeinado.multichoiceadapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An ImageView that can be checked.
 */
public class CheckableImageView extends ImageView implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean mChecked;
	private Drawable mForeground;

	public CheckableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableImageView);
		mForeground = a.getDrawable(R.styleable.CheckableImageView_android_foreground);
		a.recycle();
		// Drawn here only while checked, not by View on every draw.
		setForeground(null);
		if (mForeground != null) {
			mForeground.setCallback(this);
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
			invalidate();
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(state, CHECKED_STATE_SET);
		}
		return state;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (mForeground != null && mForeground.isStateful()) {
			mForeground.setState(getDrawableState());
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == mForeground || super.verifyDrawable(who);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mChecked && mForeground != null) {
			mForeground.setBounds(0, 0, getWidth(), getHeight());
			mForeground.draw(canvas);
		}
	}
}
