/*
 * Binds a list of users to rows in an Android list, one row per user. Each row shows the user's
 * picture, name, age and gender, phone model, status or visit details, and country flag, plus
 * buttons to open the profile, block or unblock, and add or remove a favorite. Gender and
 * phone-model ids are turned into names through lookup maps. The constructor builds those maps
 * once from a JSON string in the preferences, and the image loader is set up there before any row
 * is drawn. The button actions flip the user's flag first and then start a background task.
 */
package com.Zalsabex.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Tasks.BlockUserTask;
import com.Zalsabex.Tasks.UnBlockUserTask;
import com.Zalsabex.beans.ProfilingVariablesObject;
import com.Zalsabex.beans.User;
import com.Zalsabex.contacts.TaskAddStarFavorite;
import com.Zalsabex.contacts.TaskDeleteStarFavorite;
import com.Zalsabex.profiles.ProfileFragmentActivity;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.ImageLoaderInit;
import com.Zalsabex.utilities.Methods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An ArrayAdapter over User objects whose rows are recycled through a ViewHolder stored in each
 * row's tag.
 */
public class UsersListAdapter extends ArrayAdapter<User> {

	/**
	 * This is the same list passed to the superclass, so positions given to getView index straight
	 * into it, and flag changes made here are seen by the adapter.
	 */
	private ArrayList<User> usersList;
	private Activity mContext;
	private ImageLoader imageLoader;
	/**
	 * These are built once in the constructor and reused for every row; the male and female sets
	 * differ only in the placeholder drawable.
	 */
	private DisplayImageOptions optionsMale;
	private DisplayImageOptions optionsFemale;
	private DisplayImageOptions optionsCountryFlags;
	/**
	 * One listener is shared by every row, so an image URI fades in only the first time it appears
	 * anywhere in this adapter.
	 */
	ImageLoadingListener animationListener = new AnimateFirstDisplayListener();
	/**
	 * These maps are keyed by the id string from the profiling JSON and are filled by
	 * getProfilingVariables; only sexHashMap and modelsHashMap are read when binding rows.
	 */
	private HashMap<String, ProfilingVariablesObject> modelsHashMap, educationHashMap, statusHashMap, sexHashMap;
	/**
	 * Chooses which fields a row shows: "VISITORS_ACTIVITY", "PeopleYouMayKnowActivity", or any
	 * other value for the default layout.
	 */
	private String source = "";
	// ////////Profiling Variables////////////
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

	/**
	 * These keys name the fields of each element in the profiling JSON array; each element carries
	 * a VariableName, a VariableId, a version and a data array.
	 */
	private final String JSON_DATA_TITLE_ARRAY = "data";
	private final String JSON_VERSION = "version";
	private final String JSON_VARIABLE_ID = "VariableId";
	private final String JSON_VARIABLE_NAME = "VariableName";

	/**
	 * These are the VariableName values that getProfilingVariables recognises; elements with any
	 * other name are skipped.
	 */
	private final String VARIABLE_NAME_PHONE_MODEL = "PhoneModel";
	private final String VARIABLE_NAME_SEX = "Sex";
	private final String VARIABLE_NAME_STATUS = "Status";
	private final String VARIABLE_NAME_EDUCATION = "Education";

	/**
	 * Scratch fields written while parsing; variableId holds the id of the element being read and
	 * is copied into every entry built from it.
	 */
	private String variableName, variableId;

	// ////////ViewHolder////////////
	class ViewHolder {

		/**
		 * These are looked up once when a row is inflated, so a recycled row skips findViewById.
		 */
		ImageButton blockButton, profileButton, favoriteButton;
		ImageView profilepic,contour,countryFlag;
		TextView userName, userAgeAndGender, userId, userPhoneType, userStatus,userlastVisit,userNbVisit,commonFriends;

	}

