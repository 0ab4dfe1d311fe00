package com.obmeza.emoji.keyboard;

import android.app.Activity;

import com.Zalsabex.Messenger.R;

/**
 * The nature page of the emoticon keyboard.
 */
public class Nature_ImageAdapter extends EmoticonsGridAdapter {

	/**
	 * Codes of this page: U+1F338 U+1F339 U+1F334 U+1F319 U+2600 U+1F431;
	 * one UTF-16 character each (the chat steps over one), U+1Fxxx as the private-use U+Exxx.
	 */
	static final String[] CODES = {
			"\uE338", "\uE339", "\uE334", "\uE319",
			"\u2600", "\uE431" };

	/** Drawable of each code in CODES, in the same order. */
	static final int[] ICONS = {
			R.drawable.emoji_1f338, R.drawable.emoji_1f339, R.drawable.emoji_1f334, R.drawable.emoji_1f319, R.drawable.emoji_2600, R.drawable.emoji_1f431 };

	public Nature_ImageAdapter(Activity activity, EmoticonsKeyClick.KeyClickListener listener) {
		super(activity, listener, CODES);
	}
}
