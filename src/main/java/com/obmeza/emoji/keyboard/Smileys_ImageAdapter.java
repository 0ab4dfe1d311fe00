package com.obmeza.emoji.keyboard;

import android.app.Activity;

import com.Zalsabex.Messenger.R;

/**
 * The smiley page of the emoticon keyboard.
 */
public class Smileys_ImageAdapter extends EmoticonsGridAdapter {

	/**
	 * Codes of this page: U+1F604 U+1F60A U+1F609 U+1F60D U+1F618 U+1F602 U+1F622 U+1F620;
	 * one UTF-16 character each (the chat steps over one), U+1Fxxx as the private-use U+Exxx.
	 */
	static final String[] CODES = {
			"\uE604", "\uE60A", "\uE609", "\uE60D",
			"\uE618", "\uE602", "\uE622", "\uE620" };

	/** Drawable of each code in CODES, in the same order. */
	static final int[] ICONS = {
			R.drawable.emoji_1f604, R.drawable.emoji_1f60a, R.drawable.emoji_1f609, R.drawable.emoji_1f60d, R.drawable.emoji_1f618, R.drawable.emoji_1f602, R.drawable.emoji_1f622, R.drawable.emoji_1f620 };

	public Smileys_ImageAdapter(Activity activity, EmoticonsKeyClick.KeyClickListener listener) {
		super(activity, listener, CODES);
	}
}
