package com.Zalsabex.channels;

import android.app.Activity;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.ImageLoaderInit;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Lists the channels the user is subscribed to, with the number of unread feeds of each. The
 * list is shown from the local database, then refreshed from the server by
 * TaskGetAllSubscribedChannels, which stores the channels and broadcasts their languages
 * (ACTION_GET_LANGUAGE_ARRAY) before asking for the list to be read again from the database
 * (ACTION_DISPLAY_CHANNELS_FROM_DB). A tap opens the channel's feeds in MyChannelContentActivity.
 */
public class MyChannelsActivity extends SherlockActivity {

	public static final String ACTION_DISPLAY_CHANNELS_FROM_DB = "ACTION_DISPLAY_CHANNELS_FROM_DB";
	public static final String ACTION_GET_LANGUAGE_ARRAY = "ACTION_GET_LANGUAGE_ARRAY";

	// Request code for opening MyChannelContentActivity
	public static final int CODE_UNSUBSCRIBE_TASK = 9;

	private ListView mListview;
	private TextView mEmptyView;
	private ProgressBar mProgressBar;
	private ArrayList<MyChannel> mList;
	private AdapterMyChannels mAdapter;
	private chatDbAdapter mDbAdapter;

	/**
	 * Languages of each channel, in the order of the server's answer, which is also the order the
	 * channels are stored in. Null until the first answer arrives.
	 */
	private ArrayList<ArrayList<BeanLanguageSubscription>> mLanguages;

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals(ACTION_GET_LANGUAGE_ARRAY)) {

				mLanguages = (ArrayList<ArrayList<BeanLanguageSubscription>>) intent.getSerializableExtra("BUNDLE_CHANNEL_LANGUAGES");
			}
			else if (action.equals(ACTION_DISPLAY_CHANNELS_FROM_DB)) {

				displayChannelsFromDb();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_channels);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View actionBarView = getLayoutInflater().inflate(R.layout.action_bar_my_channels, null);
		Typeface tf = Typeface.createFromAsset(getAssets(), "helveticaneueltcom_ltex.ttf");
		TextView actionBarTitle = (TextView) actionBarView.findViewById(R.id.titletxt);
		actionBarTitle.setTypeface(tf);
		actionBarTitle.setText(getString(R.string.my_channels_title));
		ImageView btnBack = (ImageView) actionBarView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getSupportActionBar().setCustomView(actionBarView);

		mDbAdapter = chatDbAdapter.getInstance();

		mListview = (ListView) findViewById(R.id.listview);
		mEmptyView = (TextView) findViewById(R.id.emptyView);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		mList = new ArrayList<MyChannel>();
		mAdapter = new AdapterMyChannels(this, mList);
		mListview.setAdapter(mAdapter);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChannel(position);
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GET_LANGUAGE_ARRAY);
		filter.addAction(ACTION_DISPLAY_CHANNELS_FROM_DB);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mIntentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mIntentReceiver, filter);
		}

		displayChannelsFromDb();

		TaskGetAllSubscribedChannels task = new TaskGetAllSubscribedChannels(this, mProgressBar, mList, mAdapter, mEmptyView);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mIntentReceiver);
		super.onDestroy();
	}

	/**
	 * Rebuilds the list from the stored channels (TABLE_MY_CHANNELS) with their unread counts.
	 */
	private void displayChannelsFromDb() {

		mList.clear();
		Cursor cursor = mDbAdapter.getMyChannels();
		while (cursor.moveToNext()) {

			mList.add(new MyChannel(
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_SIM_ID_AR)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_SIM_ID_EN)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_USER_BILLED_AR)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_USER_BILLED_EN)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_IS_ACTIVE_AR)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_IS_ACTIVE_EN)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_ID_SERV_LANG_AR)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_ID_SERV_LANG_EN)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_ID_LANG_AR)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_ID_LANG_EN)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_LANGAR_AR)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_LANGAR_EN)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_LANGEN_AR)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_LANGEN_EN)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_XMPP_SERVER)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_IS_FREE)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_ID_SERV)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_CAT_ID)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_SUB_ID)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_MAIN_ID)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_VERSMAIN)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_VERSCAT)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_VERSSUB)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_MSGCREDITSEN)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_MSGCREDITSAR)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_NBOFSUBSCRIBERS)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_IMAGE_SQUARE)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_IMAGE_LAND)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_SERVDESCEN)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_SERVDESCAR)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_SERVERNAME)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_CHANNELEN)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_CHANNELAR)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_FEESEN)),
					cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_FEESAR)),
					cursor.getInt(cursor.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_FEED_COUNT))));
		}
		cursor.close();

		if (mList.size() == 0)
			mEmptyView.setVisibility(View.VISIBLE);
		else
			mEmptyView.setVisibility(View.GONE);

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The languages of the channel at this position: from the server's answer once it arrived,
	 * before that from the languages stored with the channel.
	 */
	private ArrayList<BeanLanguageSubscription> getLanguages(int position) {

		if (mLanguages != null && position < mLanguages.size())
			return mLanguages.get(position);

		MyChannel channel = mList.get(position);
		ArrayList<BeanLanguageSubscription> languages = new ArrayList<BeanLanguageSubscription>();
		if (channel.idServLangAr != null && !channel.idServLangAr.equals(""))
			languages.add(new BeanLanguageSubscription(channel.simIdAr, channel.userBilledAr, channel.isActiveAr, channel.idServLangAr,
					channel.idLangAr, channel.langAr_En, channel.LangAr_Ar, channel.langAr_En));
		if (channel.idServLangEn != null && !channel.idServLangEn.equals(""))
			languages.add(new BeanLanguageSubscription(channel.simIdEn, channel.userBilledEn, channel.isActiveEn, channel.idServLangEn,
					channel.idLangEn, channel.langEn_En, channel.langEn_Ar, channel.langEn_En));
		return languages;
	}

	private void openChannel(int position) {

		MyChannel channel = mList.get(position);

		String version;
		if ("true".equals(channel.isActiveAr) && "true".equals(channel.isActiveEn))
			version = MyChannelContentActivity.BUNDLE_BOTH_VERSION;
		else if ("true".equals(channel.isActiveAr))
			version = MyChannelContentActivity.BUNDLE_ARABIC_VERSION;
		else
			version = MyChannelContentActivity.BUNDLE_ENGLISH_VERSION;

		Intent intent = new Intent(this, MyChannelContentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_CHANNEL_ID_SERVLANG_EN", channel.idServLangEn);
		bundle.putString("BUNDLE_CHANNEL_ID_SERVLANG_AR", channel.idServLangAr);
		bundle.putString("BUNDLE_CHANNEL_TITLE_AR", channel.channelNameAr);
		bundle.putString("BUNDLE_CHANNEL_TITLE_EN", channel.channelNameEn);
		bundle.putString("BUNDLE_CHANNEL_ID_SERV", channel.idServ);
		bundle.putString("BUNDLE_CHANNEL_SUBSCRIBED_VERSION", version);
		bundle.putParcelable("CHANNEL_OBJET", channel);
		bundle.putInt("BUNDLE_CHANNEL_POSITION", position);
		intent.putExtras(bundle);
		intent.putExtra("BUNDLE_CHANNEL_LANGUAGES", getLanguages(position));
		startActivityForResult(intent, CODE_UNSUBSCRIBE_TASK);
	}

	/**
	 * Back from a channel: its feeds were read, and languages may have been subscribed or
	 * unsubscribed. A channel with no active language left is removed from the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CODE_UNSUBSCRIBE_TASK && resultCode == Activity.RESULT_OK && data != null) {

			int position = data.getExtras().getInt("position");
			if (position >= mList.size())
				return;

			String isSubEn = data.getExtras().getString("isSubEn");
			String isSubAr = data.getExtras().getString("isSubAr");
			ArrayList<BeanLanguageSubscription> languages = (ArrayList<BeanLanguageSubscription>) data.getSerializableExtra("BUNDLE_CHANNEL_LANGUAGES");

			if (!"true".equals(isSubEn) && !"true".equals(isSubAr)) {

				mList.remove(position);
				if (mLanguages != null && position < mLanguages.size())
					mLanguages.remove(position);
			} else {

				MyChannel channel = mList.get(position);
				channel.setIsActiveEn(isSubEn);
				channel.setIsActiveAr(isSubAr);
				channel.feedsCount = 0;
				if (mLanguages != null && position < mLanguages.size() && languages != null)
					mLanguages.set(position, languages);
			}

			if (mList.size() == 0)
				mEmptyView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rows of the subscribed channels: square picture, name in the app language and unread feeds
	 * count (hidden when there is none).
	 */
	public class AdapterMyChannels extends ArrayAdapter<MyChannel> {

		private ArrayList<MyChannel> mChannels;
		private Activity mContext;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;

		public AdapterMyChannels(Activity context, ArrayList<MyChannel> list) {
			super(context, R.layout.row_my_channel, list);
			this.mChannels = list;
			this.mContext = context;
			ImageLoaderInit.initImageLoader(context);
			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_channel_square).showImageForEmptyUri(R.drawable.default_channel_square).showImageOnFail(R.drawable.default_channel_square)
					.considerExifParams(true).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		class ViewHolder {
			ImageView channelImage;
			TextView channelTitle, feedsCount;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {

			View row = view;
			ViewHolder holder = null;

			if (row == null) {

				row = mContext.getLayoutInflater().inflate(R.layout.row_my_channel, parent, false);
				holder = new ViewHolder();
				holder.channelImage = (ImageView) row.findViewById(R.id.channelImage);
				holder.channelTitle = (TextView) row.findViewById(R.id.channelTitle);
				holder.feedsCount = (TextView) row.findViewById(R.id.feedsCount);
				row.setTag(holder);
			} else {

				holder = (ViewHolder) row.getTag();
			}

			MyChannel channel = mChannels.get(pos);

			if (Methods.getPref(mContext, "LANGUAGE").equals("EN")) {

				holder.channelTitle.setText(channel.channelNameEn);
			} else {

				holder.channelTitle.setText(channel.channelNameAr);
			}

			if (channel.imageSquare == null || channel.imageSquare.equals("") || channel.imageSquare.equals("0")) {

				imageLoader.cancelDisplayTask(holder.channelImage);
				holder.channelImage.setImageResource(R.drawable.default_channel_square);
			} else {

				imageLoader.displayImage(channel.imageSquare, holder.channelImage, options);
			}

			if (channel.feedsCount > 0) {

				holder.feedsCount.setVisibility(View.VISIBLE);
				holder.feedsCount.setText(String.valueOf(channel.feedsCount));
			} else {

				holder.feedsCount.setVisibility(View.GONE);
			}

			return row;
		}
	}
}
