/*
 * Fetches one user's profile from the server on a background thread, stores it in the local chat
 * database and updates the calling screen's views to match. onPreExecute picks a spinner from
 * whether a local row exists. doInBackground posts a JSON request to one of two endpoints, reads
 * the reply into rsp and the profile fields, turns education and phone-model IDs into names
 * through the profiling pref, then inserts or updates the row. onPostExecute branches on rsp and
 * USER_ID to show retry, a no-profile text, the own profile (saved to preferences, image fetched)
 * or another user's profile (broadcast as an object). The instance fields filled in doInBackground
 * are read in onPostExecute, so they carry the result from one thread to the other.
 */
package com.Zalsabex.Tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.beans.UserProfileNabz;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GetProfileTask extends AsyncTask<Void, Void, Void> implements
		Thread.UncaughtExceptionHandler {

	public HttpURLConnection connection = null;
	/**
	 * Holds the raw server reply, or Config.connectionError after any exception in doInBackground;
	 * onPostExecute branches on it, and onCancelled logs whatever it holds, which is this initial
	 * value if no reply arrived.
	 */
	private String rsp = "fadeh";
	URL mURL;
	HttpURLConnection mConnection;
	/**
	 * Filled from the "contacts" array of the reply; if that array is empty they all stay null,
	 * USER_ID included, which sends onPostExecute to its final retry branch.
	 */
	String ContactNumber, Nickname, USER_ID, SEX, AGE, STATUS, FINALPM,
			ISXMPP, XMPP_SERVER, RowNumber, CountryFlag, EDUCATION, MODELNAME,
			IsContact, PhoneModel, PDescription, userYouWantID;
	/**
	 * ThumbnailUrl and ImageURL start as empty strings, so the ImageURL.trim() calls in
	 * onPostExecute have a value to work on. user_isxmpp is never reassigned and is always written
	 * to the database as "1"; the three education names stay null unless the profiling lookup
	 * finds a matching ID.
	 */
	String ThumbnailUrl = "", ImageURL = "", user_education_ar,
			user_education_en, user_education_ur, user_isxmpp = "1",coverThumbUrl,coverUrl;
	Activity mContext;
	chatDbAdapter mDbAdapter;
	/**
	 * Static, so every instance shares it. onPreExecute sets it on the UI thread, and the value
	 * held is whichever task ran onPreExecute last.
	 */
	static boolean userExists = false;
	DataOutputStream wr;
	InputStream is;
	BufferedReader rd;
	StringBuffer response;
	TextView noProfiletxt;
	ImageView retryBtn, favoriteBtn, blockBtn;
	URL url;
	private ProgressBar progressBar, actionbarProgressBar;

	/**
	 * mContext, mDbAdapter and userYouWantID are used without null checks, while every view
	 * argument may be null because each use of a view is guarded.
	 */
	public GetProfileTask(Activity mContext, String userYouWantID,
			chatDbAdapter mDbAdapter, TextView noProfiletxt,
			ImageView retryBtn, ImageView favoriteBtn, ImageView blockBtn,
			ProgressBar progressBar, ProgressBar actionbarProgressBar) {
		this.mContext = mContext;
		this.mDbAdapter = mDbAdapter;
		this.userYouWantID = userYouWantID;
		this.noProfiletxt = noProfiletxt;
		this.retryBtn = retryBtn;
		this.favoriteBtn = favoriteBtn;
		this.blockBtn = blockBtn;
		this.progressBar = progressBar;
		this.actionbarProgressBar = actionbarProgressBar;
		


	}

	@Override
	protected void onPreExecute() {

		// An existing local row shows only the action-bar spinner; otherwise the full progress bar
		// is shown.
		if (mDbAdapter.CheckIfUserProfileExist(userYouWantID)) {
			userExists = true;
			if (actionbarProgressBar != null)
				actionbarProgressBar.setVisibility(View.VISIBLE);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		} else {
			userExists = false;
			if (actionbarProgressBar != null)
				actionbarProgressBar.setVisibility(View.GONE);
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
		}

		// Both buttons stay hidden while loading; only the two profile-shown branches of
		// onPostExecute make them visible again.
		if (favoriteBtn != null)
			favoriteBtn.setVisibility(View.GONE);

		if (blockBtn != null)
			blockBtn.setVisibility(View.GONE);

		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		Log.w("onPostExecute", rsp);
		// Any exception in doInBackground lands here, such as a network failure, an HTTP error
		// status, a reply that is not JSON or a missing "contacts" key, and the user gets the
		// retry icon.
		if (rsp.equals(Config.connectionError)) {// show refresh icon
			if (actionbarProgressBar != null)
				actionbarProgressBar.setVisibility(View.GONE);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			if (retryBtn != null)
				retryBtn.setVisibility(View.VISIBLE);
		} else if (rsp.trim().equals("NOPROFILE")) {// show no profile
			// The reply is trimmed before comparing, as in the early return in doInBackground, so
			// "NOPROFILE" with surrounding whitespace or a trailing line break still counts.
			if (actionbarProgressBar != null)
				actionbarProgressBar.setVisibility(View.GONE);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			mContext.sendBroadcast(new Intent(
					"ACTION_HIDE_PROFILE_LAYOUT"));
			if (noProfiletxt != null)
				noProfiletxt.setVisibility(View.VISIBLE);

		} else if (USER_ID != null) {// show profile

			// The branch is chosen by the ID the server returned, while doInBackground chose its
			// endpoint by userYouWantID; both are compared against Config.userId.
			if (USER_ID.equals(Config.userId)) {// own profile

				// The try covers only the view changes and the broadcast, so the preference writes
				// below still run if one of these throws.
				try {
					if (actionbarProgressBar != null)
						actionbarProgressBar.setVisibility(View.GONE);
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);
					mContext.sendBroadcast(new Intent(
							"ACTION_SHOW_PROFILE_LAYOUT"));

					if (favoriteBtn != null)
						favoriteBtn.setVisibility(View.VISIBLE);
					if (blockBtn != null)
						blockBtn.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both branches write the same set of preference values; the only difference is
				// that the else branch also sets Config.userName from the reply.
				if (Methods.getPref(mContext, "Is_full_Access").equals(
						"2")) {
					Methods.savePre(mContext, "1", "HAVE_PROFILE");
					Methods.savePre(mContext, Nickname, "userName");
					Methods.savePre(mContext, AGE, "userAge");
					Methods.savePre(mContext, SEX, "userGender");
					Methods.savePre(mContext, STATUS, "userStatus");
					Methods.savePre(mContext, EDUCATION,
							"userEducation");

					Methods.savePre(mContext, FINALPM,
							"userPersonalMessage");
					Methods.savePre(mContext, PDescription,
							"userDescription");
					Methods.savePre(mContext, "1", "HAVE_PROFILE");
					Methods.savePre(mContext, ImageURL, "imageLink");
					// A blank or whitespace-only image URL is stored as the literal string "null"
					// instead, replacing the empty value written just above.
					if (ImageURL.trim().equals(""))
						Methods.savePre(mContext, "null",
								"imageLink");
				} else {
					Config.userName = Nickname;
					Methods.savePre(mContext, Nickname, "userName");
					Methods.savePre(mContext, AGE, "userAge");
					Methods.savePre(mContext, SEX, "userGender");
					Methods.savePre(mContext, STATUS, "userStatus");

					Methods.savePre(mContext, EDUCATION,
							"userEducation");

					Methods.savePre(mContext, FINALPM,
							"userPersonalMessage");
					Methods.savePre(mContext, PDescription,
							"userDescription");
					Methods.savePre(mContext, "1", "HAVE_PROFILE");
					Methods.savePre(mContext, ImageURL, "imageLink");
					if (ImageURL.trim().equals(""))
						Methods.savePre(mContext, "null",
								"imageLink");
				}

				// The image fetch needs a network, but the Update_profile broadcast below is sent
				// either way.
				if (GetInternetConnectionStatus
						.haveNetworkConnection(mContext)) {
					// From HONEYCOMB on, execute() runs tasks one at a time, so the thread-pool
					// executor lets the image fetch run beside other AsyncTasks instead of waiting
					// behind them.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

						GetBitmapTask getBitmapTask = new GetBitmapTask(
								mContext, ImageURL);
						getBitmapTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new Void[] {});

					} else {

						GetBitmapTask getBitmapTask = new GetBitmapTask(
								mContext, ImageURL);
						getBitmapTask.execute(new Void[] {});
					}
				}
				// Sent after all preference writes, so receivers that read the saved profile
				// values see the new ones.
				Intent UpdateProfile = new Intent("Update_profile");
				mContext.sendBroadcast(UpdateProfile);

			}

			else { // another user's profile
				if (actionbarProgressBar != null)
					actionbarProgressBar.setVisibility(View.GONE);
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				mContext.sendBroadcast(new Intent(
						"ACTION_SHOW_PROFILE_LAYOUT"));

				if (favoriteBtn != null)
					favoriteBtn.setVisibility(View.VISIBLE);
				if (blockBtn != null)
					blockBtn.setVisibility(View.VISIBLE);
				// construct profile object

				UserProfileNabz userProfile = new UserProfileNabz(USER_ID,
						PhoneModel, Nickname, FINALPM, SEX, AGE, STATUS,
						EDUCATION, PDescription, CountryFlag, PhoneModel,
						XMPP_SERVER);

				// The object built above gets PhoneModel in two argument positions; it holds the
				// model name if the profiling lookup matched, else the raw ID from the reply. The
				// two URLs are set separately because the constructor does not take them.
				userProfile.setThumbnailUrl(ThumbnailUrl);
				userProfile.setImageURL(ImageURL);
				Intent intent = new Intent(
						"ACTION_UPDATE_PROFILE");
				Bundle bundle = new Bundle();
				// putSerializable only accepts a Serializable, so UserProfileNabz must stay one
				// for this to compile; receivers read it back under the "userProfile" key.
				bundle.putSerializable("userProfile", userProfile);
				intent.putExtras(bundle);
				mContext.sendBroadcast(intent);

			}

		} else {
			// no profile data received: show retry
			if (actionbarProgressBar != null)
				actionbarProgressBar.setVisibility(View.GONE);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			if (retryBtn != null)
				retryBtn.setVisibility(View.VISIBLE);

		}

		super.onPostExecute(result);

	}

	/**
	 * Hides both spinners but leaves the retry icon as it was, so a cancelled load shows neither
	 * progress nor retry.
	 */
	@Override
	protected void onCancelled() {
		Log.d("onCanceled task", rsp);
		if (actionbarProgressBar != null)
			actionbarProgressBar.setVisibility(View.GONE);
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
		super.onCancelled();
	}

	/**
	 * AsyncTask calls this variant on cancellation, and the super call chains into the no-argument
	 * onCancelled, which hides the spinners too; the hiding inside the branch repeats that.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(Void result) {
		if (connection != null) {
			connection.disconnect();
			connection = null;
			if (actionbarProgressBar != null)
				actionbarProgressBar.setVisibility(View.GONE);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}
		super.onCancelled(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Sent as the "pm" field with every request; it is never changed.
		String pm = "4";

		try {

			// The request body is built from stored preferences and device helpers; "bbpin" is
			// always "0".
			JSONObject mJSONObject = new JSONObject();
			mJSONObject.put("imsi", Methods.getPref(mContext, "reg_imsi"));
			mJSONObject.put("imei", Methods.find_IMEI(mContext));
			mJSONObject.put("bbpin", "0");
			mJSONObject.put("pm", pm);
			mJSONObject.put("app", Config.app);
			mJSONObject.put("mcc",
					Methods.getMCC(mContext));
			mJSONObject.put("mnc", Methods.Get_MNC(mContext));
			mJSONObject.put("pn", Methods.getPref(mContext, "userNumber"));
			mJSONObject.put("userid", Methods.getPref(mContext, "userId"));
			// The requested ID picks the endpoint and its key: e.g. with Config.userId "7", asking
			// for "7" posts SearchId to SearchById, and asking for "9" posts VisitedId to Visit.
			if (userYouWantID.equals(Config.userId)) {
				mJSONObject.put("SearchId", userYouWantID);
				mURL = new URL(Config.Http_Link + "/api/Numbers/SearchById");

			} else {
				mJSONObject.put("VisitedId", userYouWantID);
				mURL = new URL(Config.Http_Link
						+ "/api/Numbers/Visit");

			}

			String urlParameters = mJSONObject.toString();

			mConnection = (HttpURLConnection) mURL.openConnection();
			mConnection.setRequestMethod("POST");

			mConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// writeBytes emits one byte per char, so the char count of the JSON text equals the
			// number of bytes sent as the body.
			mConnection.setRequestProperty("Content-Length", ""
					+ Integer.toString(urlParameters.length()));
			mConnection
					.setRequestProperty("Content-Language", "en-US");
			mConnection.setUseCaches(false);
			mConnection.setDoInput(true);
			// setDoOutput(true) is needed before getOutputStream, which the body write depends on.
			mConnection.setDoOutput(true);

			// Send request
			wr = new DataOutputStream(mConnection.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			// Get Response

			is = mConnection.getInputStream();
			// getInputStream throws on an HTTP error status, so such replies end in the catch
			// below and become Config.connectionError.
			rd = new BufferedReader(new InputStreamReader(is));

			response = new StringBuffer();
			String line;
			// readLine drops line breaks, so a reply split over several lines is joined with
			// nothing between the pieces before the NOPROFILE check and JSON parsing.
			while ((line = rd.readLine()) != null) {
				response.append(line);

			}
			rd.close();
			rsp = response.toString();

			// Returns before any parsing or database write; the finally block still runs.
			if (rsp.trim().equals("NOPROFILE"))
				return null;

			JSONObject mJSONObjectResponse = new JSONObject(rsp);
			JSONArray items = mJSONObjectResponse.getJSONArray("contacts");
			// Every entry writes the same fields, so with two entries the second one's values are
			// what gets stored and shown. optString gives an empty string for a missing key, never
			// null.
			for (int i = 0; i < items.length(); i++) {
				JSONObject jsonObj = items.getJSONObject(i);
				ContactNumber = jsonObj.optString("ContactNumber");
				Nickname = jsonObj.optString("Nickname");
				USER_ID = jsonObj.optString("USER_ID");
				SEX = jsonObj.optString("SEX");
				AGE = jsonObj.optString("AGE");
				STATUS = jsonObj.optString("STATUS");
				FINALPM = jsonObj.optString("FINALPM");
				ISXMPP = jsonObj.optString("XMPP");
				XMPP_SERVER = jsonObj.optString("XMPP_SERVER");
				PhoneModel = jsonObj.optString("PhoneModel");
				RowNumber = jsonObj.optString("RowNumber");
				ThumbnailUrl = jsonObj.optString("ThumbnailUrl");
				ImageURL = jsonObj.optString("ImageURL");
				CountryFlag = jsonObj.optString("CountryFlag");
				EDUCATION = jsonObj.optString("EDUCATION");
				MODELNAME = jsonObj.optString("MODELNAME");
				IsContact = jsonObj.optString("IsContact");
				PDescription = jsonObj.optString("PDescription");
				coverThumbUrl = jsonObj.optString("CoverThumbUrl");
				coverUrl = jsonObj.optString("CoverUrl");

			}

			// get profiling
			String variables = Methods.getPref(mContext,
					Config.GLOBAL_PROFILING);

			// wait until the profiling data has been stored
			while (variables.equals("[null]")) {
				// The preference is reread in a tight loop on this background thread, with no
				// pause, until it is something other than "[null]"; any other value, including one
				// that is not JSON, leaves the loop.
				variables = Methods.getPref(mContext,
						Config.GLOBAL_PROFILING);
			}

			JSONArray mJSONArray;
			// A failure while parsing the profiling data is caught here, so the database write
			// below still runs with the IDs as received and with null education names.
			try {
				mJSONArray = new JSONArray(variables);

				for (int i = 0; i < mJSONArray.length(); i++) {
					JSONObject jsonObjectPF = mJSONArray.getJSONObject(i);
					String variableName = jsonObjectPF
							.getString("VariableName");
					// Education entries are matched by IdEducation against the EDUCATION string;
					// there is no break, so if two entries share the ID the later one fills the
					// names.
					if (variableName.equals("Education")) {

						JSONArray education = jsonObjectPF
								.getJSONArray("data");
						for (int c = 0; c < education.length(); c++) {
							JSONObject obj = education.getJSONObject(c);
							String educationId = obj
									.getString("IdEducation");
							if (educationId.equals(EDUCATION)) {
								user_education_ar = obj
										.getString("EducationAr");
								user_education_en = obj
										.getString("EducationEn");
								user_education_ur = obj
										.getString("EducationAr");
							}
						}
					} else if (variableName.equals("PhoneModel")) {

						JSONArray modelsPF = jsonObjectPF
								.getJSONArray("data");
						for (int j = 0; j < modelsPF.length(); j++) {
							JSONObject obj = modelsPF.getJSONObject(j);
							String modelId = obj.getString("IdModel");
							// A match overwrites the ID in PhoneModel with the name, so from here
							// on, in the database write and the broadcast, PhoneModel holds the
							// name; with no match the raw ID stays.
							if (PhoneModel.equals(modelId))
								PhoneModel = obj.getString("ModelName");

						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// get user flag
			String user_flag_name_ar = Methods.getPref(mContext, "flag"
					+ CountryFlag + "AR");
			// Pref names are built from the country code: e.g. CountryFlag "12" reads "flag12AR"
			// and "flag12EN". With CountryFlag null the names become "flagnullAR" and
			// "flagnullEN".
			String user_flag_name_en = Methods.getPref(mContext, "flag"
					+ CountryFlag + "EN");
			// Insert versus update rests on a check of the local row made here, not on the
			// shared userExists flag.
			if (mDbAdapter.CheckIfUserProfileExist(userYouWantID))
				mDbAdapter.UpdateUserProfile(USER_ID, PhoneModel, Nickname,
						SEX, AGE, STATUS, PDescription, FINALPM, "", "", "",
						"", EDUCATION, user_education_ar, user_education_en,
						user_education_ur, "", IsContact, user_isxmpp,
						XMPP_SERVER, "", "1", ThumbnailUrl, ImageURL,
						ImageURL, ImageURL, "0", MODELNAME, CountryFlag,
						user_flag_name_en, user_flag_name_ar, "",coverThumbUrl ,coverUrl);
			else
				mDbAdapter.insertUserProfile(USER_ID, PhoneModel, Nickname,
						SEX, AGE, STATUS, PDescription, FINALPM, "", "", "",
						"", EDUCATION, user_education_ar, user_education_en,
						user_education_ur, "", IsContact, user_isxmpp,
						XMPP_SERVER, "", "1", ThumbnailUrl, ImageURL,
						ImageURL, ImageURL, "0", MODELNAME, CountryFlag,
						user_flag_name_en, user_flag_name_ar, "",coverThumbUrl ,coverUrl);

		} catch (Exception e) {
			// Replaces rsp even if profile fields were already parsed, so any failure, including
			// one in the database write, makes onPostExecute show retry instead of the profile.
			rsp = Config.connectionError;
			Log.w("exception getprofiletask", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}

		}

		return null;
	}

	/**
	 * Hides both spinners and also the retry icon, leaving none of the three visible.
	 */
	@Override
	public void uncaughtException(Thread arg0, Throwable arg1) {
		if (actionbarProgressBar != null)
			actionbarProgressBar.setVisibility(View.GONE);
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
		if (retryBtn != null)
			retryBtn.setVisibility(View.GONE);

	}

	/**
	 * A non-static inner class, so each instance keeps a reference to the enclosing GetProfileTask
	 * and can only be created through one. It holds string fields only, set together by its
	 * constructor and read or replaced one at a time by the getters and setters.
	 */
	public class UserProfile {

		/**
		 * The fields are package-private, so code in this package can reach them without the
		 * getters. user_isxmpp and the three user_education fields shadow the outer task's fields
		 * of the same names inside this class.
		 */
		String user_id, user_phone_model, user_name, user_sex, user_age,
				user_status, user_description, user_personalmessage,
				user_room_id, user_roomname_ar, user_roomname_en,
				user_roomname_ur, user_interest_id, user_interest_ar,
				user_interest_en, user_interest_ur, user_education_id,
				user_education_ar, user_education_en, user_education_ur,
				user_case, user_favorate, user_isxmpp, user_xmpp_name,
				user_bb_pin, user_image_count, user_thumbnail_link,
				user_image_name_0, user_image_name_1, user_image_name_2,
				user_image_base_64, user_mobile_name, user_flag_id,
				user_flag_name_en, user_flag_name_ar, user_flag_name_ur;

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getUser_phone_model() {
			return user_phone_model;
		}

		public void setUser_phone_model(String user_phone_model) {
			this.user_phone_model = user_phone_model;
		}

		public String getUser_name() {
			return user_name;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}

		public String getUser_sex() {
			return user_sex;
		}

		public void setUser_sex(String user_sex) {
			this.user_sex = user_sex;
		}

		public String getUser_age() {
			return user_age;
		}

		public void setUser_age(String user_age) {
			this.user_age = user_age;
		}

		public String getUser_status() {
			return user_status;
		}

		public void setUser_status(String user_status) {
			this.user_status = user_status;
		}

		public String getUser_description() {
			return user_description;
		}

		public void setUser_description(String user_description) {
			this.user_description = user_description;
		}

		public String getUser_personalmessage() {
			return user_personalmessage;
		}

		public void setUser_personalmessage(String user_personalmessage) {
			this.user_personalmessage = user_personalmessage;
		}

		public String getUser_room_id() {
			return user_room_id;
		}

		public void setUser_room_id(String user_room_id) {
			this.user_room_id = user_room_id;
		}

		public String getUser_roomname_ar() {
			return user_roomname_ar;
		}

		public void setUser_roomname_ar(String user_roomname_ar) {
			this.user_roomname_ar = user_roomname_ar;
		}

		public String getUser_roomname_en() {
			return user_roomname_en;
		}

		public void setUser_roomname_en(String user_roomname_en) {
			this.user_roomname_en = user_roomname_en;
		}

		public String getUser_roomname_ur() {
			return user_roomname_ur;
		}

		public void setUser_roomname_ur(String user_roomname_ur) {
			this.user_roomname_ur = user_roomname_ur;
		}

		public String getUser_interest_id() {
			return user_interest_id;
		}

		public void setUser_interest_id(String user_interest_id) {
			this.user_interest_id = user_interest_id;
		}

		public String getUser_interest_ar() {
			return user_interest_ar;
		}

		public void setUser_interest_ar(String user_interest_ar) {
			this.user_interest_ar = user_interest_ar;
		}

		public String getUser_interest_en() {
			return user_interest_en;
		}

		public void setUser_interest_en(String user_interest_en) {
			this.user_interest_en = user_interest_en;
		}

		public String getUser_interest_ur() {
			return user_interest_ur;
		}

		public void setUser_interest_ur(String user_interest_ur) {
			this.user_interest_ur = user_interest_ur;
		}

		public String getUser_education_id() {
			return user_education_id;
		}

		public void setUser_education_id(String user_education_id) {
			this.user_education_id = user_education_id;
		}

		public String getUser_education_ar() {
			return user_education_ar;
		}

		public void setUser_education_ar(String user_education_ar) {
			this.user_education_ar = user_education_ar;
		}

		public String getUser_education_en() {
			return user_education_en;
		}

		public void setUser_education_en(String user_education_en) {
			this.user_education_en = user_education_en;
		}

		public String getUser_education_ur() {
			return user_education_ur;
		}

		public void setUser_education_ur(String user_education_ur) {
			this.user_education_ur = user_education_ur;
		}

		public String getUser_case() {
			return user_case;
		}

		public void setUser_case(String user_case) {
			this.user_case = user_case;
		}

		public String getUser_favorate() {
			return user_favorate;
		}

		public void setUser_favorate(String user_favorate) {
			this.user_favorate = user_favorate;
		}

		public String getUser_isxmpp() {
			return user_isxmpp;
		}

		public void setUser_isxmpp(String user_isxmpp) {
			this.user_isxmpp = user_isxmpp;
		}

		public String getUser_xmpp_name() {
			return user_xmpp_name;
		}

		public void setUser_xmpp_name(String user_xmpp_name) {
			this.user_xmpp_name = user_xmpp_name;
		}

		public String getUser_bb_pin() {
			return user_bb_pin;
		}

		public void setUser_bb_pin(String user_bb_pin) {
			this.user_bb_pin = user_bb_pin;
		}

		public String getUser_image_count() {
			return user_image_count;
		}

		public void setUser_image_count(String user_image_count) {
			this.user_image_count = user_image_count;
		}

		public String getUser_thumbnail_link() {
			return user_thumbnail_link;
		}

		public void setUser_thumbnail_link(String user_thumbnail_link) {
			this.user_thumbnail_link = user_thumbnail_link;
		}

		public String getUser_image_name_0() {
			return user_image_name_0;
		}

		public void setUser_image_name_0(String user_image_name_0) {
			this.user_image_name_0 = user_image_name_0;
		}

		public String getUser_image_name_1() {
			return user_image_name_1;
		}

		public void setUser_image_name_1(String user_image_name_1) {
			this.user_image_name_1 = user_image_name_1;
		}

		public String getUser_image_name_2() {
			return user_image_name_2;
		}

		public void setUser_image_name_2(String user_image_name_2) {
			this.user_image_name_2 = user_image_name_2;
		}

		public String getUser_image_base_64() {
			return user_image_base_64;
		}

		public void setUser_image_base_64(String user_image_base_64) {
			this.user_image_base_64 = user_image_base_64;
		}

		public String getUser_mobile_name() {
			return user_mobile_name;
		}

		public void setUser_mobile_name(String user_mobile_name) {
			this.user_mobile_name = user_mobile_name;
		}

		public String getUser_flag_id() {
			return user_flag_id;
		}

		public void setUser_flag_id(String user_flag_id) {
			this.user_flag_id = user_flag_id;
		}

		public String getUser_flag_name_en() {
			return user_flag_name_en;
		}

		public void setUser_flag_name_en(String user_flag_name_en) {
			this.user_flag_name_en = user_flag_name_en;
		}

		public String getUser_flag_name_ar() {
			return user_flag_name_ar;
		}

		public void setUser_flag_name_ar(String user_flag_name_ar) {
			this.user_flag_name_ar = user_flag_name_ar;
		}

		public String getUser_flag_name_ur() {
			return user_flag_name_ur;
		}

		public void setUser_flag_name_ur(String user_flag_name_ur) {
			this.user_flag_name_ur = user_flag_name_ur;
		}

		/**
		 * Assigns each parameter to its same-named field with no checks, keeping nulls as given.
		 * All parameters are Strings passed by position, so swapping two arguments at a call site
		 * still compiles and silently stores values in the wrong fields.
		 */
		public UserProfile(String user_id, String user_phone_model,
				String user_name, String user_sex, String user_age,
				String user_status, String user_description,
				String user_personalmessage, String user_room_id,
				String user_roomname_ar, String user_roomname_en,
				String user_roomname_ur, String user_interest_id,
				String user_interest_ar, String user_interest_en,
				String user_interest_ur, String user_education_id,
				String user_education_ar, String user_education_en,
				String user_education_ur, String user_case,
				String user_favorate, String user_isxmpp,
				String user_xmpp_name, String user_bb_pin,
				String user_image_count, String user_thumbnail_link,
				String user_image_name_0, String user_image_name_1,
				String user_image_name_2, String user_image_base_64,
				String user_mobile_name, String user_flag_id,
				String user_flag_name_en, String user_flag_name_ar,
				String user_flag_name_ur) {
			super();
			this.user_id = user_id;
			this.user_phone_model = user_phone_model;
			this.user_name = user_name;
			this.user_sex = user_sex;
			this.user_age = user_age;
			this.user_status = user_status;
			this.user_description = user_description;
			this.user_personalmessage = user_personalmessage;
			this.user_room_id = user_room_id;
			this.user_roomname_ar = user_roomname_ar;
			this.user_roomname_en = user_roomname_en;
			this.user_roomname_ur = user_roomname_ur;
			this.user_interest_id = user_interest_id;
			this.user_interest_ar = user_interest_ar;
			this.user_interest_en = user_interest_en;
			this.user_interest_ur = user_interest_ur;
			this.user_education_id = user_education_id;
			this.user_education_ar = user_education_ar;
			this.user_education_en = user_education_en;
			this.user_education_ur = user_education_ur;
			this.user_case = user_case;
			this.user_favorate = user_favorate;
			this.user_isxmpp = user_isxmpp;
			this.user_xmpp_name = user_xmpp_name;
			this.user_bb_pin = user_bb_pin;
			this.user_image_count = user_image_count;
			this.user_thumbnail_link = user_thumbnail_link;
			this.user_image_name_0 = user_image_name_0;
			this.user_image_name_1 = user_image_name_1;
			this.user_image_name_2 = user_image_name_2;
			this.user_image_base_64 = user_image_base_64;
			this.user_mobile_name = user_mobile_name;
			this.user_flag_id = user_flag_id;
			this.user_flag_name_en = user_flag_name_en;
			this.user_flag_name_ar = user_flag_name_ar;
			this.user_flag_name_ur = user_flag_name_ur;
		}

	}

}
