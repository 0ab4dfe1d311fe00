/*
 * Shows the signed-in user's profile for editing and sends the edited profile to the server.
 * onCreate builds a custom action bar and the form, then posts a Runnable that fills the gender,
 * status and education spinners from profiling JSON kept in preferences, and starts GetMyProfile.
 * That task POSTs to SearchById, copies the reply into the form and preferences, and caches the
 * profile and cover images. The action-bar accept button and the continue button run the same
 * checks and then Accept starts SaveProfileTaskNew. The picture dialog sends the camera or gallery
 * result through onActivityResult into the CropImage activity, with mUri and mFileTempPhoto
 * carrying file paths across those steps.
 */
package com.Zalsabex.Messenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.NorteRel.cropimage.CropImage;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Tasks.SaveProfileTaskNew;
import com.Zalsabex.beans.ProfilingVariablesObject;
import com.Zalsabex.utilities.CircularImageView;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

/**
 * Besides the anonymous listeners, the activity itself is the click listener for continueBtn and
 * reloadBtn, told apart by reference in onClick.
 */
@SuppressLint("NewApi")
public class MyNewProfileActivity extends SherlockActivity implements OnClickListener{

	TextView continueBtn,actionBarTitle;
	Spinner spPersonalMessage,spUserStatus,spUserEducation,spUserGender;
	/**
	 * Filled in onCreate from the personalMessages string array resource.
	 */
	List<String> myPMarrayList;
	protected EditText userName,userDescription,userAge;
	SpinnerAdapter spStatusAdapter,spEducationAdapter,spGenderAdapter;
	/**
	 * These lists back the three adapters. The profiling Runnable fills them, and GetMyProfile and
	 * the saved-choice code search them by ID to turn a stored ID into a spinner position.
	 */
	ArrayList<SpinnerItem> userStatusArrayList,userEducationArrayList,userGenderArrayList;
	CircularImageView userProfilePicture;
	Button reloadBtn;
	/**
	 * Set by Accept. onBackPressed uses it being non-null to decide whether a back press cancels
	 * the save or leaves the screen.
	 */
	SaveProfileTaskNew saveProfileTask;
	/**
	 * While this task is RUNNING, both save buttons do nothing, so a save cannot start while the
	 * loaded profile is still about to overwrite the form.
	 */
	GetMyProfile myProfileTask;
	LinearLayout emptyLayoutView,reloadLayoutView;
	RelativeLayout profileLayoutView;

	public static final String BUNDLE_GO_TO_FREE_CHANNELS="goToFreeChannels";
	/**
	 * Read from the launching intent in onCreate and passed unchanged to SaveProfileTaskNew.
	 */
	boolean goToFreeChannels=true;
	ImageLoader imageLoader;
	public static final String TEMP_PHOTO_FILE_NAME = "profile_photo.jpg";
	/**
	 * A relative path. It is resolved against external storage, or against the app's files
	 * directory when external storage is not mounted.
	 */
	public static final String PICTURE_PATH = Config.MainFolder+"/"+Config.TempFolder+"/";
	chatDbAdapter mDbAdapter;
	public static final String TEMP_CAM_PHOTO = "cam_photo.jpg";
	/**
	 * The camera and gallery results are each handed to CropImage, and the crop comes back with
	 * code 3 for a gallery image or code 4 for a camera image.
	 */
	public static final int CAM_REQUEST_CODE = 1;
	public static final int GALLERY_REQUEST_CODE = 2;
	public static final int REQUEST_CODE_CROP_PHOTO = 3;
	public static final int REQUEST_CODE_CROP_CAMERA = 4;
	/**
	 * The gallery image is copied here, because CropImage is given a file path rather than a
	 * content URI.
	 */
	private File mFileTempPhoto;
	/**
	 * Set when the camera is launched and read again when the camera and crop results arrive,
	 * because those results carry no path of their own.
	 */
	Uri mUri;

	//Load Profiling Variables
	public static final String JSON_VERSION = "version";
	public static final String JSON_DATA_TITLE_ARRAY = "data";

	public static final String JSON_VARIABLE_NAME = "VariableName";
	public static final String JSON_VARIABLE_ID = "VariableId";
	public static final String JSON_MODEL_ID = "IdModel";
	public static final String JSON_MODEL_NAME = "ModelName";
	public static final String JSON_SEX_ID = "IdSex";
	public static final String JSON_SEX_NAME_EN = "SexEn";
	public static final String JSON_SEX_NAME_AR = "SexAr";
	public static final String JSON_STATUS_ID = "IdStatus";
	public static final String JSON_STATUS_NAME_EN = "StatusEn";
	public static final String JSON_STATUS_NAME_AR = "StatusAr";
	public static final String JSON_EDUCATION_ID_PROVAR = "IdEducation";
	public static final String JSON_EDUCATION_NAME_EN = "EducationEn";
	public static final String JSON_EDUCATION_NAME_AR = "EducationAr";

