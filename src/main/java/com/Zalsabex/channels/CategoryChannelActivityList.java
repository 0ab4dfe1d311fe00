/*
 * Shows the top-level channel categories for one channel id as a flat list, one SubCatChannelList
 * per cached database row. onCreate reads the id and title from the intent, sets a custom action
 * bar and binds mAdapter to mList. When the category table already has rows, it reads them through
 * a posted getCategoryChannel and, with a network, also starts a check task. When the table has
 * none, it starts a full fetch task, or shows the retry view when offline. Tapping an item opens
 * CategoryChannelActivityGrid with that item's id, a title in the chosen language and category
 * flag "2".
 */
package com.Zalsabex.channels;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;

public class CategoryChannelActivityList extends SherlockListActivity {

	private AdapterSubCatChannelsList mAdapter;
	/**
	 * Backing list for mAdapter, also handed to the tasks, which fill it in place.
	 */
	private ArrayList<SubCatChannelList> mList;
	private chatDbAdapter mDbAdapter;
	private String mainChannelId;
	private String mainChannelTitle;
	private ImageView mButtonRetry;
	private ProgressBar mProgressBar;
	private ProgressBar mActionBarProgressbar;

	/**
	 * Extra keys shared with CategoryChannelActivityGrid, which reads the same three keys from its
	 * bundle.
	 */
	public static final String BUNDLE_KEY_ID = "BUNDLE_KEY_ID";
	public static final String BUNDLE_KEY_NAME = "BUNDLE_KEY_NAME";
	public static final String BUNDLE_KEY_CATEGORY_FLAG = "BUNDLE_KEY_CATEGORY_FLAG";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_channel_activity_list);
		mDbAdapter = chatDbAdapter.getInstance();

		// Retrieve Data From Previous Activity
		Intent intent = this.getIntent();
		// Extras have to be present, because getExtras is not null-checked; no category flag is
		// read here, and "1" is passed to the check task instead.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			mainChannelId = bundle.getString(BUNDLE_KEY_ID);
			mainChannelTitle = bundle.getString(BUNDLE_KEY_NAME);
		}

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		LayoutInflater inflator = this.getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar_category_channel, null);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"helveticaneueltcom_ltex.ttf");
		TextView tvTitle = (TextView) v.findViewById(R.id.title);
		ImageView btnBack = (ImageView) v.findViewById(R.id.btnBack);
		mActionBarProgressbar = (ProgressBar) v
				.findViewById(R.id.actionBarProgressBar);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		tvTitle.setTypeface(tf);
		tvTitle.setText(mainChannelTitle);
		getSupportActionBar().setCustomView(v);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mButtonRetry = (ImageView) findViewById(R.id.btnRetry);
		mList = new ArrayList<SubCatChannelList>();
		mAdapter = new AdapterSubCatChannelsList(this, mList);
		setListAdapter(mAdapter);
		// With cached rows, the database read starts, and with a network the check task starts too.
		// The read is posted so it runs after onCreate returns.
		if (mDbAdapter.ifThereIsCategoryChannels(mainChannelId)) {
			if (GetInternetConnectionStatus.haveNetworkConnection(this)) {
				final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
				// Uses the action bar spinner, so the cached list stays visible while the check
				// runs.
				TaskCheckSubCatList task = new TaskCheckSubCatList(this,
						mActionBarProgressbar, mainChannelId, "1", mList,
						mAdapter);
				// On Honeycomb and later the thread pool lets this task run beside other
				// AsyncTasks instead of waiting on the serial executor.
				if (SDK_VERSION >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			}

			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					// get Cursor from DB to read data and fill the list
					getCategoryChannel();
				}
			});

		} else {
			// No cached rows: the full fetch shows mProgressBar; when offline, only the retry
			// image is left visible.
			if (GetInternetConnectionStatus.haveNetworkConnection(this)) {
				final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
				TaskGetAllSubCatChannelsList task = new TaskGetAllSubCatChannelsList(
						this, mainChannelId, mProgressBar, mList, mAdapter);
				if (SDK_VERSION >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			} else {
				getListView().setVisibility(View.INVISIBLE);
				mButtonRetry.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		}

		getListView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mList directly, because each list row is exactly one entry.
				SubCatChannelList subCatChannel = mList.get(position);
				Intent intent = new Intent(CategoryChannelActivityList.this,
						CategoryChannelActivityGrid.class);
				Bundle bundle = new Bundle();
				bundle.putString(BUNDLE_KEY_ID, subCatChannel.iD);
				// The title follows the LANGUAGE preference: "AR" picks titleAr and any other
				// value picks titleEn; equals is called on the preference value, so it must be
				// non-null.
				if ((Methods
						.getPref(CategoryChannelActivityList.this, "LANGUAGE"))
						.equals("AR")) {
					bundle.putString(BUNDLE_KEY_NAME, subCatChannel.titleAr);
				} else {
					bundle.putString(BUNDLE_KEY_NAME, subCatChannel.titleEn);
				}
				// Flag "2" makes the grid read the sub-category table for this item's id.
				bundle.putString(BUNDLE_KEY_CATEGORY_FLAG, "2");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * Reads every cached category row for mainChannelId into mList in cursor order: the first row
	 * is read after moveToFirst, and the rest in the moveToNext loop. For example, 3 rows give 3
	 * list entries. With an empty cursor nothing is added and no notify happens, and the cursor is
	 * closed either way.
	 */
	private void getCategoryChannel() {
		Cursor cursor = mDbAdapter.getAllCategoryChannels(mainChannelId);

		String id, imgLinkS, imgLinkL, titleAr, titleEn, timeStamp;
		String isChannel, idServ, versionId, parentId, _id;
		if (cursor.moveToFirst()) {
			id = cursor
					.getString(cursor
							.getColumnIndex("CATEGORY_CHANNEL_ID"));
			imgLinkS = cursor
					.getString(cursor
							.getColumnIndex("KEY_CATEGORY_CHANNEL_IMAGE_LINK_SQUARE"));
			imgLinkL = cursor
					.getString(cursor
							.getColumnIndex("KEY_CATEGORY_CHANNEL_IMAGE_LINK_LANDSCAPE"));
			titleAr = cursor
					.getString(cursor
							.getColumnIndex("CATEGORY_CHANNEL_NAME_AR"));
			titleEn = cursor
					.getString(cursor
							.getColumnIndex("CATEGORY_CHANNEL_NAME_EN"));
			isChannel = cursor
					.getString(cursor
							.getColumnIndex("KEY_CATEGORY_CHANNEL_IS_CHANNEL"));
			idServ = cursor
					.getString(cursor
							.getColumnIndex("KEY_CATEGORY_CHANNEL_ID_SERV"));
			versionId = cursor
					.getString(cursor
							.getColumnIndex("KEY_CATEGORY_CHANNEL_VERSION"));
			parentId = cursor
					.getString(cursor
							.getColumnIndex("KEY_CATEGORY_CHANNEL_PARENT_ID"));
			_id = cursor.getString(cursor
					.getColumnIndex("CATEGORY_CHANNEL_IDSENT"));

			// No timestamp is read from the table, so each entry gets an empty one.
			timeStamp = "";
			SubCatChannelList tempObject = new SubCatChannelList(id, imgLinkS,
					imgLinkL, titleAr, titleEn, timeStamp, isChannel, idServ,
					versionId, parentId, _id);
			mList.add(tempObject);
			while (cursor.moveToNext()) {
				id = cursor
						.getString(cursor
								.getColumnIndex("CATEGORY_CHANNEL_ID"));
				imgLinkS = cursor
						.getString(cursor
								.getColumnIndex("KEY_CATEGORY_CHANNEL_IMAGE_LINK_SQUARE"));
				imgLinkL = cursor
						.getString(cursor
								.getColumnIndex("KEY_CATEGORY_CHANNEL_IMAGE_LINK_LANDSCAPE"));
				titleAr = cursor
						.getString(cursor
								.getColumnIndex("CATEGORY_CHANNEL_NAME_AR"));
				titleEn = cursor
						.getString(cursor
								.getColumnIndex("CATEGORY_CHANNEL_NAME_EN"));
				isChannel = cursor
						.getString(cursor
								.getColumnIndex("KEY_CATEGORY_CHANNEL_IS_CHANNEL"));
				idServ = cursor
						.getString(cursor
								.getColumnIndex("KEY_CATEGORY_CHANNEL_ID_SERV"));
				versionId = cursor
						.getString(cursor
								.getColumnIndex("KEY_CATEGORY_CHANNEL_VERSION"));
				parentId = cursor
						.getString(cursor
								.getColumnIndex("KEY_CATEGORY_CHANNEL_PARENT_ID"));
				_id = cursor.getString(cursor
						.getColumnIndex("CATEGORY_CHANNEL_IDSENT"));

				timeStamp = "";
				tempObject = new SubCatChannelList(id, imgLinkS, imgLinkL,
						titleAr, titleEn, timeStamp, isChannel, idServ,
						versionId, parentId, _id);
				mList.add(tempObject);
			}
			// A single notify after all rows are added, so the list redraws once.
			mAdapter.notifyDataSetChanged();
		}
		cursor.close();
	}
}
