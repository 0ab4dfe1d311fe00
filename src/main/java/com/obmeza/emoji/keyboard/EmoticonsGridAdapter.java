package com.obmeza.emoji.keyboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid of emoticon keys for one keyboard page. Each key shows the emoticon's drawable and, when
 * pressed, reports the emoticon's index in EmoticonsKeyClick.emoticons and its code.
 */
abstract class EmoticonsGridAdapter extends BaseAdapter {

	private final Activity mActivity;
	private final EmoticonsKeyClick.KeyClickListener mListener;
	/** Codes of the keys, in grid order. */
	protected String[] mCodes;

	EmoticonsGridAdapter(Activity activity, EmoticonsKeyClick.KeyClickListener listener,
			String[] codes) {
		mActivity = activity;
		mListener = listener;
		mCodes = codes;
	}

	@Override
	public int getCount() {
		return mCodes.length;
	}

	@Override
	public Object getItem(int position) {
		return mCodes[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView key = (ImageView) convertView;
		if (key == null) {
			float density = mActivity.getResources().getDisplayMetrics().density;
			key = new ImageView(mActivity);
			key.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (int) (40 * density + 0.5f)));
			key.setScaleType(ImageView.ScaleType.FIT_CENTER);
			int padding = (int) (6 * density + 0.5f);
			key.setPadding(padding, padding, padding, padding);
		}
		final String code = mCodes[position];
		key.setImageResource(EmoticonsKeyClick.emoticons.get(code));
		key.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.keyClickedIndex(indexOf(code), code);
			}
		});
		return key;
	}

	/**
	 * Position of code in EmoticonsKeyClick.emoticons.
	 */
	private static int indexOf(String code) {
		int index = 0;
		for (String key : EmoticonsKeyClick.emoticons.keySet()) {
			if (key.equals(code))
				return index;
			index++;
		}
		return -1;
	}
}
