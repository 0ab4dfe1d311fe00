package com.Landeza.MyAnimation;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an animation and plays a sound named in the intent extras, then closes itself.
 */
public class Winks_Act extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			GifDecoderView view = null;
			InputStream stream_anime = null, stream_sound = null;
			Bundle bundle = getIntent().getExtras();
			String  Anime = bundle.getString("WINKANIME");
			String Sound = bundle.getString("WINKSOUND");
			// Both extras are paths relative to the external storage root.
			File f_Anime = new File(Environment.getExternalStorageDirectory(),Anime);
			File f_Sound = new File(Environment.getExternalStorageDirectory(),Sound);
			try {
 				if(f_Anime.exists()){
 					stream_anime = new FileInputStream(f_Anime);
				}
				if(f_Sound.exists()){
					stream_sound = new FileInputStream(f_Sound);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
  
			// A missing animation file leaves stream_anime null, and it is passed on as null.
			view = new GifDecoderView(this, stream_anime);
			setContentView(view);
			
			MediaPlayer mp = new MediaPlayer();
			// If the sound file is missing, stream_sound is null, so the outer catch skips the
			// rest of the setup and closes the screen.
			try {
				FileDescriptor fd = ((FileInputStream ) stream_sound).getFD();
				mp.setDataSource(fd);
				mp.prepare();
			} catch (Exception e) {
				mp.release();
				throw e;
			} finally {
				if (stream_sound != null) {
					stream_sound.close();
				}
			}
			mp.start();
			
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
 				public void onCompletion(MediaPlayer mp) {
 					// Releases the player once playback ends.
 					mp.release();
				}
			});
			// Close the wink screen after two seconds
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(2000);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

		} catch (Exception x) {
			x.printStackTrace();
			finish();
		}
	}

}
