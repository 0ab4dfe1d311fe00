/*
 * Fetches the current user's blocked contacts from the server and appends them to a list owned by
 * the caller. doInBackground builds a JSON body from stored preferences and device identifiers,
 * POSTs it, and leaves either the raw reply or Config.connectionError in rsp. onPostExecute then
 * broadcasts "NO_INTERNET" for the error marker, or calls parseNewUsers to turn the "contacts"
 * array into User objects, refresh the adapter and switch the empty and progress views. The
 * connection field lets onCancelled and Disconnect close the request from the main thread.
 */
package com.Zalsabex.Tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Zalsabex.Messenger.BlockedActivity;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.beans.User;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance holds the state of one run; AsyncTask lets an instance execute only once, so every
 * fetch needs a new task.
 */
@SuppressLint("NewApi")
public class GetBlockedProfilesTask extends AsyncTask<Void, Void, Void> {
	/**
	 * The endpoint is fixed when the instance is built, from Config.Http_Link.
	 */
	private final String URL = Config.Http_Link + "/api/Numbers/BlockedProfiles";
	private final String JSON_BLOCKEDUSER_ARRAY_TITLE = "contacts";

	/**
	 * parseNewUsers reads these keys with getString, so each one is required; one missing key
	 * throws and ends parsing at that entry.
	 */
	private final String JSON_CONTACT_NUMBER = "ContactNumber";
	private final String JSON_NICKNAME = "Nickname";
	private final String JSON_USER_ID = "USER_ID";
	private final String JSON_SEX = "SEX";
	private final String JSON_AGE = "AGE";
	private final String JSON_STATUS = "STATUS";
	private final String JSON_PERSONAL_MSG = "FINALPM";
	private final String JSON_XMPP_SERVER = "XMPP_SERVER";
	private final String JSON_PHONE_MODEL = "PhoneModel";
	private final String JSON_IMAGE_THUMBNAIL = "ThumbnailUrl";
	private final String JSON_IMAGE_URL = "ImageURL";
	private final String JSON_COUNTRY_FLAG = "CountryFlag";
	private final String JSON_EDUCATION_ID = "EDUCATION";
	private final String JSON_MODELNAME = "MODELNAME";
	private final String JSON_NUMBER_OF_CF = "NbOfCommonFriend";
	private final String JSON_XMPP_ID = "XMPP";

	/**
	 * Set on the worker thread in doInBackground and read on the main thread by the cancel paths
	 * and Disconnect.
	 */
	HttpURLConnection connection = null;
	private ArrayList<User> mList;
	private Activity mContext;
	private TextView emptyView;
	private ProgressBar mProgressBar;
	private BlockedActivity.BlockedContactAdapter mAdapter;
	private String rsp = "";

	/**
	 * onPreExecute allows null views, but parseNewUsers uses mAdapter, emptyView and mProgressBar
	 * without checks, so these must be non-null once results arrive.
	 */
	public GetBlockedProfilesTask(Activity mContext, ArrayList<User> mList,
			BlockedActivity.BlockedContactAdapter mAdapter,
			ProgressBar mProgressBar, TextView emptyView) {
		this.mContext = mContext;
		this.mList = mList;
		this.mAdapter = mAdapter;
		this.mProgressBar = mProgressBar;
		this.emptyView = emptyView;
	}

	@Override
	protected void onPreExecute() {
		if (emptyView != null)
			emptyView.setVisibility(View.GONE);
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		// The catch in doInBackground stores this marker for any failure, so a plain string
		// comparison picks the offline path.
		if (rsp.equals(Config.connectionError)) {
			this.mContext.sendBroadcast(new Intent("NO_INTERNET"));
		} else {
			parseNewUsers(rsp);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		Log.d("onCanceled task", rsp);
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

	private URL mURL;
	private HttpURLConnection mConnection;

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
			// If the stored userId is not a decimal integer, parseInt throws and the outer catch
			// turns the whole request into connectionError.
			jsonObject.put("userid",
					Integer.parseInt(Methods.getPref(mContext, "userId")));
			jsonObject.put("pm", Config.PhoneModel);

			String urlParameters = jsonObject.toString();
			Log.i("tester-json-object", "request body built");

			mURL = new URL(URL);
			mConnection = (HttpURLConnection) mURL.openConnection();
			// This copy is what the cancel paths and Disconnect close, since they only look at
			// connection.
			connection = mConnection;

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
			StringBuffer response = new StringBuffer();
			String line;
			// readLine strips line endings, so a reply split over several lines is joined with no
			// separators, which is harmless for JSON.
			while ((line = rd.readLine()) != null) {
				response.append(line);

			}

			rd.close();
			rsp = response.toString();

		} catch (Exception e) {
			rsp = Config.connectionError;
		} finally {
			// Runs after both success and failure, so the socket is released even when onCancelled
			// never runs.
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}
		return null;
	}

	/**
	 * Lets the owner drop the request without cancelling the task; on its own it triggers none of
	 * the AsyncTask cancel callbacks.
	 */
	public void Disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	URL url;

	public void parseNewUsers(final String response) {

		try {
			// A reply that is not JSON, or has no "contacts" array, throws here and the list is
			// left unchanged.
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject
					.getJSONArray(JSON_BLOCKEDUSER_ARRAY_TITLE);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);

				String phoneNumber = jsonObj.getString(JSON_CONTACT_NUMBER);
				String nickName = jsonObj.getString(JSON_NICKNAME);
				String userId = jsonObj.getString(JSON_USER_ID);
				String sex = jsonObj.getString(JSON_SEX);
				String nbCommonFriends = jsonObj
						.getString(JSON_NUMBER_OF_CF);
				String age = jsonObj.getString(JSON_AGE);
				String status = jsonObj.getString(JSON_STATUS);
				String personalMsg = jsonObj.getString(JSON_PERSONAL_MSG);
				String xmppServerName = jsonObj.getString(JSON_XMPP_SERVER);
				String phoneModel = jsonObj.getString(JSON_PHONE_MODEL);
				String imageThumb = jsonObj.getString(JSON_IMAGE_THUMBNAIL);
				String imageLarge = jsonObj.getString(JSON_IMAGE_URL);
				String countryFlag = jsonObj.getString(JSON_COUNTRY_FLAG);
				String educationId = jsonObj.getString(JSON_EDUCATION_ID);
				String modelName = jsonObj.getString(JSON_MODELNAME);
				String xmppID = jsonObj.getString(JSON_XMPP_ID);
				
				// optString returns "" for a missing key, so cover images are optional, unlike the
				// fields above.
				String coverImageThumbUrl = jsonObj.optString("CoverThumbUrl");
				String coverImageUrl = jsonObj.optString("CoverUrl");
				
				// The User constructor is positional: the nickname fills two slots, and slots this
				// reply does not supply get "" or 0, so argument order must follow that
				// constructor.
				mList.add(new User(userId, nickName, nickName, age, sex, status,
						phoneNumber, "", "", "", "", educationId, "", "", "",
						phoneModel, xmppServerName, personalMsg, imageThumb,
						imageLarge, modelName, countryFlag, "", "", "", "", 0,
						0, "", "", "", "", nbCommonFriends, xmppID, coverImageThumbUrl, coverImageUrl));
			}

		} catch (Exception e) {
			// A bad entry ends the loop here, but entries added before it stay in the list.
			e.printStackTrace();
		}
		// The adapter is notified whether or not parsing succeeded.
		mAdapter.notifyDataSetChanged();

		// The check covers the whole list, including entries it held before this task, because
		// parsing only appends.
		if (mList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		mProgressBar.setVisibility(View.GONE);
	}
}
