package com.obmeza.emoji.keyboard;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The emoticon set of the keyboard and the callback its keys report to.
 */
public class EmoticonsKeyClick {

	/**
	 * Told of each emoticon key pressed: id is the emoticon's index in {@link #emoticons}, unicode
	 * its code.
	 */
	public interface KeyClickListener {
		void keyClickedIndex(int id, String unicode);
	}

	/**
	 * Every emoticon code, page by page in keyboard order, with the drawable shown for it.
	 */
	public static Map<String, Integer> emoticons = new LinkedHashMap<String, Integer>();

	static {
		String[][] codes = { Smileys_ImageAdapter.CODES, Events_ImageAdapter.CODES,
				Places_ImageAdapter.CODES, Nature_ImageAdapter.CODES, Symboles_ImageAdapter.CODES };
		int[][] icons = { Smileys_ImageAdapter.ICONS, Events_ImageAdapter.ICONS,
				Places_ImageAdapter.ICONS, Nature_ImageAdapter.ICONS, Symboles_ImageAdapter.ICONS };
		for (int page = 0; page < codes.length; page++) {
			for (int i = 0; i < codes[page].length; i++) {
				emoticons.put(codes[page][i], icons[page][i]);
			}
		}
	}
}
