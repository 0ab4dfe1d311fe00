package com.obmeza.emoji.keyboard;

import android.app.Activity;
import android.database.Cursor;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent page of the emoticon keyboard: the emoticons of the recent_emoji table, the most
 * recently used first.
 */
public class Recent_ImageAdapter extends EmoticonsGridAdapter {

	public Recent_ImageAdapter(Activity activity, EmoticonsKeyClick.KeyClickListener listener) {
		super(activity, listener, new String[0]);
		chatDbAdapter.getInstance();
		Cursor cursor = chatDbAdapter.database.query("recent_emoji",
				new String[] { "emoji_unicode" }, null, null, null, null,
				"CAST(emoji_date AS INTEGER) DESC");
		List<String> codes = new ArrayList<String>();
		while (cursor.moveToNext()) {
			// Codes no longer in the set have nothing to show.
			if (EmoticonsKeyClick.emoticons.containsKey(cursor.getString(0)))
				codes.add(cursor.getString(0));
		}
		cursor.close();
		mCodes = codes.toArray(new String[codes.size()]);
	}
}
