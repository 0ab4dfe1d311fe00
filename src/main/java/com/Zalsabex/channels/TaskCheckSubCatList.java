/*
 * Asks the channels server which category or sub-category entries under one parent id have
 * changed, then applies the answer to both the local database and the list shown on screen.
 * doInBackground reads stored id/version pairs from the table the flag selects ("1" for category
 * rows, "2" for sub-category rows). It posts them as JSON with device and user headers and keeps
 * the raw reply in rsp. onPostExecute hands rsp to parseResponse on the UI thread, which adds new
 * entries, overwrites updated ones and removes deleted ones by ID, then redraws through the
 * adapter. Any flag other than "1" or "2" sends an empty versions array and writes to the category
 * table.
 */
package com.Zalsabex.channels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TaskCheckSubCatList extends AsyncTask<Void, Void, Void> {

	/**
	 * Top-level arrays of the reply; all three are read before any change is made, so a reply
	 * missing one of them changes nothing and only redraws the list.
	 */
	private final String JSON_ARRAY_NEW_FEEDS = "NEWFEEDS";
	private final String JSON_ARRAY_UPDATED_FEEDS = "UPDATEDFEEDS";
	private final String JSON_ARRAY_DELETED_FEEDS = "DELETEDFEEDS";

	/**
	 * Per-entry keys, each read with getString, so an entry lacking one throws and stops parsing
	 * there, with earlier entries already applied.
	 */
	private final String JSON_KEY_ID = "ID";
	private final String JSON_KEY_NAME_EN = "CATEN";
	private final String JSON_KEY_NAME_AR = "CATAR";
	private final String JSON_KEY_IMAGE_LINK_SQUARE = "URL1";
	private final String JSON_KEY_IMAGE_LINK_LANDSCAPE = "URL2";
	private final String JSON_KEY_IS_CHANNEL = "ISCHANNEL";
	private final String JSON_KEY_ID_SERV = "IDSERV";
	private final String JSON_KEY_VERSION = "VERSION";
	private final String JSON_KEY_IDSENT = "IDSENT";

	private Activity mContext;
	private ProgressBar mProgressBar;

	private AdapterSubCatChannelsList mAdapter;
	private HttpURLConnection mConnection;
	private chatDbAdapter mDbAdapter;

	/**
	 * Raw reply body, or Config.connectionError when the request failed; written on the worker
	 * thread and read in onPostExecute.
	 */
	private String rsp;
	/**
	 * Expected to be "1" or "2"; it picks the table that supplies versions and receives changes,
	 * and it is also sent as the Flag header.
	 */
	private String CategoryFlag;
	/**
	 * Owned by the caller and read by its adapter; this task changes it in place, and the adapter
	 * only shows the changes after notifyDataSetChanged.
	 */
	private ArrayList<SubCatChannelList> mList;

	/**
	 * Parent id: selects which stored rows are reported, is sent as the Id header, and is stored
	 * as the parent of every new entry.
	 */
	private String mainChannelId;

	public TaskCheckSubCatList(Activity context, ProgressBar progressBar,
			String id, String flag, ArrayList<SubCatChannelList> list,
			AdapterSubCatChannelsList adapter) {
		mContext = context;
		mProgressBar = progressBar;
		CategoryFlag = flag;
		mList = list;
		mainChannelId = id;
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
		Log.d("onCanceled task", String.valueOf(rsp));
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
		// A new client is made for each run; the finally block shuts its connection manager down
		// whether the post succeeds or throws.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {

			HttpPost httpPost = new HttpPost(
					"https://channels.messenger.example/CheckSubCatVersions.aspx");

			JSONObject fulljson = new JSONObject();

			// Locally stored ids and versions, sent so the server can report changes
			JSONArray jsonArray = new JSONArray();

			if (CategoryFlag.equals("1")) {
				Cursor allCategoryChannelsCursor = mDbAdapter
						.getAllCategoryChannels(mainChannelId);
				// moveToFirst already positions the cursor on row one, so that row is written here
				// and the while loop covers rows two onward; an empty cursor adds nothing to the
				// array.
				if (allCategoryChannelsCursor.moveToFirst()) {
					JSONObject jsonObject = new JSONObject();

					jsonObject
							.put("id",
									allCategoryChannelsCursor
											.getString(allCategoryChannelsCursor
													.getColumnIndex("CATEGORY_CHANNEL_ID")));
					jsonObject
							.put("vers",
									allCategoryChannelsCursor
											.getString(allCategoryChannelsCursor
													.getColumnIndex("KEY_CATEGORY_CHANNEL_VERSION")));

					jsonArray.put(jsonObject);

					while (allCategoryChannelsCursor.moveToNext()) {
						JSONObject jsonObject1 = new JSONObject();

						jsonObject1
								.put("id",
										allCategoryChannelsCursor
												.getString(allCategoryChannelsCursor
														.getColumnIndex("CATEGORY_CHANNEL_ID")));
						jsonObject1
								.put("vers",
										allCategoryChannelsCursor
												.getString(allCategoryChannelsCursor
														.getColumnIndex("KEY_CATEGORY_CHANNEL_VERSION")));
						jsonArray.put(jsonObject1);
					}
				}
				allCategoryChannelsCursor.close();
			} else if (CategoryFlag.equals("2")) {
				Cursor allSubCategoryChannelsCursor = mDbAdapter
						.getAllSubCategoryChannels(mainChannelId);
				// A fresh cursor starts before the first row, so moveToNext alone visits every
				// row, and none on an empty result.
				while (allSubCategoryChannelsCursor.moveToNext()) {
					JSONObject jsonObject = new JSONObject();

					jsonObject
							.put("id",
									allSubCategoryChannelsCursor
											.getString(allSubCategoryChannelsCursor
													.getColumnIndex("SUB_CATEGORIES_CHANNEL_ID")));
					jsonObject
							.put("vers",
									allSubCategoryChannelsCursor
											.getString(allSubCategoryChannelsCursor
													.getColumnIndex("KEY_SUB_CATEGORIES_CHANNEL_VERSION")));
					jsonArray.put(jsonObject);
				}
				allSubCategoryChannelsCursor.close();
			}

			// Resulting body: {"versions":[{"id":...,"vers":...},...]}; with no stored rows it is
			// {"versions":[]}.
			fulljson.put("versions", jsonArray);

			StringEntity se = new StringEntity(fulljson.toString(), "UTF-8");

			httpPost.setEntity(se);
			// Device and user identity travel as headers, not in the JSON body; Flag and Id repeat
			// the request scope.
			httpPost.setHeader("APP", Config.app);
			httpPost.setHeader("IMSI", Methods.findSimID(mContext));
			httpPost.setHeader("IMEI", Methods.find_IMEI(mContext));
			httpPost.setHeader("PM", Config.PhoneModel);
			httpPost.setHeader("BBPIN", "0");
			httpPost.setHeader("MCC", Methods.Get_MCC(mContext));
			httpPost.setHeader("MNC", Methods.Get_MNC(mContext));
			httpPost.setHeader("PN", Methods.getPref(mContext, "userNumber"));
			httpPost.setHeader("USERID", Methods.getPref(mContext, "userId"));
			httpPost.setHeader("Flag", CategoryFlag);
			httpPost.setHeader("Id", mainChannelId);
			httpPost.setHeader("Accept", "application/json ; charset=UTF-8");
			httpPost.setHeader("Content-type",
					"application/json ; charset=UTF-8");

			// Any exception, from building the body to reading the reply, lands in the catch,
			// which sets rsp to Config.connectionError; onPostExecute passes that value to
			// parseResponse like any reply.
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();

			if (inputStream != null)
				rsp = convertInputStreamToString(inputStream);
			else
				rsp = "Did not work!";
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
			rsp = Config.connectionError;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Parsing runs here on the UI thread because it changes mList, which the adapter reads;
		// the progress bar is hidden only after it.
		parseResponse(rsp);
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
		super.onPostExecute(result);
	}

	private void parseResponse(String rsp) {
		try {
			JSONObject jsonObj = new JSONObject(rsp);
			JSONArray jsonArrayNewFeeds = jsonObj
					.getJSONArray(JSON_ARRAY_NEW_FEEDS);
			JSONArray jsonArrayUpdatedFeeds = jsonObj
					.getJSONArray(JSON_ARRAY_UPDATED_FEEDS);
			JSONArray jsonArrayDeletedFeeds = jsonObj
					.getJSONArray(JSON_ARRAY_DELETED_FEEDS);
			// New entries are appended to the end of mList without checking for an existing ID, so
			// a repeated ID yields a second element.
			for (int i = 0; i < jsonArrayNewFeeds.length(); i++) {
				JSONObject jsonObject = jsonArrayNewFeeds.getJSONObject(i);
				String iD = jsonObject.getString(JSON_KEY_ID);
				String imageLinkSquare = jsonObject
						.getString(JSON_KEY_IMAGE_LINK_SQUARE);
				String imageLinkLandScape = jsonObject
						.getString(JSON_KEY_IMAGE_LINK_LANDSCAPE);
				String titleAr = jsonObject.getString(JSON_KEY_NAME_AR);
				String titleEn = jsonObject.getString(JSON_KEY_NAME_EN);
				String isChannel = jsonObject.getString(JSON_KEY_IS_CHANNEL);
				String idServ = jsonObject.getString(JSON_KEY_ID_SERV);
				String version = jsonObject.getString(JSON_KEY_VERSION);
				String idSent = jsonObject.getString(JSON_KEY_IDSENT);

				// The list entry and the stored row are both keyed by ID, the key the versions
				// are sent with and the deleted entries carry.
				mList.add(new SubCatChannelList(iD, imageLinkSquare,
						imageLinkLandScape, titleAr, titleEn, "", isChannel,
						idServ, version, mainChannelId, idSent));

				// Flag "2" keeps its rows in the sub-category table, which its versions are read from.
				if (CategoryFlag.equals("2"))
					mDbAdapter.insertSubCategoryChannel(iD, imageLinkSquare,
							imageLinkLandScape, titleAr, titleEn, "", isChannel,
							idServ, version, mainChannelId, idSent);
				else
					mDbAdapter.insertCategoryChannel(iD, imageLinkSquare,
							imageLinkLandScape, titleAr, titleEn, "", isChannel,
							idServ, version, mainChannelId, idSent);
			}

			// Each updated entry is checked against every element of mList, so all duplicates
			// receive the new values; an ID absent from mList is not written to the database
			// either, since the update call is inside the match.
			for (int i = 0; i < jsonArrayUpdatedFeeds.length(); i++) {
				JSONObject jsonObject = jsonArrayUpdatedFeeds.getJSONObject(i);
				String iD = jsonObject.getString(JSON_KEY_ID);
				for (int j = 0; j < mList.size(); j++) {
					if (mList.get(j).iD.equals(iD)) {
						String imageLinkSquare = jsonObject
								.getString(JSON_KEY_IMAGE_LINK_SQUARE);
						String imageLinkLandScape = jsonObject
								.getString(JSON_KEY_IMAGE_LINK_LANDSCAPE);
						String titleAr = jsonObject.getString(JSON_KEY_NAME_AR);
						String titleEn = jsonObject.getString(JSON_KEY_NAME_EN);
						String isChannel = jsonObject
								.getString(JSON_KEY_IS_CHANNEL);
						String idServ = jsonObject.getString(JSON_KEY_ID_SERV);
						String version = jsonObject.getString(JSON_KEY_VERSION);
						String idSent = jsonObject.getString(JSON_KEY_IDSENT);

						mList.get(j).imageLinkSquare = imageLinkSquare;
						mList.get(j).imageLinkLandScape = imageLinkLandScape;
						mList.get(j).titleAr = titleAr;
						mList.get(j).titleEn = titleEn;
						mList.get(j).isChannel = isChannel;
						mList.get(j).idServ = idServ;
						mList.get(j).version = version;
						mList.get(j).idSent = idSent;

						if (CategoryFlag.equals("2"))
							mDbAdapter.updateSubCategoryChannel(iD,
									imageLinkSquare, imageLinkLandScape, titleAr,
									titleEn, "", isChannel, idServ, version,
									mainChannelId, idSent);
						else
							mDbAdapter.updateCategoryChannel(iD,
									imageLinkSquare, imageLinkLandScape, titleAr,
									titleEn, "", isChannel, idServ, version,
									mainChannelId, idSent);

					}
				}
			}

			// Unlike updates, the database delete runs for every listed ID, even when mList holds
			// no entry with it.
			for (int i = 0; i < jsonArrayDeletedFeeds.length(); i++) {
				JSONObject jsonObject = jsonArrayDeletedFeeds.getJSONObject(i);
				String iD = jsonObject.getString(JSON_KEY_ID);
				if (CategoryFlag.equals("2"))
					mDbAdapter.deleteSubCategoryChannel(iD);
				else
					mDbAdapter.deleteCategoryChannel(iD);
				// The j-- after remove re-checks the element that slid into index j. Example: IDs
				// [a,a,b], deleting a removes index 0, j goes to -1 and then 0, and the second a
				// is removed too.
				for (int j = 0; j < mList.size(); j++) {
					if (mList.get(j).iD.equals(iD)) {
						mList.remove(j);
						j--;
					}
				}
			}

			// Runs once after all three passes; the catch repeats it, so changes made before an
			// exception are still drawn.
			mAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * readLine strips line breaks and nothing is added between lines, so the result has none; the
	 * reader uses the platform default charset, and only the input stream is closed, in finally,
	 * whether reading succeeds or throws.
	 */
	private String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		try {
			while ((line = bufferedReader.readLine()) != null)
				result += line;
		} finally {
			inputStream.close();
		}
		return result;

	}

}
