package com.Zalsabex.utilities;

import android.content.Context;
import android.media.MediaPlayer;

public class PlaySound {

	/**
	 * Plays a raw sound resource once and releases the player when it ends.
	 */
	public static void play(Context context, int rawResId) {
		MediaPlayer player = MediaPlayer.create(context, rawResId);
		if (player == null)
			return;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}
}
