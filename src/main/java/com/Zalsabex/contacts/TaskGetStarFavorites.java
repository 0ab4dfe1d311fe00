/*
 * Fetches the user's star favorites from a remote endpoint on a background thread and stores the
 * new ones in the local chat database. doInBackground builds a JSON request from saved preferences
 * and device identifiers, POSTs it, and keeps either the raw body or Config.connectionError in
 * rsp. onPostExecute then passes rsp to parseResponse on the main thread. parseResponse inserts,
 * inside one database transaction, each entry whose user id is not yet stored, and then sends
 * three broadcasts so screens can refresh. Cancelling the task disconnects the shared connection
 * field.
 */
package com.Zalsabex.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskGetStarFavorites extends AsyncTask<Void , Void, Void>
{
	private final String JSON_FAVORITE_ARRAY_TITLE = "contacts";
	
	private final String JSON_CONTACT_NUMBER = "ContactNumber";	
	private final String JSON_NB_COMMON_FRIENDS = "NbOfCommonFriend";
	private final String JSON_NICKNAME = "Nickname";
	private final String JSON_USER_ID = "USER_ID";
	private final String JSON_SEX = "SEX";
	private final String JSON_AGE = "AGE";
	private final String JSON_STATUS = "STATUS";
	private final String JSON_PERSONAL_MSG = "FINALPM";
	private final String JSON_XMPP = "XMPP";
	private final String JSON_XMPP_SERVER = "XMPP_SERVER";
	private final String JSON_PHONE_MODEL = "PhoneModel";
	private final String JSON_ROW_NUMBER = "RowNumber";
	private final String JSON_IMAGE_THUMBNAIL = "URL2";
	private final String JSON_IMAGE_URL = "URL1";
	private final String JSON_COUNTRY_FLAG = "CountryFlag";
	private final String JSON_EDUCATION_ID = "EDUCATION";
	private final String JSON_MODELNAME = "MODELNAME";
	
	private chatDbAdapter mDbAdapter;
	private Activity mContext;
	private HttpURLConnection mConnection;
	private URL mURL;
	/**
	 * Written by doInBackground and read by onPostExecute; AsyncTask runs these in that order, so
	 * no lock is needed.
	 */
	private String rsp = "empty";
	
	public TaskGetStarFavorites(Activity context)
	{
		super();
		this.mContext = context;
		mDbAdapter = chatDbAdapter.getInstance();
	}
	
	@Override
	protected Void doInBackground(Void ... v) 
	{		
		try
		{
			JSONObject jsonRequest = new JSONObject();			
			jsonRequest.put("imsi", Methods.getPref(mContext, "reg_imsi"));
			jsonRequest.put("imei", Methods.find_IMEI(mContext));
			jsonRequest.put("app",Config.app);
			jsonRequest.put("pn", Methods.getPref(mContext, "userNumber"));
			jsonRequest.put("mcc",Methods.getMCC(mContext));
			jsonRequest.put("mnc", Methods.Get_MNC(mContext));
			jsonRequest.put("bbpin","0");
			// Integer.parseInt throws if the saved id is missing or not numeric; the catch below
			// turns that into a connection error.
			jsonRequest.put("userid",Integer.parseInt(Methods.getPref(mContext, "userId")));
			jsonRequest.put("pm",Config.PhoneModel);		
			
			String params = jsonRequest.toString();
			
			mURL = new URL("https://api.service.example/api/Numbers/StarFavorite");
			mConnection = (HttpURLConnection) mURL.openConnection();
			mConnection.setRequestMethod("POST");
			
			mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length counts chars, and writeBytes sends one byte per char, so the header
			// matches the bytes written.
			mConnection.setRequestProperty("Content-Length", "" + Integer.toString(params.length()));
			mConnection.setRequestProperty("Content-Language", "en-US");
			mConnection.setUseCaches(false);
			mConnection.setDoInput(true);
			mConnection.setDoOutput(true);
			
			//Send request
			DataOutputStream wr = new DataOutputStream (mConnection.getOutputStream());
			wr.writeBytes(params);
			wr.flush();
			wr.close();
			
			//Get Response
			InputStream is = mConnection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer();
			
			// readLine drops line terminators, so a multi-line body is joined into one line, which
			// JSON parsing accepts.
			while((line = rd.readLine()) != null)
			{
				response.append(line);
			}
			
			rd.close();
			rsp = response.toString();
		}
		catch(Exception e)
		{
			// Any failure, including an HTTP error status (getInputStream throws for those),
			// reports the same error string to parseResponse.
			rsp = Config.connectionError;
		}
		
		finally
    	{
    		if(mConnection != null)
    			mConnection.disconnect();
    	}
		return null;
	}

	@Override
	protected void onCancelled() 
	{	
		// Nulling the field after disconnecting means a second cancel callback finds null and
		// skips the call.
		if(mConnection != null)
		{
			mConnection.disconnect();
			mConnection = null;
		}
		super.onCancelled();
	}

	/**
	 * This overload needs API 11, hence the lint suppression; its default implementation calls
	 * onCancelled(), so both paths disconnect.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(Void result) 
	{
		if(mConnection != null)
		{
			mConnection.disconnect();
			mConnection = null;
		}
		super.onCancelled(result);
	}

	@Override
	protected void onPostExecute(Void result) 
	{	
		parseResponse(rsp);
		super.onPostExecute(result);
	}
	
	public void parseResponse(String rsp)
    {
    	try
    	{	
    		// Every insert commits together. setTransactionSuccessful is reached only if the whole
    		// loop finishes, so a malformed entry or an unparseable rsp rolls back all earlier
    		// inserts when endTransaction runs.
    		chatDbAdapter.database.beginTransaction();
    		JSONObject mResponse = new JSONObject(rsp);
    		
    		JSONArray mArray = mResponse.getJSONArray(JSON_FAVORITE_ARRAY_TITLE);
    		JSONObject favorite;
    		for(int i = 0; i < mArray.length(); i++)
    		{
    			favorite = mArray.getJSONObject(i);
    			
    			// optString returns a default instead of throwing, so an entry with missing keys
    			// is still stored.
    			String contactNumber = favorite.optString(JSON_CONTACT_NUMBER);
    			String commonFriends = favorite.optString(JSON_NB_COMMON_FRIENDS);
    			String nickname = favorite.optString(JSON_NICKNAME);
        		String userId = favorite.optString(JSON_USER_ID);
        		String sex = favorite.optString(JSON_SEX);
        		String age = favorite.optString(JSON_AGE);
        		String status = favorite.optString(JSON_STATUS);
        		String personalMsg = favorite.optString(JSON_PERSONAL_MSG);
        		String xmpp = favorite.optString(JSON_XMPP);
        		String xmppServer = favorite.optString(JSON_XMPP_SERVER);
        		String phoneModel = favorite.optString(JSON_PHONE_MODEL);
        		String rowNumber = favorite.optString(JSON_ROW_NUMBER);
        		String imageURL2 = favorite.optString(JSON_IMAGE_THUMBNAIL);
        		String imageURL1 = favorite.optString(JSON_IMAGE_URL);
        		String countryFlag = favorite.optString(JSON_COUNTRY_FLAG);
        		String educationId = favorite.optString(JSON_EDUCATION_ID);
        		String modelName = favorite.optString(JSON_MODELNAME);
        		String coverThumbUrl = favorite.optString("CoverThumbUrl");
        		String coverUrl = favorite.optString("CoverUrl");
        		
        		// Rows are deduplicated by user id and never updated. If user 42 is already
        		// stored, a new nickname from the server for that user is ignored.
        		if(!mDbAdapter.ifFavoriteExistinDb(userId))
        			mDbAdapter.insertFavorite(contactNumber, commonFriends, nickname, userId, 
        										sex, age, status, personalMsg, xmpp, 
                                                   xmppServer, phoneModel, rowNumber, 
                                                   imageURL2, imageURL1, countryFlag, 
                                                   educationId, modelName, "0", coverThumbUrl, coverUrl);              			
    		}
    		
    		chatDbAdapter.database.setTransactionSuccessful();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		chatDbAdapter.database.endTransaction();
    	}
    	
    	// These broadcasts are sent whether parsing succeeded or failed, so listeners refresh
    	// either way.
    	mContext.sendBroadcast(new Intent("ACTION_SHOW_BTN_REFRESH"));
    	mContext.sendBroadcast(new Intent("ACTION_HIDE_AB_PROGRESSBAR_MAIN"));
    	mContext.sendBroadcast(new Intent("ACTION_UPDATE_FAVORITES"));
		
    }

}
