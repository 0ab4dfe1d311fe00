/*
 * Loads a page of suggested users from the backend, shows them in a swipe list and caches them in
 * the local people-you-may-know table. onPreExecute puts each supplied control into a loading
 * state. doInBackground posts device and account fields plus the starting row number and keeps the
 * raw reply. onPostExecute restores the controls around a call to parseResponse, which fills the
 * caller's shared list and adapter in place. Whether that call replaces or appends depends on
 * mRefresh, which onPostExecute sets before parsing whenever a refresh button or pull-to-refresh
 * attacher was supplied.
 */
package com.Zalsabex.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.adapters.UsersListAdapter;
import com.Zalsabex.beans.User;
import com.Zalsabex.utilities.Methods;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

public class TaskGetPeopleYouMayKnow extends AsyncTask<Void, Void, Void> {

	private URL mURL;
	private String rsp = "empty";
	private HttpURLConnection mConnection;
	private Activity mContext;
	private SwipeListView mListview;
	private TextView mEmptyView;
	private ArrayList<User> mList;
	private String rowNumb;
	private UsersListAdapter mAdapter;
	private ProgressBar mProgressBar;
	private chatDbAdapter mDbAdapter;
	private TextView mShowMoreButton;
	private ProgressBar mShowMoreProgressBar;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	private ImageView mAbRefreshBtn;
	/**
	 * When true, parseResponse clears both mList and the cached table before adding. It stays
	 * false when neither refresh control was passed, so results are appended to the existing list
	 * as a further page.
	 */
	private boolean mRefresh;

	public TaskGetPeopleYouMayKnow(Activity context, SwipeListView listview,
			ProgressBar progressBar, TextView emptyView,
			ArrayList<User> list, UsersListAdapter adapter,
			TextView showMoreBtn, ProgressBar showMoreProgressbar,
			ImageView abRefreshBtn,
			PullToRefreshAttacher pullToRefreshAttacher, String rowNumb) {
		this.mContext = context;
		this.mListview = listview;
		this.mProgressBar = progressBar;
		this.mEmptyView = emptyView;
		this.mList = list;
		this.mAdapter = adapter;
		this.mShowMoreButton = showMoreBtn;
		this.mShowMoreProgressBar = showMoreProgressbar;
		this.mAbRefreshBtn = abRefreshBtn;
		this.mPullToRefreshAttacher = pullToRefreshAttacher;
		this.rowNumb = rowNumb;
		mDbAdapter = chatDbAdapter.getInstance();
	}

	@Override
	protected void onPreExecute() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		if (mListview != null) {
			mListview.setEnabled(false);
			// While loading, an empty list is hidden rather than shown blank; a list that already
			// holds a page stays visible but disabled.
			if (mList.size() == 0) {
				mListview.setVisibility(View.GONE);
			} else {
				mListview.setVisibility(View.VISIBLE);
			}

		}
		if (mShowMoreButton != null) {
			// INVISIBLE, not GONE, keeps the button's layout space during loading.
			mShowMoreButton.setVisibility(View.INVISIBLE);
		}
		if (mShowMoreProgressBar != null) {
			mShowMoreProgressBar.setVisibility(View.VISIBLE);
		}
		if (mAbRefreshBtn != null) {
			mAbRefreshBtn.setEnabled(false);
		}
		if (mPullToRefreshAttacher != null) {
			// Only switched on when it is not already refreshing, so a refresh already in progress
			// is left as is.
			if (!mPullToRefreshAttacher.isRefreshing()) {
				mPullToRefreshAttacher.setRefreshing(true);
			}
		}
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
			jsonObject.put("userid", Integer.parseInt(Methods.getPref(
					mContext, "userId")));
			// rowNumb must be a decimal integer string; e.g. "20" sends rowid 20. Anything else
			// throws and ends the call with Config.connectionError.
			jsonObject.put("rowid", Integer.parseInt(rowNumb));
			jsonObject.put("pm", Config.PhoneModel);
			String urlParameters = jsonObject.toString();

			mURL = new URL(ContactsUrls.MAIN_URL
					+ ContactsUrls.GET_PEOPLE_U_MAY_KNOW_URL);
			mConnection = (HttpURLConnection) mURL.openConnection();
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

			String line;
			StringBuffer response = new StringBuffer();
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();

			rsp = response.toString();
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
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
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
	protected void onPostExecute(Void result) {
		if (mAbRefreshBtn != null) {
			mAbRefreshBtn.setEnabled(true);
			// Set before parseResponse runs because parseResponse reads it to choose between
			// replacing and appending; setting it after the call would turn refreshes into
			// appends.
			mRefresh = true;
		}
		if (mPullToRefreshAttacher != null) {
			mPullToRefreshAttacher.setRefreshComplete();
			mRefresh = true;
		}
		parseResponse(rsp);
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		if (mListview != null) {
			mListview.setEnabled(true);
			// Checked after parsing, so a first load whose reply has no contacts keeps the list
			// hidden.
			if (mList.size() == 0) {
				mListview.setVisibility(View.GONE);
			} else {
				mListview.setVisibility(View.VISIBLE);
			}
		}
		if (mShowMoreProgressBar != null) {
			mShowMoreProgressBar.setVisibility(View.GONE);
		}
		super.onPostExecute(result);
	}

