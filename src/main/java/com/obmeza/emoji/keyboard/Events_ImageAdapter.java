package com.obmeza.emoji.keyboard;

import android.app.Activity;

import com.Zalsabex.Messenger.R;

/**
 * The event page of the emoticon keyboard.
 */
public class Events_ImageAdapter extends EmoticonsGridAdapter {

	/**
	 * Codes of this page: U+1F389 U+1F381 U+1F382 U+1F384 U+1F388 U+1F514;
	 * one UTF-16 character each (the chat steps over one), U+1Fxxx as the private-use U+Exxx.
	 */
	static final String[] CODES = {
			"\uE389", "\uE381", "\uE382", "\uE384",
			"\uE388", "\uE514" };

	/** Drawable of each code in CODES, in the same order. */
	static final int[] ICONS = {
			R.drawable.emoji_1f389, R.drawable.emoji_1f381, R.drawable.emoji_1f382, R.drawable.emoji_1f384, R.drawable.emoji_1f388, R.drawable.emoji_1f514 };

	public Events_ImageAdapter(Activity activity, EmoticonsKeyClick.KeyClickListener listener) {
		super(activity, listener, CODES);
	}
}