	/**
	 * Maps a model ID to its ProfilingVariablesObject. Only the PhoneModel entry of the profiling
	 * JSON fills it, and the map is rebuilt on each parsing pass.
	 */
	private HashMap<String, ProfilingVariablesObject> modelsHashMap;

	// names of the variables in the json array
	public static final String VARIABLE_NAME_PHONE_MODEL = "PhoneModel";
	public static final String VARIABLE_NAME_SEX = "Sex";
	public static final String VARIABLE_NAME_STATUS = "Status";
	public static final String VARIABLE_NAME_EDUCATION = "Education";

	/**
	 * Scratch values that are overwritten for every entry of the profiling array. Only the latest
	 * entry's values survive.
	 */
	private String variableName,variableId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared singletons obtained once and kept for the life of the activity.
		mDbAdapter = chatDbAdapter.getInstance();
		imageLoader = ApplicationContext.initImageLoader.getmyImageLoader();


		// The title row comes from profile_action_bar, so the standard action bar title is
		// replaced by that custom view.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		LayoutInflater mInflater = getLayoutInflater();
		View view = mInflater.inflate(R.layout.profile_action_bar, null);

		Typeface tf=Typeface.createFromAsset(getAssets(), "arial.ttf");
		actionBarTitle=(TextView)view.findViewById(R.id.profiletxt);
		ImageView acceptButton = (ImageView)view.findViewById(R.id.btnAccept);
		ImageView backButton = (ImageView)view.findViewById(R.id.btnBack);
		acceptButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Mirrors the continue button in onClick: do nothing while the profile is loading,
				// then require a name and an age, reject an all-numeric name, and require a
				// network before calling Accept.
				if (myProfileTask==null ||myProfileTask.getStatus() != AsyncTask.Status.RUNNING ){
					// The fields are trimmed, so a name of only spaces counts as empty.
					if (userAge.getText().toString().trim().equals("") || userName.getText().toString().trim().equals("")) {
						Toast.makeText(MyNewProfileActivity.this,getResources().getString(R.string.fill_required_fields), Toast.LENGTH_SHORT).show();
					}
					else{
						if (Methods.isNumeric(userName.getText().toString())) {
							Toast.makeText(MyNewProfileActivity.this,getResources().getString(R.string.fill_with_no_numbers), Toast.LENGTH_SHORT).show();
						}
						else{
							if (GetInternetConnectionStatus.haveNetworkConnection(MyNewProfileActivity.this)) {
								Accept();
							} else {
								Toast.makeText(MyNewProfileActivity.this,getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		});
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		actionBarTitle.setTypeface(tf);
		getSupportActionBar().setCustomView(view);

		setContentView(R.layout.my_new_profile_activity);
		// The launching intent must carry extras, or getExtras() returns null. A missing key reads
		// as false.
		goToFreeChannels=getIntent().getExtras().getBoolean(BUNDLE_GO_TO_FREE_CHANNELS);

		userName=(EditText)findViewById(R.id.mynewprofileactivity_username);
		userAge=(EditText)findViewById(R.id.mynewprofileactivity_age);
		userDescription=(EditText)findViewById(R.id.mynewprofileactivity_description);
		continueBtn=(TextView)findViewById(R.id.mynewprofileactivity_continue);
		continueBtn.setOnClickListener(this);
		profileLayoutView=(RelativeLayout)findViewById(R.id.mynewprofileactivity_profile_view);
		emptyLayoutView=(LinearLayout)findViewById(R.id.mynewprofileactivity_empty_view);
		reloadLayoutView=(LinearLayout)findViewById(R.id.mynewprofileactivity_Reload_view);
		reloadBtn=(Button)findViewById(R.id.mynewprofileactivity_retry_btn);

		reloadBtn.setOnClickListener(this);
		//Init Spinners
		spPersonalMessage =(Spinner)findViewById(R.id.mynewprofileactivity_personalMessage);
		// The listener does nothing. The selected message is read directly from the spinner in
		// Accept.
		spPersonalMessage.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		String[] pM=getResources().getStringArray(R.array.personalMessages);
		myPMarrayList=Arrays.asList(pM);
		spUserStatus =(Spinner)findViewById(R.id.mynewprofileactivity_status);
		spUserGender =(Spinner)findViewById(R.id.mynewprofileactivity_gender);
		spUserEducation =(Spinner)findViewById(R.id.mynewprofileactivity_education);
		userStatusArrayList=new ArrayList<SpinnerItem>();
		userEducationArrayList=new ArrayList<SpinnerItem>();
		userGenderArrayList=new ArrayList<SpinnerItem>();
		userProfilePicture=(CircularImageView)findViewById(R.id.mynewprofileactivity_profilePic);

		// The Runnable is posted to the main looper, so it runs after onCreate returns and after
		// the views below are bound.
		Handler mHandler=new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// load the profiling variables from shared preferences, waiting until they are stored
					// by checking again on a later pass of the looper
					String modelsJSONString = Methods.getPref(MyNewProfileActivity.this, Config.GLOBAL_PROFILING);
					// "[null]" means the profiling data has not been stored yet. The same Runnable
					// is posted again and checks on a later looper pass, and nothing is parsed
					// until the value changes.
					if(modelsJSONString.equals("[null]")){
						new Handler().post(this);
						return;
					}
					modelsHashMap = new HashMap<String, ProfilingVariablesObject>();

					// array of json objects
					JSONArray dataArray = new JSONArray(modelsJSONString);
				        // Each element has a VariableName, a VariableId and a data array. The name
				        // chooses which list the data array fills, and unknown names are skipped.
				        for(int i = 0; i < dataArray.length(); i++) {
				        	JSONObject jsonObject = dataArray.getJSONObject(i);
				        	variableName = jsonObject.getString(JSON_VARIABLE_NAME);
				        	//load custom models data
				        	if(variableName.equals(VARIABLE_NAME_PHONE_MODEL)){
				    			JSONArray jsonArray = jsonObject.getJSONArray(JSON_DATA_TITLE_ARRAY);
				    			variableId = jsonObject.getString(JSON_VARIABLE_ID);

				    			// fill the models only once
				    			if(modelsHashMap.size() == 0){
				    				for(int j = 0; j < jsonArray.length(); j++){
				    					// Reusing jsonObject is harmless here, because the outer
				    					// loop fetches element i again on its next turn.
				    					jsonObject = jsonArray.getJSONObject(j);
				    					modelsHashMap.put(jsonObject.getString(JSON_MODEL_ID), new ProfilingVariablesObject(jsonObject.getString(JSON_MODEL_ID),jsonObject.getString(JSON_MODEL_NAME), "", variableId.toString()));
				    				}
				    			}
				        	}
				           else if(variableName.equals(VARIABLE_NAME_SEX)){
				    			JSONArray jsonArray = jsonObject.getJSONArray(JSON_DATA_TITLE_ARRAY);
				    			variableId = jsonObject.getString(JSON_VARIABLE_ID);
				    			for(int j = 0; j < jsonArray.length(); j++){
			    					jsonObject = jsonArray.getJSONObject(j);
			    					// SpinnerItem takes (id, Arabic, English, Urdu). The Urdu name
			    					// is always empty here.
			    					userGenderArrayList.add(new SpinnerItem(jsonObject.getString(JSON_SEX_ID),
			    								jsonObject.getString(JSON_SEX_NAME_AR),jsonObject.getString(JSON_SEX_NAME_EN),
										""));
			    				}
								// A new adapter is built after each Sex entry. If the JSON had two
								// Sex entries, the list would hold both sets of items and the
								// second adapter would show all of them.
								spGenderAdapter = new SpinnerAdapter(MyNewProfileActivity.this,userGenderArrayList);
								spUserGender.setAdapter(spGenderAdapter);
				    		}
							else if(variableName.equals(VARIABLE_NAME_STATUS)){
				    			JSONArray jsonArray = jsonObject.getJSONArray(JSON_DATA_TITLE_ARRAY);
				    			variableId = jsonObject.getString(JSON_VARIABLE_ID);
				    			for(int j = 0; j < jsonArray.length(); j++){
			    					jsonObject = jsonArray.getJSONObject(j);
			    					userStatusArrayList.add(new SpinnerItem(jsonObject.getString(JSON_STATUS_ID),
			    								jsonObject.getString(JSON_STATUS_NAME_AR),jsonObject.getString(JSON_STATUS_NAME_EN),
			    								""));
			    				}
								spStatusAdapter = new SpinnerAdapter(MyNewProfileActivity.this,userStatusArrayList);
				    			spUserStatus.setAdapter(spStatusAdapter);
				    		}
							else if(variableName.equals(VARIABLE_NAME_EDUCATION)){
				    			JSONArray jsonArray = jsonObject.getJSONArray(JSON_DATA_TITLE_ARRAY);
				    			variableId = jsonObject.getString(JSON_VARIABLE_ID);
				    			for(int j = 0; j < jsonArray.length(); j++){
			    					jsonObject = jsonArray.getJSONObject(j);
			    					userEducationArrayList.add(new SpinnerItem(jsonObject.getString(JSON_EDUCATION_ID_PROVAR),
			    								jsonObject.getString(JSON_EDUCATION_NAME_AR),jsonObject.getString(JSON_EDUCATION_NAME_EN),
			    								""));
				    			}
				    			spEducationAdapter = new SpinnerAdapter(MyNewProfileActivity.this,userEducationArrayList);
				    			spUserEducation.setAdapter(spEducationAdapter);
			    		}

				        }


					//get saved options
					String tmpGender=Methods.getPref(MyNewProfileActivity.this, "userGender");
					if (!tmpGender.equals("")) {
						// The saved gender is taken as a 1-based position. For example, "2"
						// selects position 1. A non-numeric value throws, and the outer catch then
						// skips the status and education selection.
						spUserGender.setSelection(Integer.parseInt(tmpGender)-1);
					}
					String tmpStatus=Methods.getPref(MyNewProfileActivity.this, "userStatus");
					if (!tmpStatus.equals("")) {
						spUserStatus.setSelection(Integer.parseInt(tmpStatus)-1);
					}
					// Unlike gender and status, education is matched by ID rather than by
					// position. The last matching item wins, and position 0 is used when no item
					// matches.
					tmpStatus=Methods.getPref(MyNewProfileActivity.this, "userEducation");
					if (!tmpStatus.equals("")) {
						int pos=0;
						for (int i = 0; i < userEducationArrayList.size(); i++) {
							if(userEducationArrayList.get(i).getID().equals(Methods.getPref(MyNewProfileActivity.this, "userEducation")))
							{
								pos=i;
							}
						}
						spUserEducation.setSelection(pos);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		userProfilePicture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A small chooser dialog with two text options. Touching outside it closes it
				// without any action.
				final Dialog dialog = new Dialog(MyNewProfileActivity.this,R.style.ThemeDialogCustom);
				LayoutInflater li = getLayoutInflater();
				View v = li.inflate(R.layout.profile_pic_chooser_dialog, null);

				TextView Gallery=(TextView)v.findViewById(R.id.Gallery);
				TextView Camera=(TextView)v.findViewById(R.id.Camera);
				Gallery.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// ACTION_PICK on external images. The chosen item's content URI comes back
						// in onActivityResult as data.getData().
						Intent i = new Intent(
								Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

						startActivityForResult(i, GALLERY_REQUEST_CODE);
						dialog.dismiss();
					}
				});
				Camera.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes to this fixed file, so each new capture replaces the
						// previous one.
						File file = new File(Environment.getExternalStorageDirectory(), PICTURE_PATH+TEMP_CAM_PHOTO);
						mUri = Uri.fromFile(file);

						intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
						try {
							intent.putExtra("return-data", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
							startActivityForResult(intent, CAM_REQUEST_CODE);
							dialog.dismiss();
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});

				dialog.setContentView(v);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});

