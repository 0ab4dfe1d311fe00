/*
 * Shows one user's profile. onCreate reads the user fields passed as intent extras, sets the
 * favorite and block flags and their action-bar icons, and fills the profile views from the stored
 * row for that user ID. When a network is available, it also starts a GetProfileTask. Later
 * updates arrive as broadcasts, registered in onResume and removed in onPause; an
 * ACTION_UPDATE_PROFILE broadcast carries a UserProfileNabz whose values overwrite the views and
 * the user fields. Gender, status and education codes become English or Arabic labels, chosen by
 * the "LANGUAGE" preference, by scanning the profiling JSON stored under Config.GLOBAL_PROFILING.
 * The favorite and block buttons flip "0"/"1" string flags and start the matching tasks, but only
 * when the "Is_full_Access" preference equals "2".
 */
package com.Zalsabex.Messenger;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Tasks.BlockUserTask;
import com.Zalsabex.Tasks.GetProfileTask;
import com.Zalsabex.Tasks.UnBlockUserTask;
import com.Zalsabex.beans.ProfilingVariablesObject;
import com.Zalsabex.beans.User;
import com.Zalsabex.beans.UserProfileNabz;
import com.Zalsabex.contacts.TaskAddStarFavorite;
import com.Zalsabex.contacts.TaskDeleteStarFavorite;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.ImageLoaderInit;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The NewApi lint warning is suppressed for the whole class; calls that need newer platforms, such
 * as executeOnExecutor and the RECEIVER_NOT_EXPORTED registration, are guarded at runtime by
 * SDK_INT checks instead.
 */
@SuppressLint("NewApi")
public class UserProfileActivity extends SherlockActivity {
	public static final String TAG = "UserProfileActivity";
	public TextView profileId, profileMobileType, profileUserName, profileUserStatus;
	public TextView GenderType, userAge, StatusType, EducationType, DescriptionType;
	/**
	 * Plain string copies of the viewed user's fields. They start from the intent extras, are
	 * partly overwritten by ACTION_UPDATE_PROFILE, and are passed into every User built for the
	 * favorite and block tasks. favorite and block hold a flag as decimal text, compared against
	 * "0" and "1".
	 */
	public String gender, username, age, image, userdesc, mobilename, xmppserver, flagid, favorite, block, user_id;
	public ImageView profilePic, countryFlag;
	public RelativeLayout profileLayout;
	public static final String BUNDLE_USER_NAME = "BUNDLE_USER_NAME";
	public static final String BUNDLE_PROFILE_ID = "BUNDLE_PROFILE_ID";
	public static final String BUNDLE_PHONE_MOBILE_TYPE = "BUNDLE_PHONE_MOBILE_TYPE";
	public static final String BUNDLE_USER_STATUS = "BUNDLE_USER_STATUS";
	public static final String BUNDLE_USER_DESCRIPTION = "BUNDLE_USER_DESCRIPTION";
	public static final String BUNDLE_USER_IMAGE = "BUNDLE_USER_IMAGE";
	public static final String BUNDLE_USER_GENDER = "BUNDLE_USER_GENDER";
	public static final String BUNDLE_USER_AGE = "BUNDLE_USER_AGE";
	public static final String BUNDLE_EDUCATION_NAME_EN = "BUNDLE_EDUCATION_NAME_EN";
	public static final String BUNDLE_INTEREST_NAME_EN = "BUNDLE_INTEREST_NAME_EN";
	public static final String BUNDLE_ROOM_NAME_EN = "BUNDLE_ROOM_NAME_EN";
	public static final String BUNDLE_EDUCATION_NAME_AR = "BUNDLE_EDUCATION_NAME_AR";
	public static final String BUNDLE_INTEREST_NAME_AR = "BUNDLE_INTEREST_NAME_AR";
	public static final String BUNDLE_ROOM_NAME_AR = "BUNDLE_ROOM_NAME_AR";
	public static final String BUNDLE_EDUCATION_NAME_UR = "BUNDLE_EDUCATION_NAME_UR";
	public static final String BUNDLE_INTEREST_NAME_UR = "BUNDLE_INTEREST_NAME_UR";
	public static final String BUNDLE_ROOM_NAME_UR = "BUNDLE_ROOM_NAME_UR";
	public static final String BUNDLE_IMAGE_COUNT = "BUNDLE_IMAGE_COUNT";
	public static final String BUNDLE_SERVER_NAME = "BUNDLE_SERVER_NAME";
	public static final String BUNDLE_COUNTRY_FLAG = "BUNDLE_COUNTRY_FLAG";
	/**
	 * Broadcast actions handled by mIntentReceiver while the activity is resumed; a sender must
	 * use exactly these strings for the receiver's filter to match.
	 */
	public final static String ACTION_SHOW_PROFILE_LAYOUT = "ACTION_SHOW_PROFILE_LAYOUT";
	public final static String ACTION_HIDE_PROFILE_LAYOUT = "ACTION_HIDE_PROFILE_LAYOUT";
	public final static String ACTION_UPDATE_PROFILE = "ACTION_UPDATE_PROFILE";
	TextView noProfile;
	String FROM_WHERE;
	Intent FROM_WHERE_INTENT;
	/**
	 * Shared database adapter; the same instance is handed to each GetProfileTask started from
	 * this screen.
	 */
	chatDbAdapter mDbAdapter;
	ImageButton favoriteBtn, blockBtn;
	ImageView retryBtn;
	public ProgressBar progressBar, actionBarProgressBar;
	ImageLoader imageLoader;
	/**
	 * Holds the same value as user_id. It is the key for the profile, favorite and conversation
	 * lookups, for GetProfileTask, and for the file removed by the back arrow.
	 */
	String userID;
	/**
	 * Last profile image name taken from the stored row, or "0" when a gendered placeholder
	 * drawable was used instead.
	 */
	String imageLink;
	/**
	 * One listener is shared by every displayImage call that passes it, so its displayed-URI list
	 * spans every profile picture it loads.
	 */
	ImageLoadingListener animationListener = new AnimateFirstDisplayListener();
	/**
	 * Built once in onCreate before any displayImage call. Which of the male and female options is
	 * used depends on the gender label resolved from the profiling JSON, not on the raw gender
	 * code.
	 */
	private DisplayImageOptions optionsMale, optionsFemale, optionsCountryFlags;

