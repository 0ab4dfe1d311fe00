/*
 * Previews an image picked from the gallery and lets the user accept or discard it. onCreate reads
 * the path passed as GALLERY_IMAGE_PATH, scales the bitmap with bounds of 800 by 800, corrects its
 * rotation and shows it. The Done button returns that same path to the caller under
 * Image_path_to_send.
 */
package com.Zalsabex.Messenger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.Zalsabex.utilities.ImageHelper;
import com.Zalsabex.utilities.ImageUtility;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.io.File;

public class  SendPreviewImageActivity extends SherlockActivity {
    private Bitmap myBitmap;
	private ImageView THEPIC;
	private String ImagePath;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.previewimage);
        
		try {
		    setDoneDiscardView();
			THEPIC = (ImageView)findViewById(R.id.image_preview_gallery);
			ImagePath = getIntent().getExtras().getString("GALLERY_IMAGE_PATH");
			// The path is wrapped with Uri.fromFile for loading but parsed directly for the
			// rotation lookup, so the two helpers receive different Uri forms of the same path.
			myBitmap = ImageHelper.resizeBitMapImage( Uri.fromFile(new File(ImagePath)),  800, 800);
			Uri uri = Uri.parse(ImagePath.toString());
			Bitmap b = ImageUtility.GetCorrectRotation(uri, myBitmap);
			THEPIC.setImageBitmap(b);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
		}
		
		
	}
	
	private void setDoneDiscardView() {
		LayoutInflater inflater = (LayoutInflater) getSupportActionBar()
				.getThemedContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View customActionBarView = inflater.inflate(
				R.layout.actionbar_custom_view_done_discard, null);
		customActionBarView.findViewById(R.id.actionbar_done)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent returnIntent = new Intent();
						returnIntent.putExtra("Image_path_to_send",ImagePath);
						setResult(RESULT_OK,returnIntent);
						finish();
					}
				});
		customActionBarView.findViewById(R.id.actionbar_discard)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Finishing without setResult leaves the caller's result as
						// RESULT_CANCELED.
						finish();
					}
				});

		// Show the custom action bar view and hide the normal Home icon and
		// title.
		ActionBar actionBar = getSupportActionBar();
		// The mask limits the change to three flags: the custom view is turned on, and the home
		// icon and title are turned off.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customActionBarView,
				new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	}	
	    
}
