/*
 * Stands in for ActionBar-PullToRefresh's uk.co.senab.actionbarpulltorefresh.library
 * .PullToRefreshAttacher (the only version a registry serves lacks the members the app calls).
 * A plain stand-in written from the app's calls: a downward pull on a refreshable view that is
 * scrolled to its top starts a refresh and tells that view's listener.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the views added to it for a pull from their top and keeps the refreshing state.
 */
public class PullToRefreshAttacher {

	/**
	 * Told when the user pulls a refreshable view to refresh it.
	 */
	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	private final Map<View, OnRefreshListener> mRefreshableViews = new HashMap<View, OnRefreshListener>();
	private boolean mIsRefreshing;

	/**
	 * Lets a pull on the given view start a refresh that the listener carries out.
	 */
	public void addRefreshableView(View view, OnRefreshListener refreshListener) {
		mRefreshableViews.put(view, refreshListener);
		view.setOnTouchListener(new View.OnTouchListener() {
			// A pull is a move down by a third of the view's height from where the view, at its
			// top, first sees the touch: a row that takes the touch hands the drag on to its list
			// at the first moves.
			private float mStartY = -1;
			private boolean mDone;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					if (mStartY < 0 && !mDone) {
						mStartY = event.getY();
						mDone = v.canScrollVertically(-1);
					} else if (!mDone && event.getY() - mStartY > v.getHeight() / 3f) {
						mDone = true;
						startRefresh(v);
					}
					break;
				default:
					mStartY = -1;
					mDone = false;
					break;
				}
				// The view still scrolls and clicks as before.
				return false;
			}
		});
	}

	/**
	 * Starts a refresh of the given refreshable view, as a pull does, unless one is running.
	 */
	public void startRefresh(View view) {
		OnRefreshListener listener = mRefreshableViews.get(view);
		if (listener == null || mIsRefreshing) {
			return;
		}
		setRefreshing(true);
		listener.onRefreshStarted(view);
	}

	public boolean isRefreshing() {
		return mIsRefreshing;
	}

	/**
	 * Marks a refresh as running or not; this does not tell the listeners.
	 */
	public void setRefreshing(boolean refreshing) {
		mIsRefreshing = refreshing;
	}

	public void setRefreshComplete() {
		setRefreshing(false);
	}
}
