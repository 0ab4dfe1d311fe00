/*
 * Full-screen viewer for one chat image whose path arrives as IMAGE_VIEW_PATH. Paths inside
 * Config.ImageFolder are decoded directly. Other paths are scaled with bounds of 800 by 800 and
 * rotation-corrected. Any failure shows a toast and closes the screen.
 */
package com.Zalsabex.Messenger;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.Zalsabex.utilities.ImageHelper;
import com.Zalsabex.utilities.ImageUtility;

import java.io.File;
import java.net.URI;

public class Simple_Chat_Image_Viewer extends Activity
{
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {
	        if (keyCode==KeyEvent.KEYCODE_BACK)
	        {
	            finish();
	            // Back closes the viewer directly and reports the key as not handled.
	            return false;
	        }
	        else
	        {
	            return super.onKeyDown(keyCode, event);
	        }
	    }    

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.imageviewer_layout);
		
	      try{
	        	
	        	String Path = getIntent().getExtras().getString("IMAGE_VIEW_PATH");
	        	Bitmap myBitmap = null;
	        		if(Path.contains(Config.ImageFolder)){
	        			File imgFile = null;
	        			if(Path.contains("file://"))imgFile = new File(new URI(Path));
	        			else imgFile = new File(Path);
	        			
	        			 // Images from the app folder are decoded at full size, without scaling or
	        			 // rotation correction.
	        			 myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
	        		}else{
	        			// resize first, then fix the rotation
	        			myBitmap = ImageHelper.resizeBitMapImage( Uri.fromFile(new File(Path)),  800, 800);
	        			Uri uri = Uri.parse(Path.toString());
	        			myBitmap = ImageUtility.GetCorrectRotation(uri, myBitmap);
	        			
	        		}
	        	
	        	final ImageView mImageView = (ImageView) findViewById(R.id.TouchImageViewId);
	        	mImageView.setImageBitmap(myBitmap);
	        	
	        }catch (Exception e) { 
	        	/* if any errors or crashes occur activity is finished */
	        	Toast.makeText(getApplicationContext(), "Couldn't open the image", Toast.LENGTH_SHORT).show();
	        	finish();
	        }

	}
}
