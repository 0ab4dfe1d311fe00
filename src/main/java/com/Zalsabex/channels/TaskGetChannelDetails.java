/*
 * Fetches the details of one channel from a server on a background thread and hands them to the
 * rest of the app as a broadcast. The constructor takes the activity, the channel id and optional
 * views; onPreExecute hides and disables those views, doInBackground sends a GET with device and
 * user headers, and onPostExecute either shows a no-internet toast or parses the JSON and then
 * restores the views. The response text is passed from the worker thread to the UI thread through
 * rsp, and the open connection is kept in mConnection so the cancel callbacks can disconnect it.
 */
package com.Zalsabex.channels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.Header_Param;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is responsible to get all necessary details about the selected
 * channel.
 */
public class TaskGetChannelDetails extends AsyncTask<Void, Void, Void> {

	private ProgressBar mProgressBar;
	private URL mURL;
	private HttpURLConnection mConnection;
	/**
	 * Used to read preferences and string resources, to show toasts and to send the result
	 * broadcast.
	 */
	private Activity mContext;
	/**
	 * Set only in doInBackground and read in onPostExecute; it holds either the joined response
	 * body or Config.connectionError.
	 */
	private String rsp;
	private RelativeLayout mSubscribe, mViewBtn;
	/**
	 * Key names in the server JSON: the first names the array of per-language entries, the next
	 * several are read from each entry, and the rest are read from the top-level object.
	 */
	public static final String JSON_LANGUAGES_TITLE_ARRAY = "languages", JSON_SIM_ID = "SIMID", JSON_USER_BILLED = "USERBILLED",
			JSON_IS_ACTIVE = "ISACTIVE", JSON_ID_SERV_LANG = "IDSERVLANG", JSON_ID_LANG = "IDLANG", JSON_LANGUAGEMSG = "LANGUAGEMSG", JSON_LANG_EN = "LANGEN", JSON_LANG_AR = "LANGAR",
			JSON_MSG_CREDITS_EN = "MSGCREDITSEN", JSON_MSG_CREDITS_AR = "MSGCREDITSAR", JSON_NB_SUBSCRIBERS = "NBOFSUBSCRIBERS",
			JSON_IMAGE_SQUARE = "URL1", JSON_IMAGE_LANDSCAPE = "URL2", JSON_SERV_DESC_EN = "SERVDESCEN", JSON_SERV_DESC_AR = "SERVDESCAR", JSON_FEESEN = "FEESEN",
			JSON_FEESAR = "FEESAR", JSON_XMPP_SERVER = "XMPPSERVER", JSON_SERVERNAME = "SERVERNAME",
			JSON_IS_FREE = "ISFREE";

	/**
	 * Extra keys of the broadcast intent, so receivers must read the channel and the language list
	 * under these names.
	 */
	public static final String BUNDLE_CHANNEL_LANGUAGES = "BUNDLE_CHANNEL_LANGUAGES", BUNDLE_CHANNEL_OBJET = "CHANNEL_OBJET";
	private ScrollView mScrollview;
	/**
	 * Sent to the server as the IdServ header to select the channel.
	 */
	private String idServ;

	/**
	 * AsyncTask constructor
	 * 
	 * @param activity
	 * @param idServ
	 * @param customProgressDialog
	 * @param sub
	 * @param sv
	 * @param viewBtn
	 */
	public TaskGetChannelDetails(Activity activity, String idServ, ProgressBar customProgressDialog, RelativeLayout sub, ScrollView sv, RelativeLayout viewBtn) {
		// Any of the views may be null, because every callback checks each one before touching it.
		this.mContext = activity;
		this.mProgressBar = customProgressDialog;
		this.mSubscribe = sub;
		this.idServ = idServ;
		this.mScrollview = sv;
		this.mViewBtn = viewBtn;
	}

	@Override
	protected void onPreExecute() {

		// Runs on the UI thread before the request, so the content is hidden and both buttons are
		// disabled while loading; onPostExecute reverses each of these steps.
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);

		if (mSubscribe != null)
			mSubscribe.setEnabled(false);

		if (mViewBtn != null)
			mViewBtn.setEnabled(false);

		if (mScrollview != null)
			mScrollview.setVisibility(View.INVISIBLE);

		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		// Create a new list of headers
		final ArrayList<Header_Param> headers = new ArrayList<Header_Param>();

