/*
 * Fetches the user's subscribed channels on a background thread, saves each one to the local
 * database through chatDbAdapter, and tells the screen to reload. doInBackground sends device and
 * user identity headers, reads the whole body into rsp and passes valid JSON to parseResponse. rsp
 * is the only state carried to onPostExecute, which picks its branch from it. parseResponse
 * broadcasts the per-channel language lists when it finishes. That happens before onPostExecute
 * clears the shown list and broadcasts a request to redisplay channels from the database.
 */
package com.Zalsabex.channels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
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

public class TaskGetAllSubscribedChannels extends AsyncTask<Void, Void, Void> {

	public String URL = "https://api.example/GetAllSubscription.aspx";
	private URL mURL;
	/**
	 * Kept as a field so the cancel callbacks on the main thread can disconnect the request opened
	 * in doInBackground.
	 */
	private HttpURLConnection mConnection;
	/**
	 * Ends as either the raw response body or one of the markers RESPONCE_ERROR,
	 * RESPONCE_NO_CHANNELS or Config.connectionError. It is written on the background thread and
	 * compared against those markers in onPostExecute.
	 */
	private String rsp = "empty";
	String RESPONCE_ERROR = "responce error";
	String RESPONCE_NO_CHANNELS = "no_channels";
	private Activity mContext;
	private ProgressBar mProgressBar;
	/**
	 * Owned by the caller and shared with mAdapter. This task never adds to it; after a fetch that
	 * returns valid JSON it is emptied and the adapter is notified.
	 */
	private ArrayList<MyChannel> mList;
	private MyChannelsActivity.AdapterMyChannels mAdapter;
	private TextView mEmptyview;
	private chatDbAdapter mDbAdapter;
	
	// BEAN PARAMS
	public static final String JSON_SIM_ID = "SIMID";
	public static final String JSON_USER_BILLED = "USERBILLED";
	public static final String JSON_IS_ACTIVE = "ISACTIVE";
	public static final String JSON_ID_SERV_LANG = "IDSERVLANG";
	public static final String JSON_ID_LANG = "IDLANG";
	public static final String JSON_LANG_EN = "LANGEN";
	public static final String JSON_LANG_AR = "LANGAR";
	public static final String JSON_LANGUAGEMSG = "LANGUAGEMSG";
	public static final String JSON_XMPP_SERVER = "XMPPSERVER";
	public static final String JSON_IS_FREE = "ISFREE";
	public static final String JSON_ID_SERV = "IDSERV";
	public static final String JSON_CAT_ID = "CATID";
	public static final String JSON_SUB_ID = "SUBID";
	public static final String JSON_MAIN_ID = "MAINID";
	public static final String JSON_VERS_MAIN = "VERSMAIN";
	public static final String JSON_VERS_CAT = "VERSCAT";
	public static final String JSON_VERS_SUB = "VERSSUB";
	public static final String JSON_MSG_CREDITS_EN = "MSGCREDITSEN";
	public static final String JSON_MSG_CREDITS_AR = "MSGCREDITSAR";
	public static final String JSON_NB_SUBSCRIBERS = "NBOFSUBSCRIBERS";
	public static final String JSON_IMAGE_SQUARE = "URL1";
	public static final String JSON_IMAGE_LANDSCAPE = "URL2";
	public static final String JSON_SERV_DESC_EN = "SERVDESCEN";
	public static final String JSON_SERV_DESC_AR = "SERVDESCAR";
	public static final String JSON_SERVERNAME = "SERVERNAME";
	public static final String JSON_CHANNEL_NAME_EN = "CHANNELEN";
	public static final String JSON_CHANNEL_NAME_AR = "CHANNELAR";
	
	public static final String JSON_FEESEN = "FEESEN";
	public static final String JSON_FEESAR = "FEESAR";
	
	public static final String JSON_LANGUAGES_TITLE_ARRAY = "languages";
	
	public TaskGetAllSubscribedChannels(Activity context,
			ProgressBar progressBar, ArrayList<MyChannel> mList, MyChannelsActivity.AdapterMyChannels mAdapter,
			TextView mEmptyview) {
		
		this.mContext = context;
		this.mProgressBar = progressBar;
		this.mList = mList;
		this.mAdapter = mAdapter;
		this.mEmptyview = mEmptyview;
		
		mDbAdapter = chatDbAdapter.getInstance();
	}

