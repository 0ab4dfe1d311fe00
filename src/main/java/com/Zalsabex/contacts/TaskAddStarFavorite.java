/*
 * Marks another user as a star favorite on the backend from a background thread, then mirrors a
 * confirmed result into the local database and the star icon. doInBackground builds a JSON body of
 * device and account fields plus the target id, POSTs it and stores the raw reply in rsp, which
 * onPostExecute reads on the UI thread. Only a reply equal to "true", ignoring case, writes the
 * favorite row and shows the filled star; "false" restores the plain star and shows an error
 * toast. A broadcast carrying the user follows every completion, whatever the reply.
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
import com.Zalsabex.beans.User;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class TaskAddStarFavorite extends AsyncTask<Void, Void, Void> {

	private URL mURL;
	/**
	 * Stays "empty" until a reply is read. It is replaced by the reply text, or by
	 * Config.connectionError on any exception, and only "true" or "false" change the icon.
	 */
	private String rsp = "empty";
	private HttpURLConnection mConnection;
	private Activity mContext;
	private String toId;
	private ImageView starFavBtn;
	private User mUser;
	private chatDbAdapter mDbAdapter;

	public TaskAddStarFavorite(Activity context, String toId,
			ImageView starFavBtn, User user) {
		this.mContext = context;
		this.toId = toId;
		this.mUser = user;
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
			// A missing or non-numeric stored user id throws here, and the catch turns that into
			// Config.connectionError before any request is sent.
			jsonObject.put("userid", Integer.parseInt(Methods.getPref(
					mContext, "userId")));
			jsonObject.put("pm", Config.PhoneModel);
			jsonObject.put("ToUserId", toId);
			String urlParameters = jsonObject.toString();

			mURL = new URL(ContactsUrls.MAIN_URL
					+ ContactsUrls.ADD_STAR_FAVORITES);
			mConnection = (HttpURLConnection) mURL.openConnection();
			mConnection.setRequestMethod("POST");
			mConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// writeBytes below emits one byte per char, so the char count equals the bytes sent; a
			// 150-char JSON body gives a header value of 150.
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
			// readLine strips line endings and the lines are joined without separators, so a reply
			// of true followed by a newline still compares equal to "true".
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();
			rsp = response.toString();
			
			if (rsp.equalsIgnoreCase("true")) {
				mDbAdapter.insertFavorite(mUser.UserPhoneNumber,
						mUser.commonFriends, mUser.UserName, mUser.UserID,
						mUser.UserGender, mUser.UserAge, mUser.UserAge,
						mUser.UserPersonalMessage, "", mUser.UserServerName,
						mUser.UserPhoneModel, "", mUser.UserSmallImage,
						mUser.UserLargeImage, mUser.UserFlagId, "",
						mUser.UserMobileName, "0",
						mUser.coverThumbUrl, mUser.coverUrl);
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
		// Disconnecting here aborts a request still in flight on the worker thread. Nulling the
		// field makes the null checks here and in doInBackground's finally skip a second
		// disconnect.
		if (mConnection != null) {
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
			if (starFavBtn != null)
				starFavBtn.setImageResource(R.drawable.favorite);
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.connection_error),
					Toast.LENGTH_SHORT).show();
		} else if (rsp.equalsIgnoreCase("true")) {
			if (starFavBtn != null)
				starFavBtn.setImageResource(R.drawable.isfavorite);
		}
		// Sent even when the request failed or the reply was neither true nor false, so receivers
		// cannot assume the favorite was added.
		Intent i = new Intent("ACTION_ADD_STAR_FAVORITE");
		Bundle b = new Bundle();
		b.putParcelable(BUNDLE_USER, mUser);
		i.putExtras(b);
		mContext.sendBroadcast(i);
		super.onPostExecute(result);
	}

	public static final String BUNDLE_USER = "BUNDLE_USER";

}