	public UsersListAdapter(Activity mContext, ArrayList<User> usersList, String source) {
		super(mContext, R.layout.row_users, usersList);
		this.usersList = usersList;
		this.mContext = mContext;
		this.source = source;
		// The shared ImageLoader must be configured before getInstance is used for displayImage,
		// so this call comes first.
		ImageLoaderInit.initImageLoader(mContext);
		imageLoader = ImageLoader.getInstance();
		// RoundedBitmapDisplayer(150) rounds the corners with a 150-pixel radius, and RGB_565 uses
		// two bytes per pixel instead of four; the gender drawable shows while loading, for an
		// empty URI and on failure.
		optionsMale = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(150))
				.showImageOnLoading(R.drawable.male_profile).showImageForEmptyUri(R.drawable.male_profile)
				.showImageOnFail(R.drawable.male_profile).considerExifParams(true)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		optionsFemale = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(150))
		.showImageOnLoading(R.drawable.female_profile).showImageForEmptyUri(R.drawable.female_profile)
		.showImageOnFail(R.drawable.female_profile).considerExifParams(true)
		.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// The lookup maps must be filled here, before any getView call reads sexHashMap or
		// modelsHashMap.
		getProfilingVariables();
		
		// Flags get no placeholder and no rounding, only caching.
		optionsCountryFlags = new DisplayImageOptions.Builder()
		.considerExifParams(true)
		.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		
	}


	/**
	 * Binds one row. It reuses convertView when given, resets every field whose text or visibility
	 * varies so a recycled row keeps nothing from its last user, and attaches new click listeners
	 * that capture this position.
	 */
	@TargetApi(11)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder rowHolder;
		// A new row is inflated only when there is nothing to recycle; its holder is then stored
		// in the tag for later reuse.
		if (row == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.row_users, parent, false);
			rowHolder = new ViewHolder();
			rowHolder.blockButton = (ImageButton) row.findViewById(R.id.blockButton);
			rowHolder.favoriteButton = (ImageButton) row.findViewById(R.id.favoriteButton);
			rowHolder.profileButton = (ImageButton) row.findViewById(R.id.profileButton);
			rowHolder.profilepic = (ImageView) row.findViewById(R.id.profilepic);
			rowHolder.userName = (TextView) row.findViewById(R.id.userName);
			rowHolder.userAgeAndGender = (TextView) row.findViewById(R.id.userAgeAndGender);
			rowHolder.userId = (TextView) row.findViewById(R.id.userId);
			rowHolder.userPhoneType = (TextView) row.findViewById(R.id.userPhoneType);
			rowHolder.userStatus = (TextView) row.findViewById(R.id.userStatus);
			rowHolder.userlastVisit = (TextView) row.findViewById(R.id.userlastVisit);
			rowHolder.userNbVisit = (TextView) row.findViewById(R.id.userNbVisit);
			rowHolder.countryFlag = (ImageView) row.findViewById(R.id.countryFlag);
			rowHolder.commonFriends = (TextView) row.findViewById(R.id.commonFriends);
			rowHolder.contour = (ImageView) row.findViewById(R.id.contour);
			row.setTag(rowHolder);
		} else {
			rowHolder = (ViewHolder) row.getTag();
		}
		
		User user = usersList.get(position);
		rowHolder.userName.setText(usersList.get(position).UserName);

		// gender stays null when the id is not in sexHashMap, and the try blocks below catch the
		// exception this causes when it is used.
		ProfilingVariablesObject gender = null;
		// An id of "0" gets an entry built on the spot, with not_available as both names and an
		// empty variable id.
		if (usersList.get(position).getUserGender().trim().equals("0")) {
			gender = new ProfilingVariablesObject("0", mContext.getResources().getString(R.string.not_available),
					mContext.getResources().getString(R.string.not_available), "");
		} else {
			try {
				gender = sexHashMap.get(usersList.get(position).getUserGender().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		// The picture is requested with the options for the user's gender, so the matching drawable
		// shows while loading, for an empty URI and on failure.
		imageLoader.displayImage(user.UserSmallImage, rowHolder.profilepic,
				(gender != null && gender.getNameEn().toLowerCase().equals("female")) ? optionsFemale : optionsMale,
				animationListener);
		// The contour is shown by default and hidden only when there is no picture, so a recycled
		// row does not keep an earlier GONE state.
		rowHolder.contour.setVisibility(View.VISIBLE); 
		try {
			// An empty or "0" picture value draws the gender drawable as the background; with a
			// null gender this throws, is caught, and the contour stays visible.
			if (user.UserSmallImage.equals("")
					|| user.UserSmallImage.equals("0")) {
				if (gender.getNameEn().toLowerCase().equals("female")) {
					rowHolder.profilepic.setBackgroundResource(R.drawable.female_profile);
					rowHolder.contour.setVisibility(View.GONE); 
				} else {
					rowHolder.profilepic.setBackgroundResource(R.drawable.male_profile);
					rowHolder.contour.setVisibility(View.GONE); 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The text is cleared first so the row shows nothing, not a previous user's text, if the
		// lookup below throws.
		rowHolder.userAgeAndGender.setText("");
		// For example, age "25" with the LANGUAGE preference "en" shows "25/" followed by the
		// English gender name; age "0" shows not_available in place of the number.
		if (usersList.get(position).UserAge.trim().equals("0")) {
			try {
				// The language check ignores case, and any value other than EN selects the Arabic
				// name.
				if (Methods.getPref(mContext, "LANGUAGE").equalsIgnoreCase("EN"))
					rowHolder.userAgeAndGender.setText(mContext.getResources().getString(R.string.not_available)
							+ "/" + gender.getNameEn());
				else
					rowHolder.userAgeAndGender.setText(mContext.getResources().getString(R.string.not_available)
							+ "/" + gender.getNameAr());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				if (Methods.getPref(mContext, "LANGUAGE").equalsIgnoreCase("EN"))
					rowHolder.userAgeAndGender.setText(usersList.get(position).UserAge + "/" + gender.getNameEn());
				else
					rowHolder.userAgeAndGender.setText(usersList.get(position).UserAge + "/" + gender.getNameAr());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		rowHolder.userId.setText(usersList.get(position).UserID);
		rowHolder.userPhoneType.setText("");
		// An empty mobile name leaves the field blank.
		if (usersList.get(position).UserMobileName.trim().length() > 0) {

			// A name longer than one character is shown as it is. A single character is treated as
			// a model id, so "3" shows the ModelName of the entry whose IdModel is "3".
			// getProfilingVariables stores ModelName in the Arabic-name slot, which is why
			// getNameAr is read.
			if (usersList.get(position).UserMobileName.trim().length() > 1) {
				rowHolder.userPhoneType.setText(usersList.get(position).UserMobileName);
			} else

			{
				try {
					rowHolder.userPhoneType.setText(modelsHashMap.get(usersList.get(position).UserMobileName)
							.getNameAr());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// An empty or "0" message shows the no_personal_msg text wrapped in two asterisks on each
		// side.
		if (usersList.get(position).UserPersonalMessage.trim().equals("") || usersList.get(position).UserPersonalMessage.trim().equals("0"))
			rowHolder.userStatus.setText("**" + mContext.getResources().getString(R.string.no_personal_msg) + "**");
		else
			rowHolder.userStatus.setText(usersList.get(position).UserPersonalMessage);
		
		// The flag URL is built from the user's flag id, so UserFlagId "12" loads Config.Http_Link
		// + "/flags/12.png".
		imageLoader.displayImage(Config.Http_Link+"/flags/"+usersList.get(position).UserFlagId+".png", rowHolder.countryFlag, optionsCountryFlags, animationListener);
		
		// Each branch sets the visibility of all four optional fields, since a recycled row may
		// come from either layout.
		if(source.equals("VISITORS_ACTIVITY"))
		{
			rowHolder.userStatus.setVisibility(View.GONE);
			rowHolder.userlastVisit.setVisibility(View.VISIBLE);
			rowHolder.userNbVisit.setVisibility(View.VISIBLE);
			rowHolder.userlastVisit.setText(user.UserLastDayOfVisit);
			rowHolder.userNbVisit.setText(user.isOldNew);
			rowHolder.commonFriends.setVisibility(View.GONE);
		}
		else if(source.equals("PeopleYouMayKnowActivity"))
		{
			rowHolder.commonFriends.setVisibility(View.VISIBLE);
			rowHolder.userStatus.setVisibility(View.VISIBLE);
			rowHolder.userlastVisit.setVisibility(View.GONE);
			rowHolder.userNbVisit.setVisibility(View.GONE);
			rowHolder.commonFriends.setText(usersList.get(position).getCommonFriends()+" "+mContext.getResources().getString(R.string.common_friends));
		}
		else
		{
			rowHolder.commonFriends.setVisibility(View.GONE);
			rowHolder.userStatus.setVisibility(View.VISIBLE);
			rowHolder.userlastVisit.setVisibility(View.GONE);
			rowHolder.userNbVisit.setVisibility(View.GONE);
			rowHolder.userStatus.setText(user.UserPersonalMessage);
		}
		
		
		
		// Any isBlocked value other than 0 shows the selected icon.
		if (usersList.get(position).isBlocked == 0)
			rowHolder.blockButton.setImageResource(R.drawable.block);
		else 
			rowHolder.blockButton.setImageResource(R.drawable.block_selected);
		

		if (usersList.get(position).getIsFavorite() == 1)
			rowHolder.favoriteButton.setImageResource(R.drawable.isfavorite);
		else
			rowHolder.favoriteButton.setImageResource(R.drawable.favorite);


		// Listeners are replaced on every bind so the captured position always matches the user
		// now shown in this row.
		rowHolder.profileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If the list has shrunk since this row was bound, the position may be out of
				// range; the adapter is then refreshed instead of opening a profile.
				if (position < usersList.size()) {
					Intent PROFILE_INTENT = new Intent(mContext, ProfileFragmentActivity.class);
					User roomuser = usersList.get(position);
					Bundle User_Details = new Bundle();
					User_Details.putParcelable(ProfileFragmentActivity.BUNDLE_USERINFO, roomuser);
					User_Details.putBoolean(ProfileFragmentActivity.BUNDLE_CALL_DATA, false);
					PROFILE_INTENT.putExtras(User_Details);
					mContext.startActivity(PROFILE_INTENT);
				} else
					notifyDataSetChanged();

			}
		});

		rowHolder.blockButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(11)
			@Override
			public void onClick(View v) {
				// Blocking and favorites need the Is_full_Access preference to equal "2"; any
				// other value only shows a toast.
				if (Methods.getPref(mContext, "Is_full_Access").equals("2")) {
					// The flag is flipped before the task starts, and it is set back when there is
					// no network, so the stored state matches what was sent.
					if (usersList.get(position).isBlocked == 0) { // Block
						usersList.get(position).setIsBlocked(1);
						User roomuser = usersList.get(position);
						// The task is given the user's id, the button and the user object itself.
						BlockUserTask blc_task = new BlockUserTask(mContext, roomuser.UserID, rowHolder.blockButton, roomuser);
						if (GetInternetConnectionStatus.haveNetworkConnection(mContext)) {
							int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
							if (blc_task.getStatus() != AsyncTask.Status.RUNNING) {
								// From API 11, execute() runs tasks one at a time on a shared
								// serial executor; THREAD_POOL_EXECUTOR lets this request run
								// alongside other tasks.
								if (SDK_VERSION >= 11) {
									blc_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
								} else {
									blc_task.execute();
								}
							}
						} else {
							usersList.get(position).setIsBlocked(0);
							Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet),
									Toast.LENGTH_SHORT).show();
						}
					} else { // unblock

						// This mirrors the block path: flag set to 0 first, and set back to 1 if
						// there is no network.
						usersList.get(position).setIsBlocked(0);
						User roomuser = usersList.get(position);
						UnBlockUserTask blc_task = new UnBlockUserTask(mContext, roomuser.UserID, rowHolder.blockButton,
								roomuser, " ", null, position);
						if (GetInternetConnectionStatus.haveNetworkConnection(mContext)) {
							int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
							if (blc_task.getStatus() != AsyncTask.Status.RUNNING) {
								if (SDK_VERSION >= 11) {
									blc_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
								} else {
									blc_task.execute();
								}
							}
						} else {
							usersList.get(position).setIsBlocked(1);
							Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet),
									Toast.LENGTH_SHORT).show();
						}

					}
				} else
					Toast.makeText(mContext, mContext.getResources().getString(R.string.no_full_access),
							Toast.LENGTH_SHORT).show();
			}
		});

		rowHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(11)
			@Override
			public void onClick(View v) {
				if (Methods.getPref(mContext, "Is_full_Access").equals("2")) {
					// Only a favorite type of "0" can be toggled here; other types show
					// cannot_delete_fav.
					if (usersList.get(position).getFavoriteType().equals("0")) {
						// Unlike block, the favorite path does not check the network and does not
						// undo the flag.
						if (usersList.get(position).getIsFavorite() == 0) { // add
																			// favorite
							usersList.get(position).setIsFavorite(1);
							TaskAddStarFavorite favorite_task = new TaskAddStarFavorite(mContext,
									usersList.get(position).UserID, rowHolder.favoriteButton, usersList.get(position));
							int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
							if (SDK_VERSION >= 11) {
								favorite_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
							} else {
								favorite_task.execute();
							}
						} else { // Remove Favorite
							usersList.get(position).setIsFavorite(0);
							TaskDeleteStarFavorite favorite_delete_task = new TaskDeleteStarFavorite(mContext,
									usersList.get(position).UserID, rowHolder.favoriteButton);
							int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
							if (SDK_VERSION >= 11) {
								favorite_delete_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
							} else {
								favorite_delete_task.execute();
							}
						}
					} else
						Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_delete_fav),
								Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(mContext, mContext.getResources().getString(R.string.no_full_access),
							Toast.LENGTH_SHORT).show();

			}
		});

		return row;
	}

	/**
	 * Receive the variables , model , sex , education , status
	 */
	public void getProfilingVariables() {
		try {
			String variables = Methods.getPref(mContext, Config.GLOBAL_PROFILING);
			if (variables.equals("[null]")) {
				variables = Methods.getPref(mContext, Config.GLOBAL_PROFILING);
			}
			// New maps are created on every call, so entries from an earlier call never remain.
			modelsHashMap = new HashMap<String, ProfilingVariablesObject>();
			educationHashMap = new HashMap<String, ProfilingVariablesObject>();
			statusHashMap = new HashMap<String, ProfilingVariablesObject>();
			sexHashMap = new HashMap<String, ProfilingVariablesObject>();
			JSONArray jsonArray = new JSONArray(variables);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				variableName = jsonObject.getString(JSON_VARIABLE_NAME);
				if (variableName.equals(VARIABLE_NAME_PHONE_MODEL)) {
					JSONArray models = jsonObject.getJSONArray(JSON_DATA_TITLE_ARRAY);
					variableId = jsonObject.getString(JSON_VARIABLE_ID);
					Methods.savePre(mContext, jsonObject.getString(JSON_VERSION),
							Config.GLOBAL_PROFILING_MODELS_VERSION);
					// Since the map starts empty, only the first PhoneModel element fills it; any
					// later PhoneModel element still saves its version but adds no entries.
					if (modelsHashMap.size() == 0) {
						for (int j = 0; j < models.length(); j++) {
							JSONObject obj = models.getJSONObject(j);
							modelsHashMap.put(obj.getString(JSON_MODEL_ID), new ProfilingVariablesObject(
									obj.getString(JSON_MODEL_ID), obj.getString(JSON_MODEL_NAME), "", variableId));
						}
					}
				} else if (variableName.equals(VARIABLE_NAME_SEX)) {
					JSONArray sex = jsonObject.getJSONArray(JSON_DATA_TITLE_ARRAY);
					Methods.savePre(mContext, jsonObject.getString(JSON_VERSION),
							Config.GLOBAL_PROFILING_SEX_VERSION);
					variableId = jsonObject.getString(JSON_VARIABLE_ID);
					for (int a = 0; a < sex.length(); a++) {
						JSONObject obj = sex.getJSONObject(a);
						sexHashMap.put(obj.getString(JSON_SEX_ID), new ProfilingVariablesObject(obj
								.getString(JSON_SEX_ID), obj.getString(JSON_SEX_NAME_AR), obj.getString(JSON_SEX_NAME_EN),
								variableId));
					}
				} else if (variableName.equals(VARIABLE_NAME_STATUS)) {
					JSONArray status = jsonObject.getJSONArray(JSON_DATA_TITLE_ARRAY);
					Methods.savePre(mContext, jsonObject.getString(JSON_VERSION),
							Config.GLOBAL_PROFILING_STATUS_VERSION);
					variableId = jsonObject.getString(JSON_VARIABLE_ID);
					for (int b = 0; b < status.length(); b++) {
						JSONObject obj = status.getJSONObject(b);
						statusHashMap.put(obj.getString(JSON_STATUS_ID), new ProfilingVariablesObject(obj
								.getString(JSON_STATUS_ID), obj.getString(JSON_STATUS_NAME_AR), obj
								.getString(JSON_STATUS_NAME_EN), variableId));
					}
				} else if (variableName.equals(VARIABLE_NAME_EDUCATION)) {
					JSONArray education = jsonObject.getJSONArray(JSON_DATA_TITLE_ARRAY);
					Methods.savePre(mContext, jsonObject.getString(JSON_VERSION),
							Config.GLOBAL_PROFILING_EDUCATION_VERSION);
					variableId = jsonObject.getString(JSON_VARIABLE_ID);
					for (int c = 0; c < education.length(); c++) {
						JSONObject obj = education.getJSONObject(c);
						educationHashMap.put(obj.getString(JSON_EDUCATION_ID), new ProfilingVariablesObject(obj
								.getString(JSON_EDUCATION_ID), obj.getString(JSON_EDUCATION_NAME_AR), obj
								.getString(JSON_EDUCATION_NAME_EN), variableId));
					}
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.w("getProfilingVariables", "error getProfilingVariables");
		}

	}
	
	/**
	 * Animating images when loading 
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * A synchronized list, because the loader can call onLoadingComplete from more than one
		 * thread.
		 */
		List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap means nothing was loaded, so nothing is animated and the URI is not
			// recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 333 ms the first time a URI is shown; later displays
					// of the same URI appear at once.
					FadeInBitmapDisplayer.animate(imageView, 333);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
