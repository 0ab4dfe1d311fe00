package com.obmeza.emoji.keyboard;

import android.app.Activity;

import com.Zalsabex.Messenger.R;

/**
 * The place page of the emoticon keyboard.
 */
public class Places_ImageAdapter extends EmoticonsGridAdapter {

	/**
	 * Codes of this page: U+1F697 U+2708 U+1F3E0 U+1F6B2 U+1F3E5 U+1F5FC;
	 * one UTF-16 character each (the chat steps over one), U+1Fxxx as the private-use U+Exxx.
	 */
	static final String[] CODES = {
			"\uE697", "\u2708", "\uE3E0", "\uE6B2",
			"\uE3E5", "\uE5FC" };

	/** Drawable of each code in CODES, in the same order. */
	static final int[] ICONS = {
			R.drawable.emoji_1f697, R.drawable.emoji_2708, R.drawable.emoji_1f3e0, R.drawable.emoji_1f6b2, R.drawable.emoji_1f3e5, R.drawable.emoji_1f5fc };

	public Places_ImageAdapter(Activity activity, EmoticonsKeyClick.KeyClickListener listener) {
		super(activity, listener, CODES);
	}
}
