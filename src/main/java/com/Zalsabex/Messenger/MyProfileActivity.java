/*
 * Shows and edits the signed-in user's profile: name, status message, age, description, profile
 * picture and three option lists for gender, status and education. onCreate builds a custom action
 * bar, fills the three spinners from a JSON list of profiling variables kept in preferences,
 * restores earlier choices from preferences, and wires dialogs for editing the name and status and
 * for choosing a picture source. Gallery and camera results come back through onActivityResult and
 * are passed on to PreviewImageActivity, while onResume reloads the stored profile picture each
 * time the screen returns. The accept button checks the input and calls Accept, which gathers
 * every value and hands it to SaveProfileTaskNew to run in the background.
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
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Tasks.SaveProfileTaskNew;
import com.Zalsabex.beans.ProfilingVariablesObject;
import com.Zalsabex.utilities.CircularImageView;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view fields below are assigned in onCreate and then read by the click listeners and by
 * Accept, so none of those handlers may run before onCreate has set them.
 */
@SuppressLint({ "NewApi", "DefaultLocale" })
public class MyProfileActivity extends SherlockActivity
{
	// Set to true each time the status dialog opens; the dialog's spinner listener uses it to tell
	// the first selection the spinner makes on its own from later picks by the user.
	private boolean now_opened                    = true;
	// Filled with phone models keyed by model id, and rebuilt from scratch on each successful
	// parse of the profiling list.
	private HashMap<String, ProfilingVariablesObject> modelsHashMap;
	
	// File Uri that the camera app is told to write to; it is set by the camera option and read
	// when the camera result arrives, and stays null until the camera option is used.
	Uri 										mUri;
	// The two request codes let onActivityResult tell a camera result from a gallery result.
	public static final int CAM_REQUEST_CODE    = 1;
	public static final int GALLERY_REQUEST_CODE    = 2;
    // Key of the array of options inside each profiling variable object.
    public static final String JSON_DATA_TITLE_ARRAY	 = "data";
	
	// Keys read from each option object; a missing key makes getString throw, which ends the whole
	// parse in the catch block.
	public static final String JSON_MODEL_ID = "IdModel";
    public static final String JSON_MODEL_NAME	 = "ModelName";
    public static final String JSON_EDUCATION_ID = "IdEducation";
    public static final String JSON_EDUCATION_NAME_AR	 = "EducationAr";
    public static final String JSON_EDUCATION_NAME_EN	 = "EducationEn";
    public static final String JSON_SEX_ID = "IdSex";
    public static final String JSON_SEX_NAME_AR	 = "SexAr";
    public static final String JSON_SEX_NAME_EN	 = "SexEn";
    public static final String JSON_STATUS_ID = "IdStatus";
    public static final String JSON_STATUS_NAME_AR	 = "StatusAr";
    public static final String JSON_STATUS_NAME_EN	 = "StatusEn";
	public static final String JSON_VARIABLE_ID	     = "VariableId";
	public static final String JSON_VARIABLE_NAME	     = "VariableName";
    public static final String JSON_VERSION	 = "version";
    
    // Values of VariableName that pick which list a profiling variable fills; objects with any
    // other name are skipped.
    public static final String VARIABLE_NAME_PHONE_MODEL          = "PhoneModel";
    public static final String VARIABLE_NAME_EDUCATION		    = "Education";
    public static final String VARIABLE_NAME_SEX		       	= "Sex";
    public static final String VARIABLE_NAME_STATUS		 		= "Status";
    // Both fields are overwritten for each matching variable in the parse loop, so once parsing
    // ends they hold the values of the last match.
    private String variableName;
    private String variableId;

	
	ImageLoader imageLoader;
	
	// Relative to the external storage root; the camera output file is this path plus the
	// profile_picture string plus ".png".
	public static final String PICTURE_PATH = Config.MainFolder + "/" + Config.TempFolder + "/";
	