	/**
	 * Lookup maps from an id string to its ProfilingVariablesObject, filled by
	 * getProfilingVariables. The display code below resolves labels by scanning the JSON itself
	 * rather than reading these maps.
	 */
	private HashMap<String, ProfilingVariablesObject> modelsHashMap;
	private HashMap<String, ProfilingVariablesObject> educationHashMap;
	private HashMap<String, ProfilingVariablesObject> statusHashMap;
	private HashMap<String, ProfilingVariablesObject> sexHashMap;

	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtained before getProfilingVariables and before any view is built, because the click
		// listeners and the posted runnable all query it.
		mDbAdapter = chatDbAdapter.getInstance();
		// Parses the stored profiling JSON into the lookup maps and saves each variable's version
		// to preferences. A parse failure is only printed, so the activity still opens.
		getProfilingVariables();

		// The loader's global configuration is set here, before getInstance is used for any
		// displayImage call below.
		ImageLoaderInit.initImageLoader(this);
		imageLoader = ImageLoader.getInstance();
		// The male and female options round the picture with radius 150 and show the matching
		// placeholder while loading, for an empty URI, and on failure. The flag options have no
		// placeholder. All three cache in memory and on disc and decode as RGB_565 to use less
		// memory per pixel.
		optionsMale = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(150)).showImageOnLoading(R.drawable.male_profile).showImageForEmptyUri(R.drawable.male_profile).showImageOnFail(R.drawable.male_profile).considerExifParams(true).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		optionsFemale = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(150)).showImageOnLoading(R.drawable.female_profile).showImageForEmptyUri(R.drawable.female_profile).showImageOnFail(R.drawable.female_profile).considerExifParams(true)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		optionsCountryFlags = new DisplayImageOptions.Builder().considerExifParams(true).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// The action bar shows a custom inflated view; its title, spinner, favorite, block and
		// back controls are looked up from that view, not from the content layout.
		View actionBarView = getLayoutInflater().inflate(R.layout.action_bar_user_profile, null);
		Typeface tf = Typeface.createFromAsset(getAssets(), "helveticaneueltcom_ltex.ttf");

		TextView actionBarTitle = (TextView) actionBarView.findViewById(R.id.profiletxt);
		actionBarProgressBar = (ProgressBar) actionBarView.findViewById(R.id.actionBarProgressBar);
		favoriteBtn = (ImageButton) actionBarView.findViewById(R.id.btnStarFavorite);
		blockBtn = (ImageButton) actionBarView.findViewById(R.id.btnBlock);
		ImageView backButton = (ImageView) actionBarView.findViewById(R.id.btnBack);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When a user ID is known and the user has no conversation row, deleteFile removes
				// the app-private file named by that ID before leaving; deleteFile just returns
				// false when no such file exists.
				if (userID != null && !userID.equals("")) {
					if (!mDbAdapter.ifUserExistinConversationTable(userID))
						deleteFile(userID);
				}
				// Called explicitly so the back arrow leaves the screen the way the hardware back
				// key does.
				onBackPressed();
			}
		});
		favoriteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Both toggles act only when this preference equals "2"; any other value shows the
				// no_full_access toast and changes nothing.
				String fullAccess = Methods.getPref(UserProfileActivity.this, "Is_full_Access");
				if (fullAccess.equals("2")) {
					// The favorite row for this user decides the case. No row, or a row whose
					// FAVORITE_TYPE is "0", lets the flag flip and starts an add or delete task. A
					// row of any other type only shows cannot_delete_fav. The cursor is closed
					// after both branches.
					Cursor c = mDbAdapter.getFavoritebyId(userID);
					if (c.getCount() > 0) {
						c.moveToFirst();
						String type = c.getString(c.getColumnIndex("FAVORITE_TYPE"));
						if (type.equals("0")) {
							// The local flag flips before the task starts, so a second quick tap
							// sends the opposite request even if the first task is still running.
							if (getFavorite().equals("0")) {
								setFavorite("1");
								// The User carries the viewed user's fields. image fills both
								// image slots and mobilename fills two slots. The two int slots,
								// which onCreate fills with block and favorite, are 0 here.
								User user = new User(user_id, username, username, age, gender, "", "", "", "", "", "", "", "", "", "", mobilename, xmppserver, userdesc, image, image, mobilename, flagid, "", "",
										"", "", 0, 0, "0", "", "", "", "", "", "coverthumb", "thumbUrl");
								// favoriteBtn is passed to the task; the activity itself does not
								// change the star icon after the tap.
								TaskAddStarFavorite task = new TaskAddStarFavorite(UserProfileActivity.this, user_id, favoriteBtn, user);
								int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
								// From API 11, the task runs on the shared thread-pool executor so
								// it does not queue behind other AsyncTasks on the default serial
								// executor. Older versions use execute, which already runs tasks
								// in parallel there.
								if (SDK_VERSION >= 11) {
									task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
								} else {
									task.execute(new Void[0]);
								}
							} else {
								setFavorite("0");
								TaskDeleteStarFavorite task = new TaskDeleteStarFavorite(UserProfileActivity.this, user_id, favoriteBtn);
								int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
								if (SDK_VERSION >= 11) {
									task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
								} else {
									task.execute(new Void[0]);
								}
							}
						} else {
							Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.cannot_delete_fav), Toast.LENGTH_SHORT).show();
						}
					} else if (c.getCount() == 0) {
						// With no favorite row at all, the toggle behaves as it does for a row of
						// type "0".
						if (getFavorite().equals("0")) {
							setFavorite("1");
							User user = new User(user_id, username, username, age, gender, "", "", "", "", "", "", "", "", "", "", mobilename, xmppserver, userdesc, image, image, mobilename, flagid, "", "",
									"", "", 0, 0, "0", "", "", "", "", "", "coverthumb", "thumbUrl");
							TaskAddStarFavorite task = new TaskAddStarFavorite(UserProfileActivity.this, user_id, favoriteBtn, user);
							int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
							if (SDK_VERSION > 11) {
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
							} else {
								task.execute(new Void[0]);
							}
						} else {
							setFavorite("0");
							TaskDeleteStarFavorite task = new TaskDeleteStarFavorite(UserProfileActivity.this, user_id, favoriteBtn);
							int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
							if (SDK_VERSION > 11) {
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
							} else {
								task.execute(new Void[0]);
							}
						}
					}
					c.close();

				} else {
					Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.no_full_access), Toast.LENGTH_SHORT).show();
				}

			}
		});
		blockBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String fullAccess = Methods.getPref(UserProfileActivity.this, "Is_full_Access");
				if (fullAccess.equals("2")) {
					// Any block value other than "0" counts as blocked, so the tap then starts an
					// unblock.
					if (getBlock().equals("0")) {
						setBlock("1");
						User roomuser = new User(user_id, username, username, age, gender, "", "", "", "", "", "", "", "", "", "", mobilename, xmppserver, userdesc, image, image, mobilename, flagid, "", "", "",
								"", 0, 0, "0", "", "", "", "", "", "coverthumb", "thumbUrl");
						// blockTask is replaced by a new instance just before the status check,
						// and a newly created AsyncTask is PENDING, so the check passes and the
						// task starts.
						blockTask = new BlockUserTask(UserProfileActivity.this, roomuser.UserID, blockBtn, roomuser);
						int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
						if (blockTask.getStatus() != AsyncTask.Status.RUNNING) {
							if (SDK_VERSION >= 11) {
								blockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
							} else {
								blockTask.execute(new Void[0]);
							}
						}
					} else {
						setBlock("0");
						User roomuser = new User(user_id, username, username, age, gender, "", "", "", "", "", "", "", "", "", "", mobilename, xmppserver, userdesc, image, image, mobilename, flagid, "", "", "",
								"", 0, 0, "0", "", "", "", "", "", "coverthumb", "thumbUrl");
						// blockBtn is passed to the unblock task just as it is to the block task;
						// the activity itself does not change the block icon after the tap.
						unblockTask = new UnBlockUserTask(UserProfileActivity.this, roomuser.UserID, blockBtn, roomuser, "UserProfileActivity", null, 0);
						int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
						if (unblockTask.getStatus() != AsyncTask.Status.RUNNING) {
							if (SDK_VERSION >= 11) {
								unblockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
							} else {
								unblockTask.execute(new Void[0]);
							}
						}
					}
				} else {
					Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.no_full_access), Toast.LENGTH_SHORT).show();
				}

			}
		});
		actionBarTitle.setTypeface(tf);
		getSupportActionBar().setCustomView(actionBarView);
		// setContentView must run before the findViewById calls for the content views below; until
		// then those lookups find nothing.
		setContentView(R.layout.activity_user_profile);
		FROM_WHERE_INTENT = getIntent();
		if (FROM_WHERE_INTENT != null) {
			// The callers pass the user as plain strings ("user_id", "username", ..., "favorite"
			// and "block" as "0"/"1"). They seed the favorite and block state, and they are passed
			// to the User objects built for the favorite and block tasks.
			Bundle u = FROM_WHERE_INTENT.getExtras();
			// Every caller must supply "block" and "favorite" as integer strings. Integer.parseInt
			// throws on null or non-numeric text, and getExtras returns null when the intent
			// carries no extras; either way onCreate fails.
			User user = new User(u.getString("user_id"), u.getString("username"), u.getString("username"), u.getString("age"), u.getString("gender"), "", "", "", "", "", "", "", "", "", "", u.getString("mobilename"), u.getString("xmppserver"), u.getString("userdesc"), u.getString("image"), u.getString("image"), u.getString("mobilename"), u.getString("flagid"), "", "", "", "", Integer.parseInt(u.getString("block")), Integer.parseInt(u.getString("favorite")), "0", "", "", "", "", "", "", "");
			userID = user.getUserID();
			user_id = user.getUserID();
			username = user.getUserName();
			// username must be non-null here; a blank name leaves the title text from the
			// action-bar layout.
			if (!username.trim().equals(""))
				actionBarTitle.setText(username.trim());
			age = user.getUserAge();
			gender = user.getUserGender();
			mobilename = user.getUserMobileName();
			xmppserver = user.getUserServerName();
			userdesc = user.getUserPersonalMessage();
			image = user.getUserSmallImage();
			flagid = user.getUserFlagId();

			// The ints become strings again; for example, an extra of "1" gives 1 and then "1".
			// Only "1" selects the favorite or blocked icon below; anything else shows the
			// unselected one.
			favorite = "" + user.getIsFavorite();
			block = "" + user.getIsBlocked();

			setBlock(block);
			setFavorite(favorite);

			if (favorite.equals("1")) {
				favoriteBtn.setImageResource(R.drawable.isfavorite);
			} else {
				favoriteBtn.setImageResource(R.drawable.action_bar_not_favorite);
			}
			if (block.equals("1")) {
				blockBtn.setImageResource(R.drawable.block_selected);
			} else {
				blockBtn.setImageResource(R.drawable.action_bar_not_blocked);
			}
		}

		noProfile = (TextView) findViewById(R.id.no_profile);
		retryBtn = (ImageView) findViewById(R.id.retryBtn);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		profileLayout = (RelativeLayout) findViewById(R.id.profileLay);

		profilePic = (ImageView) findViewById(R.id.profilePic);
		countryFlag = (ImageView) findViewById(R.id.countryFlag);
		profileId = (TextView) findViewById(R.id.profileId);
		profileMobileType = (TextView) findViewById(R.id.profileMobileType);
		profileUserName = (TextView) findViewById(R.id.profileUserName);

		profileUserStatus = (TextView) findViewById(R.id.profileUserStatus);
		GenderType = (TextView) findViewById(R.id.GenderType);
		userAge = (TextView) findViewById(R.id.userAge);
		StatusType = (TextView) findViewById(R.id.StatusType);
		EducationType = (TextView) findViewById(R.id.EducationType);
		DescriptionType = (TextView) findViewById(R.id.DescriptionType);

		// Online, a GetProfileTask is handed the user ID, the adapter and the views and progress
		// bars it works with. Offline with no stored profile, only the retry button appears and
		// the spinner hides. Offline with a stored profile, only the action-bar spinner hides and
		// the stored data posted below is shown.
		if (GetInternetConnectionStatus.haveNetworkConnection(this)) {
			GetProfileTask getProfile = new GetProfileTask(this, userID, mDbAdapter, noProfile, retryBtn, favoriteBtn, blockBtn, progressBar, actionBarProgressBar);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				getProfile.execute(new Void[0]);
			}
		} else if (!mDbAdapter.CheckIfUserProfileExist(userID)) {
			retryBtn.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {
			actionBarProgressBar.setVisibility(View.GONE);
		}
		// Retry starts a new GetProfileTask only when a connection exists; otherwise the button
		// just stays visible.
		retryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (GetInternetConnectionStatus.haveNetworkConnection(UserProfileActivity.this)) {
					retryBtn.setVisibility(View.GONE);
					GetProfileTask getProfile = new GetProfileTask(UserProfileActivity.this, userID, mDbAdapter, noProfile, retryBtn, favoriteBtn, blockBtn, progressBar, actionBarProgressBar);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						getProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					} else {
						getProfile.execute(new Void[0]);
					}

				} else {
					retryBtn.setVisibility(View.VISIBLE);
				}

			}
		});

		// A Handler created on the main thread posts this to the main looper, so it runs after
		// onCreate returns and the layout is in place. It fills the views from the stored row, or
		// hides the profile and shows the spinner when there is none.
		new Handler().post(new Runnable() {

			@Override
			public void run() {

				Cursor managedCursor = mDbAdapter.getUserProfile(userID);
				// From the cursor's initial position, moveToNext lands on the first row;
				// moveToFirst keeps every read below on row 0.
				if (managedCursor.moveToNext()) {
					managedCursor.moveToFirst();
					// image is overwritten with the stored image name, replacing the value from
					// the intent extras.
					image = managedCursor.getString(managedCursor.getColumnIndex("user_image_name_0"));
					String user_id = managedCursor.getString(managedCursor.getColumnIndex("user_id"));
					profileId.setText(user_id);
					profileMobileType.setText(managedCursor.getString(managedCursor.getColumnIndex("user_phone_model")));
					DescriptionType.setText(managedCursor.getString(managedCursor.getColumnIndex("user_description")));
					profileUserName.setText(managedCursor.getString(managedCursor.getColumnIndex("user_name")));

					// A personal message that is blank or "0" counts as unset, and only the hint,
					// the app name, is shown.
					if (managedCursor.getString(managedCursor.getColumnIndex("user_personal_message")).trim().equals("") || managedCursor.getString(managedCursor.getColumnIndex("user_personal_message")).trim().equals("0")) {
						profileUserStatus.setHint(getResources().getString(R.string.app_name));
					} else {
						profileUserStatus.setText(managedCursor.getString(managedCursor.getColumnIndex("user_personal_message")));
					}
					userAge.setText(managedCursor.getString(managedCursor.getColumnIndex("user_age")));
					// read once more if the null marker is stored
					String jsonString = Methods.getPref(getApplicationContext(), Config.GLOBAL_PROFILING);
					if (jsonString.equals("[null]")) {
						jsonString = Methods.getPref(getApplicationContext(), Config.GLOBAL_PROFILING);
					}
					modelsHashMap = new HashMap<String, ProfilingVariablesObject>();
					try {
						// Each array element describes one profiling variable with VariableName,
						// VariableId and a data array. Only Sex and Status are resolved here;
						// education is read from the row's language-specific column further down.
						JSONArray jsonarray = new JSONArray(jsonString);
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							variableName = jsonobject.getString(JSON_VARIABLE_NAME);
							if (variableName.equals(VARIABLE_NAME_SEX)) {
								JSONArray data = jsonobject.getJSONArray(JSON_DATA_TITLE_ARRAY);// data
																								// array
								variableId = jsonobject.getString(JSON_VARIABLE_ID);// variableID

								for (int j = 0; j < data.length(); j++) {
									JSONObject jsonObject = data.getJSONObject(j);
									// The stored gender code is compared with each IdSex. For
									// example, gender "1" matching {"IdSex":"1","SexEn":"Male"}
									// gives the label Male, which lowercases to "male" and selects
									// optionsMale.
									if (managedCursor.getString(managedCursor.getColumnIndex("user_gender")).equals(jsonObject.getString(JSON_SEX_ID))) {
										String SexEn = jsonObject.getString(JSON_SEX_NAME_EN);

										if (Methods.getPref(UserProfileActivity.this, "LANGUAGE").equalsIgnoreCase("EN")) {
											GenderType.setText(jsonObject.getString(JSON_SEX_NAME_EN));
										} else {
											GenderType.setText(jsonObject.getString(JSON_SEX_NAME_AR));
										}

										if (SexEn.toLowerCase().equals("male")) {
											// An image name that is empty or "0" means no picture.
											// The gendered drawable is then set as the background
											// and imageLink becomes "0".
											if ((!managedCursor.getString(managedCursor.getColumnIndex("user_image_name_0")).equals("")) && (!managedCursor.getString(managedCursor.getColumnIndex("user_image_name_0")).equals("0"))) {
												imageLoader.displayImage(managedCursor.getString(managedCursor.getColumnIndex("user_image_name_0")), profilePic, optionsMale, animationListener);
												imageLink = managedCursor.getString(managedCursor.getColumnIndex("user_image_name_0"));
											} else {
												profilePic.setBackgroundResource(R.drawable.male_profile);
												imageLink = "0";
												Log.d("IMAGELINK", imageLink);
											}
										} else {
											// Any matched label other than "male" takes this
											// branch with the female placeholder and options; when
											// no entry matches, the picture is not set at all.
											if ((!managedCursor.getString(managedCursor.getColumnIndex("user_image_name_0")).equals("")) && (!managedCursor.getString(managedCursor.getColumnIndex("user_image_name_0")).equals("0"))) {
												imageLoader.displayImage(managedCursor.getString(managedCursor.getColumnIndex("user_image_name_0")), profilePic, optionsFemale, animationListener);
												imageLink = managedCursor.getString(managedCursor.getColumnIndex("user_image_name_0"));
												Log.d("IMAGELINK", imageLink);
											} else {
												profilePic.setBackgroundResource(R.drawable.female_profile);
												imageLink = "0";
												Log.d("IMAGELINK", imageLink);
											}
										}
									}
								}
							} else if (variableName.equals(VARIABLE_NAME_STATUS)) {
								JSONArray data = jsonobject.getJSONArray(JSON_DATA_TITLE_ARRAY);// data
																								// array
								variableId = jsonobject.getString(JSON_VARIABLE_ID);// variableID

								for (int j = 0; j < data.length(); j++) {
									JSONObject jsonObject = data.getJSONObject(j);
									if (managedCursor.getString(managedCursor.getColumnIndex("user_status")).equals(jsonObject.getString(JSON_STATUS_ID))) {
										if (Methods.getPref(UserProfileActivity.this, "LANGUAGE").equalsIgnoreCase("EN")) {
											StatusType.setText(jsonObject.getString(JSON_STATUS_NAME_EN));
										} else {
											StatusType.setText(jsonObject.getString(JSON_STATUS_NAME_AR));
										}
									}
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					String flagID = managedCursor.getString(managedCursor.getColumnIndex("user_flag_id"));
					// The flag URL is Config.Http_Link + "/flags/" + id + ".png"; for example,
					// flag id 12 gives .../flags/12.png.
					imageLoader.displayImage(Config.Http_Link + "/flags/" + flagID + ".png", countryFlag, optionsCountryFlags);
					// The check ignores case, and any LANGUAGE value other than EN reads the
					// Arabic column.
					if (Methods.getPref(UserProfileActivity.this, "LANGUAGE").equalsIgnoreCase("EN")) {
						EducationType.setText(managedCursor.getString(managedCursor.getColumnIndex("user_education_en")));
					} else {
						EducationType.setText(managedCursor.getString(managedCursor.getColumnIndex("user_education_ar")));
					}

				} else {
					// With no stored row, the profile stays hidden behind the spinner until a
					// broadcast or task shows it.
					profileLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					profilePic.setBackgroundResource(R.drawable.default_profile_pic);
				}
				managedCursor.close();
			}
		});

		// The preview reads the image name from the database at tap time, not from the image
		// field, and passes "0" when no row exists.
		profilePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent PROFILE_PIC = new Intent(UserProfileActivity.this, UserProfilePicPreviewActivity.class);
				Bundle bundle = new Bundle();
				Cursor managedCursor = mDbAdapter.getUserProfile(userID);
				String link = "0";
				if (managedCursor.moveToNext()) {
					link = managedCursor.getString(managedCursor.getColumnIndex("user_image_name_0"));
				}

				managedCursor.close();
				bundle.putString("IMAGE_LINK", link);
				PROFILE_PIC.putExtras(bundle);
				startActivity(PROFILE_PIC);
			}
		});

	}

	/**
	 * Registered only between onResume and onPause, so broadcasts sent while the screen is paused
	 * are not received.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("NO_INTERNET")) {
				Toast.makeText(context, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			} else if (action.equals(ACTION_SHOW_PROFILE_LAYOUT)) {
				profileLayout.setVisibility(View.VISIBLE);
			} else if (action.equals(ACTION_HIDE_PROFILE_LAYOUT)) {
				profileLayout.setVisibility(View.GONE);
			} else if (action.equals(ACTION_UPDATE_PROFILE)) {
				Bundle bundle = intent.getExtras();
				// The extras must hold a serializable UserProfileNabz under "userProfile"; without
				// one, the getter calls below throw.
				UserProfileNabz userProfile = (UserProfileNabz) bundle.getSerializable("userProfile");

				profileId.setText(userProfile.getProfileId());
				profileMobileType.setText(userProfile.getProfileMobileType());
				// The fetched name is copied into username only when the user is not in the
				// favorites table. profileUserName is set again unconditionally a few lines below,
				// so only username depends on this check.
				if (!mDbAdapter.ifFavoriteExistinDb(userProfile.getProfileId())) {
					profileUserName.setText(userProfile.getProfileUserName());
					username = userProfile.getProfileUserName();
				}
				userdesc = userProfile.getUserdesc();
				// Whether the status text or the hint is shown is decided by the description: a
				// blank or "0" description counts as unset.
				if (!userProfile.getUserdesc().trim().equals("") && !userProfile.getUserdesc().trim().equals("0")) {
					profileUserStatus.setText(userProfile.getProfileUserStatus());
				} else {
					profileUserStatus.setHint(getResources().getString(R.string.app_name));
				}
				profileUserName.setText(userProfile.getProfileUserName());
				userAge.setText(userProfile.getUserAge());
				age = userProfile.getUserAge();
				flagid = userProfile.getFlagid();

				imageLoader.displayImage(Config.Http_Link + "/flags/" + flagid + ".png", countryFlag, optionsCountryFlags);
				DescriptionType.setText(userProfile.getUserdesc());
				// An empty description replaces the text just set with not_available; a
				// description of "0" is shown as it is.
				if (userProfile.getUserdesc().equals("")) {
					DescriptionType.setText(context.getResources().getString(R.string.not_available));
				}
				mobilename = userProfile.getMobilename();
				xmppserver = userProfile.getXmppserver();
				// read once more if the null marker is stored
				String jsonString = Methods.getPref(getApplicationContext(), Config.GLOBAL_PROFILING);
				if (jsonString.equals("[null]")) {
					jsonString = Methods.getPref(getApplicationContext(), Config.GLOBAL_PROFILING);
				}
				modelsHashMap = new HashMap<String, ProfilingVariablesObject>();
				try {
					JSONArray jsonarray = new JSONArray(jsonString);
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobject = jsonarray.getJSONObject(i);
						variableName = jsonobject.getString(JSON_VARIABLE_NAME);
						if (variableName.equals(VARIABLE_NAME_SEX)) {
							JSONArray data = jsonobject.getJSONArray(JSON_DATA_TITLE_ARRAY);// data
																							// array
							variableId = jsonobject.getString(JSON_VARIABLE_ID);// variableID
							// found starts true and becomes false on a match, so a true value
							// after the loop means no entry matched, and the label becomes
							// not_available.
							boolean found = true;
							for (int j = 0; j < data.length(); j++) {
								JSONObject jsonObject = data.getJSONObject(j);
								if (userProfile.getGenderType().equals(jsonObject.getString(JSON_SEX_ID))) {
									found = false;
									String SexEn = jsonObject.getString(JSON_SEX_NAME_EN);

									if (Methods.getPref(UserProfileActivity.this, "LANGUAGE").equalsIgnoreCase("EN")) {
										GenderType.setText(jsonObject.getString(JSON_SEX_NAME_EN));
									} else {
										GenderType.setText(jsonObject.getString(JSON_SEX_NAME_AR));
									}

									if (SexEn.toLowerCase().equals("male")) {
										// male
										gender = getResources().getString(R.string.male);
										// Male treats an empty thumbnail URL as no picture, while
										// female and other labels treat "0" as no picture.
										if (userProfile.getThumbnailUrl().equals("")) {
											profilePic.setImageDrawable(getResources().getDrawable(R.drawable.male_profile));
										} else {
											imageLoader.displayImage(userProfile.getThumbnailUrl(), profilePic, optionsMale, animationListener);
										}
									} else if (SexEn.toLowerCase().equals("female")) {
										gender = getResources().getString(R.string.female);
										if (userProfile.getThumbnailUrl().equals("0")) {
											profilePic.setImageDrawable(getResources().getDrawable(R.drawable.female_profile));
										} else {
											imageLoader.displayImage(userProfile.getThumbnailUrl(), profilePic, optionsFemale, animationListener);
										}
									} else {
										if (userProfile.getThumbnailUrl().equals("0")) {
											profilePic.setImageDrawable(getResources().getDrawable(R.drawable.default_profile_pic));
										} else {
											imageLoader.displayImage(userProfile.getThumbnailUrl(), profilePic, optionsMale, animationListener);
										}
										GenderType.setText(context.getResources().getString(R.string.not_available));
									} 
								}
							}
							if (found)
								GenderType.setText(context.getResources().getString(R.string.not_available));
						} else if (variableName.equals(VARIABLE_NAME_STATUS)) {
							JSONArray data = jsonobject.getJSONArray(JSON_DATA_TITLE_ARRAY);// data
																							// array
							variableId = jsonobject.getString(JSON_VARIABLE_ID);// variableID
							boolean found = true;
							for (int j = 0; j < data.length(); j++) {
								JSONObject jsonObject = data.getJSONObject(j);
								if (userProfile.getStatusType().equals(jsonObject.getString(JSON_STATUS_ID))) {
									found = false;
									if (Methods.getPref(UserProfileActivity.this, "LANGUAGE").equalsIgnoreCase("EN")) {
										StatusType.setText(jsonObject.getString(JSON_STATUS_NAME_EN));
									} else {
										StatusType.setText(jsonObject.getString(JSON_STATUS_NAME_AR));
									}
								}
								// This check runs inside the loop after each entry. With ids
								// [1,2,3] and status "2", entry 1 writes not_available, entry 2
								// writes the label, and entry 3 leaves it. With no match, the text
								// ends as not_available.
								if (found)
									StatusType.setText(context.getResources().getString(R.string.not_available));
							}
						} else if (variableName.equals(VARIABLE_NAME_EDUCATION)) {
							JSONArray data = jsonobject.getJSONArray(JSON_DATA_TITLE_ARRAY);// data
																							// array
							boolean found = true;
							for (int j = 0; j < data.length(); j++) {
								JSONObject jsonObject = data.getJSONObject(j);
								if (jsonObject.getString(JSON_EDUCATION_ID).equals(userProfile.getEducationType())) {
									found = false;
									if (Methods.getPref(UserProfileActivity.this, "LANGUAGE").equalsIgnoreCase("EN")) {
										EducationType.setText(jsonObject.getString(JSON_EDUCATION_NAME_EN));
									} else {
										EducationType.setText(jsonObject.getString(JSON_EDUCATION_NAME_AR));
									}
								}
							}
							if (found)
								EducationType.setText(context.getResources().getString(R.string.not_available));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}
	};

	/**
	 * Key names in the profiling JSON. Each variable object has VariableName, VariableId, version
	 * and a data array, and each data entry uses the id and name keys of its variable.
	 */
	private final String JSON_MODEL_ID = "IdModel";
	private final String JSON_MODEL_NAME = "ModelName";
	private final String JSON_EDUCATION_ID = "IdEducation";
	private final String JSON_EDUCATION_NAME_AR = "EducationAr";
	private final String JSON_EDUCATION_NAME_EN = "EducationEn";
	private final String JSON_STATUS_ID = "IdStatus";
	private final String JSON_STATUS_NAME_AR = "StatusAr";
	private final String JSON_STATUS_NAME_EN = "StatusEn";
	private final String JSON_SEX_ID = "IdSex";
	private final String JSON_SEX_NAME_AR = "SexAr";
	private final String JSON_SEX_NAME_EN = "SexEn";
	private final String JSON_DATA_TITLE_ARRAY = "data";
	private final String JSON_VERSION = "version";
	private final String JSON_VARIABLE_ID = "VariableId";
	private final String JSON_VARIABLE_NAME = "VariableName";
	/**
	 * These are fields, not locals, so every parse leaves behind the id and name of the last
	 * variable it read.
	 */
	private String variableId;
	private String variableName;
	private final String VARIABLE_NAME_PHONE_MODEL = "PhoneModel";
	private final String VARIABLE_NAME_SEX = "Sex";
	private final String VARIABLE_NAME_STATUS = "Status";
	private final String VARIABLE_NAME_EDUCATION = "Education";
	/**
	 * The most recent block and unblock tasks started from the block button; each tap replaces the
	 * previous instance.
	 */
	BlockUserTask blockTask;
	UnBlockUserTask unblockTask;

	@Override
	public void onResume() {
		// set action to receive
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPDATE_PROFILE);
		filter.addAction(ACTION_SHOW_PROFILE_LAYOUT);
		filter.addAction(ACTION_HIDE_PROFILE_LAYOUT);
		filter.addAction("NO_INTERNET");
		// From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this
		// receiver; older versions register without that flag.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mIntentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mIntentReceiver, filter);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume. Unregistering a receiver that is not registered
		// throws IllegalArgumentException, so the two calls must stay balanced.
		unregisterReceiver(mIntentReceiver);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Fades in each URI the first time it loads, but only after Methods.StoreImage returns true
	 * for the bitmap and user_id. Seen URIs are kept in a synchronized list.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips both the store call and the animation.
			if (loadedImage != null) {

				if (Methods.StoreImage(getApplicationContext(), loadedImage, user_id)) {
					ImageView imageView = (ImageView) view;
					// A URI already in the list is shown without the fade; for example, the same
					// picture loaded again after ACTION_UPDATE_PROFILE does not animate twice.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						// 500 is the fade duration in milliseconds.
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}

				}
			}
		}

	}

	/**
	 * Read by the favorite toggle. setFavorite changes only the string, not the star icon.
	 */
	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	/**
	 * Read by the block toggle. setBlock changes only the string, not the block icon.
	 */
	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	/**
	 * Parses the profiling JSON into four maps keyed by id. For each PhoneModel, Sex, Status or
	 * Education variable, it saves the version string under the matching Config version key. Other
	 * variable names are ignored.
	 */
	public void getProfilingVariables() {
		String jsonString;
		try {
			// read once more if the null marker is stored
			jsonString = Methods.getPref(UserProfileActivity.this, Config.GLOBAL_PROFILING);
			if (jsonString.equals("[null]")) {
				jsonString = Methods.getPref(UserProfileActivity.this, Config.GLOBAL_PROFILING);
			}
			modelsHashMap = new HashMap<String, ProfilingVariablesObject>();
			educationHashMap = new HashMap<String, ProfilingVariablesObject>();
			statusHashMap = new HashMap<String, ProfilingVariablesObject>();
			sexHashMap = new HashMap<String, ProfilingVariablesObject>();
			JSONArray jsonarray = new JSONArray(jsonString);
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				variableName = jsonobject.getString(JSON_VARIABLE_NAME);// filling
																		// IdModel
																		// and
																		// ModelName
																		// global
																		// HashMap
				if (variableName.equals(VARIABLE_NAME_PHONE_MODEL)) {
					JSONArray data = jsonobject.getJSONArray(JSON_DATA_TITLE_ARRAY);// data
																					// array
					variableId = jsonobject.getString(JSON_VARIABLE_ID);// variableID
					// The version value is passed first and the Config key second, the same order
					// for all four variables.
					Methods.savePre(UserProfileActivity.this, jsonobject.getString(JSON_VERSION), Config.GLOBAL_PROFILING_MODELS_VERSION);// version
																																			// for
																																			// models
					if (modelsHashMap.size() == 0) {
						// modelsHashMap was just recreated empty, so the first PhoneModel variable
						// fills it; a second PhoneModel variable in the array would be skipped.
						for (int j = 0; j < data.length(); j++) {
							JSONObject jsonObject = data.getJSONObject(j);
							// Models put the name in the second slot and "" in the third; the
							// other variables pass the Arabic name and then the English name.
							modelsHashMap.put(jsonObject.getString(JSON_MODEL_ID), new ProfilingVariablesObject(jsonObject.getString(JSON_MODEL_ID), jsonObject.getString(JSON_MODEL_NAME), "", variableId));
						}
					}
				} else if (variableName.equals(VARIABLE_NAME_SEX)) {
					JSONArray data = jsonobject.getJSONArray(JSON_DATA_TITLE_ARRAY);// data
																					// array
					Methods.savePre(UserProfileActivity.this, jsonobject.getString(JSON_VERSION), Config.GLOBAL_PROFILING_SEX_VERSION);// version
																																		// for
																																		// sex
					variableId = jsonobject.getString(JSON_VARIABLE_ID);// variableID
					for (int j = 0; j < data.length(); j++) {
						JSONObject jsonObject = data.getJSONObject(j);
						// A repeated IdSex replaces the earlier entry, so the last one in the data
						// array wins; the status and education maps behave the same way.
						sexHashMap.put(jsonObject.getString(JSON_SEX_ID), new ProfilingVariablesObject(jsonObject.getString(JSON_SEX_ID), jsonObject.getString(JSON_SEX_NAME_AR), jsonObject.getString(JSON_SEX_NAME_EN),
								variableId));
					}
				} else if (variableName.equals(VARIABLE_NAME_STATUS)) {
					JSONArray data = jsonobject.getJSONArray(JSON_DATA_TITLE_ARRAY);// data
																					// array
					Methods.savePre(UserProfileActivity.this, jsonobject.getString(JSON_VERSION), Config.GLOBAL_PROFILING_STATUS_VERSION);// version
																																			// for
																																			// status
					variableId = jsonobject.getString(JSON_VARIABLE_ID);// variableID
					for (int j = 0; j < data.length(); j++) {
						JSONObject jsonObject = data.getJSONObject(j);
						statusHashMap.put(jsonObject.getString(JSON_STATUS_ID), new ProfilingVariablesObject(jsonObject.getString(JSON_STATUS_ID), jsonObject.getString(JSON_STATUS_NAME_AR),
								jsonObject.getString(JSON_STATUS_NAME_EN), variableId));
					}
				} else if (variableName.equals(VARIABLE_NAME_EDUCATION)) {
					JSONArray data = jsonobject.getJSONArray(JSON_DATA_TITLE_ARRAY);// data
																					// array
					Methods.savePre(UserProfileActivity.this, jsonobject.getString(JSON_VERSION), Config.GLOBAL_PROFILING_EDUCATION_VERSION);// version
																																				// for
																																				// education
					variableId = jsonobject.getString(JSON_VARIABLE_ID);// variableID
					for (int j = 0; j < data.length(); j++) {
						JSONObject jsonObject = data.getJSONObject(j);
						educationHashMap.put(jsonObject.getString(JSON_EDUCATION_ID), new ProfilingVariablesObject(jsonObject.getString(JSON_EDUCATION_ID), jsonObject.getString(JSON_EDUCATION_NAME_AR),
								jsonObject.getString(JSON_EDUCATION_NAME_EN), variableId));
					}
				}
			}
		} catch (Exception ex) {
			// Any failure, such as invalid JSON or a missing key, ends the parse. Maps created
			// before it keep the entries added so far.
			ex.printStackTrace();
		}
	}
}
