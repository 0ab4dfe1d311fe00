/*
 * Removes a user from the star favorites on the backend in the background and, once the server
 * confirms, deletes the local favorite row and resets the star icon. doInBackground posts the same
 * device and account fields as the add task along with ToUserId, and keeps the raw reply in rsp
 * for onPostExecute. Only a "true" reply, ignoring case, changes local state and broadcasts the
 * removed id; "false" shows an error toast and leaves the icon alone.
 */
package com.Zalsabex.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class TaskDeleteStarFavorite extends AsyncTask<Void, Void, Void> {

	private URL mURL;
	/**
	 * Keeps "empty" if nothing is read, and any exception sets Config.connectionError. Only the
	 * strings true and false, ignoring case, lead to a visible effect.
	 */
	private String rsp = "empty";
	private HttpURLConnection mConnection;
	private Activity mContext;
	private chatDbAdapter mDbAdapter;
	private String toId;
	private ImageView starFavBtn;

	public TaskDeleteStarFavorite(Activity context, String toId,
			ImageView starFavBtn) {
		this.mContext = context;
		this.toId = toId;
		this.starFavBtn = starFavBtn;
		mDbAdapter = chatDbAdapter.getInstance();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("imsi", Methods.getPref(mContext, "reg_imsi"));
			jsonObject.put("imei", Methods.find_IMEI(mContext));
			jsonObject.put("app", Config.app);
			jsonObject.put("pn", Methods.getPref(mContext, "userNumber"));
			jsonObject.put("mcc", Methods.getMCC(mContext));
			jsonObject.put("mnc", Methods.Get_MNC(mContext));
			jsonObject.put("bbpin", "0");
			// A stored user id that is not a valid integer throws here and ends the task with
			// Config.connectionError without contacting the server.
			jsonObject.put("userid", Integer.parseInt(Methods.getPref(
					mContext, "userId")));
			jsonObject.put("pm", Config.PhoneModel);
			jsonObject.put("ToUserId", toId);
			String urlParameters = jsonObject.toString();

			mURL = new URL(ContactsUrls.MAIN_URL
					+ ContactsUrls.DELETE_STAR_FAVORITES);
			mConnection = (HttpURLConnection) mURL.openConnection();
			mConnection.setRequestMethod("POST");
			mConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			mConnection.setRequestProperty("Content-Length", ""
					+ Integer.toString(urlParameters.length()));
			mConnection.setRequestProperty("Content-Language", "en-US");

			mConnection.setUseCaches(false);
			mConnection.setDoInput(true);
			mConnection.setDoOutput(true);

			// Send request
			DataOutputStream wr = new DataOutputStream(
					mConnection.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			// Get Response
			InputStream is = mConnection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));

			String line;
			StringBuffer response = new StringBuffer();
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();
			rsp = response.toString();

			// The local row is deleted on the worker thread only after server confirmation, so a
			// failed request leaves the stored favorites unchanged.
			if (rsp.equalsIgnoreCase("true")) {
				mDbAdapter.deleteFavoriteById(toId);
			}
			return null;
		} catch (Exception e) {
			rsp = Config.connectionError;
			return null;
		} finally {
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}
	}

	@Override
	protected void onCancelled() {
		if (mConnection != null) {
			// Aborts the blocking network call and nulls the field so the finally block does not
			// disconnect a second time.
			mConnection.disconnect();
			mConnection = null;
		}
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Void result) {

		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
		super.onCancelled(result);
	}

	@Override
	protected void onPostExecute(Void result) {
		if (rsp.equalsIgnoreCase("false")) {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.connection_error),
					Toast.LENGTH_SHORT).show();
		} else if (rsp.equalsIgnoreCase("true")) {
			if (starFavBtn != null)
				starFavBtn.setImageResource(R.drawable.favorite);
			// Receivers get only the removed user's id under BUNDLE_USER_ID, unlike the add task,
			// which sends the whole user.
			Intent i = new Intent("ACTION_DEL_STAR_FAVORITE");
			Bundle b = new Bundle();
			b.putString(BUNDLE_USER_ID, toId);
			i.putExtras(b);
			mContext.sendBroadcast(i);
		}
		super.onPostExecute(result);
	}

	public static final String BUNDLE_USER_ID = "BUNDLE_USER_ID";
}