		// The headers identify the app, the device and the user; their values come from stored
		// preferences and the Methods helpers, read on the worker thread.
		headers.add(new Header_Param("APP", Config.app));
		headers.add(new Header_Param("IMSI", Methods.getPref(mContext, "reg_imsi")));
		headers.add(new Header_Param("IMEI", Methods.find_IMEI(mContext)));
		headers.add(new Header_Param("PM", Config.PhoneModel));
		headers.add(new Header_Param("BBPIN", "0"));
		headers.add(new Header_Param("MCC", Methods.Get_MCC(mContext)));
		headers.add(new Header_Param("MNC", Methods.Get_MNC(mContext)));
		headers.add(new Header_Param("PN", Methods.getPref(mContext, "userNumber")));
		headers.add(new Header_Param("USERID", Methods.getPref(mContext, "userId")));
		headers.add(new Header_Param("IdServ", idServ));

		try {
			mURL = new URL("https://channels.messenger.example/GetChannelDetails.aspx");

			mConnection = (HttpURLConnection) mURL.openConnection();
			// Every header must be set before getInputStream, because that call sends the request.
			mConnection.setRequestMethod("GET");

			if (headers != null) {
				for (final Header_Param header : headers) {
					mConnection.setRequestProperty(header.getKey(), header.getValue());
				}
			}

			// HttpURLConnection throws an IOException here for an error status such as 404, which
			// the catch turns into the error marker.
			final InputStream is = mConnection.getInputStream();
			final BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			final StringBuffer response = new StringBuffer();
			String line = null;
			// Lines are appended with no separator; the JSON still parses because line breaks
			// between tokens are only whitespace.
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();
			rsp = response.toString();
		} catch (final Exception e) {

			// Any exception while requesting or reading the response leaves
			// the connection error marker as the response.
			rsp = Config.connectionError;
			return null;

		} finally {
			// The finally block runs on success and also after the early return in the catch, so
			// the connection is released on both paths.
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}

