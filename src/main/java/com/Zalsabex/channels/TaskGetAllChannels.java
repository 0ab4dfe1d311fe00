/*
 * Downloads the full list of main channels with a GET that carries device and user headers,
 * appends each returned entry to the caller's list, and stores that list in the database in one
 * transaction. doInBackground fills rsp with the body or with Config.connectionError.
 * onPostExecute shows a no-internet toast for the error value and otherwise passes rsp to
 * parseResponse. parseResponse redraws the adapter and shows an error toast if parsing or storing
 * throws. The progress bar shown in onPreExecute is hidden after either path and also in
 * onCancelled.
 */
package com.Zalsabex.channels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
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

public class TaskGetAllChannels extends AsyncTask<Void, Void, Void> {

	/**
	 * Keys of each array element; all are read with getString, so an element lacking any of them
	 * throws.
	 */
	private final String JSON_MAIN_ID = "MAINID";
	private final String JSON_MAIN_NAME_EN = "MAINEN";
	private final String JSON_MAIN_NAME_AR = "MAINAR";
	private final String JSON_MAIN_IMAGE_SQUARE = "URL1";
	private final String JSON_MAIN_IMAGE_LANDSCAPE = "URL2";
	private final String JSON_MAIN_VERSION = "VERSION";
	private final String JSON_IS_CHANNEL_NEXT = "ISNEXTCHANNEL";
	
	private Activity mContext;
	private ProgressBar mProgressBar;

	private AdapterAllChannelsList mAdapter;
	/**
	 * Assigned in doInBackground; the cancel callbacks disconnect it if it is set.
	 */
	private HttpURLConnection mConnection;
	private chatDbAdapter mDbAdapter;
	private URL mURL;

	private String rsp;
	/**
	 * Owned by the caller; parseResponse appends to it without clearing, so entries already
	 * present stay and are inserted into the database again along with the new ones.
	 */
	private ArrayList<MainChannel> mList;

	public TaskGetAllChannels(Activity context, ProgressBar progressBar,
			ArrayList<MainChannel> list, AdapterAllChannelsList adapter) {
		mContext = context;
		mProgressBar = progressBar;
		mList = list;
		mAdapter = adapter;
		mDbAdapter = chatDbAdapter.getInstance();
	}

	@Override
	protected void onPreExecute() {
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
		super.onCancelled();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(Void result) {
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
		super.onCancelled(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Built before the try, so an exception while reading these values is not caught there.
		ArrayList<Header_Param> headers = new ArrayList<Header_Param>();
		headers.add(new Header_Param("APP", Config.app));
		headers.add(new Header_Param("IMSI", Methods.findSimID(mContext)));
		headers.add(new Header_Param("IMEI", Methods.find_IMEI(mContext)));
		headers.add(new Header_Param("PM", Config.PhoneModel));
		headers.add(new Header_Param("BBPIN", "0"));
		headers.add(new Header_Param("MCC", Methods.Get_MCC(mContext)));
		headers.add(new Header_Param("MNC", Methods.Get_MNC(mContext)));
		headers.add(new Header_Param("PN", Methods.getPref(mContext, "userNumber")));
		headers.add(new Header_Param("USERID", Methods.getPref(mContext, "userId")));
		
		try {
			mURL = new URL("https://channels.messenger.example/MainChannels.aspx");
			mConnection = (HttpURLConnection) mURL.openConnection();
			mConnection.setRequestMethod("GET");
			if (headers != null) {
				for (Header_Param header : headers) {
					mConnection.setRequestProperty(header.getKey(),header.getValue());
				}
			}
			
			// getInputStream throws on network failures and on error status codes; both reach the
			// catch and become Config.connectionError.
			InputStream is = mConnection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer();
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();
			rsp = response.toString();
			
		} catch (Exception e) {
			rsp = Config.connectionError;
		} finally {
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The comparison is exact, so only a failed request shows the no-internet toast; any other
		// body, even an empty one, goes to parseResponse.
		if (Config.connectionError.equals(rsp))
			Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		else
			parseResponse(rsp);
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
		super.onPostExecute(result);
	}

	private void parseResponse(String rsp) {
		try {
			JSONArray jsonArray = new JSONArray(rsp);

			// A missing key in item i throws after items 0..i-1 were already appended. The
			// database write is then skipped, and the catch block redraws the grown list.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				
				String iD 					= jsonObj.getString(JSON_MAIN_ID);
				String imageLinkSquare 		= jsonObj.getString(JSON_MAIN_IMAGE_SQUARE);
				String imageLinkLandScape 	= jsonObj.getString(JSON_MAIN_IMAGE_LANDSCAPE);
				String titleAr 				= jsonObj.getString(JSON_MAIN_NAME_AR);
				String titleEn 				= jsonObj.getString(JSON_MAIN_NAME_EN);
				String isChannelNext 		= jsonObj.getString(JSON_IS_CHANNEL_NEXT);
				String version 				= jsonObj.getString(JSON_MAIN_VERSION);
				
				mList.add(new MainChannel(iD, imageLinkSquare, imageLinkLandScape, titleAr, titleEn, "", isChannelNext, version));
			}

			// Store the whole list in a single transaction
			try {
				chatDbAdapter.database.beginTransaction();
				
				for (int i = 0; i < mList.size(); i++) {
					MainChannel mainChannel = mList.get(i);
					
					mDbAdapter.insertMainChannel(mainChannel.iD, 
							mainChannel.imageLinkSquare, 
							mainChannel.imageLinkLandScape, 
							mainChannel.titleAr, 
							mainChannel.titleEn, 
							"", 
							mainChannel.isChannelNext, 
							mainChannel.version);
				}
				
				// Marking success before endTransaction commits the inserts; if an insert throws,
				// this line is skipped and endTransaction discards all of them.
				chatDbAdapter.database.setTransactionSuccessful();
			} finally {
			    chatDbAdapter.database.endTransaction();
			}
			
			
			// Skipped if the database step throws; the catch block then redraws the extended list.
			mAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
			mAdapter.notifyDataSetChanged();
			// Shown for any failure in parsing or storing, after the redraw.
			Toast.makeText(mContext, mContext.getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
		}
	}

}
