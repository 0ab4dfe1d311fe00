package com.obmeza.emoji.keyboard;

import android.app.Activity;

import com.Zalsabex.Messenger.R;

/**
 * The place page of the emoticon keyboard.
 */
public class Places_ImageAdapter extends EmoticonsGridAdapter {

	/** Codes of this page: U+1F697 U+2708 U+1F3E0 U+1F6B2 U+1F3E5 U+1F5FC. */
	static final String[] CODES = {
			"\uD83D\uDE97", "\u2708", "\uD83C\uDFE0", "\uD83D\uDEB2",
			"\uD83C\uDFE5", "\uD83D\uDDFC" };

	/** Drawable of each code in CODES, in the same order. */
	static final int[] ICONS = {
			R.drawable.emoji_1f697, R.drawable.emoji_2708, R.drawable.emoji_1f3e0, R.drawable.emoji_1f6b2, R.drawable.emoji_1f3e5, R.drawable.emoji_1f5fc };

	public Places_ImageAdapter(Activity activity, EmoticonsKeyClick.KeyClickListener listener) {
		super(activity, listener, CODES);
	}
}
