/*
 * Stands in for multichoiceadapter's ActionBarSherlock extra,
 * com.manuelpeinado.multichoiceadapter.extras.actionbarsherlock.MultiChoiceBaseAdapter (no registry
 * serves that library's extras). A plain stand-in written from the app's calls: a long press checks
 * an item and starts an ActionBarSherlock action mode, in which a click checks or unchecks items;
 * the action mode ends when no item is checked, and ending it unchecks them all.
 */
package com.manuelpeinado.multichoiceadapter.extras.actionbarsherlock;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Checkable;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An adapter whose items can be checked, with an action mode that shows how many are.
 */
public abstract class MultiChoiceBaseAdapter extends BaseAdapter implements ActionMode.Callback {

	/** Ids of the checked items, in the order they were checked. */
	private final Set<Long> mCheckedItems = new LinkedHashSet<Long>();
	private AbsListView mAdapterView;
	private OnItemClickListener mOnItemClickListener;
	private ActionMode mActionMode;

	/**
	 * The saved state is not read: nothing in this stand-in saves the checked items.
	 */
	public MultiChoiceBaseAdapter(Bundle savedInstanceState) {
	}

	/**
	 * Shows this adapter's items in the given view and takes its clicks and long presses.
	 */
	public void setAdapterView(AbsListView adapterView) {
		mAdapterView = adapterView;
		adapterView.setAdapter(this);
		adapterView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mActionMode != null) {
					setItemChecked(id, !isChecked(id));
				} else if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
		adapterView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				setItemChecked(id, !isChecked(id));
				return true;
			}
		});
	}

	/**
	 * Told of item clicks made outside the action mode.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setItemChecked(long itemId, boolean checked) {
		boolean changed = checked ? mCheckedItems.add(itemId) : mCheckedItems.remove(itemId);
		if (changed) {
			notifyDataSetChanged();
			updateActionMode();
		}
	}

	public boolean isChecked(long itemId) {
		return mCheckedItems.contains(itemId);
	}

	public int getCheckedItemCount() {
		return mCheckedItems.size();
	}

	/**
	 * The ids of the checked items.
	 */
	public Set<Long> getCheckedItems() {
		return new LinkedHashSet<Long>(mCheckedItems);
	}

	/**
	 * Starts the action mode for the first checked item, retitles it, and ends it with the last.
	 */
	private void updateActionMode() {
		int count = mCheckedItems.size();
		if (count > 0 && mActionMode == null && mAdapterView != null) {
			mActionMode = ((SherlockActivity) mAdapterView.getContext()).startActionMode(this);
		}
		if (mActionMode == null) {
			return;
		}
		if (count == 0) {
			mActionMode.finish();
		} else {
			mActionMode.setTitle(getActionModeTitle(count));
		}
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mActionMode = null;
		mCheckedItems.clear();
		notifyDataSetChanged();
	}

	/**
	 * The action mode's title for the given number of checked items.
	 */
	public abstract String getActionModeTitle(int selectedCount);

	/**
	 * Makes the view of an item; getView then shows whether the item is checked.
	 */
	public abstract View getViewImpl(int position, View convertView, ViewGroup parent);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getViewImpl(position, convertView, parent);
		setCheckedViews(view, isChecked(getItemId(position)));
		return view;
	}

	/** Checks or unchecks the view, or else the checkable views inside it. */
	private static void setCheckedViews(View view, boolean checked) {
		if (view instanceof Checkable) {
			((Checkable) view).setChecked(checked);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setCheckedViews(group.getChildAt(i), checked);
			}
		}
	}
}
