package com.obmeza.qickactionbar;

import android.graphics.drawable.Drawable;

/**
 * One item of a QuickAction popup: an id the listener is given, a title and an icon.
 */
public class ActionItem {

	int mActionId;
	private String mTitle;
	Drawable mIcon;

	public ActionItem(int actionId, String title, Drawable icon) {
		mActionId = actionId;
		mTitle = title;
		mIcon = icon;
	}

	public String getTitle() {
		return mTitle;
	}
}