		// Started last, after every view is bound. The Runnable was posted first, so it normally
		// runs before onPostExecute. If it is still waiting on "[null]", the spinner lists are
		// empty when the profile arrives and no server selection is applied.
		launchGetMyProfileTast();
	}



	private void launchGetMyProfileTast() {
		myProfileTask=new GetMyProfile();
		// Before API 11, execute() already runs tasks in parallel. From API 11 on it runs them one
		// at a time, so the thread pool executor is named explicitly to let this task run in
		// parallel.
		if (Build.VERSION.SDK_INT < 11){
			myProfileTask.execute();
		}
		else{
			myProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	protected void onResume() {
		// The image is stored under profile_pic_<userId> by the thumbnail callback in
		// GetMyProfile. Reading it on every resume shows the latest cached picture, or the default
		// drawable when none is stored yet.
		Bitmap bitmap=Methods.readImage(this, "profile_pic_"+Config.userId);
		if (bitmap==null) {
			userProfilePicture.setImageDrawable(getResources().getDrawable(R.drawable.default_profile_pic_white));
		}
		else{
			userProfilePicture.setImageBitmap(bitmap);
		}
		super.onResume();
	}


	@Override
	public void onBackPressed() {
		// With a save task set, a back press only cancels it if it is running and clears it, and
		// the screen stays open. The next back press takes the else branch and leaves the screen.
		if (saveProfileTask!=null) {
			if (saveProfileTask.getStatus() == AsyncTask.Status.RUNNING) {
				saveProfileTask.cancel(true);
			}
			saveProfileTask=null;
		}
		else{
			// A running load is cancelled before leaving, so its onCancelled closes the
			// connection.
			if (myProfileTask!=null&& myProfileTask.getStatus() == AsyncTask.Status.RUNNING) {
				myProfileTask.cancel(true);
				myProfileTask=null;
			}
			super.onBackPressed();
		}
	}
	@Override
	public void onClick(View v) {
		if (v==continueBtn) {
			if (myProfileTask==null ||myProfileTask.getStatus() != AsyncTask.Status.RUNNING ){
				if (userAge.getText().toString().trim().equals("") || userName.getText().toString().trim().equals("")) {
					Toast.makeText(this,getResources().getString(R.string.fill_required_fields), Toast.LENGTH_SHORT).show();
				}
				else{
					if (Methods.isNumeric(userName.getText().toString())) {
						Toast.makeText(this,getResources().getString(R.string.fill_with_no_numbers), Toast.LENGTH_SHORT).show();
					}
					else{
						if (GetInternetConnectionStatus.haveNetworkConnection(this)) {
							Accept();
						} else {
							Toast.makeText(this,getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}else if(v==reloadBtn){
			// Both branches relaunch. A running load is cancelled first so that two loads do not
			// race to fill the form.
			if (myProfileTask!=null) {
				if (myProfileTask.getStatus() == AsyncTask.Status.RUNNING) {
					myProfileTask.cancel(true);
				}
				launchGetMyProfileTast();
			}
			else{
				launchGetMyProfileTast();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that is not OK is ignored, including the user backing out of the camera, the
		// gallery or the crop screen.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == CAM_REQUEST_CODE) {
			if (mUri != null) {
				try {
					// The camera wrote the image to mUri's file, so that path is cropped and the
					// crop result returns with REQUEST_CODE_CROP_CAMERA.
					startCropPhotoImage(mUri.getPath(), REQUEST_CODE_CROP_CAMERA);
				} catch (Exception e) {
				}
			}
		} else if (requestCode == GALLERY_REQUEST_CODE) {
			// User chose photo from the gallery
			OutputStream fileOutputStream = null;
			InputStream inputStream = null;
			try {
						// The temp file lives on external storage when it is mounted, and
						// otherwise in the app's files directory under the same relative path.
						String state = Environment.getExternalStorageState();
						if (Environment.MEDIA_MOUNTED.equals(state)) {
							mFileTempPhoto = new File(Environment
									.getExternalStorageDirectory(), PICTURE_PATH
									+ TEMP_PHOTO_FILE_NAME);
						} else {
							mFileTempPhoto = new File(getFilesDir(), PICTURE_PATH
									+ TEMP_PHOTO_FILE_NAME);
						}
					// The picked content URI is copied byte for byte into the temp file so the
					// cropper can open it by path. Any failure here is swallowed and no crop
					// starts.
					inputStream = getContentResolver().openInputStream((data.getData()));
					fileOutputStream = new FileOutputStream(mFileTempPhoto);
					try {
						copyStream(inputStream, fileOutputStream);
					} finally {
						// The streams are closed in finally, so a failed copy still releases both
						// before the outer catch swallows the error.
						fileOutputStream.close();
						inputStream.close();
					}
					startCropPhotoImage(mFileTempPhoto.getPath(), REQUEST_CODE_CROP_PHOTO);
				} catch (Exception e) {
		}
		} else if (requestCode == REQUEST_CODE_CROP_CAMERA) {
			// Both the action and mUri must be non-null. The bitmap is decoded from the same
			// camera file that was handed to the cropper.
			String action = data.getAction();
			if(action != null && mUri != null) {
				userProfilePicture.setImageBitmap(BitmapFactory.decodeFile(mUri.getPath()));
			}
		}
	}

	/**
	 * Passes CropImage the image path, scaling on and a 1:1 aspect ratio, so the result is square.
	 * The type value is passed through as it is.
	 */
	private void startCropPhotoImage(String path, int requestCode) {

		Intent intent = new Intent(this, CropImage.class);
		Bundle b = new Bundle();
		b.putString("image-path", path);
		b.putBoolean("scale", true);
		b.putInt("aspectX", 1);
		b.putInt("aspectY", 1);
		b.putInt("type", 2);
		intent.putExtras(b);

		startActivityForResult(intent, requestCode);
	}
	/**
	 * Copies in 1024-byte chunks until read returns -1. It closes neither stream, so the caller
	 * owns both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
	/**
	 * Returns the MediaStore DATA column of the first row the query returns for the given URI, and
	 * closes the cursor before returning.
	 */
	public String getFilePAth(Uri selectedImage){
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		cursor.close();
		return picturePath;
	}

	public void Accept() {
		// The gender and status adapters exist only after the profiling Runnable has parsed them.
		// Until then a save request returns silently with no message.
		if (spGenderAdapter == null || spStatusAdapter == null) {
			return;
		}
		//Get Entered Values
		String userEnteredName=Methods.encode_special_characters(userName.getText().toString());
		String personalMessage=Methods.encode_special_characters(spPersonalMessage.getSelectedItem().toString());
		// Gender and status are sent as the ID of the selected item, not as its position.
		String gender=spGenderAdapter.getItem(spUserGender.getSelectedItemPosition()).getID();
		String age=userAge.getText().toString();
		String status=spStatusAdapter.getItem(spUserStatus.getSelectedItemPosition()).getID();
		String description=userDescription.getText().toString();
		// Education falls back to "1" when its adapter was never built or the selected position is
		// not below the adapter's count.
		String education="1";
		if (spEducationAdapter!=null&&spEducationAdapter.getCount()>spUserEducation.getSelectedItemPosition()) {
			education=spEducationAdapter.getItem(spUserEducation.getSelectedItemPosition()).getID()+"";
		}
		//Make sure he is in the legal age	
		if (age.trim().equals("")) {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.fill_required_fields), Toast.LENGTH_SHORT).show();
		} else {
			int age_int=Integer.parseInt(age.trim());
			// The age must parse as an integer and be at least 18. For example, "17" only shows
			// age_msg, while "18" goes on to save.
			if (age_int<18) {
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.age_msg), Toast.LENGTH_SHORT).show();
			}
			else{
				// Without a network connection nothing happens and no message is shown. Both
				// callers check the network before calling Accept.
				if (GetInternetConnectionStatus.haveNetworkConnection(this))
				{		
					//Call WebService

					if (Build.VERSION.SDK_INT >= 11){
						// Both branches build the same task and differ only in the executor, for
						// the same reason as in launchGetMyProfileTast.
						saveProfileTask=new SaveProfileTaskNew(MyNewProfileActivity.this,userEnteredName,age,gender,status,education,description,personalMessage,goToFreeChannels);
						saveProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else{
						saveProfileTask=new SaveProfileTaskNew(MyNewProfileActivity.this,userEnteredName,age,gender,status,education,description,personalMessage,goToFreeChannels);
						saveProfileTask.execute();
					}	
				}
			}

		}



	}

	/**
	 * One spinner entry: a server ID plus its display names. Only the Arabic and English names are
	 * ever shown.
	 */
	public class SpinnerItem
	{
		String ID,NameAr,NameEn,NameUr;

		public SpinnerItem(String _iD, String _nameAr, String _nameEn,
				String _nameUr) {
			super();
			ID = _iD;
			NameAr = _nameAr;
			NameEn = _nameEn;
			NameUr = _nameUr;
		}
		public String getID() {
			return ID;
		}
		public void setID(String iD) {
			ID = iD;
		}
		public String getNameAr() {
			return NameAr;
		}
		public void setNameAr(String nameAr) {
			NameAr = nameAr;
		}
		public String getNameEn() {
			return NameEn;
		}
		public void setNameEn(String nameEn) {
			NameEn = nameEn;
		}
		public String getNameUr() {
			return NameUr;
		}
		public void setNameUr(String nameUr) {
			NameUr = nameUr;
		}
		
	}

	/**
	 * Shares the caller's list rather than copying it, so getCount and getItem always reflect that
	 * same list.
	 */
	public class SpinnerAdapter extends ArrayAdapter<SpinnerItem> {
		private Activity context;
		private ArrayList<SpinnerItem> values;

		public SpinnerAdapter(Activity context, ArrayList<SpinnerItem> values) {
			super(context, R.layout.spinner_item, values);
			this.context = context;
			this.values = values;
		}

		public int getCount() {
			return values.size();
		};

		public SpinnerItem getItem(int position) {
			return values.get(position);
		};

		/**
		 * The item ID is just the position, so it carries no server meaning. Use
		 * getItem(position).getID() for the server ID.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is ignored and a row is inflated on each call. The label uses the English
		 * name when the LANGUAGE preference equals "EN" ignoring case, and the Arabic name
		 * otherwise.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View row = inflater.inflate(R.layout.spinner_item, parent, false);
			TextView label = (TextView) row.findViewById(R.id.spinnerText);
			if(Methods.getPref(context, "LANGUAGE").equalsIgnoreCase("EN"))
			{
				label.setText(values.get(position).getNameEn());
			}
			else
			{
				label.setText(values.get(position).getNameAr());
			}
			label.setTextColor(Color.BLACK);
			return label;
		}

		// It gets a View that displays in the drop down popup the data
		// at the specified position
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View row = inflater.inflate(R.layout.spinner_item, parent, false);
			TextView label = (TextView) row.findViewById(R.id.spinnerText);
			if(Methods.getPref(context, "LANGUAGE").equalsIgnoreCase("EN"))
			{
				label.setText(values.get(position).getNameEn());
			}
			else
			{
				label.setText(values.get(position).getNameAr());
			}
			label.setTextColor(Color.BLACK);
			return label;
		}
	}
	//Get Profile Task
	public class GetMyProfile extends AsyncTask<Void, Void, Void> {

		/**
		 * These fields receive the reply values in onPostExecute. Only some of them are then saved
		 * or shown.
		 */
		Bitmap Image;
		String RowNumber;
		String ThumbnailUrl = "",ImageURL = ""; 
		String ContactNumber;
		String Nickname,AGE,MODELNAME,PhoneModel,CountryFlag,EDUCATION;
		String USER_ID,SEX,STATUS,FINALPM,ISXMPP,XMPP_SERVER,IsContact,PDescription,CoverLink;
		/**
		 * Holds either the raw reply body or Config.connectionError. onPostExecute branches on
		 * that value.
		 */
		String rsp;

		/**
		 * The connection and stream are kept in fields so that onCancelled can disconnect and
		 * close them from the main thread.
		 */
		BufferedReader rd;
		StringBuffer response;
		URL mURL;
		HttpURLConnection mConnection;
		DataOutputStream wr;
		InputStream is;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			emptyLayoutView.setVisibility(View.VISIBLE);
			reloadLayoutView.setVisibility(View.GONE);
			profileLayoutView.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				JSONObject JSONREQ = new JSONObject();
				JSONREQ.put("imsi", Methods.getPref(
						getApplicationContext(), "reg_imsi"));
				JSONREQ.put("imei", Methods
						.find_IMEI(getApplicationContext()));
				JSONREQ.put("bbpin", "0");
				JSONREQ.put("pm", "4");
				JSONREQ.put("app", Config.app);
				JSONREQ.put("mcc", Methods.getMCC(getApplicationContext()));
				JSONREQ.put("mnc", Methods.Get_MNC(getApplicationContext()));
				JSONREQ.put("pn", Methods.getPref(
						getApplicationContext(), "userNumber"));
				JSONREQ.put("userid", Methods.getPref(
						getApplicationContext(), "userId"));
				JSONREQ.put("SearchId", Config.userId);

				mURL = new URL(Config.Http_Link + "/api/Numbers/SearchById");

				String urlParameters = JSONREQ.toString();
				mConnection = (HttpURLConnection) mURL.openConnection(); 
				// Connecting and reading may each take up to 30 seconds before an exception sends
				// the task to the error branch.
				mConnection.setConnectTimeout(30000);
				mConnection.setReadTimeout(30000);
				mConnection.setRequestMethod("POST");
				mConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");

				// DataOutputStream.writeBytes writes one byte per char, so the string length
				// equals the number of bytes sent.
				mConnection.setRequestProperty("Content-Length",
						"" + Integer.toString(urlParameters.length()));
				mConnection.setRequestProperty("Content-Language", "en-US");

				mConnection.setUseCaches(false);
				mConnection.setDoInput(true);
				mConnection.setDoOutput(true);

				// Send request
				wr = new DataOutputStream(mConnection.getOutputStream());
				wr.writeBytes(urlParameters);
				wr.flush();
				wr.close();

				is = mConnection.getInputStream();
				rd = new BufferedReader(new InputStreamReader(is));

				response = new StringBuffer();
				String line;
				// readLine drops line breaks, so a multi-line reply is joined into one line before
				// it is parsed.
				while ((line = rd.readLine()) != null) {
					response.append(line);
				}
				rd.close();
				rsp = response.toString();
			} catch (Exception x) {
				x.getMessage();
				rsp=Config.connectionError;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// There are three outcomes. The sentinel shows the reload view. Valid JSON is parsed
			// and then the profile view is shown. Invalid JSON shows the profile view without
			// changing any field.
			if (rsp.equals(Config.connectionError)) {
				emptyLayoutView.setVisibility(View.GONE);
				reloadLayoutView.setVisibility(View.VISIBLE);
				profileLayoutView.setVisibility(View.GONE);
			} else 
			{
				if (Methods.isJSONValid(rsp)) {
					try {
						JSONObject jObj = new JSONObject(rsp);
						JSONArray jArray=jObj.getJSONArray("contacts");
						// Each pass overwrites the same fields, so when the contacts array holds
						// several elements, the last one's values are used.
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jsonObj = jArray.getJSONObject(i);
							ContactNumber=jsonObj.optString(JSON_CONTACT_NUMBER);
							Nickname = jsonObj.optString(JSON_NICKNAME);
							USER_ID = jsonObj.optString(JSON_USER_ID);
							SEX = jsonObj.optString(JSON_SEX);
							AGE = jsonObj.optString(JSON_AGE);
							STATUS = jsonObj.optString(JSON_STATUS);
							FINALPM = jsonObj.optString(JSON_PERSONAL_MSG);
							ISXMPP = jsonObj.optString("XMPP");
							XMPP_SERVER = jsonObj.optString(JSON_XMPP_SERVER);
							PhoneModel = jsonObj.optString(JSON_PHONE_MODEL);
							RowNumber = jsonObj.optString(JSON_ROW_NB);
							ThumbnailUrl = jsonObj.optString(JSON_IMAGE_THUMBNAIL);
							ImageURL = jsonObj.optString(JSON_IMAGE_URL);
							CountryFlag = jsonObj.optString(JSON_COUNTRY_FLAG);
							EDUCATION = jsonObj.optString(JSON_EDUCATION_ID);
							MODELNAME = jsonObj.optString(JSON_MODELNAME);
							IsContact = jsonObj.optString(JSON_IS_CONTACT);
							PDescription = jsonObj.optString(JSON_DESCRIPTION);
							CoverLink=jsonObj.optString(JSON_COVER_URL);
						}
						// These preference keys are the same ones the profiling Runnable reads,
						// such as userGender and userEducation, so the next visit can restore the
						// selection before the reply arrives.
						Methods.savePre(getApplicationContext(), Nickname, "userName");
						Methods.savePre(getApplicationContext(), AGE, "userAge");
						Methods.savePre(getApplicationContext(), SEX, "userGender");
						Methods.savePre(getApplicationContext(), STATUS, "userStatus");
						Methods.savePre(getApplicationContext(), EDUCATION, "userEducation");
						Methods.savePre(getApplicationContext(), FINALPM, "userPersonalMessage");
						Methods.savePre(getApplicationContext(), PDescription, "userDescription");
						Methods.savePre(getApplicationContext(), ImageURL, "imageLink");
						// A blank image URL is stored as the literal string "null", replacing the
						// empty value saved just above.
						if (ImageURL.trim().equals("")) {
							Methods.savePre(getApplicationContext(), "null", "imageLink");
						}

						// Server IDs are matched to spinner positions. If the lists are still
						// empty because the profiling Runnable has not parsed yet, no selection
						// changes.
						for (int i = 0; i < userStatusArrayList.size(); i++) {
							if (STATUS.equals(userStatusArrayList.get(i).getID())) {
								spUserStatus.setSelection(i);
								break;
							}
						}
						for (int i = 0; i < userGenderArrayList.size(); i++) {
							if (SEX.equals(userGenderArrayList.get(i).getID())) {
								spUserGender.setSelection(i);
								break;
							}
						}
						for (int i = 0; i < userEducationArrayList.size(); i++) {
							if (EDUCATION.equals(userEducationArrayList.get(i).getID())) {
								spUserEducation.setSelection(i);
								break;
							}
						}
						//set other information
						userName.setText(Nickname);
						userAge.setText(AGE);
						userDescription.setText(PDescription);

						// The loaded thumbnail is shown and also stored under the same key that
						// onResume reads, so it appears at once on later visits.
						imageLoader.loadImage(ThumbnailUrl,new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								userProfilePicture.setImageBitmap(loadedImage);
								Methods.StoreImage(MyNewProfileActivity.this, loadedImage,"profile_pic_"+Config.userId);
							}
						});
						// The cover image is only cached under cover_photo_<userId> and is not
						// shown on this screen.
						imageLoader.loadImage(CoverLink,new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								Methods.StoreImage(MyNewProfileActivity.this, loadedImage,"cover_photo_"+Config.userId);
							}
						});

					} catch (Exception e) {

					}
					emptyLayoutView.setVisibility(View.GONE);
					reloadLayoutView.setVisibility(View.GONE);
					profileLayoutView.setVisibility(View.VISIBLE);
				}
				else{
					emptyLayoutView.setVisibility(View.GONE);
					reloadLayoutView.setVisibility(View.GONE);
					profileLayoutView.setVisibility(View.VISIBLE);
				}
			}

		}

		@Override
		protected void onCancelled() {
			try
			{
				if (mConnection != null){
					mConnection.disconnect();
					if (is != null){
						is.close();
						is = null;
					}
					mConnection = null;
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			super.onCancelled();
		}

		@Override
		protected void onCancelled(Void result) {
			try
			{
				if (mConnection != null){
					mConnection.disconnect();
					if (is != null){
						is.close();
						is = null;
					}
					mConnection = null;
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			super.onCancelled(result);
		}

	}


	/**
	 * Sends a fixed User-agent header and decodes the body into a Bitmap. The input stream is
	 * closed before the connection is disconnected, even when decoding throws.
	 */
	Bitmap drawable_from_url(String url) throws MalformedURLException,
	IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
		.openConnection();
		connection.setRequestProperty("User-agent", "Mozilla/4.0");

		try {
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
	 * Returns nb in decimal. A decimal int never contains the text "^0*", so the result is always
	 * String.valueOf(nb). For example, 7 gives "7" and 0 gives "0".
	 */
	public String RemoveLeadingZeros(int nb)
	{
		String str=nb+"";
		if(str.contains("^0*"))
			str=str.replaceFirst("^0*", "");
		if(str.isEmpty())
			str="0";
		return str;
	}

	/**
	 * Key names in the SearchById reply. The array key is "contacts", and the rest are fields of
	 * each element, several of which GetMyProfile reads with optString.
	 */
	public final String JSON_ARRAY_CONTACTS="contacts";
	public final String JSON_NICKNAME="Nickname";
	public final String JSON_USER_ID="USER_ID";
	public final String JSON_SEX="SEX";
	public final String JSON_AGE="AGE";
	public final String JSON_STATUS="STATUS";
	public final String JSON_PERSONAL_MSG="FINALPM";
	public final String JSON_IS_XMPP="XMPP";
	public final String JSON_XMPP_SERVER="XMPP_SERVER";
	public final String JSON_PHONE_MODEL="PhoneModel";
	public final String JSON_ROW_NB="RowNumber";
	public final String JSON_IMAGE_THUMBNAIL="ThumbnailUrl";
	public final String JSON_IMAGE_URL="ImageURL";
	public final String JSON_COUNTRY_FLAG="CountryFlag";
	public final String JSON_EDUCATION_ID="EDUCATION";
	public final String JSON_MODELNAME="MODELNAME";
	public final String JSON_NUMBER_OF_CF="NbOfCommonFriend";
	public final String JSON_XMPP_ID="XMPP";
	public final String JSON_IS_CONTACT="IsContact";
	public final String JSON_DESCRIPTION="PDescription";
	public final String JSON_CONTACT_NUMBER="ContactNumber";
	public final String JSON_COVER_URL="CoverUrl";
	public final String JSON_COVER_THUMB_URL="CoverThumbUrl";
}