	@Override
	protected void onPreExecute() {
		
		// Hidden while loading and shown again in onPostExecute only if mList is still empty.
		mEmptyview.setVisibility(View.GONE);
		
		// The progress bar is optional; a null one is skipped here and in onPostExecute.
		if(mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
		
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {

		// Clearing the field after disconnecting makes a second cancel callback find null and skip
		// the disconnect.
		if (mConnection != null) {

			mConnection.disconnect();
			mConnection = null;
		}

		super.onCancelled();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(Void result) {

		// super.onCancelled(result) goes on to call onCancelled(), whose null check then skips a
		// second disconnect because the field was cleared just above.
		if (mConnection != null) {

			mConnection.disconnect();
			mConnection = null;
		}

		super.onCancelled(result);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		// Every request carries these nine headers. The values come from stored preferences and
		// device lookups, and BBPIN is always sent as "0".
		ArrayList<Header_Param> headers = new ArrayList<Header_Param>();
		headers.add(new Header_Param("APP", Config.app));
		headers.add(new Header_Param("IMSI", Methods.getPref(mContext, "reg_imsi")));
		headers.add(new Header_Param("IMEI", Methods.find_IMEI(mContext)));
		headers.add(new Header_Param("PM", Config.PhoneModel));
		headers.add(new Header_Param("BBPIN", "0"));
		headers.add(new Header_Param("MCC", Methods.Get_MCC(mContext)));
		headers.add(new Header_Param("MNC", Methods.Get_MNC(mContext)));
		headers.add(new Header_Param("PN", Methods.getPref(mContext, "userNumber")));
		headers.add(new Header_Param("USERID", Methods.getPref(mContext, "userId")));
		
		try {
			
			mURL = new URL(URL);

			mConnection = (HttpURLConnection) mURL
					.openConnection();
			mConnection.setRequestMethod("GET");
			
			if(headers != null){
				
				for(Header_Param header : headers){
					mConnection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			
			// Any failure from here on lands in the catch and sets rsp to Config.connectionError,
			// including an error status that makes getInputStream throw.
			InputStream is = mConnection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer();
			// readLine strips line breaks and the lines are joined with nothing between them. A
			// body sent as "[" and "{...}]" on two lines becomes "[{...}]", which still parses as
			// JSON.
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();

			rsp = response.toString();
			Log.d("rsp", rsp);
			
			// Parsing runs on the background thread, so the database writes and the language
			// broadcast finish before onPostExecute runs.
			if (Methods.isJSONValid(rsp)){
				
				parseResponse(rsp);
			}
			else{
				
				// A body of the text null that isJSONValid rejects is treated as no subscriptions.
				// Any other non-JSON body becomes an error.
				if(rsp.equalsIgnoreCase("null"))
					rsp = RESPONCE_NO_CHANNELS;
				else
					rsp = RESPONCE_ERROR;
			}

		} catch (Exception e) {
			rsp = Config.connectionError;
		} finally {
			
			// The connection is disconnected on every path, but the field stays set.
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}

		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		super.onPostExecute(result);
		
		// rsp holds the raw body only when isJSONValid accepted it; otherwise it holds one of the
		// three markers. The markers are tested before the JSON check.
		if(rsp.equals(Config.connectionError)){
			
			// On failure the current list stays on screen, and the empty view appears only when
			// there is nothing to show.
			if(mList.size() == 0)
				mEmptyview.setVisibility(View.VISIBLE);
			else
				mEmptyview.setVisibility(View.GONE);
			
			Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
		}
		else if(rsp.equals(RESPONCE_ERROR)){
			
			if(mList.size() == 0)
				mEmptyview.setVisibility(View.VISIBLE);
			else
				mEmptyview.setVisibility(View.GONE);
			
			Toast.makeText(mContext, mContext.getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
		}
		else if(Methods.isJSONValid(rsp)){
			
			// Runs even if parseResponse stopped partway on a missing key, since rsp still holds
			// valid JSON. The display broadcast then shows whatever rows reached the database.
			mList.clear();
			mAdapter.notifyDataSetChanged();
			mContext.sendBroadcast(new Intent("ACTION_DISPLAY_CHANNELS_FROM_DB"));
		}
		else if(rsp.equals(RESPONCE_NO_CHANNELS)){
			
			if(mList.size() == 0)
				mEmptyview.setVisibility(View.VISIBLE);
			else
				mEmptyview.setVisibility(View.GONE);
		}
		
		// Hidden on every outcome, including a response that matches no branch.
		if(mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Walks each channel object and splits its languages entries into Arabic and English slots for
	 * one database row. It also collects one BeanLanguageSubscription list per channel for the
	 * broadcast. A missing required key throws JSONException, which the catch swallows: channels
	 * already inserted stay, later ones are skipped and the language broadcast is not sent.
	 */
	private void parseResponse(String rsp){
		
		try{
			
			String simIdAr = "", simIdEn = "";
			String userBilledAr = "", userBilledEn = "";
			String isActiveAr = "", isActiveEn = "";
			String idServLangAr = "", idServLangEn = "";
			String idLangAr = "", idLangEn = "";
			String LangAr_Ar = "", langAr_En = "";
			String langEn_Ar = "", langEn_En = "";
			
			// The rows are updated in place (insertMyChannel keeps each channel's unread count).
			JSONArray parentArray = new JSONArray(rsp);
			ArrayList<ArrayList<BeanLanguageSubscription>> allLanguagesArray = new ArrayList<ArrayList<BeanLanguageSubscription>>();
			
			for (int j = 0; j < parentArray.length(); j++) {
			
				// Reset for each channel so a channel with no Arabic entry does not inherit the
				// previous channel's Arabic values.
				simIdAr = ""; simIdEn = "";
				userBilledAr = ""; userBilledEn = "";
				isActiveAr = ""; isActiveEn = "";
				idServLangAr = ""; idServLangEn = "";
				idLangAr = ""; idLangEn = "";
				LangAr_Ar = ""; langAr_En = "";
				langEn_Ar = ""; langEn_En = "";
				
				JSONObject jsonObject = parentArray.getJSONObject(j);
				
				JSONArray jsonArray = jsonObject
						.getJSONArray(JSON_LANGUAGES_TITLE_ARRAY);
				
				ArrayList<BeanLanguageSubscription> languagesSubscription = new ArrayList<BeanLanguageSubscription>();
				
				for (int i = 0; i < jsonArray.length(); i++) {
					
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					
					String LANGUAGEMSG = "";
					
					// Matching ignores case and surrounding spaces. A later entry overwrites an
					// earlier one in the same slot, so with two English entries only the second
					// reaches the database.
					if(jsonObj.getString(JSON_LANG_EN).trim().equalsIgnoreCase("Arabic")){
						
						simIdAr = jsonObj.getString(JSON_SIM_ID);
						userBilledAr = jsonObj.getString(JSON_USER_BILLED);
						isActiveAr = jsonObj.getString(JSON_IS_ACTIVE);
						idServLangAr = jsonObj.getString(JSON_ID_SERV_LANG);
						idLangAr = jsonObj.getString(JSON_ID_LANG);
						LangAr_Ar = jsonObj.getString(JSON_LANG_AR);
						langAr_En = jsonObj.getString(JSON_LANG_EN);
						LANGUAGEMSG = jsonObj.optString(JSON_LANGUAGEMSG);
					}
					else if(jsonObj.getString(JSON_LANG_EN).trim().equalsIgnoreCase("English")){
						
						simIdEn = jsonObj.getString(JSON_SIM_ID);
						userBilledEn = jsonObj.getString(JSON_USER_BILLED);
						isActiveEn = jsonObj.getString(JSON_IS_ACTIVE);
						idServLangEn = jsonObj.getString(JSON_ID_SERV_LANG);
						idLangEn = jsonObj.getString(JSON_ID_LANG);
						langEn_Ar = jsonObj.getString(JSON_LANG_AR);
						langEn_En = jsonObj.getString(JSON_LANG_EN);
						LANGUAGEMSG = jsonObj.optString(JSON_LANGUAGEMSG);
					}
					else{
						
						// Any other language fills the English slots and blanks both isActive
						// values. For entries [Arabic with ISACTIVE 1, French], the channel is
						// saved with isActiveAr empty.
						simIdEn = jsonObj.getString(JSON_SIM_ID);
						userBilledEn = jsonObj.getString(JSON_USER_BILLED);
						isActiveEn = "";
						isActiveAr = "";
						idServLangEn = jsonObj.getString(JSON_ID_SERV_LANG);
						idLangEn = jsonObj.getString(JSON_ID_LANG);
						langEn_Ar = jsonObj.getString(JSON_LANG_AR);
						langEn_En = jsonObj.getString(JSON_LANG_EN);
						LANGUAGEMSG = jsonObj.optString(JSON_LANGUAGEMSG);
					}
					
					
					// Built from each entry's own values whichever branch ran. LANGUAGEMSG comes
					// from optString and is empty when absent, while the other keys are required.
					BeanLanguageSubscription languageSub = new BeanLanguageSubscription(
							jsonObj.getString(JSON_SIM_ID), 
							jsonObj.getString(JSON_USER_BILLED),
							jsonObj.getString(JSON_IS_ACTIVE),
							jsonObj.getString(JSON_ID_SERV_LANG),
							jsonObj.getString(JSON_ID_LANG),
							jsonObj.getString(JSON_LANG_EN),
							jsonObj.getString(JSON_LANG_AR),
							LANGUAGEMSG
							);
					
					languagesSubscription.add(languageSub);
				}
				
				allLanguagesArray.add(languagesSubscription);
				
				
				// MyChannel bean fields
				
				final String xmppServer = jsonObject.getString(JSON_XMPP_SERVER);
				// Every channel-level key read with getString is required; one missing key ends
				// parsing for this and all later channels.
				final String isFree = jsonObject.getString(JSON_IS_FREE);
				final String idServ = jsonObject.getString(JSON_ID_SERV);
				final String catId = jsonObject.getString(JSON_CAT_ID);
				final String subId = jsonObject.getString(JSON_SUB_ID);
				final String mainId = jsonObject.getString(JSON_MAIN_ID);
				final String versMain = jsonObject.getString(JSON_VERS_MAIN);
				final String versCat = jsonObject.getString(JSON_VERS_CAT);
				final String verSub = jsonObject.getString(JSON_VERS_SUB);
				final String msgCreditsEn = jsonObject.getString(JSON_MSG_CREDITS_EN);
				final String msgCreditsAr = jsonObject.getString(JSON_MSG_CREDITS_AR);
				final String nbOfSubscribers = jsonObject.getString(JSON_NB_SUBSCRIBERS);
				final String imageSquare = jsonObject.getString(JSON_IMAGE_SQUARE);
				final String imageLand = jsonObject.getString(JSON_IMAGE_LANDSCAPE);
				final String servDescEn = jsonObject.getString(JSON_SERV_DESC_EN);
				final String servDescAr = jsonObject.getString(JSON_SERV_DESC_AR);
				final String serverName = jsonObject.getString(JSON_SERVERNAME);
				final String channelNameEn = jsonObject.getString(JSON_CHANNEL_NAME_EN);
				final String channelNameAr = jsonObject.getString(JSON_CHANNEL_NAME_AR);
				
				final String feesEn = jsonObject.getString(JSON_FEESEN);
				final String feesAr = jsonObject.getString(JSON_FEESAR);
				
				final String titleEn = jsonObject.optString("TITLEEN");
				final String titleAr = jsonObject.optString("TITLEAR");
				
				// SAVE THE CHANNEL IN DB
				mDbAdapter.insertMyChannel(simIdAr, simIdEn, userBilledAr, userBilledEn, isActiveAr, isActiveEn, idServLangAr, idServLangEn, idLangAr, idLangEn, LangAr_Ar, langAr_En, langEn_Ar, langEn_En, xmppServer, isFree, idServ, catId, subId, mainId, versMain, versCat, verSub, msgCreditsEn, msgCreditsAr, nbOfSubscribers, imageSquare, imageLand, servDescEn, servDescAr, serverName, channelNameEn, channelNameAr, feesEn, feesAr, 2);
			}

			// Sent once after all channels, from the background thread. The extra holds one
			// language list per channel, in response-array order.
			Intent bundle = new Intent("ACTION_GET_LANGUAGE_ARRAY");
			bundle.putExtra("BUNDLE_CHANNEL_LANGUAGES", allLanguagesArray);
			mContext.sendBroadcast(bundle);
			
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
