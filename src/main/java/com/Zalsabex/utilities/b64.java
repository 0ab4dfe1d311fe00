package com.Zalsabex.utilities;

import android.util.Base64;

/**
 * Base64 for images carried inside text (chat thumbnails, group pictures). Encoding gives one
 * line, so the text keeps no line breaks between its separators.
 */
public class b64 {

	public static String base64Encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] Base64Decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
