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

/**
 * TaskCheckSubCatGrid is a class that extends AsyncTask<Void, Void, Void>
 * in order to send the versions of the previously downloaded channels to the
 * server and to apply the new, updated and deleted channels it answers with
 */
public class TaskCheckSubCatGrid extends AsyncTask<Void, Void, Void> {

	// --------------------- Declaring variables ---------------------
	private final String JSON_ARRAY_NEW_FEEDS = "NEWFEEDS";
	private final String JSON_ARRAY_UPDATED_FEEDS = "UPDATEDFEEDS";
	private final String JSON_ARRAY_DELETED_FEEDS = "DELETEDFEEDS";
	private HttpURLConnection mConnection;
	private String rsp;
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
	private chatDbAdapter mDbAdapter;
	private String CategoryFlag;
	private String mainChannelId;
	private ArrayList<SubChannelObject> mList;
	private ProgressBar mProgressBar;
	private AdapterSubCatChannelsNabz mAdapter;

	// --------------------- End Declaring variables ---------------------
	/**
	 * this is the constructor of TaskCheckSubCatGrid class in order to
	 * instantiate some variables and initialize the mContext and
	 * mDbAdapter(database adapter)
	 * 
	 * @param context
	 *            , Activity type to represent the current context from which
	 *            the constructor is called
	 * @param progressBar
	 *            , ProgressBar type to represent the progressbar which will be
	 *            displayed as a sign of the loading up of the page
	 * @param id
	 *            , String type to represent the id of the item to check its
	 *            subcategories for update if it is exist on the server
	 * @param catFlag
	 *            , String type to represent the flag in order to define what
	 *            kind of the categories to be test for version from the server
	 * @param list
	 *            , ArrayList<SubChannelObject> type to represent all the
	 *            channels to be displayed
	 * @param adapter
	 *            , AdapterSubCatChannelsNabz type to represent the adapter
	 *            which should be applied to the grid view in order to customize
	 *            this grid view
	 */
	public TaskCheckSubCatGrid(Activity context, ProgressBar progressBar,
			String id, String catFlag, ArrayList<SubChannelObject> list,
			AdapterSubCatChannelsNabz adapter) {
		this.mContext = context;
		this.CategoryFlag = catFlag;
		this.mList = list;
		this.mProgressBar = progressBar;
		this.mainChannelId = id;
		this.mAdapter = adapter;
		mDbAdapter = chatDbAdapter.getInstance();
	}

