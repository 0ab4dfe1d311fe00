/*
 * Fetches a page of new users from the server on a background thread and adds them to a list that
 * the caller and its adapter share. doInBackground posts a JSON body built from stored preferences
 * and device values and keeps the raw reply in rsp. onPostExecute then runs on the UI thread and
 * either shows the connection-error state or hands rsp to parseNewUsers. A rowId of "0" clears the
 * list first, so calls with other row ids add to what is already there. The progress bar, empty
 * view and show-more label are switched to match the outcome.
 */
package com.Zalsabex.newUsers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.adapters.UsersListAdapter;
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

@SuppressLint("NewApi")
public class GetNewUsersTask extends AsyncTask<Void, Void, Void>{  
	/**
	 * Carries the result from doInBackground to onPostExecute: either the reply body or the
	 * Config.connectionError marker.
	 */
	private String rsp = "";
	private Activity mContext;
	private String rowId;
	
    private ArrayList<User> mList;
    private UsersListAdapter mAdapter;
    private ProgressBar mProgressBar;
    private TextView emptyView;
    
    private TextView showMore;
	private final String URL = Config.Http_Link + "/Api/Numbers/NewUsers";
	
	private final String JSON_NEWUSER_ARRAY_TITLE = "contacts";
	private final String JSON_CONTACT_NUMBER = "ContactNumber";
	private final String JSON_NICKNAME = "Nickname";
	private final String JSON_USER_ID = "USER_ID";
	private final String JSON_SEX = "SEX";
	private final String JSON_AGE = "AGE";
	private final String JSON_STATUS = "STATUS";
	private final String JSON_PERSONAL_MSG="FINALPM";
	private final String JSON_XMPP_SERVER = "XMPP_SERVER";
	private final String JSON_PHONE_MODEL = "PhoneModel";
	private final String JSON_ROW_NUMBER = "RowNumber";
	private final String JSON_IMAGE_THUMBNAIL = "ThumbnailUrl";
	private final String JSON_IMAGE_URL = "ImageURL";
	private final String JSON_COUNTRY_FLAG = "CountryFlag";
	private final String JSON_EDUCATION_ID = "EDUCATION";
	private final String JSON_MODELNAME = "MODELNAME";
	private final String JSON_XMPP="XMPP";
	private final String JSON_IS_MORE_CONTACTS = "MoreContacts";


	
	/**
	 * Mirrors mConnection so that onCancelled and Disconnect can close it and set it to null,
	 * while the finally block closes mConnection itself.
	 */
	HttpURLConnection connection=null;
	private HttpURLConnection mConnection;
	private URL mURL;
	/**
	 * The list and adapter belong to the caller; this task clears and appends to the list and
	 * tells the adapter to refresh.
	 */
	public GetNewUsersTask(Activity context, String row_id, ArrayList<User> userList, UsersListAdapter adapter, ProgressBar progressBar, TextView _showMore, TextView emptyView){
		this.mContext=context;
		this.rowId = row_id;
		this.mList = userList;	
		this.mAdapter = adapter;
		this.mProgressBar = progressBar;
		showMore = _showMore;
		this.emptyView = emptyView;
	}
	
	protected void onPreExecute (){
		super.onPreExecute();
		if(this.mProgressBar != null)
			this.mProgressBar.setVisibility(View.VISIBLE);
		if(this.emptyView != null)
			this.emptyView.setVisibility(View.GONE);
	}
	
