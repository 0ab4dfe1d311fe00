/*
 * Shows the channels under one category as rows of a list, taking the rows from the local database
 * when cached rows exist and from a background fetch task when they don't. onCreate reads the id,
 * title and category flag from the starting intent, builds a custom action bar and binds mAdapter
 * to mList. The fetch and check tasks get that same list and adapter, so they and the database
 * readers all fill one shared list. The flag picks the table: "1" reads category rows through
 * getCategoryChannel, and "2" reads sub-category rows through getSubCategoryChannel. With no cache
 * and no network a retry button is shown, and onClick repeats the same choice when it is tapped.
 */
package com.Zalsabex.channels;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CategoryChannelActivityGrid extends SherlockActivity implements
		OnClickListener {

	/**
	 * Named gridView but typed as ListView; each row of it shows one SubChannelObject, which is
	 * filled through its first, second and third setters.
	 */
	private ListView gridView;
	private chatDbAdapter mDbAdapter;
	private AdapterSubCatChannelsNabz mAdapter;
	/**
	 * Backing list for mAdapter, handed by reference to the tasks and filled in place, so any code
	 * that adds to it has to call mAdapter.notifyDataSetChanged afterwards.
	 */
	private ArrayList<SubChannelObject> mList;
	private String mainChannelId;
	private String mainChannelTitle;
	private ImageView mButtonRetry;
	private ProgressBar mProgressBar;
	private ProgressBar mActionBarProgressbar;
	/**
	 * Expected to be "1" or "2"; it chooses which cached table is read and is also passed to both
	 * tasks.
	 */
	private String categoryFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_channel);
		gridView = (ListView) findViewById(android.R.id.list);
		mDbAdapter = chatDbAdapter.getInstance();

		// Retrieve Data From Previous Activity
		Intent intent = this.getIntent();
		// The starting intent has to carry extras, because getExtras is dereferenced without a
		// null check.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			mainChannelId = bundle
					.getString(CategoryChannelActivityList.BUNDLE_KEY_ID);
			mainChannelTitle = bundle
					.getString(CategoryChannelActivityList.BUNDLE_KEY_NAME);
			categoryFlag = bundle
					.getString(CategoryChannelActivityList.BUNDLE_KEY_CATEGORY_FLAG);
		}

		// Replaces the action bar contents with a custom view holding the title, a back button and
		// a small spinner that the check task uses.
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

		mButtonRetry = (ImageView) findViewById(R.id.btnRetry);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mButtonRetry.setOnClickListener(this);

		// mList and mAdapter are created before any task or database read starts, because both are
		// handed to them.
		mList = new ArrayList<SubChannelObject>();
		mAdapter = new AdapterSubCatChannelsNabz(this, mList);
		gridView.setAdapter(mAdapter);

		// Neither table has rows for this id, so nothing is cached: fetch everything over the
		// network if possible, otherwise show only the retry button.
		if (!mDbAdapter.ifThereIsCategoryChannels(mainChannelId)
				&& !mDbAdapter.ifThereIsSubCategoryChannels(mainChannelId)) {
			if (GetInternetConnectionStatus.haveNetworkConnection(this)) {
				final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
				TaskGetAllSubCatChannelsGrid task = new TaskGetAllSubCatChannelsGrid(
						this, mainChannelId, categoryFlag, mProgressBar, mList,
						mAdapter);
				// On Honeycomb and later, plain execute queues tasks on one serial executor; the
				// thread pool lets this task run beside other AsyncTasks.
				if (SDK_VERSION >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			} else {
				// Hides the list and the spinner and shows retry; tapping it sends control to
				// onClick, which makes the decision again.
				gridView.setVisibility(View.INVISIBLE);
				mButtonRetry.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		} else {
			// Cached rows exist here, and equals is called on categoryFlag, so the flag must be
			// non-null on this path.
			if (categoryFlag.equals("1")) {
				if (GetInternetConnectionStatus.haveNetworkConnection(this)) {
					final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
					// With a network, the check task runs in the background and uses the action
					// bar spinner, while the cached rows are shown at once.
					TaskCheckSubCatGrid task = new TaskCheckSubCatGrid(this,
							mActionBarProgressbar, mainChannelId, categoryFlag,
							mList, mAdapter);
					if (SDK_VERSION >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						task.execute();
					}
				}

				// A Handler made on the main thread posts the read to the main queue, so it runs
				// after onCreate returns and calls notifyDataSetChanged on the UI thread.
				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						// get Cursor from DB to read data and fill the list
						getCategoryChannel();
					}
				});
			} else if (categoryFlag.equals("2")) {
				if (GetInternetConnectionStatus.haveNetworkConnection(this)) {
					final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
					TaskCheckSubCatGrid task = new TaskCheckSubCatGrid(this,
							mActionBarProgressbar, mainChannelId, categoryFlag,
							mList, mAdapter);
				}
				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						// get Cursor from DB to read data and fill the list
						getSubCategoryChannel();
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		// Refreshes the visible rows when the activity comes back; any exception from the adapter
		// is printed and ignored, so super.onResume is still reached.
		try {
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Only the retry button is handled; it makes the same cache-or-network choice as onCreate.
		switch (v.getId()) {
		case R.id.btnRetry:
			if (GetInternetConnectionStatus.haveNetworkConnection(this)) {
				gridView.setVisibility(View.VISIBLE);
				mButtonRetry.setVisibility(View.GONE);
				// Still no cached rows: run the full fetch, which shows mProgressBar.
				if (!mDbAdapter.ifThereIsCategoryChannels(mainChannelId)
						&& !mDbAdapter
								.ifThereIsSubCategoryChannels(mainChannelId)) {
					final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
					TaskGetAllSubCatChannelsGrid task = new TaskGetAllSubCatChannelsGrid(
							this, mainChannelId, categoryFlag, mProgressBar,
							mList, mAdapter);
					if (SDK_VERSION >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						task.execute();
					}
				} else {
					// Cached rows exist: for flag "1" or "2" the check task is started and the
					// matching table is read through a posted runnable.
					if (categoryFlag.equals("1")) {
						final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
						TaskCheckSubCatGrid task = new TaskCheckSubCatGrid(
								this, mActionBarProgressbar, mainChannelId,
								categoryFlag, mList, mAdapter);
						if (SDK_VERSION >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							task.execute();
						}
						Handler handler = new Handler();
						handler.post(new Runnable() {

							@Override
							public void run() {
								// get Cursor from DB to read data and fill the
								// list
								getCategoryChannel();
							}
						});
					} else if (categoryFlag.equals("2")) {
						final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
						TaskCheckSubCatGrid task = new TaskCheckSubCatGrid(
								this, mActionBarProgressbar, mainChannelId,
								categoryFlag, mList, mAdapter);
						if (SDK_VERSION >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							task.execute();
						}
						Handler handler = new Handler();
						handler.post(new Runnable() {

							@Override
							public void run() {
								// get Cursor from DB to read data and fill the
								// list
								getSubCategoryChannel();
							}
						});

					}
				}
			} else {
				// Still offline: stay on the retry view.
				gridView.setVisibility(View.INVISIBLE);
				mButtonRetry.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Reads cached sub-category rows for mainChannelId and packs them into list rows in a
	 * repeating group of four items: the item where i%4 is 0 gets a row of its own, and the next
	 * three share one row as first, second and third. A row is added when it is full or when its
	 * item is the last in the cursor. For example, 6 items (0..5) give rows [0], [1,2,3], [4],
	 * [5], and 3 items give [0], [1,2].
	 */
	private void getSubCategoryChannel() {
		Cursor cursor = mDbAdapter.getAllSubCategoryChannels(mainChannelId);
		int i = 0;
		String id, imgLinkS, imgLinkL, titleAr, titleEn, timeStamp;
		String isChannel, idServ, versionId, parentId, _id;
		SubChannelObject subchannel = null;
		// The count is needed to spot the last item, so that a partly filled row is still added.
		int cursorSize = cursor.getCount();

		while (cursor.moveToNext()) {
			id = cursor.getString(cursor
					.getColumnIndex("SUB_CATEGORIES_CHANNEL_ID"));
			imgLinkS = cursor
					.getString(cursor
							.getColumnIndex("KEY_SUB_CATEGORIES_CHANNEL_IMAGE_LINK_SQUARE"));
			imgLinkL = cursor
					.getString(cursor
							.getColumnIndex("KEY_SUB_CATEGORIES_CHANNEL_IMAGE_LINK_LANDSCAPE"));
			titleAr = cursor
					.getString(cursor
							.getColumnIndex("SUB_CATEGORIES_CHANNEL_NAME_AR"));
			titleEn = cursor
					.getString(cursor
							.getColumnIndex("SUB_CATEGORIES_CHANNEL_NAME_EN"));
			isChannel = cursor
					.getString(cursor
							.getColumnIndex("KEY_SUB_CATEGORIES_CHANNEL_IS_CHANNEL"));
			idServ = cursor
					.getString(cursor
							.getColumnIndex("KEY_SUB_CATEGORIES_CHANNEL_ID_SERV"));
			versionId = cursor
					.getString(cursor
							.getColumnIndex("KEY_SUB_CATEGORIES_CHANNEL_VERSION"));
			parentId = cursor
					.getString(cursor
							.getColumnIndex("KEY_SUB_CATEGORIES_CHANNEL_PARENT_ID"));
			_id = cursor.getString(cursor
					.getColumnIndex("SUB_CATEGORIES_CHANNEL_IDSENT"));
			// No timestamp is read from the table, so each bean gets an empty one.
			timeStamp = "";
			switch (i % 4) {
			case 0:
				subchannel = new SubChannelObject();
				SubChannelBean fBean = new SubChannelBean(id, imgLinkS,
						imgLinkL, titleAr, titleEn, timeStamp, isChannel,
						idServ, versionId, mainChannelId, _id);
				subchannel.setFirstChannel(fBean);
				mList.add(subchannel);
				break;
			// Starts the three-item row; it is added now only if this is the final item, otherwise
			// case 2 (at the end) or case 3 adds it.
			case 1:
				subchannel = new SubChannelObject();
				SubChannelBean sBean = new SubChannelBean(id, imgLinkS,
						imgLinkL, titleAr, titleEn, timeStamp, isChannel,
						idServ, versionId, mainChannelId, _id);
				subchannel.setFirstChannel(sBean);
				if (i == cursorSize - 1) {
					mList.add(subchannel);
				}
				break;
			// Relies on case 1 having just created subchannel in the same group of four.
			case 2:
				SubChannelBean tBean = new SubChannelBean(id, imgLinkS,
						imgLinkL, titleAr, titleEn, timeStamp, isChannel,
						idServ, versionId, mainChannelId, _id);
				subchannel.setSecondChannel(tBean);
				if (i == cursorSize - 1) {
					mList.add(subchannel);
				}
				break;
			case 3:
				SubChannelBean foBean = new SubChannelBean(id, imgLinkS,
						imgLinkL, titleAr, titleEn, timeStamp, isChannel,
						idServ, versionId, mainChannelId, _id);
				subchannel.setThirdChannel(foBean);
				mList.add(subchannel);
				break;
			default:
				break;
			}
			i++;
		}
		// One notify after the whole loop, then the cursor is closed.
		mAdapter.notifyDataSetChanged();
		cursor.close();
	}

	/**
	 * Uses the same four-item grouping as getSubCategoryChannel, but over the category table, and
	 * counts rows instead of testing moveToNext. Each row is read inside try/catch: a failing row
	 * is printed and skipped, yet i still advances, so the grouping position moves on.
	 */
	private void getCategoryChannel() {
		Cursor cursor = mDbAdapter.getAllCategoryChannels(mainChannelId);
		// On an empty cursor moveToFirst returns false and cursorSize is 0, so the loop is skipped
		// and the list is left empty.
		cursor.moveToFirst();

		int i = 0;
		String id, imgLinkS, imgLinkL, titleAr, titleEn, timeStamp;
		String isChannel, idServ, versionId, parentId, _id;
		SubChannelObject subchannel = null;
		int cursorSize = cursor.getCount();
		while (i < cursorSize) {
			try {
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
				switch (i % 4) {
				case 0:
					subchannel = new SubChannelObject();
					SubChannelBean fBean = new SubChannelBean(id, imgLinkS,
							imgLinkL, titleAr, titleEn, timeStamp, isChannel,
							idServ, versionId, mainChannelId, _id);
					subchannel.setFirstChannel(fBean);
					mList.add(subchannel);
					break;
				case 1:
					subchannel = new SubChannelObject();
					SubChannelBean sBean = new SubChannelBean(id, imgLinkS,
							imgLinkL, titleAr, titleEn, timeStamp, isChannel,
							idServ, versionId, mainChannelId, _id);
					subchannel.setFirstChannel(sBean);
					if (i == cursorSize - 1) {
						mList.add(subchannel);
					}
					break;
				case 2:
					SubChannelBean tBean = new SubChannelBean(id, imgLinkS,
							imgLinkL, titleAr, titleEn, timeStamp, isChannel,
							idServ, versionId, mainChannelId, _id);
					subchannel.setSecondChannel(tBean);
					if (i == cursorSize - 1) {
						mList.add(subchannel);
					}
					break;
				case 3:
					SubChannelBean foBean = new SubChannelBean(id, imgLinkS,
							imgLinkL, titleAr, titleEn, timeStamp, isChannel,
							idServ, versionId, mainChannelId, _id);
					subchannel.setThirdChannel(foBean);
					mList.add(subchannel);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			i++;
			// Advances together with i, so the cursor position and the counter stay in step even
			// after a caught exception.
			cursor.moveToNext();
		}

		mAdapter.notifyDataSetChanged();
		cursor.close();
	}
}
