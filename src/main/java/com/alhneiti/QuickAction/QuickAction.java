package com.alhneiti.QuickAction;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One action of a QuickActionWidget: an icon and a title.
 */
public class QuickAction {

	Drawable mDrawable;
	CharSequence mTitle;

	public QuickAction(Context ctx, Drawable drawable, int titleId) {
		mDrawable = drawable;
		mTitle = ctx.getResources().getString(titleId);
	}
}
