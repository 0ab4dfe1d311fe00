/*
 * Shows and edits the signed-in user's profile: name, age, description, gender, status, education,
 * personal message, and profile and cover photos. onCreate builds a custom action bar and fills
 * the text fields from stored preferences. It then posts a runnable that parses the stored
 * profiling JSON into the three spinner lists and restores saved selections. Photo changes go from
 * the picker or camera, through a copy into a temporary file, to CropImage, and onActivityResult
 * decodes the cropped file into the view. onResume reloads the stored pictures for Config.userId.
 * Accept checks the inputs and starts SaveProfileTaskNew, which needs the gender and status
 * adapters to exist.
 */
package com.Zalsabex.profiles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.NorteRel.cropimage.CropImage;
import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Tasks.SaveProfileTaskNew;
import com.Zalsabex.beans.ProfilingVariablesObject;
import com.Zalsabex.utilities.CircularImageView;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMainProfileActivity extends SherlockActivity implements OnClickListener {
	public static final String JSON_VERSION = "version";
	public static final String JSON_MODEL_NAME = "ModelName";
	public static final String JSON_MODEL_ID = "IdModel";
	public static final String JSON_SEX_NAME_AR = "SexAr";
	public static final String JSON_SEX_NAME_EN = "SexEn";
	public static final String JSON_SEX_ID = "IdSex";
	public static final String JSON_EDUCATION_NAME_AR = "EducationAr";
	public static final String JSON_EDUCATION_NAME_EN = "EducationEn";
	public static final String JSON_EDUCATION_ID = "IdEducation";
	public static final String JSON_STATUS_NAME_AR = "StatusAr";
	public static final String JSON_STATUS_NAME_EN = "StatusEn";
	public static final String JSON_STATUS_ID = "IdStatus";
	public static final String JSON_DATA_TITLE_ARRAY = "data";
	public static final String JSON_VARIABLE_NAME = "VariableName";
	public static final String JSON_VARIABLE_ID = "VariableId";
	public static final String VARIABLE_NAME_PHONE_MODEL = "PhoneModel";
	public static final String VARIABLE_NAME_SEX = "Sex";
	public static final String VARIABLE_NAME_STATUS = "Status";
	public static final String VARIABLE_NAME_EDUCATION = "Education";
	public static final String BUNDLE_GO_TO_FREE_CHANNELS = "goToFreeChannels";

	/**
	 * Name and VariableId of the profiling entry most recently parsed; each branch of the parsing
	 * loop overwrites them.
	 */
	private String variableName;
	private String variableId;
	/**
	 * Phone models keyed by their IdModel value, each tagged with the VariableId of its PhoneModel
	 * entry.
	 */
	private HashMap<String, ProfilingVariablesObject> modelsHashMap;

	TextView actionBarTitle;

	ImageView userCoverPhoto;
	CircularImageView userProfilePicture;
	Spinner spPersonalMessage;
	Spinner spUserGender;
	Spinner spUserStatus;
	Spinner spUserEducation;

	/**
	 * Built only when the profiling JSON contains the matching variable; Accept returns early
	 * while the gender or status adapter is still null.
	 */
	SpinnerAdapter spGenderAdapter;
	SpinnerAdapter spStatusAdapter;
	SpinnerAdapter spEducationAdapter;

	protected EditText userName;
	protected EditText userAge;
	protected EditText userDescription;

	chatDbAdapter mDbAdapter;

	ArrayList<SpinnerItem> userGenderArrayList;
	ArrayList<SpinnerItem> userStatusArrayList;
	ArrayList<SpinnerItem> userEducationArrayList;

	/**
	 * Fixed-size list backed by the personalMessages string array.
	 */
	List<String> myPMarrayList;

	SaveProfileTaskNew saveProfileTask;
	ImageLoader imageLoader;
	public static final int CAM_REQUEST_CODE = 1;
	public static final int GALLERY_REQUEST_CODE = 2;
	public static final int COVER_PHOTO_REQUEST_CODE = 3;
	public static final int REQUEST_CODE_CROP_PHOTO = 4;
	public static final int REQUEST_CODE_CROP_COVER = 5;
	public static final int REQUEST_CODE_CROP_CAMERA = 6;

	public static final String TEMP_PHOTO_FILE_NAME = "profile_photo.jpg";
	public static final String TEMP_CAM_PHOTO = "cam_photo.jpg";
	public static final String TEMP_COVER_FILE_NAME = "cover_photo.jpg";

	/**
	 * The file to store the photo picked from the gallery
	 */
	private File mFileTempPhoto;
	/**
	 * The file to store the cover photo
	 */
	private File mFileTempCover;
	/**
	 * File Uri handed to the camera as its output target, kept so the capture result and the later
	 * crop result can find the image.
	 */
	Uri mUri;

	/**
	 * Relative path that is appended either to external storage or to the app's files directory,
	 * depending on whether external storage is mounted.
	 */
	public static final String PICTURE_PATH = Config.MainFolder + "/"
			+ Config.TempFolder + "/";

	@Override
	protected void onResume() {

		// Pictures are re-read on every resume, so an image saved elsewhere under profile_pic_ or
		// cover_photo_ plus the user id shows up when the user returns here.
		Bitmap profilePic = Methods.readImage(this, "profile_pic_"
				+ Config.userId);
		
		if (profilePic == null){
			userProfilePicture.setBackgroundResource(R.drawable.default_profile_pic_grey);
		}else{
			userProfilePicture.setImageBitmap(profilePic);
		}
		Bitmap coverPic = Methods.readImage(this,
				"cover_photo_" + Config.userId);
		if (coverPic != null) {
			userCoverPhoto.setImageBitmap(coverPic);
		} else {
			// Clearing the bitmap means a stale cover from an earlier resume is not left on screen
			// when no stored cover exists.
			userCoverPhoto.setImageBitmap(null);
			
		}

		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDbAdapter = chatDbAdapter.getInstance();
		imageLoader = ApplicationContext.initImageLoader.getmyImageLoader();

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater inflator = this
				.getLayoutInflater();
		View v = inflator.inflate(R.layout.profile_action_bar, null);
		// default font type
		Typeface tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
		// set title
		actionBarTitle = ((TextView) v.findViewById(R.id.profiletxt));

		ImageView accept = (ImageView) v.findViewById(R.id.btnAccept);
		ImageView back = (ImageView) v.findViewById(R.id.btnBack);

		accept.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Empty-text checks run first, then the numeric-name check, then the network
				// check, so only one toast is shown per tap.
				if (userAge.getText().toString().trim().equals("")
						|| userName.getText().toString().trim().equals("")) {
					Toast.makeText(
							MyMainProfileActivity.this,
							MyMainProfileActivity.this.getResources().getString(
									R.string.fill_required_fields),
							Toast.LENGTH_SHORT).show();
				} else {
					if (Methods.isNumeric(userName.getText()
							.toString())) {
						Toast.makeText(
								MyMainProfileActivity.this,
								MyMainProfileActivity.this.getResources().getString(
										R.string.fill_with_no_numbers),
								Toast.LENGTH_SHORT).show();
					} else {
						if (GetInternetConnectionStatus
								.haveNetworkConnection(MyMainProfileActivity.this)) {

							Accept();

						} else {
							Toast.makeText(
									MyMainProfileActivity.this,
									MyMainProfileActivity.this.getResources().getString(
											R.string.no_internet),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		actionBarTitle.setTypeface(tf);
		getSupportActionBar().setCustomView(v);

		// setContentView runs after the action bar view is wired, and every findViewById below
		// depends on it.
		setContentView(R.layout.activity_my_main_profile);

		userName = (EditText) findViewById(R.id.myMainActivity_username);
		userAge = (EditText) findViewById(R.id.myMainActivity_age);
		userDescription = (EditText) findViewById(R.id.myMainActivity_description);

		userCoverPhoto = (ImageView) findViewById(R.id.myMainActivity_coverPhoto);
		userCoverPhoto.setOnClickListener(this);

		spPersonalMessage = (Spinner) findViewById(R.id.myMainActivity_personalMessage);
		spPersonalMessage
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		String[] pM = getResources().getStringArray(R.array.personalMessages);
		// Arrays.asList returns a fixed-size view, so this list cannot be added to or removed
		// from.
		myPMarrayList = Arrays.asList(pM);

		spUserStatus = (Spinner) findViewById(R.id.myMainActivity_status);
		spUserGender = (Spinner) findViewById(R.id.myMainActivity_gender);
		spUserEducation = (Spinner) findViewById(R.id.myMainActivity_education);

		userStatusArrayList = new ArrayList<SpinnerItem>();
		userEducationArrayList = new ArrayList<SpinnerItem>();
		userGenderArrayList = new ArrayList<SpinnerItem>();

		userProfilePicture = (CircularImageView) findViewById(R.id.myMainActivity_userPhoto);

		// get age
		if (!Methods.getPref(this, "userAge").equals("")) {
			userAge.setText(Methods.getPref(this, "userAge"));
		}
		// get user name
		userName.setText(Methods.getPref(this, "userName"));
		// get user description
		userDescription.setText(Methods.getPref(this, "userDescription"));

		// Posting defers the parsing until the current main-thread message has finished, so the
		// spinners are filled after the layout is in place.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				try {

					String profilingString = Methods.getPref(MyMainProfileActivity.this,
							Config.GLOBAL_PROFILING);

					// wait until the profiling variables have been stored, checking again on a
					// later pass of the looper
					if (profilingString.equals("[null]")) {
						// Re-posting the same runnable polls on each later pass of the main
						// looper, and it continues for as long as the preference still holds
						// "[null]".
						new Handler().post(this);
						return;
					}
					modelsHashMap = new HashMap<String, ProfilingVariablesObject>();

					// Any JSON or parse error stops the loop at that point, so entries already
					// handled keep their adapters and later ones are skipped.
					JSONArray s = new JSONArray(profilingString);
					for (int i = 0; i < s.length(); i++) {
						JSONObject j = s.getJSONObject(i);
						variableName = j.getString(JSON_VARIABLE_NAME);
						if (variableName.equals(VARIABLE_NAME_PHONE_MODEL)) {
							JSONArray subarray = j.getJSONArray(JSON_DATA_TITLE_ARRAY);
							variableId = j.getString(JSON_VARIABLE_ID);

							// The size check keeps only the first PhoneModel entry. If the JSON
							// repeated that variable, the later lists would be ignored.
							if (modelsHashMap.size() == 0) {
								for (int h = 0; h < subarray.length(); h++) {
									JSONObject jj = subarray.getJSONObject(h);

									modelsHashMap
											.put(jj.getString(JSON_MODEL_ID),
													new ProfilingVariablesObject(
															jj.getString(JSON_MODEL_ID),
															jj.getString(JSON_MODEL_NAME),
															"", variableId));

								}
							}
						} else if (variableName.equals(VARIABLE_NAME_SEX)) {
							JSONArray subarray = j.getJSONArray(JSON_DATA_TITLE_ARRAY);
							variableId = j.getString(JSON_VARIABLE_ID);

							for (int h = 0; h < subarray.length(); h++) {
								JSONObject jj = subarray.getJSONObject(h);

								// Each call passes an empty Urdu name, because the JSON supplies
								// only Arabic and English names.
								userGenderArrayList.add(new SpinnerItem(jj.getString(JSON_SEX_ID), jj.getString(JSON_SEX_NAME_AR), jj.getString(JSON_SEX_NAME_EN), ""));
							}
							spGenderAdapter = new SpinnerAdapter(MyMainProfileActivity.this,
									userGenderArrayList);
							spUserGender.setAdapter(spGenderAdapter);
						} else if (variableName.equals(VARIABLE_NAME_STATUS)) {
							JSONArray subarray = j.getJSONArray(JSON_DATA_TITLE_ARRAY);
							variableId = j.getString(JSON_VARIABLE_ID);

							for (int h = 0; h < subarray.length(); h++) {
								JSONObject jj = subarray.getJSONObject(h);

								userStatusArrayList.add(new SpinnerItem(jj.getString(JSON_STATUS_ID), jj.getString(JSON_STATUS_NAME_AR), jj.getString(JSON_STATUS_NAME_EN), ""));
							}
							spStatusAdapter = new SpinnerAdapter(MyMainProfileActivity.this,
									userStatusArrayList);
							spUserStatus.setAdapter(spStatusAdapter);
						} else if (variableName.equals(VARIABLE_NAME_EDUCATION)) {
							JSONArray subarray = j.getJSONArray(JSON_DATA_TITLE_ARRAY);
							variableId = j.getString(JSON_VARIABLE_ID);

							for (int h = 0; h < subarray.length(); h++) {
								JSONObject jj = subarray.getJSONObject(h);

								userEducationArrayList.add(new SpinnerItem(jj.getString(JSON_EDUCATION_ID), jj.getString(JSON_EDUCATION_NAME_AR), jj.getString(JSON_EDUCATION_NAME_EN), ""));
							}
							spEducationAdapter = new SpinnerAdapter(MyMainProfileActivity.this,
									userEducationArrayList);
							spUserEducation.setAdapter(spEducationAdapter);
						}
					}

					String userGender = Methods.getPref(MyMainProfileActivity.this,
							"userGender");
					if (!userGender.equals("")) {
						// The stored ID is treated as a one-based position. For example, a stored
						// "2" selects index 1, so this relies on the list order matching the IDs.
						spUserGender.setSelection(Integer.parseInt(userGender) - 1);
					}

					String userStatus = Methods.getPref(MyMainProfileActivity.this,
							"userStatus");
					if (!userStatus.equals("")) {
						spUserStatus.setSelection(Integer.parseInt(userStatus) - 1);
					}
					// Education is matched by ID rather than position. The last matching index
					// wins, and an ID that is not found selects index 0.
					if ( !Methods.getPref(MyMainProfileActivity.this, "userEducation").equals("")) {
						int selectedEducation = 0;
						for(int i =0; i<userEducationArrayList.size(); i++){
							if(userEducationArrayList.get(i).getID().equals(Methods.getPref(MyMainProfileActivity.this, "userEducation"))){
								selectedEducation = i;
							}
						}
						
						spUserEducation.setSelection(selectedEducation);
					}
				} catch (Exception e) {
					// Errors here, including NumberFormatException from the stored selections,
					// only print a stack trace and leave the form partly filled.
					e.printStackTrace();
				}
			}
		});

		userProfilePicture.setOnClickListener(new OnClickListener() {
			public void onClick(View b) {
				// The dialog is created on every tap of the profile picture and offers two
				// sources, both ending in the crop step.
				final Dialog dialog = new Dialog(MyMainProfileActivity.this,
						R.style.ThemeDialogCustom);
				View view = MyMainProfileActivity.this.getLayoutInflater().inflate(
						R.layout.profile_pic_chooser_dialog, null);

				TextView Gallery = (TextView) view.findViewById(R.id.Gallery);
				TextView Camera = (TextView) view.findViewById(R.id.Camera);
				Gallery.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Gallery Selection
						Intent i = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// The dialog is dismissed only after the picker is started; the result
						// arrives in onActivityResult under GALLERY_REQUEST_CODE.
						startActivityForResult(i, GALLERY_REQUEST_CODE);
						dialog.dismiss();
					}
				});
				Camera.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Launch camera app
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						// The capture is written to cam_photo.jpg under external storage, and mUri
						// is stored because onActivityResult reads the image from that path.
						final File file = new File(
								Environment.getExternalStorageDirectory(),
								PICTURE_PATH + TEMP_CAM_PHOTO);
						mUri = Uri.fromFile(file);

						intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
						try {
							intent.putExtra("return-data", true);
							intent.addFlags(16777216);

							startActivityForResult(intent, CAM_REQUEST_CODE);
							dialog.dismiss();
						} catch (ActivityNotFoundException e) {
							// If no camera app can handle the intent, the exception skips dismiss,
							// so the chooser dialog stays open.
							e.printStackTrace();
						}
					}
				});
				// set the custom layout
				dialog.setContentView(view);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the cover photo is registered with this listener; the profile picture uses its own
		// anonymous listener.
		if (v == userCoverPhoto) {
			Intent i = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, COVER_PHOTO_REQUEST_CODE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are dropped for every request code, so a cancelled crop
		// leaves the previous image shown.
		if (resultCode == RESULT_OK) {

			if (requestCode == CAM_REQUEST_CODE) {

				if (mUri != null) {

					try {

						// Camera output is cropped with its own request code, so its result
						// decodes mUri's path rather than the gallery temp file.
						startCropPhotoImage(mUri.getPath(),
								REQUEST_CODE_CROP_CAMERA);
					} catch (Exception ex) {
					}
				}
			} else if (requestCode == GALLERY_REQUEST_CODE) {

				try {

					String storageState = Environment.getExternalStorageState();
					// The temporary file goes on external storage when it is mounted, otherwise
					// under getFilesDir(), and mFileTempPhoto remembers the choice for the crop
					// result.
					if (Environment.MEDIA_MOUNTED.equals(storageState)) {
						mFileTempPhoto = new File(
								Environment.getExternalStorageDirectory(),
								PICTURE_PATH + TEMP_PHOTO_FILE_NAME);
					} else {
						mFileTempPhoto = new File(getFilesDir(), PICTURE_PATH
								+ TEMP_PHOTO_FILE_NAME);
					}

					// The picked content Uri is copied into a real file because CropImage is given
					// a file path rather than a Uri.
					InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
					try {
						FileOutputStream fileOutputStream = new FileOutputStream(
								mFileTempPhoto);
						try {
							copyStream(inputStream, fileOutputStream);
						} finally {
							fileOutputStream.close();
						}
					} finally {
						inputStream.close();
					}

					startCropPhotoImage(mFileTempPhoto.getPath(),
							REQUEST_CODE_CROP_PHOTO);
				} catch (Exception ex) {
				}
			} else if (requestCode == COVER_PHOTO_REQUEST_CODE) {

				String storageState = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(storageState)) {
					mFileTempCover = new File(
							Environment.getExternalStorageDirectory(),
							PICTURE_PATH + TEMP_COVER_FILE_NAME);
				} else {
					mFileTempCover = new File(getFilesDir(), PICTURE_PATH
							+ TEMP_COVER_FILE_NAME);
				}
				try {
					InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
					try {
						FileOutputStream fileOutputStream = new FileOutputStream(
								mFileTempCover);
						try {
							copyStream(inputStream, fileOutputStream);
						} finally {
							fileOutputStream.close();
						}
					} finally {
						inputStream.close();
					}
					// The crop is started only after both streams are closed, so the copied file
					// is complete when CropImage opens it.
					startCropCoverImage();
				} catch (Exception ex) {
				}

			} else if (requestCode == REQUEST_CODE_CROP_COVER) {
				// handle result of CropImageActivity
				String path = data.getAction();
				if (path != null) {
					userCoverPhoto.setImageBitmap(BitmapFactory
							.decodeFile(mFileTempCover.getPath()));
				}
			} else if (requestCode == REQUEST_CODE_CROP_PHOTO) {
				// handle result of CropImageActivity
				String path = data.getAction();
				if (path != null) {
					userProfilePicture.setImageBitmap(BitmapFactory
							.decodeFile(mFileTempPhoto.getPath()));
				}
			} else if (requestCode == REQUEST_CODE_CROP_CAMERA) {
				// The camera path is checked the same way, with an extra null check on mUri before
				// decoding the captured file.
				String path = data.getAction();
				if (path != null) {
					if (mUri != null) {
						userProfilePicture.setImageBitmap(BitmapFactory
								.decodeFile(mUri.getPath()));
					}
				}
			}
		}
	}

	/**
	 * Crops the cover at a 2:1 width-to-height ratio from the file in mFileTempCover and reports
	 * back under REQUEST_CODE_CROP_COVER.
	 */
	private void startCropCoverImage() {
		Intent intent = new Intent(this, CropImage.class);
		Bundle b = new Bundle();
		b.putString("image-path", mFileTempCover.getPath());
		b.putBoolean("scale", true);
		b.putInt("aspectX", 2);
		b.putInt("aspectY", 1);
		b.putInt("imageType", 3);

		intent.putExtras(b);
		startActivityForResult(intent, REQUEST_CODE_CROP_COVER);
	}

	/**
	 * Crops square (1:1) and takes the request code from the caller, so gallery and camera crops
	 * return to different branches of onActivityResult.
	 */
	private void startCropPhotoImage(String pathImg, int requestCode) {
		Intent intent = new Intent(this, CropImage.class);
		Bundle b = new Bundle();
		b.putString("image-path", pathImg);
		b.putBoolean("scale", true);
		b.putInt("aspectX", 1);
		b.putInt("aspectY", 1);
		b.putInt("type", 2);

		intent.putExtras(b);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only bytesRead bytes each time so
	 * that a short last read adds no stale data. It does not close either stream; callers close
	 * them in finally blocks.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@SuppressLint("NewApi")
	public void Accept() {
		String userName = Methods.encode_special_characters(this.userName
				.getText().toString());

		String personalMessage = Methods.encode_special_characters(this.spPersonalMessage
				.getSelectedItem().toString());

		String userGender = null;

		// A missing gender or status adapter means the profiling JSON has not been parsed yet, and
		// the method returns without any message.
		if (spGenderAdapter == null || spStatusAdapter == null) {
			return;
		}
		userGender = spGenderAdapter.getItem(
				spUserGender.getSelectedItemPosition()).getID();

		String userAge = this.userAge.getText().toString();

		String userStatus = null;

		userStatus = spStatusAdapter.getItem(
				spUserStatus.getSelectedItemPosition()).getID();

		String userDescription = this.userDescription.getText().toString();

		// Education falls back to "1" when its adapter is missing or the selected position is not
		// below the adapter's count.
		String userEducation = "1";

		if (spEducationAdapter != null
				&& spEducationAdapter.getCount() > spUserEducation
						.getSelectedItemPosition()) {
			userEducation = ""
					+ spEducationAdapter.getItem(
							spUserEducation.getSelectedItemPosition()).getID();
		}

		if (userAge.trim().equals("")) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.fill_required_fields),
					Toast.LENGTH_SHORT).show();
		} else {
			// Text that does not parse as an int, and values below 18, only show age_msg. For
			// example, "17" is refused and "18" is sent.
			int age = -1;
			try {
				age = Integer.parseInt(userAge.trim());
			} catch (NumberFormatException e) {
			}
			// The age starts at -1, so unparseable text fails the 18 check the same way a real age
			// under 18 does.
			if (age >= 18) {
				if (GetInternetConnectionStatus
						.haveNetworkConnection(MyMainProfileActivity.this)) {
					// From API 11, execute runs tasks one after another on a shared serial
					// executor. executeOnExecutor with THREAD_POOL_EXECUTOR lets this save run in
					// parallel; older versions use plain execute. The network check is repeated
					// here, and without a connection nothing happens and no toast is shown.
					if (Build.VERSION.SDK_INT >= 11) {

						saveProfileTask = new SaveProfileTaskNew(
								MyMainProfileActivity.this, userName, userAge,
								userGender, userStatus, userEducation,
								userDescription, personalMessage, false);
						saveProfileTask
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						saveProfileTask = new SaveProfileTaskNew(
								MyMainProfileActivity.this, userName, userAge,
								userGender, userStatus, userEducation,
								userDescription, personalMessage, false);
						saveProfileTask.execute();
					}
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.age_msg),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Fetches an image over HTTP with a User-agent header and decodes it.
	 * BitmapFactory.decodeStream returns null for data it cannot decode. The finally blocks close
	 * the stream and disconnect even when connecting or decoding throws.
	 */
	Bitmap drawable_from_url(String url) throws MalformedURLException,
			IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			connection.setRequestProperty("User-agent", "Mozilla/4.0");

			connection.connect();
			InputStream input = connection.getInputStream();
			try {
				Bitmap x = BitmapFactory.decodeStream(input);

				return x;
			} finally {
				input.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Returns the decimal text of num, and substitutes "0" if the text ends up empty.
	 */
	public String RemoveLeadingZeros(int num) {

		String Result = num + "";

		if (Result.contains("^0*"))
		{
			Result = Result.replaceFirst("^0*", "");
		}

		if (Result.isEmpty()) {
			Result = "0";
		}
		return Result;
	}

	/**
	 * One spinner choice: a server-side ID plus Arabic, English and Urdu display names, of which
	 * the adapter shows only English or Arabic.
	 */
	public class SpinnerItem {
		String NameAr;
		String NameEn;
		String NameUr;

		String ID;

		public SpinnerItem(String iD, String NameAr, String NameEn,
				String NameUr) {
			this.ID = iD;

			this.NameAr = NameAr;

			this.NameEn = NameEn;

			this.NameUr = NameUr;
		}

		/**
		 * @return the iD
		 */
		public String getID() {
			return ID;
		}

		/**
		 * @param iD
		 *            the iD to set
		 */
		public void setID(String iD) {
			ID = iD;
		}

		/**
		 * @return the nameAr
		 */
		public String getNameAr() {
			return NameAr;
		}

		/**
		 * @param strings
		 *            the nameAr to set
		 */
		public void setNameAr(String strings) {
			NameAr = strings;
		}

		/**
		 * @return the nameEn
		 */
		public String getNameEn() {
			return NameEn;
		}

		/**
		 * @param strings
		 *            the nameEn to set
		 */
		public void setNameEn(String strings) {
			NameEn = strings;
		}

		/**
		 * @return the nameUr
		 */
		public String getNameUr() {
			return NameUr;
		}

		/**
		 * @param strings
		 *            the nameUr to set
		 */
		public void setNameUr(String strings) {
			NameUr = strings;
		}
	}

	/**
	 * Backs the gender, status and education spinners with a list of SpinnerItem. The list passed
	 * in is kept by reference, so the spinner reflects items added to it later.
	 */
	public class SpinnerAdapter extends ArrayAdapter<SpinnerItem> {
		private Activity context;
		private ArrayList<SpinnerItem> values;

		public SpinnerAdapter(Activity context,
				ArrayList<SpinnerItem> values) {
			super(context, R.layout.spinner_item, values);
			this.context = context;
			this.values = values;
		}

		public int getCount() {
			return values.size();
		}

		public SpinnerItem getItem(int position) {
			return values.get(position);
		}

		/**
		 * The item id is just the position, so it carries no link to SpinnerItem.ID; use
		 * getItem(position).getID() for the server value.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh row on every call and ignores convertView. The English name is shown
		 * when the LANGUAGE preference equals "EN" in any letter case, and the Arabic name
		 * otherwise.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View row = inflater.inflate(R.layout.spinner_item, parent, false);
			TextView label = (TextView) row.findViewById(R.id.spinnerText);
			if (Methods.getPref(context, "LANGUAGE").equalsIgnoreCase("EN")) {
				label.setText(values.get(position).getNameEn());
			} else {
				label.setText(values.get(position).getNameAr());
			}

			label.setTextColor(Color.BLACK);

			return label;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// The open drop-down list uses the same language rule and black text as the closed
			// spinner, so both show the same label.
			LayoutInflater inflater = context.getLayoutInflater();
			View row = inflater.inflate(R.layout.spinner_item, parent, false);
			TextView label = (TextView) row.findViewById(R.id.spinnerText);
			if (Methods.getPref(context, "LANGUAGE").equalsIgnoreCase("EN")) {
				label.setText(values.get(position).getNameEn());
			} else {
				label.setText(values.get(position).getNameAr());
			}

			label.setTextColor(Color.BLACK);
			return label;
		}
	}
}
