package com.Zalsabex.utilities;

import java.util.ArrayList;

public class Spliter {

	/**
	 * Splits on the separator taken literally (not as a regex). Empty tokens are kept, a trailing
	 * one too: "a**b**" gives {"a", "b", ""}. Without the separator the result is {s}.
	 */
	public static String[] split(String s, String sep) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		while ((index = s.indexOf(sep, start)) != -1) {
			parts.add(s.substring(start, index));
			start = index + sep.length();
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}
}
