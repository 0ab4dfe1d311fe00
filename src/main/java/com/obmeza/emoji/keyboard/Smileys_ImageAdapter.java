package com.obmeza.emoji.keyboard;

import android.app.Activity;

import com.Zalsabex.Messenger.R;

/**
 * The smiley page of the emoticon keyboard.
 */
public class Smileys_ImageAdapter extends EmoticonsGridAdapter {

	/** Codes of this page: U+1F604 U+1F60A U+1F609 U+1F60D U+1F618 U+1F602 U+1F622 U+1F620. */
	static final String[] CODES = {
			"\uD83D\uDE04", "\uD83D\uDE0A", "\uD83D\uDE09", "\uD83D\uDE0D",
			"\uD83D\uDE18", "\uD83D\uDE02", "\uD83D\uDE22", "\uD83D\uDE20" };

	/** Drawable of each code in CODES, in the same order. */
	static final int[] ICONS = {
			R.drawable.emoji_1f604, R.drawable.emoji_1f60a, R.drawable.emoji_1f609, R.drawable.emoji_1f60d, R.drawable.emoji_1f618, R.drawable.emoji_1f602, R.drawable.emoji_1f622, R.drawable.emoji_1f620 };

	public Smileys_ImageAdapter(Activity activity, EmoticonsKeyClick.KeyClickListener listener) {
		super(activity, listener, CODES);
	}
}