		return null;

	}

	@Override
	protected void onCancelled() {

		// When the task is cancelled, onPostExecute does not run, so only the progress bar is
		// hidden here; the scroll view and buttons keep the state set by onPreExecute.
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);

		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
		super.onCancelled();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(Void result) {

		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);

		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
		super.onCancelled(result);
	}

	@Override
	protected void onPostExecute(Void result) {

		// Runs on the UI thread; the view restore below happens both after the toast and after
		// parsing.
		if (Config.connectionError.equals(rsp))
			Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
		else
			parseResponse(rsp);

		// Restore caller to original state.
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);

		if (mScrollview != null)
			mScrollview.setVisibility(View.VISIBLE);

		if (mSubscribe != null)
			mSubscribe.setEnabled(true);

		if (mViewBtn != null)
			mViewBtn.setEnabled(true);

		super.onPostExecute(result);
	}

	/**
	 * This method is responsible to parse the JSON response received from the
	 * server, store it into a custom object and broadcast it
	 * 
	 * @param rsp
	 */
	private void parseResponse(final String rsp) {

		// Each field has one slot for the entry named English (lang2) and one for any other entry
		// (lang1); a slot stays empty if no entry of that kind arrives.
		String simId_lang1 = "", simId_lang2 = "", userBilled_lang1 = "",
				userBilled_lang2 = "", isActive_lang1 = "",
				isActive_lang2 = "", idServLang_lang1 = "",
				idServLang_lang2 = "", idLang_lang1 = "",
				idLang_lang2 = "", LANGEN_lang2 = "",
				LANGAR_lang1 = "", LANGEN_lang1 = "",
				LANGAR_lang2 = "";

		try {

			Log.w("parseResponse", rsp);

			JSONObject jsonObject = new JSONObject(rsp);

			JSONArray jsonArray = jsonObject.getJSONArray(JSON_LANGUAGES_TITLE_ARRAY);

			ArrayList<BeanLanguageSubscription> languagesSubscription = new ArrayList<BeanLanguageSubscription>();

			BeanLanguageSubscription languageSub = null;

			String languageMsg;
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObj = jsonArray.getJSONObject(i);

				// The name is trimmed and compared ignoring case, so " english " goes to the lang2
				// slot; if two non-English entries arrive, the later one overwrites the lang1
				// slot.
				if (jsonObj.getString(JSON_LANG_EN).trim().equalsIgnoreCase("English")) {
					simId_lang2 = jsonObj.getString(JSON_SIM_ID);
					userBilled_lang2 = jsonObj.getString(JSON_USER_BILLED);
					isActive_lang2 = jsonObj.getString(JSON_IS_ACTIVE);
					idServLang_lang2 = jsonObj.getString(JSON_ID_SERV_LANG);
					idLang_lang2 = jsonObj.getString(JSON_ID_LANG);
					LANGEN_lang2 = jsonObj.getString(JSON_LANG_EN);
					LANGAR_lang2 = jsonObj.getString(JSON_LANG_AR);
					// optString yields an empty string when the message is absent, whereas the
					// getString calls throw and abort the whole parse.
					languageMsg = jsonObj.optString(JSON_LANGUAGEMSG);
				} else {
					simId_lang1 = jsonObj.getString(JSON_SIM_ID);
					userBilled_lang1 = jsonObj.getString(JSON_USER_BILLED);
					isActive_lang1 = jsonObj.getString(JSON_IS_ACTIVE);
					idServLang_lang1 = jsonObj.getString(JSON_ID_SERV_LANG);
					idLang_lang1 = jsonObj.getString(JSON_ID_LANG);
					LANGEN_lang1 = jsonObj.getString(JSON_LANG_EN);
					LANGAR_lang1 = jsonObj.getString(JSON_LANG_AR);
					languageMsg = jsonObj.optString(JSON_LANGUAGEMSG);
				}

				// Every entry is added to the list, whichever slot it filled, so the list keeps
				// all languages in server order.
				languageSub = new BeanLanguageSubscription(
						jsonObj.getString(JSON_SIM_ID),
						jsonObj.getString(JSON_USER_BILLED),
						jsonObj.getString(JSON_IS_ACTIVE),
						jsonObj.getString(JSON_ID_SERV_LANG),
						jsonObj.getString(JSON_ID_LANG),
						jsonObj.getString(JSON_LANG_EN),
						jsonObj.getString(JSON_LANG_AR),
						languageMsg);

				languagesSubscription.add(languageSub);
			}

			// A missing top-level key throws JSONException, which skips the broadcast and shows
			// the generic error toast.
			final String MSGCREDITSEN = jsonObject.getString(JSON_MSG_CREDITS_EN);
			final String MSGCREDITSAR = jsonObject.getString(JSON_MSG_CREDITS_AR);
			final String NBOFSUBSCRIBERS = jsonObject.getString(JSON_NB_SUBSCRIBERS);
			final String URL1 = jsonObject.getString(JSON_IMAGE_SQUARE);
			final String URL2 = jsonObject.getString(JSON_IMAGE_LANDSCAPE);
			final String SERVDESCEN = jsonObject.getString(JSON_SERV_DESC_EN);
			final String SERVDESCAR = jsonObject.getString(JSON_SERV_DESC_AR);
			final String FEESEN = jsonObject.getString(JSON_FEESEN);
			final String FEESAR = jsonObject.getString(JSON_FEESAR);
			final String XMPPSERVER = jsonObject.getString(JSON_XMPP_SERVER);
			final String SERVERNAME = jsonObject.getString(JSON_SERVERNAME);
			String ISFREE = jsonObject.getString(JSON_IS_FREE);
			String dialog_text_english = jsonObject.getString("TITLEEN");
			String dialog_text_persian = jsonObject.getString("TITLEAR");

			// Receivers must register for this action string to get the details.
			Intent intent = new Intent("ACTION_FILL_CHANNEL_DETAILS");
			Bundle bundle = new Bundle();

			Channel chennel = new Channel(simId_lang1, simId_lang2,
					userBilled_lang1, userBilled_lang2, isActive_lang1,
					isActive_lang2, idServLang_lang1, idServLang_lang2,
					idLang_lang1, idLang_lang2, LANGEN_lang1, LANGAR_lang1,
					LANGEN_lang2, LANGAR_lang2, MSGCREDITSEN, MSGCREDITSAR,
					NBOFSUBSCRIBERS, URL1, URL2, SERVDESCEN, SERVDESCAR,
					FEESEN, FEESAR, XMPPSERVER, SERVERNAME, ISFREE);

			// The two titles are not constructor arguments, so they are set afterwards, before the
			// channel is put in the bundle.
			chennel.setDialog_text_english(dialog_text_english);
			chennel.setDialog_text_persian(dialog_text_persian);

			bundle.putParcelable(BUNDLE_CHANNEL_OBJET, chennel);
			intent.putExtras(bundle);
			intent.putExtra(BUNDLE_CHANNEL_LANGUAGES, languagesSubscription);

			// Sent from the UI thread, since parseResponse is only called from onPostExecute.
			mContext.sendBroadcast(intent);

		} catch (Exception e) {
			// Any failure, from malformed JSON to a missing array, ends here with no broadcast
			// sent.
			e.printStackTrace();
			Toast.makeText(mContext, mContext.getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
		}

	}
}
