package com.alhneiti.QuickAction;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * QuickActionWidget that lays its actions out in one row, scrolling sideways when they are too
 * many for the screen.
 */
public class QuickActionBar extends QuickActionWidget {

	public QuickActionBar(Context context) {
		super(context);
	}

	@Override
	protected View layOut(Context context, List<View> actionViews) {
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		for (View view : actionViews) {
			bar.addView(view);
		}
		HorizontalScrollView scroller = new HorizontalScrollView(context);
		scroller.addView(bar);
		return scroller;
	}
}
