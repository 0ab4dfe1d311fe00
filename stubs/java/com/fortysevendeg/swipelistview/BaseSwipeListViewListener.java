/*
 * Stands in for SwipeListView's com.fortysevendeg.swipelistview.BaseSwipeListViewListener (no
 * registry serves that library). Written from the app's overrides: every callback does nothing
 * until overridden.
 */
package com.fortysevendeg.swipelistview;

/**
 * Receives the swipes and clicks of a SwipeListView's rows. Positions are adapter positions.
 */
public class BaseSwipeListViewListener {

	/** A row has been opened by a swipe, to the right or to the left. */
	public void onOpened(int position, boolean toRight) {
	}

	/** An open row has been closed. */
	public void onClosed(int position, boolean fromRight) {
	}

	/** The adapter's data has changed. */
	public void onListChanged() {
	}

	/** A row's front view is being dragged; x is its offset. */
	public void onMove(int position, float x) {
	}

	/** A row is about to open with the given swipe action. */
	public void onStartOpen(int position, int action, boolean right) {
	}

	/** An open row is about to close. */
	public void onStartClose(int position, boolean right) {
	}

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}

	/** Rows removed by a dismiss swipe, highest position first. */
	public void onDismiss(int[] reverseSortedPositions) {
	}

	/**
	 * The swipe mode of one row, or SWIPE_MODE_DEFAULT for the list's own mode.
	 */
	public int onChangeSwipeMode(int position) {
		return SwipeListView.SWIPE_MODE_DEFAULT;
	}
}
