/*
 * Previews an image given by the "GALLERY_IMAGE_PATH" extra and uploads it when Done is tapped.
 * onCreate sets up a custom action bar with Done and Cancel, where Cancel acts as back. It then
 * decodes a resized bitmap and takes the file name from the path. Done checks the network and
 * passes the bitmap and name to UploadImageTask.
 */
package com.Zalsabex.Messenger;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Tasks.UploadImageTask;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.ImageHelper;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.io.File;

public class PreviewImageActivity extends SherlockActivity {

	/**
	 * Set in onCreate and read by Done; they stay null if loading failed.
	 */
	ImageView THEPIC;
	String IMAGE_PATH, FILE_NAME;
	Bitmap BITMAP_IMAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View actionBarView = getLayoutInflater().inflate(
				R.layout.action_bar_preview_image, null);

		// arial.ttf must exist in assets, since this runs outside the try below.
		Typeface tf = Typeface.createFromAsset(getAssets(), "arial.ttf");

		TextView Done = (TextView) actionBarView.findViewById(R.id.done);
		TextView Cancel = (TextView) actionBarView.findViewById(R.id.cancel);
		Done.setTypeface(tf);
		Cancel.setTypeface(tf);

		Done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GetInternetConnectionStatus
						.haveNetworkConnection(PreviewImageActivity.this))
					Done();
				else
					Toast.makeText(PreviewImageActivity.this,
							getResources().getString(R.string.no_internet),
							Toast.LENGTH_SHORT).show();
			}
		});

		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The custom action bar view is set before the content layout.
		getSupportActionBar().setCustomView(actionBarView);
		setContentView(R.layout.activity_preview_image);

		try {
			THEPIC = (ImageView) findViewById(R.id.image_preview_gallery);
			IMAGE_PATH = getIntent().getExtras().getString("GALLERY_IMAGE_PATH");

			// The name is the text after the last '/', for example "/sdcard/DCIM/a.jpg" gives
			// "a.jpg". With no slash, lastIndexOf is -1 and the whole path is kept.
			FILE_NAME = IMAGE_PATH.substring(IMAGE_PATH.lastIndexOf("/") + 1,
					IMAGE_PATH.length());

			if (IMAGE_PATH.toString().contains(Config.ImageFolder)
					|| IMAGE_PATH.toString().contains(Config.TempFolder)) {
				// Decoded through ImageHelper.resizeBitMapImage with 600 and 600 as its size
				// arguments.
				BITMAP_IMAGE = ImageHelper.resizeBitMapImage(
						Uri.fromFile(new File(IMAGE_PATH)), 600, 600);
			} else {
				BITMAP_IMAGE = ImageHelper.resizeBitMapImage(
						Uri.fromFile(new File(IMAGE_PATH)), 600, 600);
			}
			THEPIC.setImageBitmap(BITMAP_IMAGE);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.Error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void Done() {

		// Done repeats the network check, so a call that skips the click handler is also guarded.
		if (GetInternetConnectionStatus.haveNetworkConnection(this)) {
			// On SDK above 11 the upload runs on the thread pool rather than AsyncTask's default
			// serial queue.
			if (Build.VERSION.SDK_INT > 11) {
				UploadImageTask uploadTask = new UploadImageTask(this,
						BITMAP_IMAGE, FILE_NAME);
				uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[0]);
			} else {
				UploadImageTask uploadTask = new UploadImageTask(this,
						BITMAP_IMAGE, FILE_NAME);
				uploadTask.execute();
			}
		}
	}
}