	chatDbAdapter 										mDbAdapter;
	// Option lists built by the deferred parse; list order is spinner order, which is what the
	// position-based gender and status ids in Accept depend on.
	ArrayList<SpinnerItem> statusLs , genderLs , educationLs;
	Spinner spStatus , spGender , spEducation;
	SpinnerAdapter spStatusAdapter , spGenderAdapter, spEducationAdapter;
	CircularImageView profilePic;
	TextView actionBarTitle , profileUserName , profileUserStatus , profileUserMobileType , profileUserId;
	EditText etUserAge , etUserDescription;
	LinearLayout Status , Gender ,Education;
	private ImageView contour;
	
	// Everything is wired here; the spinner data loads later in a posted runnable, while every
	// other view is filled at once from preferences.
	@Override
    @SuppressLint("DefaultLocale")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        mDbAdapter 		= chatDbAdapter.getInstance();
        imageLoader = ApplicationContext.initImageLoader.getmyImageLoader();
        

		// Shows only the inflated custom view in the action bar, in place of the default title.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View v = getLayoutInflater().inflate(R.layout.profile_action_bar, null);
        // The typeface from assets is applied only to the action bar title.
        final Typeface tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
        actionBarTitle = (TextView) v.findViewById(R.id.profiletxt);
        ImageView accept = (ImageView) v.findViewById(R.id.btnAccept);
        ImageView btnBack = (ImageView) v.findViewById(R.id.btnBack);
		
		accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Age and name must both be non-empty and the name must not be all digits, as
				// judged by Methods.isNumeric; the network is checked before Accept is called.
				if(!(etUserAge.getText().toString().equals("") || profileUserName.getText().toString().equals("")))
				{
					if(Methods.isNumeric(profileUserName.getText().toString()))
					{
						Toast.makeText(MyProfileActivity.this,getResources().getString(R.string.fill_with_no_numbers), Toast.LENGTH_SHORT).show();
					}
					else
					{
						/*Verify internet connection before sending request*/
						if(GetInternetConnectionStatus.haveNetworkConnection(MyProfileActivity.this))
						{
							Accept();
						}
						else
						{
							Toast.makeText(MyProfileActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
						}
					}					
				}
				else
				{
					Toast.makeText(MyProfileActivity.this,getResources().getString(R.string.fill_required_fields), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		
		actionBarTitle.setTypeface(tf);
        getSupportActionBar().setCustomView(v);
		
		// The content view must be set before the findViewById calls below, or they would return
		// null.
		setContentView(R.layout.activity_my_profile);

		contour = (ImageView ) findViewById(R.id.contour);
		spEducation = (Spinner) findViewById(R.id.EducationType);
		spStatus = (Spinner) findViewById(R.id.StatusType);
		spGender = (Spinner) findViewById(R.id.GenderType);
		
		// The lists are created here, before the runnable is posted, because the runnable only
		// appends to them.
		educationLs = new ArrayList<SpinnerItem>();
		statusLs = new ArrayList<SpinnerItem>();
		genderLs = new ArrayList<SpinnerItem>();
		
		// The runnable runs on the main looper after onCreate returns, so the adapters are set on
		// the UI thread, and it can post itself again while the data is not ready yet.
		Handler h = new Handler();
        h.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					//if global profiling variables is empty wait until data loaded
					String GLOBAL_PROFILING_TEMP = Methods.getPref(MyProfileActivity.this, Config.GLOBAL_PROFILING);
					// While the stored profiling list is the literal "[null]", this checks again on a
					// later pass of the main looper. Any other value, even an empty or malformed
					// one, goes on to JSON parsing and ends up in the catch below if parsing fails.
					if(GLOBAL_PROFILING_TEMP.equals("[null]"))
					{
						// The same runnable is posted again with no delay and no limit, so it runs
						// on each pass of the looper until the preference changes.
						new Handler().post(this);
						return;
					}

			        modelsHashMap = new HashMap<String, ProfilingVariablesObject>();
		        	// Each element is expected to be an object with VariableName, VariableId and a
		        	// data array of options.
		        	JSONArray glosablProfilingJsonArray = new JSONArray(GLOBAL_PROFILING_TEMP);
		        	for (int i = 0; i < glosablProfilingJsonArray.length(); i++) 
		        	{
						JSONObject variablesJsonObject = glosablProfilingJsonArray.getJSONObject(i);
						
						variableName = variablesJsonObject.getString(JSON_VARIABLE_NAME);
                        
		                if(variableName.equals(VARIABLE_NAME_PHONE_MODEL))
		                {
			                JSONArray modelsArray = variablesJsonObject.getJSONArray(JSON_DATA_TITLE_ARRAY);
			                variableId = variablesJsonObject.getString(JSON_VARIABLE_ID);
			                
	                        // The map was just created, so only the first PhoneModel object fills
	                        // it; a duplicate model id inside that array overwrites the earlier
	                        // entry.
	                        if (modelsHashMap.size()==0) 
	                        {
			                	for (int j = 0; j < modelsArray.length(); j++) 
			                	{
			                		JSONObject model = modelsArray.getJSONObject(j);
			                		modelsHashMap.put(
			                			model.getString(JSON_MODEL_ID),
			                			new ProfilingVariablesObject(
			                					model.getString(JSON_MODEL_ID), 
			                					model.getString(JSON_MODEL_NAME),"",
			                					variableId));
								}
							}
		                }
		                else if (variableName.equals(VARIABLE_NAME_SEX)) 
		                {
			                JSONArray titleArray = variablesJsonObject.getJSONArray(JSON_DATA_TITLE_ARRAY);
			                variableId = variablesJsonObject.getString(JSON_VARIABLE_ID);
			                
			                for (int j = 0; j < titleArray.length(); j++) 
			                {
			                    JSONObject idx = titleArray.getJSONObject(j);
			                    
			                    // The fourth name is always empty here; only the Arabic and
			                    // English names are shown by the adapter.
			                    genderLs.add(new SpinnerItem(idx.getString(JSON_SEX_ID),idx.getString(JSON_SEX_NAME_AR),idx.getString(JSON_SEX_NAME_EN),""));
							}
			                // The adapter keeps the same list object, so the spinner shows exactly
			                // what was parsed.
			                spGenderAdapter   = new SpinnerAdapter(MyProfileActivity.this, genderLs);
							spGender.setAdapter(spGenderAdapter);

						}
		                else if (variableName.equals(VARIABLE_NAME_STATUS)) 
		                {
			                JSONArray titleArray = variablesJsonObject.getJSONArray(JSON_DATA_TITLE_ARRAY);
			                variableId = variablesJsonObject.getString(JSON_VARIABLE_ID);
			                
			                for (int j = 0; j < titleArray.length(); j++) 
			                {
			                    JSONObject idx = titleArray.getJSONObject(j);
			                    
			                    statusLs.add(new SpinnerItem(idx.getString(JSON_STATUS_ID), idx.getString(JSON_STATUS_NAME_AR), idx.getString(JSON_STATUS_NAME_EN),""));
							}
			                spStatusAdapter   = new SpinnerAdapter(MyProfileActivity.this, statusLs);
							spStatus.setAdapter(spStatusAdapter);

						}
		                
		                else if (variableName.equals(VARIABLE_NAME_EDUCATION)) 
		                {
			                JSONArray titleArray = variablesJsonObject.getJSONArray(JSON_DATA_TITLE_ARRAY);
			                variableId = variablesJsonObject.getString(JSON_VARIABLE_ID);
			                
			                for (int j = 0; j < titleArray.length(); j++) 
			                {
			                	JSONObject idx = titleArray.getJSONObject(j);
		                    
			                	educationLs.add(new SpinnerItem(idx.getString(JSON_EDUCATION_ID), idx.getString(JSON_EDUCATION_NAME_AR), idx.getString(JSON_EDUCATION_NAME_EN),""));
							}
			                spEducationAdapter   = new SpinnerAdapter(MyProfileActivity.this, educationLs);
							spEducation.setAdapter(spEducationAdapter);
						}
							                
					}                	
		        	
					// The saved gender is read as a 1-based position, the same form Accept sends:
					// "2" selects index 1. An empty value keeps the first item, and a non-numeric
					// value throws into the catch.
					String gender_position = Methods.getPref(MyProfileActivity.this,"userGender");
					if(!gender_position.equals(""))
					{
						spGender.setSelection(Integer.parseInt(gender_position)-1);
					}

					String status_position = Methods.getPref(MyProfileActivity.this,"userStatus");
					if(!status_position.equals(""))
					{
						spStatus.setSelection(Integer.parseInt(status_position)-1);
					}

					// Education is saved as an option id, not a position, so the list is searched
					// for a match: the last matching index wins, and with no match index 0 is
					// selected.
					if(!(Methods.getPref(MyProfileActivity.this,"userEducation")).equals(""))
					{
						int educationIndex = 0;
						for (int i = 0; i < educationLs.size(); i++) {
							if(educationLs.get(i).getID().equals(Methods.getPref(MyProfileActivity.this,"userEducation")))
							{
								educationIndex = i;
							}
						}
						spEducation.setSelection(educationIndex);
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		profilePic = (CircularImageView) findViewById(R.id.profilePic);

		profileUserId = (TextView) findViewById(R.id.profileId);
		// Shows the id from Config exactly as stored.
		profileUserId.setText(Config.userId);

		profileUserName = (TextView) findViewById(R.id.profileUserName);
		profileUserName.setText(Methods.getPref(this,"userName"));
		
		profileUserStatus = (TextView) findViewById(R.id.profileUserStatus);
		profileUserStatus.setText(Methods.getPref(this,"userPersonalMessage"));
		
		profileUserMobileType = (TextView) findViewById(R.id.profileMobileType);
		// The platform label is fixed text and is not read from preferences.
		profileUserMobileType.setText("(Android)");
		
		etUserAge = (EditText) findViewById(R.id.userAge);
		etUserDescription = (EditText) findViewById(R.id.userDescription);
		etUserDescription.setText(Methods.getPref(this,"userDescription"));
		// An empty saved age leaves the field as the layout defines it rather than setting it to
		// empty text.
		if(!Methods.getPref(this,"userAge").equals(""))
		{
			etUserAge.setText(Methods.getPref(this,"userAge"));
		}
		
		profileUserName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current name is kept so it can be put back if the user confirms blank text.
				final String oldUserName = profileUserName.getText().toString();

				final Dialog dialog = new Dialog(MyProfileActivity.this,R.style.ThemeDialogCustom);
				View view = getLayoutInflater().inflate(R.layout.username_status_dialog_changer, null);         
				final EditText edittext = (EditText) view.findViewById(R.id.edittext);
				// Names are limited to 30 characters as typed.
				edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });

				TextView dialogTitle = (TextView) view.findViewById(R.id.dialogtitle);
				dialogTitle.setText(getResources().getString(R.string.username));

                Spinner personalMessages 		= (Spinner) view.findViewById(R.id.personalMessages);
                personalMessages.setVisibility(View.GONE);
				final TextView btnDone = (TextView) view.findViewById(R.id.btnDone);
				btnDone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Trimming is used only for the blank check; non-blank text is stored
						// exactly as typed, spaces included.
						if(edittext.getText().toString().trim().length() == 0)
						{
							profileUserName.setText(oldUserName);
						}
						else
						{
							profileUserName.setText(edittext.getText().toString());
						}
						
						dialog.dismiss();
					}
				});
				
				final TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
		        btnCancel.setOnClickListener(new View.OnClickListener() {
		            
		            @Override
		            public void onClick(View v) {
		                dialog.dismiss();
		            }
		        });
		        // A window feature must be requested before setContentView, so this call has to
		        // stay above it.
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        
		        // The field is prefilled from the saved preference rather than the name on screen,
		        // so a name edited but not yet sent is not shown here.
		        edittext.setText(Methods.getPref(MyProfileActivity.this, "userName"));
                {
                    try {
                        // Puts the cursor after the prefilled name.
                        edittext.setSelection(edittext.getText().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
		        dialog.setContentView(view);
		     	
                dialog.setCanceledOnTouchOutside(true);
		        dialog.show();
				
			}
		});
		
		profileUserStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resetting the flag makes the first selection the new dialog's spinner makes on
				// its own keep the current status instead of replacing it.
				now_opened = true;

				final Dialog dialog = new Dialog(MyProfileActivity.this,R.style.ThemeDialogCustom);
				View view = getLayoutInflater().inflate(R.layout.username_status_dialog_changer, null);         
				final EditText edittext = (EditText) view.findViewById(R.id.edittext);
				// Status messages are limited to 150 characters.
				edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(150) });
				TextView dialogTitle = (TextView) view.findViewById(R.id.dialogtitle);
				dialogTitle.setText(getResources().getString(R.string.change_status));

				final TextView btnDone = (TextView) view.findViewById(R.id.btnDone);

                final Spinner personalMessages = (Spinner) view.findViewById(R.id.personalMessages);
                // A Spinner reports its initial selection once it is laid out. That first callback
                // keeps a non-empty current status ("Busy" stays "Busy") or takes the selected
                // message when the status is empty, and each later pick replaces the text with the
                // chosen item.
                personalMessages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {

	                    // on the first selection keep the current status if there is one
	                    if (now_opened)
	                    {
		                    now_opened = false;
		                    if (profileUserStatus.getText().length()==0)
		                    {
			                    edittext.setText(personalMessages.getItemAtPosition(arg2).toString());
		                    }else
		                    {
			                    edittext.setText(profileUserStatus.getText().toString().trim());
		                    }
	                    }else		                    
	                    {
		                    edittext.setText(personalMessages.getItemAtPosition(arg2).toString());
	                    }

						{
							try {
								edittext.setSelection(edittext.getText().length());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
                        
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
		        
		        btnDone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Done stores the text untrimmed, even when it is empty.
						profileUserStatus.setText(edittext.getText().toString());
						
						dialog.dismiss();
					}
				});
				
				final TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
		        btnCancel.setOnClickListener(new View.OnClickListener() {
		            
		            @Override
		            public void onClick(View v) {
		                dialog.dismiss();
		            }
		        });

		        {
					try {
						// The text is still empty at this point, so the cursor goes to 0; the
						// spinner callback later sets the text and moves the cursor to its end.
						edittext.setSelection(edittext.getText().length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// As in the name dialog, the no-title feature is requested before the content view
				// is set.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.setContentView(view);
		     	
                dialog.setCanceledOnTouchOutside(true);		        
		        dialog.show();
				
			}
		});
		
			
		// Tapping anywhere on the row opens the spinner's list, not only the spinner itself.
		Gender = (LinearLayout) findViewById(R.id.GenderLay);
		Gender.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spGender.performClick();
				
			}
		});

		Status = (LinearLayout) findViewById(R.id.statusLay);
		Status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spStatus.performClick();
				
			}
		});
		
		Education = (LinearLayout) findViewById(R.id.eduactionLay);
		Education.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/*Verify internet connection before sending request*/
				if(GetInternetConnectionStatus.haveNetworkConnection(MyProfileActivity.this))
				{
					spEducation.performClick();
				}
				else
				{
					Toast.makeText(MyProfileActivity.this, getResources().getText(R.string.no_internet), Toast.LENGTH_SHORT).show(); 
				}
			}
		});
		
		// The default picture is shown first; if it cannot be decoded the contour is hidden.
		// onResume runs after this and sets the final picture.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
	                R.drawable.default_profile_pic);
		if(bitmap!=null)
		{
			profilePic.setImageBitmap(bitmap);
		}
		else
		{
			contour.setVisibility(View.GONE);
		}
				
		// Opens a dialog that lets the user choose between gallery and camera as the picture
		// source.
		profilePic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				final Dialog dialog = new Dialog(MyProfileActivity.this,R.style.ThemeDialogCustom);
				View view = getLayoutInflater().inflate(R.layout.profile_pic_chooser_dialog, null);         

				TextView Gallery = (TextView)view.findViewById(R.id.Gallery);
				TextView Camera = (TextView)view.findViewById(R.id.Camera);
								
				Gallery.setOnClickListener(new View.OnClickListener() {

		        	@Override
		 			public void onClick(View v) {
					// The pick result comes back to onActivityResult under GALLERY_REQUEST_CODE.
					Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);                                    
					startActivityForResult(i,GALLERY_REQUEST_CODE);
					
					dialog.dismiss();
					
		 			}
		 		});
				
		 		Camera.setOnClickListener(new View.OnClickListener() {
		 			
		 			@Override
		 			public void onClick(View v) {
		 				// EXTRA_OUTPUT makes the camera app write the full image to mUri, which is
		 				// the file the preview opens later.
		 				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		 				
		                // For example, the file is the external storage root, then PICTURE_PATH,
		                // then the profile_picture string and ".png".
		                File file = new File (Environment.getExternalStorageDirectory(), PICTURE_PATH+getResources().getString(R.string.profile_picture)+".png");
		                mUri = Uri.fromFile(file);
		                intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);		                 
		                try {
		                    intent.putExtra("return-data", true);
		                    intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		                    // If no app handles the intent, the exception is caught before
		                    // dismiss, so the chooser dialog stays open.
		                    startActivityForResult(intent, CAM_REQUEST_CODE);
		                    dialog.dismiss();
		                } catch (ActivityNotFoundException e) {
		                    e.printStackTrace();
		                }            		            
		 			}
		 		});
		 		

				dialog.setContentView(view);
		     	
                dialog.setCanceledOnTouchOutside(true);		        
		        dialog.show();
				
			}
		});
		
	}
	
	
	@Override
    protected void onResume() 
    {
        // Runs after onCreate and on each return to the screen, so a picture stored under
        // "profile_pic_" plus the user id while away shows up here.
        Bitmap picture = Methods.readImage(this, "profile_pic_"+Config.userId);
        if(picture==null)
        {
        	// With no stored picture, the default is set as the background and the contour is
        	// shown.
        	profilePic.setBackgroundResource(R.drawable.default_profile_pic);
        	contour.setVisibility(View.VISIBLE);
        }
        else
        {    	
        	contour.setVisibility(View.GONE);            	
        	profilePic.setImageBitmap(picture);   
        }
       
        super.onResume();
    }
	
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results are ignored for both request codes.
        if(resultCode==RESULT_OK)
        {
        	if ( requestCode == CAM_REQUEST_CODE) 
            {
        		// The camera path is only handled when the camera option has set mUri; the preview
        		// receives the file path taken from that Uri.
        		if (mUri != null) 
                {
                     try {
                    	Intent PREVIEW = new Intent(this, PreviewImageActivity.class);
                    					  
                    	PREVIEW.putExtra("GALLERY_IMAGE_PATH", mUri.getPath());
                    	startActivity(PREVIEW); 
                    } catch (Exception e) {
                    	
                    	e.printStackTrace();
                    }                    
                }
            }else if (requestCode==GALLERY_REQUEST_CODE) 
            {
            	try {
            		// The gallery returns a content Uri, so the DATA column is queried to turn it
            		// into a file path for the preview. Any exception along the way is printed,
            		// and then no preview opens.
            		Uri selectedImage = data.getData();
            		String[] filePathColumn = { MediaStore.Images.Media.DATA };

            		Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
            		cursor.moveToFirst();

            		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            		String picturePath = cursor.getString(columnIndex);
            		
            		cursor.close();
            		Intent PREVIEW = new Intent(this, PreviewImageActivity.class);
            		PREVIEW.putExtra("GALLERY_IMAGE_PATH", picturePath);
            		startActivity(PREVIEW);            		
	             } catch (Exception e) {
	            	e.printStackTrace();
			     }            	
            }            
        }        
    }
		
	
	// One option of a profiling variable: its server id plus Arabic, English and a third name,
	// which the parse always sets to an empty string.
	public class SpinnerItem
	{
		String ID,NameAr,NameEn,NameUr;
		
		public SpinnerItem(String iD, String nameAr, String nameEn, String nameUr) {
			super();
			ID = iD;
			NameAr = nameAr;
			NameEn = nameEn;
			NameUr = nameUr;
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
	
    // Binds an option list to a spinner and shows the English or the Arabic name for each row,
    // chosen by the LANGUAGE preference.
    public class SpinnerAdapter extends ArrayAdapter<SpinnerItem>{

    	private Activity context;
    	private ArrayList<SpinnerItem> values;

    	public SpinnerAdapter(Activity context, ArrayList<SpinnerItem> values) {
    		super(context, R.layout.spinner_item, values);
    		this.context = context;
    		this.values = values;
    	}

    	/**
    	 * getCount and getItem read the list kept in this adapter directly.
    	 */
    	@Override
    	public int getCount(){
    		return values.size();
    	}

    	@Override
    	public SpinnerItem getItem(int position){
    		return values.get(position);
    	}

    	@Override
    	public long getItemId(int position){
    		// The row id is simply the position; the option's own id is read with
    		// getItem(position).getID().
    		return position;
    	}

    	/**
    	 * A new row is inflated on every call. English is shown when LANGUAGE equals "EN" in any
    	 * case, and Arabic is shown for every other value, including an empty one.
    	 */
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		
    		LayoutInflater inflater= context.getLayoutInflater();
    		View vi = inflater.inflate(R.layout.spinner_item, parent, false);

    		TextView label = (TextView)vi.findViewById(R.id.spinnerText);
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

    	@Override
    	public View getDropDownView(int position, View convertView, ViewGroup parent) {
    		LayoutInflater inflater=context.getLayoutInflater();
    		View vi = inflater.inflate(R.layout.spinner_item, parent, false);
    		TextView label = (TextView)vi.findViewById(R.id.spinnerText);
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
	
	// Reads every field and sends it only when the age is at least 18 and a connection is present.
	// With no connection nothing happens and no message is shown here, since the accept click has
	// already checked the network.
	public void Accept()
	{
		String userEnteredName = profileUserName.getText().toString();
		// The name and the status text are passed through encode_special_characters before being
		// sent; the other text fields are sent as typed.
		userEnteredName = Methods.encode_special_characters(userEnteredName);
		
		String userPersonalMessage = profileUserStatus.getText().toString(); 
		userPersonalMessage = Methods.encode_special_characters(userPersonalMessage);
		
		// Gender and status ids are the 1-based spinner positions: index 0 is sent as "1",
		// matching how onCreate reads the saved values back.
		String genderId =""+ RemoveLeadingZeros(spGender.getSelectedItemPosition()+1);
		
		String age =""+ etUserAge.getText().toString();	
		
		String statusId = ""+RemoveLeadingZeros(spStatus.getSelectedItemPosition()+1);
		
		String description = ""+etUserDescription.getText().toString();
		
		// Education is sent as the selected item's own id, or as "1" when the spinner has no
		// adapter or the position is not below the item count.
		String educationId = "1";
		if(spEducationAdapter!=null)
		{
			if(spEducationAdapter.getCount()>spEducation.getSelectedItemPosition())
			{
				educationId = ""+spEducationAdapter.getItem(spEducation.getSelectedItemPosition()).getID();
			}
		}	
		
		// An age made only of spaces counts as empty here, even though the accept click only
		// checks for exactly empty text.
		if(age.trim().equals(""))
		{
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.fill_required_fields),Toast.LENGTH_SHORT).show();
		}
		else if (Integer.parseInt(age.trim())>=18)
		{
			/*Verify internet connection before sending request*/
			if(GetInternetConnectionStatus.haveNetworkConnection(MyProfileActivity.this))
			{
				// From HONEYCOMB onward, execute() runs tasks one after another, so the thread
				// pool executor is used to let the save run alongside other tasks; older versions
				// run tasks in parallel with execute().
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) 
				{
					
					SaveProfileTaskNew saveProfileTask =	new SaveProfileTaskNew(MyProfileActivity.this , userEnteredName ,age ,genderId ,statusId ,educationId , description ,userPersonalMessage, false);
			         
					saveProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else 
				{  
					SaveProfileTaskNew saveProfileTask =	new SaveProfileTaskNew(MyProfileActivity.this , userEnteredName ,age ,genderId ,statusId ,educationId , description ,userPersonalMessage, false);
			         
					saveProfileTask.execute();
				}
			}
		}
		else
		{			
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.age_msg),Toast.LENGTH_SHORT).show();
		}
	}
	
	// Returns the decimal text of number; the positive positions from Accept come back unchanged,
	// so 3 gives "3".
	public String RemoveLeadingZeros(int number) 
	{
		String result = ""+number;

	    if (result.contains("^0*")) 
	    {
	        result = result.replaceFirst("^0*", "");
	    } 

	    if (result.isEmpty()) 
	    {
	        result = "0";
	    }

	    return result;
	}
}
