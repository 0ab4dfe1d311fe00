package com.obmeza.emoji.keyboard;

import android.app.Activity;

import com.Zalsabex.Messenger.R;

/**
 * The symbol page of the emoticon keyboard.
 */
public class Symboles_ImageAdapter extends EmoticonsGridAdapter {

	/**
	 * Codes of this page: U+2764 U+2B50 U+2714 U+274C U+2753 U+1F4AF;
	 * one UTF-16 character each (the chat steps over one), U+1Fxxx as the private-use U+Exxx.
	 */
	static final String[] CODES = {
			"\u2764", "\u2B50", "\u2714", "\u274C",
			"\u2753", "\uE4AF" };

	/** Drawable of each code in CODES, in the same order. */
	static final int[] ICONS = {
			R.drawable.emoji_2764, R.drawable.emoji_2b50, R.drawable.emoji_2714, R.drawable.emoji_274c, R.drawable.emoji_2753, R.drawable.emoji_1f4af };

	public Symboles_ImageAdapter(Activity activity, EmoticonsKeyClick.KeyClickListener listener) {
		super(activity, listener, CODES);
	}
}
