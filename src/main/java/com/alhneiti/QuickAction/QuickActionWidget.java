package com.alhneiti.QuickAction;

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
 * Popup that shows its quick actions, each as an icon over a title, by the view it is shown
 * for. Choosing an action closes the popup and tells the listener the action's position, in the
 * order the actions were added. Subclasses lay the actions out.
 */
public abstract class QuickActionWidget extends PopupWindow {

	/**
	 * Told which action was chosen.
	 */
	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	private final Context mContext;
	private final List<QuickAction> mQuickActions = new ArrayList<QuickAction>();
	private OnQuickActionClickListener mListener;

	public QuickActionWidget(Context context) {
		super(context);
		mContext = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void addQuickAction(QuickAction action) {
		mQuickActions.add(action);
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the actions below anchor, or above it where there is no room below.
	 */
	public void show(View anchor) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < mQuickActions.size(); i++) {
			views.add(createActionView(i));
		}
		setContentView(layOut(mContext, views));
		showAsDropDown(anchor);
	}

	/**
	 * Arranges the action views, given in position order, into the popup's content.
	 */
	protected abstract View layOut(Context context, List<View> actionViews);

	private View createActionView(final int position) {
		QuickAction action = mQuickActions.get(position);
		int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density + 0.5f);

		LinearLayout item = new LinearLayout(mContext);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER);
		item.setPadding(padding, padding, padding, padding);

		ImageView icon = new ImageView(mContext);
		icon.setImageDrawable(action.mDrawable);
		item.addView(icon);

		TextView title = new TextView(mContext);
		title.setText(action.mTitle);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		item.addView(title);

		item.setClickable(true);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (mListener != null)
					mListener.onQuickActionClicked(QuickActionWidget.this, position);
			}
		});
		return item;
	}
}
