/*
 * Loads one page of users near a location into the caller's list and marks them on a Google map.
 * doInBackground builds a JSON request from stored preferences, device identifiers, coordinates
 * and the paging values maxDist and rowid. When no location was passed, it posts a MyLocation
 * lookup to the main thread and polls Got_loc until the callback fires. The reply is kept in rsp;
 * onPostExecute hands it to parseResponse, which clears the list for the first page, draws the own
 * marker plus one per user with usable coordinates, and uses MoreContacts to show or hide
 * showMore.
 */
package com.Zalsabex.Tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Zalsabex.Chats.MyLocation;
import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.adapters.UsersListAdapter;
import com.Zalsabex.beans.User;
import com.Zalsabex.utilities.Methods;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.logentries.android.AndroidLogger;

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
 * One instance serves one request; AsyncTask rejects a second execute on the same object.
 */
public class GetNearUsersTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Public so other code can read the same reply keys.
	 */
	public static final String JSON_KEY_USER_ID = "USER_ID";
	public static final String JSON_KEY_USER_XMPP = "XMPP";
	public static final String JSON_KEY_USER_NICKNAME = "Nickname";
	public static final String JSON_KEY_USER_ROW_NUMBER = "RowNumber";
	public static final String JSON_KEY_USER_AGE = "AGE";
	public static final String JSON_KEY_USER_SEX = "SEX";
	public static final String JSON_KEY_USER_STATUS = "STATUS";
	public static final String JSON_KEY_USER_FINALPM = "FINALPM";
	public static final String JSON_KEY_USER_LATTITUDE = "latitude";
	public static final String JSON_KEY_USER_LONGITUDE = "longitude";
	public static final String JSON_KEY_USER_DISTANCE = "distance";
	public static final String JSON_KEY_USER_NUMBER = "ContactNumber";
	public static final String JSON_KEY_USER_DESCRIPTION = "PDescription";
	public static final String JSON_KEY_USER_EDUCATION = "EDUCATION";
	public static final String JSON_KEY_USER_PHONE_MODEL_NAME = "MODELNAME";
	public static final String JSON_KEY_USER_PHONE_MODEL = "PhoneModel";
	public static final String JSON_KEY_USER_THUMB = "ThumbnailUrl";
	public static final String JSON_KEY_USER_IMAGE = "ImageURL";
	public static final String JSON_KEY_USER_COUNTRY_FLAG = "CountryFlag";
	public static final String JSON_KEY_USER_CAON = "caon";
	public static final String JSON_KEY_USER_IS_CONTACT = "IsContact";
	public static final String JSON_KEY_USER_XMPP_SERVER = "XMPP_SERVER";

	String rsp = "empty";
	boolean logged = false;
	private Activity mContext;
	private ArrayList<User> mList;
	/**
	 * "0" asks for the first page; parseResponse then clears the list before adding rows, while
	 * any other value appends to the rows already shown.
	 */
	private String lastId;
	private UsersListAdapter mAdapter;
	private TextView emptyView;
	private SwipeListView listview;
	private ProgressBar progressBar;
	private GoogleMap mMap;
	/**
	 * When null, doInBackground looks the position up itself; parseResponse still reads this field
	 * for the own-location marker.
	 */
	Location mCurrentLocation;
	private String latitude;
	private String longitude;
	private String maxDist;
	/**
	 * Set by the location callback, or right away when the lookup cannot start, to release the
	 * polling loop in doInBackground.
	 */
	private boolean Got_loc;
	private AndroidLogger logger;
	HttpURLConnection mConnection;
	URL mURL;
	TextView showMore;

	public GetNearUsersTask(Activity mContext, GoogleMap mMap,
			ArrayList<User> mList, UsersListAdapter mAdapter,
			Location mCurrentLocation, String lastId, ProgressBar progressBar,
			TextView emptyView, SwipeListView listview, String maxDist,
			TextView showMore) {
		this.mContext = mContext;
		this.mMap = mMap;
		this.mList = mList;
		this.lastId = lastId;
		this.mAdapter = mAdapter;
		this.mCurrentLocation = mCurrentLocation;
		this.progressBar = progressBar;
		this.emptyView = emptyView;
		this.listview = listview;
		this.maxDist = maxDist;
		this.showMore = showMore;

		// The field initializer has just set logged to false, so this branch does not run when the
		// constructor executes.
		if (logged) {

			logger = AndroidLogger.getLogger(ApplicationContext.getContext(),
					Config.LogentriesToken, false);

		}

	}

	@Override
	protected void onPreExecute() {
		if (showMore != null)
			showMore.setVisibility(View.GONE);
		// The spinner appears only on a first load; later pages keep the current rows visible
		// instead.
		if (mList.size() == 0) {
			progressBar.setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
		Log.d("onCanceled task", rsp);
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

	InputStream is;
	BufferedReader rd;
	StringBuffer response;
	String line;
	DataOutputStream wr;

	@Override
	protected Void doInBackground(Void... params) {

		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("app", Config.app);
			jsonObject.put("userid", Methods.getPref(mContext, "userId"));
			jsonObject.put("imsi", Methods.getPref(mContext, "reg_imsi"));
			jsonObject.put("imei", Methods.find_IMEI(mContext));
			jsonObject.put("mcc", Methods.getMCC(mContext));
			jsonObject.put("mnc", Methods.Get_MNC(mContext));
			jsonObject.put("pm", "4");
			jsonObject.put("bbpin", "0");
			jsonObject.put("pn", Methods.getPref(mContext, "userNumber"));
			jsonObject.put("MobilePush", Methods.getPref(mContext, "pushId"));

			if (mCurrentLocation == null) {
				if (logged) {
					logger.debug("GetNearUsersTask - mCurrentLocation = null");
				}

				MyLocation myLocation = new MyLocation();

				Handler mHandler = new Handler(Looper.getMainLooper());

				// Location lookup must start on the main thread
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Kept in the locationResult field while MyLocation holds it, until the
						// callback arrives.
						locationResult = new MyLocation.LocationResult() {

							@Override
							public void gotLocation(Location location) {
								// If the callback gets a null location, the getter throws,
								// latitude and longitude stay null, and Got_loc is still set;
								// org.json drops keys put with null, so "long" and "lat" are then
								// left out of the request.
								try {
									longitude = "" + location.getLongitude();
									latitude = "" + location.getLatitude();
									Log.i("location", longitude + " " + latitude);
								} catch (Exception x) {
									x.getMessage();
								}

								Got_loc = true;
							}
						};

						// A false return means no callback will follow, so the flag is set here to
						// keep the worker from waiting forever.
						if (!myLocation.getLocation(mContext, locationResult))
							Got_loc = true;
					}

				});

				// Polls every 150 ms (200 - 50) with no upper bound; cancelling with interrupt
				// makes sleep throw, and the outer catch stores connectionError.
				while (!Got_loc)
					Thread.sleep(200 - 50);

				jsonObject.put("long", longitude);
				jsonObject.put("lat", latitude);

				if (logged)
					logger.debug("lat = " + latitude + "; long = " + longitude);
			} else {
				// This branch sends numeric coordinates, while the lookup branch above sends them
				// as strings.
				jsonObject.put("long", mCurrentLocation.getLongitude());
				jsonObject.put("lat", mCurrentLocation.getLatitude());
			}
			jsonObject.put("maxDist", maxDist);
			jsonObject.put("rowid", lastId);

			String urlParameters = jsonObject.toString();

			mURL = new URL(Config.Http_Link + "/api/Numbers/NearbyUsers");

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
			wr = new DataOutputStream(mConnection.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			// Get Response
			is = mConnection.getInputStream();
			rd = new BufferedReader(new InputStreamReader(is));
			response = new StringBuffer();

			String line;
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}

			rd.close();
			rsp = response.toString();

		} catch (Exception e) {
			// On this path parseResponse gets Config.connectionError. Its JSON parse fails, and
			// the outer catch there only tells the adapter and shows the empty view for an empty
			// list.
			rsp = Config.connectionError;
			if (logged) {
				logger.warn(rsp);
			}
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The first-load spinner is hidden before parsing; on later pages it was never shown.
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (mList.size() == 0) {
			progressBar.setVisibility(View.GONE);
		}
		parseResponse(rsp);
	}

	private void parseResponse(String rsp) {
		if (logged) {
			logger.debug(rsp);
		}
		String moreContacts = "";
		// lastId must be non-null; a first page clears the list even if parsing below fails.
		if (lastId.equals("0")) {
			mList.clear();
		}
		try {
			JSONObject jsonParentObj = new JSONObject(rsp);
			try {
				// If MoreContacts is missing, moreContacts stays "", which is not "false", so
				// showMore is shown.
				moreContacts = jsonParentObj.getString("MoreContacts");
			} catch (Exception e) {
				e.printStackTrace();
			}
			JSONArray jsonArray = jsonParentObj.getJSONArray("contacts");
			try {
				// Old markers are removed only when the page brings contacts, so an empty page
				// leaves the previous markers on the map.
				if (jsonArray.length() > 0) {
					mMap.clear();
				}
				// When mCurrentLocation or mMap is null this throws, and the inner catch skips
				// only the own-location marker.
				LatLng latlong = new LatLng(mCurrentLocation.getLatitude(),
						mCurrentLocation.getLongitude());

				MarkerOptions myMarkerOptions = new MarkerOptions()
						.position(latlong)
						.title(Methods.getPref(mContext, "userName"))
						.snippet(
								mContext.getResources().getString(
										R.string.im_here))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.my_location));
				mMap.addMarker(myMarkerOptions);
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObj = jsonArray.getJSONObject(i);

					String userId = jsonObj.getString(JSON_KEY_USER_ID);
					String nickName = jsonObj.getString(JSON_KEY_USER_NICKNAME);
					String sex = jsonObj.getString(JSON_KEY_USER_SEX);
					String age = jsonObj.getString(JSON_KEY_USER_AGE);
					String status = jsonObj.getString(JSON_KEY_USER_STATUS);
					String FinalMp = jsonObj.getString(JSON_KEY_USER_FINALPM);
					String longitude = jsonObj
							.getString(JSON_KEY_USER_LONGITUDE);
					String lattitude = jsonObj
							.getString(JSON_KEY_USER_LATTITUDE);
					String distance = jsonObj.getString(JSON_KEY_USER_DISTANCE);
					String xmpp = jsonObj.getString(JSON_KEY_USER_XMPP);
					try {
						// For example "1.23456" becomes "1.235"; String.format uses the default
						// locale, so the decimal separator can be a comma.
						Float floata = Float.parseFloat(distance);
						distance = String.format("%.3f", floata);
					} catch (Exception e) {
						e.printStackTrace();
					}

					String rowNumber = jsonObj
							.getString(JSON_KEY_USER_ROW_NUMBER);
					String xmppServerName = jsonObj
							.getString(JSON_KEY_USER_XMPP_SERVER);
					String education = jsonObj
							.getString(JSON_KEY_USER_EDUCATION);
					String countryFlag = jsonObj
							.getString(JSON_KEY_USER_COUNTRY_FLAG);
					String imageBig = jsonObj.getString(JSON_KEY_USER_IMAGE);
					String imageSmallBase64 = jsonObj
							.getString(JSON_KEY_USER_THUMB);
					String phoneModel = jsonObj
							.optString(JSON_KEY_USER_PHONE_MODEL);
					
					String coverImageThumbUrl = jsonObj.optString("CoverThumbUrl");
					String coverImageUrl = jsonObj.optString("CoverUrl");

					// A blank thumbnail is stored as "0", which also ends up in the marker
					// snippet.
					if (imageSmallBase64.trim().equals(""))
						imageSmallBase64 = "0";

					User nearUser = new User(userId, nickName, nickName, age,
							sex, status, FinalMp, "", "", "", "", education, "",
							"", "", phoneModel, xmppServerName, distance + " Km",
							imageSmallBase64, imageBig, "", countryFlag, "", "",
							"", "", 0, 0, "", longitude, lattitude, "", "",
							xmpp, coverImageThumbUrl, coverImageUrl);
					nearUser.setUserMobileName(jsonObj.optString(JSON_KEY_USER_PHONE_MODEL_NAME));

					// The user is added before the marker is built, so a coordinate that fails to
					// parse still leaves the row in the list.
					mList.add(nearUser);

					// Empty, "0" and "0.0" coordinates are treated as having no position, so no
					// marker is drawn for them.
					if (!lattitude.trim().equals("")
							&& !longitude.trim().equals("")
							&& !lattitude.trim().equals("0")
							&& !longitude.trim().equals("0")
							&& !lattitude.trim().equals("0.0")
							&& !longitude.trim().equals("0.0")
							&& lattitude.trim().length() > 0
							&& longitude.trim().length() > 0) {

						LatLng latlong = new LatLng(
								Double.parseDouble(lattitude),
								Double.parseDouble(longitude));

						MarkerOptions markerOptions = new MarkerOptions()
								.position(latlong)
								.title(nickName + " (" + userId + ")")
								.snippet(
										"(" + distance + " Km)" + "%%"
												+ imageSmallBase64)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.location_others));
						if (mMap != null) {
							mMap.addMarker(markerOptions);
						}
					}
				} catch (Exception ex) {
					if ((ex.getMessage() != null) && logged)
						logger.warn("parseResponse :" + ex.getMessage());
					ex.printStackTrace();
				}
			}

			if (mList.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
				try {
					if (moreContacts.equals("false")) {
						showMore.setVisibility(View.GONE);
					} else {
						showMore.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mAdapter.notifyDataSetChanged();
			// The adapter is set again after every page, even though it is the same adapter each
			// time.
			listview.setAdapter(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
			// A first page that fails has emptied the list, so the list view must show it empty.
			mAdapter.notifyDataSetChanged();
			if (mList.size() == 0)
				emptyView.setVisibility(View.VISIBLE);
		} catch (Error e) {
			e.printStackTrace();
		}

	}

	MyLocation.LocationResult locationResult;
}
