package com.alhneiti.QuickAction;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * QuickActionWidget that lays its actions out in rows of three.
 */
public class QuickActionGrid extends QuickActionWidget {

	private static final int COLUMNS = 3;
	/** Width of a cell, in dp, so that the columns line up. */
	private static final int CELL_WIDTH = 96;

	public QuickActionGrid(Context context) {
		super(context);
	}

	@Override
	protected View layOut(Context context, List<View> actionViews) {
		LinearLayout grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		int cellWidth = (int) (CELL_WIDTH * context.getResources().getDisplayMetrics().density + 0.5f);
		LinearLayout row = null;
		for (int i = 0; i < actionViews.size(); i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				grid.addView(row);
			}
			row.addView(actionViews.get(i), new LinearLayout.LayoutParams(cellWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		return grid;
	}
}