	/**
	 * onPreExecute() is an overriding method of AsyncTask which shows the
	 * progress bar before the request starts
	 */
	@Override
	protected void onPreExecute() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}

	/**
	 * onCancelled() is an overriding method of AsyncTask which is called
	 * when calling cancel() method of AsyncTask to terminate it This method is
	 * also called on UI thread
	 */
	@Override
	protected void onCancelled() {
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
		Log.d("onCanceled task", String.valueOf(rsp));
		super.onCancelled();
	}

	/**
	 * onCancelled(Result result) is an overriding method of AsyncTask which
	 * is called with the result after cancel() on android API 11 and up
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCancelled(Void result) {
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
		super.onCancelled(result);
	}

	/**
	 * doInBackground(Void... params) method is an overriding method of
	 * AsyncTask which sends the stored versions of the categories or sub
	 * categories as JSON together with the device headers to the server and
	 * keeps the response in rsp
	 */
	@Override
	protected Void doInBackground(Void... params) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {

			HttpPost httpPost = new HttpPost("https://feeds.example/CheckSubCatVersions.aspx");

			JSONObject fulljson = new JSONObject();

			JSONArray jsonArray = new JSONArray();

			if (CategoryFlag.equals("1")) {
				Cursor c = mDbAdapter.getAllCategoryChannels(mainChannelId);
				if (c.moveToFirst()) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put(
							"id",
							c.getString(c
									.getColumnIndex("CATEGORY_CHANNEL_ID")));
					jsonObject
							.put("vers",
									c.getString(c
											.getColumnIndex("KEY_CATEGORY_CHANNEL_VERSION")));

					jsonArray.put(jsonObject);
					while (c.moveToNext()) {
						JSONObject jsonObject2 = new JSONObject();
						jsonObject2
								.put("id",
										c.getString(c
												.getColumnIndex("CATEGORY_CHANNEL_ID")));
						jsonObject2
								.put("vers",
										c.getString(c
												.getColumnIndex("KEY_CATEGORY_CHANNEL_VERSION")));

						jsonArray.put(jsonObject2);
					}
				}
				c.close();

			} else if (CategoryFlag.equals("2")) {
				Cursor c = mDbAdapter.getAllSubCategoryChannels(mainChannelId);

				while (c.moveToNext()) {
					JSONObject jsonObject = new JSONObject();
					jsonObject
							.put("id",
									c.getString(c
											.getColumnIndex("SUB_CATEGORIES_CHANNEL_ID")));
					jsonObject
							.put("vers",
									c.getString(c
											.getColumnIndex("KEY_SUB_CATEGORIES_CHANNEL_VERSION")));
					jsonArray.put(jsonObject);
				}
				c.close();
			}

			fulljson.put("versions", jsonArray);

			StringEntity se = new StringEntity(fulljson.toString(), "UTF-8");
			httpPost.setEntity(se);
			httpPost.setHeader("APP", Config.app);
			httpPost.setHeader("IMSI", Methods.findSimID(mContext));
			httpPost.setHeader("IMEI", Methods.find_IMEI(mContext));
			httpPost.setHeader("PM", Config.PhoneModel);
			httpPost.setHeader("BBPIN", "0");
			httpPost.setHeader("MCC", Methods.Get_MCC(mContext));
			httpPost.setHeader("MNC", Methods.Get_MNC(mContext));
			httpPost.setHeader("PN", Methods.getPref(mContext, "userNumber"));
			httpPost.setHeader("USERID", Methods.getPref(mContext, "userId"));

			// Set up the header types needed to properly transfer JSON
			httpPost.setHeader("Flag", CategoryFlag);
			httpPost.setHeader("Id", mainChannelId);
			httpPost.setHeader("Accept", "application/json ; charset=UTF-8");
			httpPost.setHeader("Content-type",
					"application/json ; charset=UTF-8");

			// Execute POST
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = null;

			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// convert inputstream to string
			if (inputStream != null)
				rsp = convertInputStreamToString(inputStream);
			else
				rsp = "Did not work!";

		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e));
			rsp = Config.connectionError;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * onPostExecute(Void result) method is an overriding method of
	 * AsyncTask and after connecting back the UI thread, this method parses
	 * the response stored by doInBackground (Void ... params)
	 */
	@Override
	protected void onPostExecute(Void result) {
		parseResponse(rsp);
		super.onPostExecute(result);
	}

	/**
	 * parseResponse() parses the JSON answer of the server and inserts the
	 * new, updates the changed and deletes the removed category channels (sub
	 * category channels for flag "2") in the database, then reloads the list
	 * 
	 * @param result
	 *            , String type to represent the result was received from the
	 *            server
	 */
	private void parseResponse(String result) {

		try {
			JSONObject XmlJsonObj = new JSONObject(result);

			JSONArray jsonArrayNew = XmlJsonObj
					.getJSONArray(JSON_ARRAY_NEW_FEEDS);
			JSONArray jsonArrayUpdate = XmlJsonObj
					.getJSONArray(JSON_ARRAY_UPDATED_FEEDS);
			JSONArray jsonArrayDelete = XmlJsonObj
					.getJSONArray(JSON_ARRAY_DELETED_FEEDS);

			for (int i = 0; i < jsonArrayNew.length(); i++) {
				JSONObject node = jsonArrayNew.getJSONObject(i);
				String id = node.getString(JSON_KEY_ID);
				String url_image_square = node
						.getString(JSON_KEY_IMAGE_LINK_SQUARE);
				String url_image_landscape = node
						.getString(JSON_KEY_IMAGE_LINK_LANDSCAPE);
				String title_ar = node.getString(JSON_KEY_NAME_AR);
				String title_en = node.getString(JSON_KEY_NAME_EN);
				String is_channel = node.getString(JSON_KEY_IS_CHANNEL);
				String id_serv = node.getString(JSON_KEY_ID_SERV);
				String version = node.getString(JSON_KEY_VERSION);
				String idsent = node.getString(JSON_KEY_IDSENT);

				// Flag "2" keeps its rows in the sub-category table, which its versions are read from.
				if (CategoryFlag.equals("2"))
					mDbAdapter.insertSubCategoryChannel(id, url_image_square,
							url_image_landscape, title_ar, title_en, "",
							is_channel, id_serv, version, mainChannelId, idsent);
				else
					mDbAdapter.insertCategoryChannel(id, url_image_square,
							url_image_landscape, title_ar, title_en, "",
							is_channel, id_serv, version, mainChannelId, idsent);

			}

			for (int i = 0; i < jsonArrayUpdate.length(); i++) {
				JSONObject node = jsonArrayUpdate.getJSONObject(i);
				String id = node.getString(JSON_KEY_ID);

					String url_image_square = node
							.getString(JSON_KEY_IMAGE_LINK_SQUARE);
					String url_image_landscape = node
							.getString(JSON_KEY_IMAGE_LINK_LANDSCAPE);
					String title_ar = node.getString(JSON_KEY_NAME_AR);
					String title_en = node.getString(JSON_KEY_NAME_EN);
					String is_channel = node
							.getString(JSON_KEY_IS_CHANNEL);
					String id_serv = node.getString(JSON_KEY_ID_SERV);
					String version = node.getString(JSON_KEY_VERSION);
					String idsent = node.getString(JSON_KEY_IDSENT);

					if (CategoryFlag.equals("2"))
						mDbAdapter.updateSubCategoryChannel(id, url_image_square,
								url_image_landscape, title_ar, title_en, "",
								is_channel, id_serv, version, mainChannelId,
								idsent);
					else
						mDbAdapter.updateCategoryChannel(id, url_image_square,
								url_image_landscape, title_ar, title_en, "",
								is_channel, id_serv, version, mainChannelId,
								idsent);

			}

			for (int i = 0; i < jsonArrayDelete.length(); i++) {
				JSONObject node = jsonArrayDelete.getJSONObject(i);
				String id = node.getString(JSON_KEY_ID);

				if (CategoryFlag.equals("2"))
					mDbAdapter.deleteSubCategoryChannel(id);
				else
					mDbAdapter.deleteCategoryChannel(id);

			}
			getCategoryChannel();
			mAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);

	}

	/**
	 * getCategoryChannel() is a method which retrieve all Category
	 * Channels (Sub Category Channels for flag "2") of the main Channel Id and
	 * groups them into the SubChannelObject rows of mList
	 */
	private void getCategoryChannel() {
		SubChannelObject c3 = null;
		int i = 0;

		int rowcount = 0;

		mList.clear();

		// The sub-category columns are named as the category ones, with
		// SUB_CATEGORIES_CHANNEL in place of CATEGORY_CHANNEL.
		String col = CategoryFlag.equals("2") ? "SUB_CATEGORIES_CHANNEL" : "CATEGORY_CHANNEL";
		Cursor c = CategoryFlag.equals("2") ? mDbAdapter.getAllSubCategoryChannels(mainChannelId)
				: mDbAdapter.getAllCategoryChannels(mainChannelId);
		c.moveToFirst();
		rowcount = c.getCount();

		String id = "";
		String url_image_square = "";
		String url_image_landscape = "";
		String title_ar = "";
		String title_en = "";
		String is_channel = "";
		String id_serv = "";
		String version = "";
		String idsent = "";

		for (i = 0; i < rowcount; i++) {
			id = c.getString(c
					.getColumnIndex(col + "_ID"));
			url_image_square = c
					.getString(c
							.getColumnIndex("KEY_" + col + "_IMAGE_LINK_SQUARE"));
			url_image_landscape = c
					.getString(c
							.getColumnIndex("KEY_" + col + "_IMAGE_LINK_LANDSCAPE"));
			title_ar = c.getString(c
					.getColumnIndex(col + "_NAME_AR"));
			title_en = c.getString(c
					.getColumnIndex(col + "_NAME_EN"));
			is_channel = c
					.getString(c
							.getColumnIndex("KEY_" + col + "_IS_CHANNEL"));
			id_serv = c.getString(c
					.getColumnIndex("KEY_" + col + "_ID_SERV"));
			version = c.getString(c
					.getColumnIndex("KEY_" + col + "_VERSION"));
			idsent = c.getString(c
					.getColumnIndex(col + "_IDSENT"));

			switch (i % 4) {

			case 0:
				c3 = new SubChannelObject();
				SubChannelBean SC = new SubChannelBean(id, url_image_square,
						url_image_landscape, title_ar, title_en, "", is_channel,
						id_serv, version, mainChannelId, idsent);
				c3.setFirstChannel(SC);
				mList.add(c3);
				break;

			case 1:
				c3 = new SubChannelObject();
				SubChannelBean SC2 = new SubChannelBean(id, url_image_square,
						url_image_landscape, title_ar, title_en, "", is_channel,
						id_serv, version, mainChannelId, idsent);
				c3.setFirstChannel(SC2);
				if (i == rowcount - 1)
					mList.add(c3);

				break;

			case 2:
				SubChannelBean SC3 = new SubChannelBean(id, url_image_square,
						url_image_landscape, title_ar, title_en, "", is_channel,
						id_serv, version, mainChannelId, idsent);
				c3.setSecondChannel(SC3);

				if (i == rowcount - 1)
					mList.add(c3);

				break;

			case 3:
				SubChannelBean SC4 = new SubChannelBean(id, url_image_square,
						url_image_landscape, title_ar, title_en, "", is_channel,
						id_serv, version, mainChannelId, idsent);
				c3.setThirdChannel(SC4);
				mList.add(c3);
				break;

			}

			c.moveToNext();
		}
		c.close();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * convertInputStreamToString(InputStream inputStream) method which
	 * create the string of the received response from the server after reading
	 * it from the stream
	 * 
	 * @param inputStream
	 *            , InputStream type to represent the received data from the
	 *            server as a stream to be constructed as a String
	 * @return result, String to represent the whole data of the feedback
	 * @throws IOException
	 *             , if reading from the stream fails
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
