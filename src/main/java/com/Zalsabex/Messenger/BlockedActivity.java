/*
 * Shows the user's blocked contacts in a list and lets each one be unblocked after a confirmation
 * dialog. onCreate fills listuser in one of two ways: from the database singleton's blocked rows,
 * or, when that count is zero, by handing listuser, the adapter, the progress bar and the empty
 * view to GetBlockedProfilesTask. Tapping a row starts UnBlockUserTask with the tapped user and
 * its position. Results come back as broadcasts, which mIntentReceiver handles only between
 * onResume and onPause. listuser is the one list shared by the adapter, the tasks and the
 * receiver, so each change to it needs a notifyDataSetChanged on the main thread.
 */
package com.Zalsabex.Messenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Tasks.BlockUserTask;
import com.Zalsabex.Tasks.GetBlockedProfilesTask;
import com.Zalsabex.Tasks.UnBlockUserTask;
import com.Zalsabex.beans.User;
import com.Zalsabex.utilities.ImageLoaderInit;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists blocked contacts, taken from the local database or fetched by GetBlockedProfilesTask when
 * the database holds none. Tapping a row asks for confirmation and starts an unblock task, which
 * removes the user from listuser once the backend confirms.
 */
public class BlockedActivity extends SherlockListActivity {

	ListView blockList;
	/**
	 * The same list object backs listAdapter and is passed to both tasks, so it must be changed in
	 * place; assigning a new list would detach them from what the screen shows.
	 */
	public ArrayList<User> listuser;
	public BlockedContactAdapter listAdapter;
	public static final String TAG = "BLOCKED_ACTIVITY";
	// database handler
	chatDbAdapter mdbadapter;
	Dialog dialog;
	/**
	 * UNBLOCK_USER and UPDATE_BLOCK are the two broadcast actions mIntentReceiver is registered
	 * for; BUNDLE_POSITION is the extra holding the row index to drop.
	 */
	public static final String UNBLOCK_USER = "UNBLOCK_USER";
	public static final String UPDATE_BLOCK = "updateBlock";
	public static final String BUNDLE_POSITION = "BUNDLE_POSITION";
	public static final String BUNDLE_RESPONCE = "BUNDLE_RESPONCE";

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blocked);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// DISPLAY_SHOW_CUSTOM alone replaces every other display option, so the title and home
		// icon are hidden and only the custom view below is drawn.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater li=getLayoutInflater();
		View customView=li.inflate(R.layout.actionbar_withback, null);
		getSupportActionBar().setCustomView(customView);
		actionbarLabel=(TextView)customView.findViewById(R.id.actionbar_label);
		actionbarLabel.setText(getResources().getString(R.string.Blocked));
		// The font file must be present in the app's assets folder for this call to return a
		// typeface.
		tf = Typeface.createFromAsset(getAssets(),"helveticaneueltcom_ltex.ttf");
		actionbarLabel.setTypeface(tf);
		backbutton=(ImageView)customView.findViewById(R.id.back_button);
		backbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		progressbar = (ProgressBar) findViewById(R.id.progressBar);
		emptyView = (TextView) findViewById(R.id.emptyView);

		// open room database
		mdbadapter = chatDbAdapter.getInstance();

		listuser = new ArrayList<User>();
		// The adapter wraps listuser before either branch runs, so rows added by the task or by
		// the cursor loop both reach it through the same list.
		listAdapter = new BlockedContactAdapter(this, listuser);
		// A zero count means nothing is stored locally, so the list is fetched by the task;
		// otherwise the stored rows are read directly and no task is started.
		if (mdbadapter.getBlockedCount() == 0) {
			getBlockedTask = new GetBlockedProfilesTask(BlockedActivity.this,
					listuser, listAdapter, progressbar, emptyView);
			int SDK_VERSION = Build.VERSION.SDK_INT;
			// executeOnExecutor exists from API 11, where plain execute() runs tasks one at a
			// time; the thread pool lets this fetch run beside other tasks. API 11 itself takes
			// the execute() branch because the test is strictly greater.
			if (SDK_VERSION > 11) {
				getBlockedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				getBlockedTask.execute();
			}
		} else {
			Cursor cursor = mdbadapter.getAllBlockedContact();
			if (cursor.moveToFirst()) {
				do {

					// The User is built from positional arguments, with "user_name" and
					// "imageBase64" each read twice to fill two adjacent slots and the rest filled
					// with empty strings or 0. Every named column must exist in the cursor, since
					// getColumnIndex returns -1 for a missing one.
					User roomUser = new User(cursor.getString(cursor
							.getColumnIndex("user_id")),
							cursor.getString(cursor
									.getColumnIndex("user_name")),
							cursor.getString(cursor
									.getColumnIndex("user_name")),
							cursor.getString(cursor
									.getColumnIndex("user_age")),
							cursor.getString(cursor
									.getColumnIndex("userGender")),
							"", "", "", "", "", "", "", "", "", "", cursor
									.getString(cursor
											.getColumnIndex("clientType")),
							cursor.getString(cursor
									.getColumnIndex("XMPP_Server_Name")),
							cursor.getString(cursor
									.getColumnIndex("user_description")),
							cursor.getString(cursor
									.getColumnIndex("imageBase64")),
							cursor.getString(cursor
									.getColumnIndex("imageBase64")),
							cursor.getString(cursor
									.getColumnIndex("mobileName")),
							cursor.getString(cursor
									.getColumnIndex("flagId")),
							"", "", "", "", 0, 0, "", "", "", "", "", "",
							cursor.getString(cursor
									.getColumnIndex("user_cover_thumb")),
							cursor.getString(cursor
									.getColumnIndex("user_cover_url")));
					listuser.add(roomUser);

				} while (cursor.moveToNext());

				if (listuser.size() == 0) {
					if (getBlockedTask != null) {
						if (getBlockedTask.getStatus() != AsyncTask.Status.RUNNING) {
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}
			// The cursor is closed whether or not it held any rows.
			cursor.close();

		}

		// On the task path the list may still be empty at this point and fills in later through
		// the same adapter.
		setListAdapter(listAdapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
					final int position, long arg3) {
				// The user and position are captured at tap time. The task removes that user, not
				// the row at position, as earlier unblocks may have shifted the rows meanwhile.
				final User roomuser = listuser.get(position);
				// Each tap creates a new dialog and stores it in the dialog field; the cancel and
				// confirm listeners dismiss through that field, so they always act on the most
				// recently shown dialog.
				dialog = new Dialog(BlockedActivity.this,
						R.style.ThemeDialogCustom);
				LayoutInflater hh = getLayoutInflater();
				View v = hh.inflate(R.layout.confirm_delete, null);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(v);
				TextView cancel = (TextView) v
						.findViewById(R.id.btn_dialog_cancel_pin);
				TextView confirm = (TextView) v
						.findViewById(R.id.btn_dialog_confirm_pin);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

				confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The row is not removed here. The task removes roomuser from listuser once
						// the backend confirms, and its updateBlock broadcast redraws the list.
						UnBlockUserTask unblockUserTask = new UnBlockUserTask(BlockedActivity.this,roomuser.UserID, null, roomuser, TAG, listuser, position);
						// Same executor choice as in onCreate: the thread pool above API 11,
						// serial execute() otherwise.
						if(Build.VERSION.SDK_INT>11)
							unblockUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							unblockUserTask.execute();
						// The dialog closes right away, without waiting for the task's result.
						dialog.dismiss();
					}
				});

				dialog.show();

			}
		});

	}

	@Override
	public void onResume() {
		// The receiver is registered here and unregistered in onPause, so broadcasts sent while
		// the activity is paused are not received.
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(UPDATE_BLOCK);
		intentFilter.addAction(UNBLOCK_USER);
		
		registerReceiver(mIntentReceiver,intentFilter);
		super.onResume();
	}

	@Override
	public void onPause() {
		unregisterReceiver(mIntentReceiver);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// A running block task is cancelled and its connection dropped before leaving the screen;
		// the progress bar is hidden as part of that.
		if (blockTask != null && blockTask.getStatus() == AsyncTask.Status.RUNNING) {
			blockTask.cancel(true);
			if(blockTask.connection!=null){
				blockTask.connection.disconnect();
				blockTask.connection = null;
				progressbar.setVisibility(View.GONE);
				super.onBackPressed();
			}

		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Binds each User to a row inflated from lv_blocked_users_row and reuses rows through a
	 * ViewHolder kept in the row's tag. It picks the male or female image options from the user's
	 * gender.
	 */
	public class BlockedContactAdapter extends ArrayAdapter<User> {
		List<User> usersList = null;
		Activity mContext;
		/**
		 * One holder field is shared by all getView calls; it is reassigned on each call and only
		 * valid within that call.
		 */
		ViewHolder holder = null;
		chatDbAdapter mdbadapter;
		private ImageLoader imageLoader;
		private DisplayImageOptions optionsMale;
		private DisplayImageOptions optionsFemale;
		ImageLoadingListener animationListener = new AnimateFirstDisplayListener();

		public BlockedContactAdapter(Activity context,
				ArrayList<User> listroomusers) {
			super(context, R.layout.lv_blocked_users_row, listroomusers);
			usersList = listroomusers;
			mContext = context;
			mdbadapter = chatDbAdapter.getInstance();
			// The image loader must be initialised before getInstance is used for displaying.
			ImageLoaderInit.initImageLoader(context);
			this.imageLoader = ImageLoader.getInstance();
			// Corners are rounded with radius 150 px, and the male placeholder is shown while
			// loading, for an empty URI and on failure. Images are cached in memory and on disk as
			// RGB_565, which takes 2 bytes per pixel instead of 4 for ARGB_8888.
			optionsMale = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(150))
			.showImageOnLoading(R.drawable.male_profile)
			.showImageForEmptyUri(R.drawable.male_profile)
			.showImageOnFail(R.drawable.male_profile)
			.considerExifParams(true).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	optionsFemale = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(150))
			.showImageOnLoading(R.drawable.female_profile)
			.showImageForEmptyUri(R.drawable.female_profile)
			.showImageOnFail(R.drawable.female_profile)
			.considerExifParams(true).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();

		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Views are inflated and looked up only when no recycled row is offered; a recycled
			// row brings its holder back from the tag.
			if (row == null) {
				LayoutInflater inflater = mContext.getLayoutInflater();
				row = inflater.inflate(R.layout.lv_blocked_users_row, parent,
						false);

				holder = new ViewHolder();
				holder.profilepic = (ImageView) row
						.findViewById(R.id.profilepic);
				holder.userName = (TextView) row.findViewById(R.id.userName);
				holder.userAgeAndGender = (TextView) row
						.findViewById(R.id.userAgeAndGender);
				holder.userId = (TextView) row.findViewById(R.id.userId);
				holder.userPhoneType = (TextView) row
						.findViewById(R.id.userPhoneType);
				holder.userStatus = (TextView) row
						.findViewById(R.id.userStatus);
				holder.countryFlag = (ImageView) row
						.findViewById(R.id.countryFlag);

				row.setTag(holder);

			} else {
				holder = (ViewHolder) row.getTag();
			}
			
			User user = usersList.get(position);

			holder.userName.setText(usersList.get(position).UserName);

			String gender = "";
			// Only the value "1" counts as male; any other value, including an empty string, takes
			// the female branch.
			if (usersList.get(position).getUserGender().equals("1")) {
				gender = mContext.getResources().getString(R.string.male);
				// With an empty image URL, the placeholder is also set as the view's background,
				// behind whatever the loader draws.
				if(user.UserSmallImage.equals("")){
				holder.profilepic
						.setBackgroundResource(R.drawable.male_profile);
				}
				imageLoader.displayImage(user.UserSmallImage, holder.profilepic,
						optionsMale, animationListener);
			} else {
				gender = mContext.getResources().getString(R.string.female);

				if(user.UserSmallImage.equals("")){
				holder.profilepic
						.setBackgroundResource(R.drawable.female_profile);
				}
				
				imageLoader.displayImage(user.UserSmallImage, holder.profilepic,
						optionsFemale, animationListener);
			}

			// Age and gender are joined with a slash, e.g. age "25" and gender "1" give "25/"
			// followed by the male string.
			holder.userAgeAndGender.setText(new StringBuilder(
					String.valueOf(usersList.get(position).UserAge)).append("/")
					.append(gender).toString());

			holder.userId.setText(usersList.get(position).UserID);

			holder.userPhoneType
					.setText(usersList.get(position).UserMobileName);

			holder.userStatus
					.setText(usersList.get(position).UserPersonalMessage);

			// The flag image is looked up by name, e.g. flag id "12" gives "flag12".
			Bitmap flagImageBitmap = Methods.readImage(mContext, "flag"
					+ usersList.get(position).UserFlagId);

			holder.countryFlag.setImageBitmap(flagImageBitmap);

			return row;
		}

		class ViewHolder {
			ImageView profilepic, countryFlag;
			TextView userName;
			TextView userAgeAndGender;
			TextView userId;
			TextView userPhoneType;
			TextView userStatus;
		}
		/**
		 * Fades an image in over 500 ms only the first time its URI finishes loading; later loads
		 * of the same URI show without animation. The URIs seen are kept per listener, so one list
		 * serves the whole adapter.
		 */
		public class AnimateFirstDisplayListener extends
		SimpleImageLoadingListener {

	List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}
	}
		}
	}
	/**
	 * Removes the row at position, shows or hides the empty view by the new size and redraws the
	 * list. The caller must pass an index within 0..size-1; the receiver checks this before
	 * calling.
	 */
	void unblock_user(int position){
		listuser.remove(position);

		if (listuser.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}

		else {
			emptyView.setVisibility(View.GONE);
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * receives blocked list updates and unblock results
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(UPDATE_BLOCK)) {
				// The Handler is created on the thread running onReceive, so the runnable runs on
				// that thread's looper after onReceive returns.
				Handler myHandler = new Handler();
				myHandler.post(new Runnable() {
					public void run() {
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
							try {
								// The empty view follows the list size, e.g. it appears once the
								// last blocked user is gone.
								emptyView.setVisibility(listuser.isEmpty() ? View.VISIBLE : View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
			
			else if(action.equals(UNBLOCK_USER)){
				Bundle bundle = intent.getExtras();
					if(bundle!=null && bundle.containsKey(BUNDLE_POSITION)) {
						int position = bundle.getInt(BUNDLE_POSITION);
						// An out-of-range position is ignored, e.g. position 3 when only 2 rows
						// remain does nothing.
						if (position >= 0 && position < listuser.size())
							unblock_user(position);
					}
			}
		}

		
	};

	GetBlockedProfilesTask getBlockedTask;

	/**
	 * progressbar and emptyView are handed to GetBlockedProfilesTask in onCreate, and the receiver
	 * also toggles emptyView.
	 */
	public ProgressBar progressbar;

	public TextView emptyView;

	BlockUserTask blockTask;

	UnBlockUserTask	unblockTask;
	Typeface tf;
	ImageView backbutton;
	TextView actionbarLabel;
}
