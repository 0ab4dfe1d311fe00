/*
 * Asks the server to block another user by POSTing device identity plus the blocked id as JSON,
 * then records the block locally on the UI thread. doInBackground leaves the raw reply, or
 * Config.connectionError on any failure, in rsp. onPostExecute broadcasts NO_INTERNET for the
 * error; for the exact reply "true" it highlights the block button and stores the user through the
 * shared chatDbAdapter. Any other reply changes nothing.
 */
package com.Zalsabex.Tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ImageButton;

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

@SuppressLint("NewApi")
public class BlockUserTask extends AsyncTask<Void, Void, Void> implements
		Thread.UncaughtExceptionHandler {

	/**
	 * Full endpoint address, built once when the task is created.
	 */
	private final String URL = Config.Http_Link + "/api/Numbers/BlockUser";
	URL url;
	public HttpURLConnection connection = null;
	private URL mURL;
	private HttpURLConnection mConnection;
	/**
	 * Holds the reply text that onPostExecute compares against "true".
	 */
	private String isBlocked;
	private String rsp = "";
	private Activity mContext;
	private ImageButton blockButton;
	private String blockedID;
	/**
	 * Supplies the profile fields saved locally; it must be non-null whenever the server answers
	 * "true".
	 */
	private User blockedUser;

	private chatDbAdapter cdbadapter;

	public BlockUserTask(Activity context, String blockedID,
			ImageButton blockButton, User blockedUser) {
		this.mContext = context;
		this.blockedUser = blockedUser;
		this.blockedID = blockedID;
		this.blockButton = blockButton;

		// The database adapter is taken once from its shared instance and reused in onPostExecute.
		cdbadapter = chatDbAdapter.getInstance();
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
			// A userId preference that isn't an int throws here, and the user then sees it
			// reported as NO_INTERNET.
			jsonObject.put("userid",
					Integer.parseInt(Methods.getPref(mContext, "userId")));
			jsonObject.put("pm", Config.PhoneModel);
			// blockedid is sent as the string given to the constructor.
			jsonObject.put("blockedid", blockedID);

			String urlParameters = jsonObject.toString();

			mURL = new URL(URL);
			mConnection = (HttpURLConnection) mURL.openConnection();

			mConnection.setRequestMethod("POST");
			mConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			mConnection.setRequestProperty("Content-Length",
					"" + Integer.toString(urlParameters.length()));
			mConnection.setRequestProperty("Content-Language", "en-US");

			mConnection.setUseCaches(false);
			mConnection.setDoInput(true);
			mConnection.setDoOutput(true);

			DataOutputStream wr = new DataOutputStream(
					mConnection.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			// HTTP error statuses throw here and also end in the catch.
			InputStream is = mConnection.getInputStream();

			BufferedReader rd = new BufferedReader(
					new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer();
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();

			rsp = response.toString();

		} catch (Exception e) {
			// Every failure, from building the JSON to reading the reply, collapses to the same
			// error marker.
			rsp = Config.connectionError;
		}

		finally {
			if (mConnection != null)
				mConnection.disconnect();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The NO_INTERNET broadcast carries no package restriction.
		if (rsp.equals(Config.connectionError)) {
			mContext.sendBroadcast(new Intent("NO_INTERNET"));
		} else {

			isBlocked = rsp;

			// Only the exact text "true" counts; readLine has already stripped any trailing
			// newline, but "TRUE" or a JSON body leave the UI and database untouched.
			if (isBlocked.equals("true")) {
				// The button is optional; the database insert still runs without it.
				if (blockButton != null)
					blockButton.setImageResource(R.drawable.block_selected);

				// Saves the user's profile fields as a blocked contact, so the block is known
				// without asking the server again.
				cdbadapter
						.insertBlockedContact(blockedUser.UserSmallImage,
								blockedUser.UserID, blockedUser.UserName,
								blockedUser.UserAge,
								blockedUser.UserGender,
								blockedUser.UserPersonalMessage,
								blockedUser.UserPhoneModel,
								blockedUser.UserServerName,
								blockedUser.UserMobileName,
								blockedUser.UserFlagId,
								blockedUser.coverThumbUrl,
								blockedUser.coverUrl);
			}

		}

		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {

		// Releases only the public connection field if a caller set it; mConnection is released by
		// the finally in doInBackground.
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}

		super.onCancelled();
	}

	@Override
	protected void onCancelled(Void result) {

		if (connection != null) {
			connection.disconnect();
			connection = null;
		}

		super.onCancelled(result);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	}

	/**
	 * Disconnects the live request connection, and clears the public field after disconnecting it.
	 */
	public void Disconnect() {
		// Reads mConnection into a local first, so the null check and the call see the same object
		// even if the worker thread reassigns the field.
		HttpURLConnection live = mConnection;
		if (live != null)
			live.disconnect();
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

}