	protected void parseResponse(String response) {
		try {
			// The transaction opens before the JSON is parsed. A non-JSON reply, or any missing
			// field, ends it in finally without being marked successful, so SQLite rolls back what
			// was written in it. Entries already added to mList in memory are not removed.
			chatDbAdapter.database.beginTransaction();
			JSONObject jsonObject = new JSONObject(response);
			String moreContact = jsonObject.optString("MoreContacts");

			if (mShowMoreButton != null) {
				// optString returns an empty string when MoreContacts is absent, so the button is
				// shown unless the value is false in any letter case; e.g. "False" hides it.
				if (moreContact.toLowerCase().equals("false")) {
					mShowMoreButton.setVisibility(View.GONE);
				} else {
					mShowMoreButton.setVisibility(View.VISIBLE);
				}
			}
			JSONArray jsonArray = jsonObject
					.getJSONArray(TaskGetPeopleYouMayKnow.JSON_ARRAY_TITLE);
			if (mRefresh) {
				mList.clear();
				mDbAdapter.deleteAllPeopleYouMayKnow();
			}
			// Every field except the two cover URLs is read with getString, which throws on a
			// missing key and aborts the whole page, not just that entry.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String ContactNumber = jsonObj
						.getString(TaskGetPeopleYouMayKnow.JSON_PHONE_NUMBER);
				String NbOfCommonFriend = jsonObj
						.getString(TaskGetPeopleYouMayKnow.JSON_NB_COMMON_FRIENDS);
				String Nickname = jsonObj
						.getString(TaskGetPeopleYouMayKnow.JSON_NICKNAME);
				String USER_ID = jsonObj
						.getString(TaskGetPeopleYouMayKnow.JSON_USER_ID);
				String SEX = jsonObj
						.getString(TaskGetPeopleYouMayKnow.JSON_SEX);
				String AGE = jsonObj
						.getString(TaskGetPeopleYouMayKnow.JSON_AGE);
				String STATUS = jsonObj
						.getString(TaskGetPeopleYouMayKnow.JSON_STATUS);
				String FINALPM = jsonObj
						.getString(TaskGetPeopleYouMayKnow.JSON_PERSONAL_MSG);
				String USERXMPP = jsonObj
						.getString(TaskGetPeopleYouMayKnow.JSON_XMPP);
				String XMPPSERVER = jsonObj
						.getString(TaskGetPeopleYouMayKnow.JSON_XMPP_SERVER);
				String RowNumber = jsonObj
						.getString(TaskGetPeopleYouMayKnow.JSON_ROW_NUMBER);
				String PhoneModel = jsonObj
						.getString(TaskGetPeopleYouMayKnow.JSON_PHONE_MODEL);
				String ImageURL = jsonObj
						.getString(TaskGetPeopleYouMayKnow.JSON_IMAGE_URL);
				String CountryFlag = jsonObj
						.getString(TaskGetPeopleYouMayKnow.JSON_FLAG_ID);
				String EDUCATION = jsonObj
						.getString(TaskGetPeopleYouMayKnow.JSON_EDUCATION_ID);
				// The cover URLs are optional and default to an empty string when absent.
				String coverThumbURL = jsonObj.optString("CoverThumbUrl");
				String coverURL = jsonObj.optString("CoverUrl");
				if (mList != null) {
					mList.add(new User(USER_ID, Nickname, Nickname, AGE, SEX,
							STATUS, ContactNumber, "", "", "", "", EDUCATION,
							"", "", "", PhoneModel, XMPPSERVER, FINALPM,
							ImageURL, ImageURL, PhoneModel, CountryFlag, "",
							"", "", RowNumber, 0, 0, "", "", "", "",
							NbOfCommonFriend, USERXMPP, coverThumbURL, coverURL));
				}
				mDbAdapter.insertPeopleYouMayKnow(USER_ID, PhoneModel, Nickname,
						SEX, AGE, STATUS, FINALPM, FINALPM, "", "", "", "", "",
						"", "", "", "", "", USERXMPP, XMPPSERVER, "", "",
						ImageURL, ImageURL, ImageURL, ImageURL, ImageURL,
						PhoneModel, CountryFlag, "", "", "",
						NbOfCommonFriend, RowNumber, coverThumbURL, coverURL);
			}
			// Reached only when every entry parsed, so the endTransaction in finally commits;
			// otherwise it rolls back.
			chatDbAdapter.database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				chatDbAdapter.database.endTransaction();
				// Runs even after a failed parse, so an empty list always reveals the empty view;
				// this code never hides it again once entries appear.
				if (mList.size() == 0) {
					mEmptyView.setVisibility(View.VISIBLE);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Keys expected in the server reply: the contacts array and the fields read from each of its
	 * objects.
	 */
	public static final String JSON_ARRAY_TITLE = "contacts";
	public static final String JSON_PHONE_NUMBER = "ContactNumber";
	public static final String JSON_NB_COMMON_FRIENDS = "NbOfCommonFriend";
	public static final String JSON_NICKNAME = "Nickname";
	public static final String JSON_USER_ID = "USER_ID";
	public static final String JSON_SEX = "SEX";
	public static final String JSON_AGE = "AGE";
	public static final String JSON_STATUS = "STATUS";
	public static final String JSON_PERSONAL_MSG = "FINALPM";
	public static final String JSON_XMPP = "XMPP";
	public static final String JSON_XMPP_SERVER = "XMPP_SERVER";
	public static final String JSON_ROW_NUMBER = "RowNumber";
	public static final String JSON_PHONE_MODEL = "PhoneModel";
	public static final String JSON_IMAGE_URL = "ImageURL";
	public static final String JSON_EDUCATION_ID = "EDUCATION";
	public static final String JSON_FLAG_ID = "CountryFlag";
}
