package com.Zalsabex.Tasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.utilities.Methods;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the own profile picture from the given link, keeps it as the private file
 * "profile_pic_" + Config.userId and broadcasts Update_profile so the left menu shows it.
 */
public class GetBitmapTask extends AsyncTask<Void, Void, Void> {
	Activity context;
	String imageLink;
	Bitmap bitmap;
	HttpURLConnection connection;

	public GetBitmapTask(Activity context, String imageLink) {
		this.context = context;
		this.imageLink = imageLink;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			connection = (HttpURLConnection) new URL(imageLink).openConnection();
			connection.setDoInput(true);
			InputStream is = connection.getInputStream();
			// null when the body is not an image
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			// a missing link ("" or "null") or a network error leaves bitmap null
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (bitmap != null) {
			Methods.StoreImage(context, bitmap, "profile_pic_" + Config.userId);
			context.sendBroadcast(new Intent("Update_profile").setPackage(context.getPackageName()));
		}
		super.onPostExecute(result);
	}
}
