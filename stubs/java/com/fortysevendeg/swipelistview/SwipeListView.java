/*
 * Stands in for SwipeListView's com.fortysevendeg.swipelistview.SwipeListView (no registry serves
 * that library). A plain stand-in written from the app's calls: each row holds a back view under a
 * front view (named in the layout by the swipeFrontView and swipeBackView attributes, declared in
 * res/values/stubs.xml); a sideways swipe moves the front view aside to reveal the back view, and
 * clicks on either view go to the listener. Only the reveal action is done.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A ListView whose rows open sideways.
 */
public class SwipeListView extends ListView {

	/** The row uses the list's swipe mode. */
	public static final int SWIPE_MODE_DEFAULT = -1;
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	/** A swipe reveals the back view. */
	public static final int SWIPE_ACTION_REVEAL = 0;

	private final int mFrontViewId;
	private final int mBackViewId;
	private final int mTouchSlop;

	private int mSwipeMode = SWIPE_MODE_BOTH;
	private int mSwipeActionLeft = SWIPE_ACTION_REVEAL;
	private int mSwipeActionRight = SWIPE_ACTION_REVEAL;
	private float mOffsetLeft;
	private float mOffsetRight;
	private long mAnimationTime;
	private boolean mCloseAllItemsWhenMoveList = true;
	private boolean mOpenOnLongPress = true;
	private BaseSwipeListViewListener mListener;

	private ListAdapter mAdapter;
	/** Open rows by adapter position: true when opened to the right. */
	private final Map<Integer, Boolean> mOpened = new HashMap<Integer, Boolean>();

	private float mDownX;
	private float mDownY;
	private int mDownPosition;
	private View mDownFront;
	private float mDownTranslation;
	private boolean mSwiping;

