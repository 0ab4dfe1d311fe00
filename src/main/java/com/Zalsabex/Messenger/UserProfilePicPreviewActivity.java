package com.Zalsabex.Messenger;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Shows a user's profile picture full size. The String extra IMAGE_LINK is the picture's URL, or
 * "0" when the user has none, in which case the default picture is shown.
 */
public class UserProfilePicPreviewActivity extends Activity {

	ImageView profilePic;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile_pic_preview);

		profilePic = (ImageView) findViewById(R.id.profile_pic_preview_image);
		progressBar = (ProgressBar) findViewById(R.id.profile_pic_preview_progress);

		String link = getIntent().getExtras().getString("IMAGE_LINK");
		if (link.equals("0")) {
			profilePic.setImageResource(R.drawable.default_profile_pic);
		} else {
			ImageLoader imageLoader = ApplicationContext.initImageLoader.getmyImageLoader();
			imageLoader.displayImage(link, profilePic,
					ApplicationContext.initImageLoader.getOptionsBig(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							progressBar.setVisibility(View.GONE);
						}
					});
		}
	}
}