	protected Void doInBackground(Void... params) {

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			// Every field of the request body is sent as a string value of one JSON object,
			// including rowid, which picks the page.
			jsonObject.put("imsi", Methods.getPref(mContext, "reg_imsi"));
			jsonObject.put("imei", Methods.find_IMEI(mContext));
			jsonObject.put("app",Config.app);//application name
			jsonObject.put("pn", Methods.getPref(mContext,"userNumber"));//user number
			jsonObject.put("mcc", Methods.getMCC(mContext));
			jsonObject.put("mnc", Methods.Get_MNC(mContext));
			jsonObject.put("bbpin", "0");
			jsonObject.put("userid", Methods.getPref(mContext, "userId"));
			jsonObject.put("pm", Config.PhoneModel);
			jsonObject.put("rowid", this.rowId);
	    	
	    	// The whole JSON text is written as the request body.
	    	String urlParameters = jsonObject.toString();

	    	mURL = new URL(URL);

			mConnection = (HttpURLConnection) mURL.openConnection();
			connection = mConnection;
			mConnection.setRequestMethod("POST");
			mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length counts chars, and writeBytes writes one byte per char, so a 120-char body
			// is sent as exactly 120 bytes.
			mConnection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.length()));
			mConnection.setRequestProperty("Content-Language", "en-US");
			mConnection.setUseCaches(false);
			mConnection.setDoInput(true);
			mConnection.setDoOutput(true);
	    	
			//Send request
			DataOutputStream wr = new DataOutputStream(mConnection.getOutputStream ());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();	

			//Get Response	
			InputStream is = mConnection.getInputStream();
			
			// Lines are joined without separators, which leaves the JSON text intact.
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer(); 
			while((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();
			rsp = response.toString();
			
		} catch (Exception e) {
			// Any failure while building, sending or reading the request becomes the
			// connectionError marker, which onPostExecute tests by equality.
			rsp=Config.connectionError;
		}
		finally {
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// On the error path the NO_INTERNET broadcast goes out and the list is left untouched.
		if(rsp.equals(Config.connectionError)){
			mContext.sendBroadcast(new Intent("NO_INTERNET"));
			showMore.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		} else
			parseNewUsers(rsp);
		super.onPostExecute(result);
	}
	/**
	 * Closes the connection that the background work may still be using.
	 */
	protected void onCancelled(){
		if (connection != null) {
			connection.disconnect();
			connection = null;
	    }
		Log.d("onCanceled task",rsp);		
		super.onCancelled();
	}
	/**
	 * AsyncTask's own onCancelled(Result) calls onCancelled(), so the null check keeps the second
	 * disconnect from running.
	 */
	protected void onCancelled(Void result){
		if (connection != null) {
			connection.disconnect();
			connection = null;
	    }
		super.onCancelled(result);
	}
	
	/**
	 * Lets the owner close the connection from outside the task, for example when its screen goes
	 * away.
	 */
	public void Disconnect(){
		if (connection != null) {
			connection.disconnect();
			connection = null;
	    }
	}

	public void parseNewUsers(String response) {

		// Row id "0" asks for the first page, so earlier results are dropped; any other row id
		// appends to them.
		if(this.rowId.equals("0"))
			this.mList.clear();
		try {			

			JSONObject jsonObject = new JSONObject(response);

			// getJSONArray and getString throw when a key is missing, so one bad entry ends the
			// loop. Entries added before it stay in the list, and the catch block still refreshes
			// the adapter.
			JSONArray jsonArray = jsonObject.getJSONArray(JSON_NEWUSER_ARRAY_TITLE);			
			String isMoreContacts = jsonObject.getString(JSON_IS_MORE_CONTACTS);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String phoneNumber = jsonObj.getString(JSON_CONTACT_NUMBER);
				String nickName = jsonObj.getString(JSON_NICKNAME);
				String userId = jsonObj.getString(JSON_USER_ID);
				String sex = jsonObj.getString(JSON_SEX);
				String age = jsonObj.getString(JSON_AGE);
				String status = jsonObj.getString(JSON_STATUS);		
				String personal_msg = jsonObj.getString(JSON_PERSONAL_MSG);		
				String xmppServerName = jsonObj.getString(JSON_XMPP_SERVER);
				String phoneModel = jsonObj.getString(JSON_PHONE_MODEL);
				String rowNumb = jsonObj.getString(JSON_ROW_NUMBER);
				String imageThumb = jsonObj.getString(JSON_IMAGE_THUMBNAIL);
				String imageLarge = jsonObj.getString(JSON_IMAGE_URL);
				String countryFlag = jsonObj.getString(JSON_COUNTRY_FLAG);				
				String educationId = jsonObj.getString(JSON_EDUCATION_ID);
				String modelName = jsonObj.getString(JSON_MODELNAME);
				String xmpp=jsonObj.getString(JSON_XMPP);
				
				// optString gives an empty string when the key is absent, so the cover URLs are
				// the only optional fields.
				String cover_image_thumb_url = jsonObj.optString("CoverThumbUrl");
				String cover_image_url = jsonObj.optString("CoverUrl");				
				
					// The arguments are positional and must match the User constructor; the
					// nickname fills two slots, and the unused slots get empty strings or zeros.
					this.mList.add(new User(userId, nickName, nickName, age, sex, status, phoneNumber, "", "", "", "", educationId, "", "", "", phoneModel, xmppServerName, personal_msg,imageThumb, imageLarge, modelName,countryFlag, "", "", "", rowNumb, 0, 0, "", "", "", "", "",xmpp, cover_image_thumb_url, cover_image_url));
			}	
			
			mAdapter.notifyDataSetChanged();
			// The size is checked after appending, so a later page with no new entries still hides
			// the empty view when earlier users remain.
			if(mList.size()==0){
				this.emptyView.setVisibility(View.VISIBLE);	
				this.mProgressBar.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				this.mProgressBar.setVisibility(View.GONE);
			}
			
			// Only the exact text "false" hides the label; "False" or "0" would leave it shown.
			if(isMoreContacts.equals("false"))
				showMore.setVisibility(View.GONE);
			else
				showMore.setVisibility(View.VISIBLE);
			
		} catch (Exception e) {
			// A parse failure hides show-more and shows the empty view even when the list still
			// holds users.
			e.printStackTrace();
			mAdapter.notifyDataSetChanged();
			showMore.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			this.mProgressBar.setVisibility(View.GONE);
		}
	}
	

}
