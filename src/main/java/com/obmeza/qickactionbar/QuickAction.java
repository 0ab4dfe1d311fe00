package com.obmeza.qickactionbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup of action items, each an icon over a title, laid out in rows of a given length. It is
 * shown as a PopupWindow (for example showAsDropDown). Choosing an item closes the popup and tells
 * the listener the item's position and action id.
 */
public class QuickAction extends PopupWindow {

	/**
	 * Told which item was chosen.
	 */
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	/**
	 * Told when the popup closes.
	 */
	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context mContext;
	private final int mItemsPerRow;
	private final List<ActionItem> mItems = new ArrayList<ActionItem>();
	private final LinearLayout mRows;
	private LinearLayout mRow;
	private OnActionItemClickListener mItemClickListener;

	/**
	 * itemsPerRow: how many items go in one row before the next row starts.
	 */
	public QuickAction(Context context, int itemsPerRow) {
		super(context);
		mContext = context;
		mItemsPerRow = itemsPerRow;
		mRows = new LinearLayout(context);
		mRows.setOrientation(LinearLayout.VERTICAL);
		setContentView(mRows);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void addActionItem(ActionItem item) {
		final int pos = mItems.size();
		final int actionId = item.mActionId;
		mItems.add(item);
		if (pos % mItemsPerRow == 0) {
			mRow = new LinearLayout(mContext);
			mRow.setOrientation(LinearLayout.HORIZONTAL);
			mRows.addView(mRow);
		}

		int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density + 0.5f);
		LinearLayout view = new LinearLayout(mContext);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		view.setPadding(padding, padding, padding, padding);
		ImageView icon = new ImageView(mContext);
		icon.setImageDrawable(item.mIcon);
		view.addView(icon);
		TextView title = new TextView(mContext);
		title.setText(item.getTitle());
		title.setTextColor(Color.BLACK);
		view.addView(title);
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
			}
		});
		mRow.addView(view);
	}

	public ActionItem getActionItem(int index) {
		return mItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(final OnDismissListener listener) {
		super.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				listener.onDismiss();
			}
		});
	}
}