	private final DataSetObserver mListObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (mListener != null) {
				mListener.onListChanged();
			}
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFrontViewId = readIdAttribute(context, attrs, "swipeFrontView");
		mBackViewId = readIdAttribute(context, attrs, "swipeBackView");
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The view id given to the named attribute in the layout, or 0.
	 */
	private static int readIdAttribute(Context context, AttributeSet attrs, String name) {
		int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
		if (attr == 0) {
			return 0;
		}
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { attr });
		int id = a.getResourceId(0, 0);
		a.recycle();
		return id;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mListener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		mSwipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		mSwipeActionLeft = swipeActionLeft;
	}

	public void setSwipeActionRight(int swipeActionRight) {
		mSwipeActionRight = swipeActionRight;
	}

	/** How much of the front view stays in view when a row is opened to the left. */
	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	/** How much of the front view stays in view when a row is opened to the right. */
	public void setOffsetRight(float offsetRight) {
		mOffsetRight = offsetRight;
	}

	/** Milliseconds a row takes to open or close; 0 moves it at once. */
	public void setAnimationTime(long animationTime) {
		mAnimationTime = animationTime;
	}

	/** Whether scrolling the list closes the open rows. */
	public void setSwipeCloseAllItemsWhenMoveList(boolean closeAll) {
		mCloseAllItemsWhenMoveList = closeAll;
	}

	/** Whether a long press on a front view opens its row. */
	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		mOpenOnLongPress = openOnLongPress;
	}

	/**
	 * Closes every open row.
	 */
	public void closeOpenedItems() {
		for (Integer position : new ArrayList<Integer>(mOpened.keySet())) {
			closeItem(position);
		}
	}

	/**
	 * Unchecks every row.
	 */
	public void unselectedChoiceStates() {
		clearChoices();
		invalidateViews();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mListObserver);
		}
		mAdapter = adapter;
		mOpened.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(mListObserver);
		}
		super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
	}

	private void openItem(int position, boolean right) {
		if (mListener != null) {
			mListener.onStartOpen(position, right ? mSwipeActionRight : mSwipeActionLeft, right);
		}
		mOpened.put(position, right);
		moveFront(position, openTranslation(right));
		if (mListener != null) {
			mListener.onOpened(position, right);
		}
	}

	private void closeItem(int position) {
		// Taken out first, so a listener that closes all rows does not close this one again.
		Boolean right = mOpened.remove(position);
		if (right == null) {
			return;
		}
		if (mListener != null) {
			mListener.onStartClose(position, right);
		}
		moveFront(position, 0);
		if (mListener != null) {
			mListener.onClosed(position, right);
		}
	}

	private float openTranslation(boolean right) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		return right ? width - mOffsetRight : -(width - mOffsetLeft);
	}

	/** Moves the front view of the row at the adapter position, if the row is in view. */
	private void moveFront(int position, float translation) {
		View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		View front = row == null ? null : findFront(row);
		if (front != null) {
			slide(front, translation);
		}
	}

	private void slide(View front, float translation) {
		front.animate().cancel();
		if (mAnimationTime > 0) {
			front.animate().translationX(translation).setDuration(mAnimationTime);
		} else {
			front.setTranslationX(translation);
		}
	}

	private View findFront(View row) {
		return mFrontViewId == 0 ? null : row.findViewById(mFrontViewId);
	}

	/** The row's own swipe mode, as the listener gives it, or the list's. */
	private boolean canSwipe(int position, float dx) {
		Boolean right = mOpened.get(position);
		if (right != null) {
			// An open row swipes back the way it came.
			return right ? dx < 0 : dx > 0;
		}
		int mode = mSwipeMode;
		if (mListener != null) {
			int rowMode = mListener.onChangeSwipeMode(position);
			if (rowMode != SWIPE_MODE_DEFAULT) {
				mode = rowMode;
			}
		}
		if (dx < 0) {
			return mode == SWIPE_MODE_BOTH || mode == SWIPE_MODE_LEFT;
		}
		return mode == SWIPE_MODE_BOTH || mode == SWIPE_MODE_RIGHT;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleSwipe(ev) || super.onTouchEvent(ev);
	}

	/**
	 * Follows a sideways drag of a row's front view; true while the event belongs to one.
	 */
	private boolean handleSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mSwiping = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			int listPosition = pointToPosition((int) mDownX, (int) mDownY);
			View row = listPosition == INVALID_POSITION ? null : getChildAt(listPosition
					- getFirstVisiblePosition());
			mDownFront = row == null ? null : findFront(row);
			mDownPosition = listPosition - getHeaderViewsCount();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (mSwiping) {
				float translation = mDownTranslation + dx;
				mDownFront.setTranslationX(translation);
				if (mListener != null) {
					mListener.onMove(mDownPosition, translation);
				}
				return true;
			}
			float dy = ev.getY() - mDownY;
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
				if (mCloseAllItemsWhenMoveList) {
					closeOpenedItems();
				}
				return false;
			}
			if (mDownFront != null && Math.abs(dx) > mTouchSlop && canSwipe(mDownPosition, dx)) {
				mSwiping = true;
				mDownTranslation = mDownFront.getTranslationX();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// The list drops the tap or scroll it had begun.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping) {
				return false;
			}
			mSwiping = false;
			endSwipe();
			return true;
		default:
			return mSwiping;
		}
	}

	/** Opens or closes the dragged row when it moved a quarter of its width, else puts it back. */
	private void endSwipe() {
		float translation = mDownFront.getTranslationX();
		float quarter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 4f;
		Boolean right = mOpened.get(mDownPosition);
		if (right == null) {
			if (Math.abs(translation) > quarter) {
				openItem(mDownPosition, translation > 0);
			} else {
				slide(mDownFront, 0);
			}
		} else {
			float open = openTranslation(right);
			if (Math.abs(translation - open) > quarter) {
				closeItem(mDownPosition);
			} else {
				slide(mDownFront, open);
			}
		}
	}

	/**
	 * Hands out the app adapter's rows with their front and back views wired to the list.
	 */
	private class RowAdapter implements WrapperListAdapter {

		private final ListAdapter mWrapped;

		RowAdapter(ListAdapter wrapped) {
			mWrapped = wrapped;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = mWrapped.getView(position, convertView, parent);
			View front = findFront(row);
			if (front == null) {
				return row;
			}
			front.animate().cancel();
			Boolean right = mOpened.get(position);
			front.setTranslationX(right == null ? 0 : openTranslation(right));
			front.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onClickFrontView(position);
					}
				}
			});
			if (mOpenOnLongPress) {
				front.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (!mOpened.containsKey(position) && canSwipe(position, -1)) {
							openItem(position, false);
						}
						return true;
					}
				});
			} else {
				front.setOnLongClickListener(null);
				front.setLongClickable(false);
			}
			View back = mBackViewId == 0 ? null : row.findViewById(mBackViewId);
			if (back != null) {
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onClickBackView(position);
						}
					}
				});
			}
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mWrapped;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mWrapped.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mWrapped.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mWrapped.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mWrapped.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mWrapped.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mWrapped.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mWrapped.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mWrapped.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mWrapped.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mWrapped.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mWrapped.isEmpty();
		}
	}
}
