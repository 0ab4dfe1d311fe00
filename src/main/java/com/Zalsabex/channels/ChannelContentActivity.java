/*
 * Shows the stored feed items of one channel in a sticky-header list and lets the user unsubscribe
 * from one or both of its language versions. onCreate reads the channel ids, titles, subscription
 * type, Channel and language list from the launching intent. It builds a custom action bar and
 * registers a receiver, then posts a runnable that loads rows from the database into mList through
 * getFeed or getFeedForBothLang. The receiver appends live feed broadcasts that match this channel
 * and subscribed language, and updates the Channel's active flags when languages change. The
 * deactivate button either opens launchDialogNew or starts TaskUnsubscribeToChannelNabz directly,
 * and every unsubscribe path hands that task the shared list, adapter, dialog and Channel.
 */
package com.Zalsabex.channels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@SuppressLint("NewApi")
public class ChannelContentActivity extends SherlockActivity {

	/**
	 * The item-click handler compares these type values to FeedContentBean.type ignoring case.
	 * Only VIDEO_FEED and AUDIO_FEED get a click action there; items of any other type do nothing
	 * when tapped.
	 */
	public static final String AUDIO_FEED = "Audio";
	public static final String TEXT_FEED = "Text";
	public static final String IMAGE_FEED = "Image";
	public static final String VIDEO_FEED = "Video";

	/**
	 * Both ACTION_GET_FEED and ACTION_LANGUAGE_SUBSCRIBED are added to the receiver's filter in
	 * onCreate. A feed broadcast carries its FeedContentBean as a parcelable under
	 * BUNDLE_CHANNEL_CONTENT.
	 */
	public static final String ACTION_GET_FEED = "ACTION_GET_FEED";

	public static final String BUNDLE_CHANNEL_CONTENT = "BUNDLE_CHANNEL_CONTENT";
 
	public static final String ACTION_FILL_CHANNEL_DETAILS = "ACTION_FILL_CHANNEL_DETAILS";
	
	public static final String UNSUB_TASK_DONE = "UNSUB_TASK_DONE";

	public static final String ACTION_LANGUAGE_SUBSCRIBED ="ACTION_LANGUAGE_SUBSCRIBED";
	
	private StickyListHeadersListView mListview;
	private TextView mEmptyView;
	private AdapterFeedContent mAdapter;
	/**
	 * Backs mAdapter and is only ever appended to, by the two loaders and the receiver. It is also
	 * handed to every unsubscribe task, so those tasks share this same list instance.
	 */
	private ArrayList<FeedContentBean> mList;

	private ProgressBar mProgressbar;
	private chatDbAdapter mDbAdapter;
	/**
	 * Stays null until launchDialogNew creates it, so the single-language unsubscribe path passes
	 * null to the task.
	 */
	private Dialog dialog;

	private String idServ;
	private String idServLangEn;
	private String idServLangAr;
	private String titleAR;
	private String titleEN;
	/**
	 * Expected to be one of "BUNDLE_BOTH_VERSION", "BUNDLE_ARABIC_VERSION" or
	 * "BUNDLE_ENGLISH_VERSION". Any other value loads no rows and makes the receiver drop every
	 * feed broadcast.
	 */
	private String typeOfSub;
	/**
	 * Starts at "0" and is set to "2" (both languages) or "3" (one language) by the dialog. The
	 * new value remains after that, so a later direct unsubscribe passes whatever was last stored.
	 */
	private String flag = "0";
	int pos;
	/**
	 * First read from the launching intent, then replaced whenever an ACTION_LANGUAGE_SUBSCRIBED
	 * broadcast arrives. Its size decides how the deactivate button behaves.
	 */
	ArrayList<BeanLanguageSubscription> arrayLanguage;
	/**
	 * Set by the loop in launchDialogNew. Any entry whose English name is not "english" is counted
	 * as Arabic, and if two entries fall in the same group the later index is kept.
	 */
	int englishIndex;
	int arabicIndex;
	
	//////////////// Receiver
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_GET_FEED)) {

				FeedContentBean content = intent.getExtras().getParcelable(
						BUNDLE_CHANNEL_CONTENT);
				// The service id must match first, comparing the trimmed local id with the
				// untrimmed incoming one. Then the incoming idServLang must match a subscribed
				// language; for example, with typeOfSub "BUNDLE_ARABIC_VERSION", only content
				// whose idServLang equals idServLangAr is added.
				if (idServ.trim().equals(content.idServ)) {
					if (typeOfSub.equals("BUNDLE_BOTH_VERSION")) {
						if (idServLangAr.trim().equals(content.idServLang)
								|| idServLangEn.trim().equals(
										content.idServLang)) {
							mList.add(content);
							mAdapter.notifyDataSetChanged();
						}
					} else if (typeOfSub.equals("BUNDLE_ARABIC_VERSION")) {
						if (idServLangAr.trim()
								.equals(content.idServLang)) {
							mList.add(content);
							mAdapter.notifyDataSetChanged();
						}
					} 
					else if (typeOfSub.equals("BUNDLE_ENGLISH_VERSION")){
						if (idServLangEn.trim()
								.equals(content.idServLang)) {
							mList.add(content);
							mAdapter.notifyDataSetChanged();
						}
					}
					
					
				}
				// This handler only hides the empty view and never shows it again, because it only
				// ever adds items.
				if (mList.size() > 0) {
					mEmptyView.setVisibility(View.GONE);
				}
			}
			
			if (action.equals(ACTION_LANGUAGE_SUBSCRIBED)) {
				// The new list is stored so that later deactivate clicks and the dialog use it.
				arrayLanguage = (ArrayList<BeanLanguageSubscription>) intent.getSerializableExtra("BUNDLE_CHANNEL_LANGUAGES");
				// A single entry marks both languages active. With two or more entries, only the
				// first two are examined. Flags are only ever set to "true" here, never cleared.
				if(arrayLanguage.size()==1){
					
					channel.setIsActiveAR("true");
					channel.setIsActiveEN("true");

				}
				else{
					if( (arrayLanguage.get(0).ISACTIVE.equals("true")) && (arrayLanguage.get(1).ISACTIVE.equals("true")) ){
						
						channel.setIsActiveAR("true");
						channel.setIsActiveEN("true");

					}
					else {
						// Example: [English active, Arabic inactive] calls only
						// setIsActiveEN("true"); the Arabic flag keeps its earlier value.
						if(arrayLanguage.get(0).ISACTIVE.equals("true")){
							if(arrayLanguage.get(0).getLANGEN().toLowerCase().equals("english")){
								channel.setIsActiveEN("true");
							}
							else{
								channel.setIsActiveAR("true");
							}
						}
						if(arrayLanguage.get(1).ISACTIVE.equals("true")){
							if(arrayLanguage.get(1).getLANGEN().toLowerCase().equals("english")){
								channel.setIsActiveEN("true");
							}
							else{
								channel.setIsActiveAR("true");
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Set only by the dialog's single-language branch, to the id of the chosen language entry,
	 * before it is passed to the task.
	 */
	private String idServLang;

	/**
	 * Comes from the "CHANNEL_OBJET" extra. It is handed to each unsubscribe task and changed by
	 * the receiver.
	 */
	Channel channel = null;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_content);

		mDbAdapter = chatDbAdapter.getInstance();

		Intent i = getIntent();
		if (i != null) {
			Bundle bun = i.getExtras();
			idServLangEn = bun.getString("BUNDLE_CHANNEL_ID_SERVLANG_EN");
			idServLangAr = bun.getString("BUNDLE_CHANNEL_ID_SERVLANG_AR");
			titleAR = bun.getString("BUNDLE_CHANNEL_TITLE_AR");
			titleEN = bun.getString("BUNDLE_CHANNEL_TITLE_EN");
			idServ = bun.getString("BUNDLE_CHANNEL_ID_SERV");
			typeOfSub = bun.getString("BUNDLE_CHANNEL_SUBSCRIBED_VERSION");
			channel = (Channel) bun.getParcelable("CHANNEL_OBJET");
			pos = bun.getInt("BUNDLE_CHANNEL_POSITION");
			arrayLanguage = (ArrayList<BeanLanguageSubscription>) i.getSerializableExtra("BUNDLE_CHANNEL_LANGUAGES");
			
			// The first row's KEY_MY_CHANNELS_FEED_COUNT decides whether Task_ChannelsStatistics
			// runs for this id. It runs only when that count is above zero. The cursor is closed
			// whether or not a row exists.
			Cursor feedCount = chatDbAdapter.getInstance().selectMyChannel(
					idServ);

			if (feedCount.moveToNext()) {
				String[] sub = { idServ };
				int feed_count = feedCount.getInt(feedCount
						.getColumnIndex("KEY_MY_CHANNELS_FEED_COUNT"));
				if (feed_count > 0) {

					// From API 11, AsyncTask runs tasks one after another on a serial executor by
					// default. Using THREAD_POOL_EXECUTOR lets this task run alongside the others.
					if (Build.VERSION.SDK_INT < 11)
						new Task_ChannelsStatistics(sub).execute(new Void[0]);
					else
						new Task_ChannelsStatistics(sub).executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}

			}
			feedCount.close();

		}
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View action = getLayoutInflater().inflate(
				R.layout.action_bar_channel_content_activity, null);

		// The asset font applies only to the action-bar title, which is set further down.
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"helveticaneueltcom_ltex.ttf");

		TextView title = (TextView) action.findViewById(R.id.title);
		ImageView back = (ImageView) action.findViewById(R.id.btnBack);
		ImageView desactivate = (ImageView) action.findViewById(R.id.btnDesactivate);
		
		desactivate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// More than one language opens the selection dialog. Exactly one unsubscribes that
				// entry at once, with an empty language code and index 0. An empty list shows a
				// short error toast (duration 0 is LENGTH_SHORT).
				if(arrayLanguage.size() >1){
					launchDialogNew();
				}
				else if(arrayLanguage.size() == 1){
					String idservlang = arrayLanguage.get(0).getIDSERVLANG();
					int SDK_VERSION = Build.VERSION.SDK_INT;
					TaskUnsubscribeToChannelNabz task = new TaskUnsubscribeToChannelNabz
							(ChannelContentActivity.this, mList, idServ ,idservlang, 
									flag, mDbAdapter, mAdapter, dialog, pos,channel,"",arrayLanguage,0);
					if(SDK_VERSION >= 11){
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else {
						task.execute();
					}
				}
				else{
					Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.Error), 0).show();
				}
				
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		title.setTypeface(tf);
		// The title language follows the "LANGUAGE" preference. "EN" in any case selects the
		// English title, and every other value selects the Arabic one.
		if (Methods.getPref(this, "LANGUAGE").equalsIgnoreCase("EN")) {
			title.setText(titleEN);
		} else {
			title.setText(titleAR);
		}
		getSupportActionBar().setCustomView(action);

		// The list and adapter are created before the receiver is registered, so an early
		// broadcast never meets a null mList or mAdapter.
		mList = new ArrayList<FeedContentBean>();
		mAdapter = new AdapterFeedContent(this, mList);
		mListview = (StickyListHeadersListView) findViewById(R.id.listview);

		mProgressbar = (ProgressBar) findViewById(R.id.progressBar);
		mEmptyView = (TextView) findViewById(R.id.emptyView);
		mListview.setAdapter(mAdapter);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GET_FEED);
		intentFilter.addAction(ACTION_LANGUAGE_SUBSCRIBED);
		// API 33 requires an export flag for receivers registered at runtime.
		// RECEIVER_NOT_EXPORTED means other apps cannot deliver broadcasts to this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(mIntentReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(mIntentReceiver, intentFilter);
		}
		
		// Posting defers the load to a later main-thread message, after onCreate returns. The
		// database query itself still runs on the main thread.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				if(typeOfSub.equals("BUNDLE_BOTH_VERSION")){
					getFeedForBothLang(idServ);
				}
				else if(typeOfSub.equals("BUNDLE_ARABIC_VERSION")){
					getFeed(idServ, idServLangAr);
				}
				else if(typeOfSub.equals("BUNDLE_ENGLISH_VERSION")){
					getFeed(idServ, idServLangEn);
				}
				
				// The position is used directly as an index into mList.
				mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (mList.get(position).type
								.equalsIgnoreCase(VIDEO_FEED)) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// The launched viewer is cleared from the task the next time the task
							// is reset.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							Uri resourceUri = Uri.parse(mList.get(position)
									.url);

							// The wildcard MIME type lets any installed video player offer to open
							// the URL.
							intent.setDataAndType(resourceUri, "video/*");
							startActivity(intent);

						} else if (mList.get(position).type
								.equalsIgnoreCase(AUDIO_FEED)) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							Uri resourceUri = Uri.parse(mList.get(position)
									.url);

							intent.setDataAndType(resourceUri, "audio/*");
							startActivity(intent);

						}
					}
				});

			}
		});

		
	}
	
	
	@Override
	public void onBackPressed() {
		// The caller receives RESULT_CANCELED with an empty intent whichever way this screen
		// closes through back.
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
		super.onBackPressed();
	}

	/**
	 * Appends one FeedContentBean per row of the service/language query without clearing mList
	 * first. The method then updates the empty view, closes the cursor and notifies the adapter
	 * once at the end. The progress bar is shown and hidden within the same main-thread call.
	 */
	private void getFeed(String idServ, String idServLang) {
		mProgressbar.setVisibility(View.VISIBLE);
		Cursor cursor = mDbAdapter.getFeedsByServLanId(idServLang, idServ);
		// An empty cursor adds nothing. The empty view is then shown only if mList holds nothing
		// from earlier.
		if (cursor.moveToFirst()) {
			String id = cursor.getString(cursor
					.getColumnIndex("FEED_ID"));
			String to = cursor.getString(cursor
					.getColumnIndex("FEED_TO"));
			String from = cursor.getString(cursor
					.getColumnIndex("FEED_FROM"));
			String type = cursor.getString(cursor
					.getColumnIndex("FEED_TYPE"));
			String fileName = cursor.getString(cursor
					.getColumnIndex("FEED_FILE_NAME"));
			String url = cursor.getString(cursor
					.getColumnIndex("FEED_FILE_URL"));
			String size = cursor.getString(cursor
					.getColumnIndex("FEED_FILE_SIZE"));
			String title = cursor.getString(cursor
					.getColumnIndex("FEED_TITLE"));
			String description = cursor.getString(cursor
					.getColumnIndex("FEED_DESCRIPTION"));
			String link = cursor.getString(cursor
					.getColumnIndex("FEED_LINK"));
			String date = cursor.getString(cursor
					.getColumnIndex("FEED_DATE"));
			String fileThumbUrl = cursor
					.getString(cursor
							.getColumnIndex("FEED_FILE_THUMB_URL"));
			
			String channelNameEn = cursor.getString(cursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_EN"));
			String channelNameAr = cursor.getString(cursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_AR"));
			
			
			// The language id comes from the parameter, so every row gets the same idServLang.
			FeedContentBean bean = new FeedContentBean(id, to, from, type,
					fileName, url, size, title, description, link, date, idServ,
					idServLang, fileThumbUrl,channelNameEn, channelNameAr);
			mList.add(bean);

			while (cursor.moveToNext()) {
				id = cursor.getString(cursor
						.getColumnIndex("FEED_ID"));
				to = cursor.getString(cursor
						.getColumnIndex("FEED_TO"));
				from = cursor.getString(cursor
						.getColumnIndex("FEED_FROM"));
				type = cursor.getString(cursor
						.getColumnIndex("FEED_TYPE"));
				fileName = cursor.getString(cursor
						.getColumnIndex("FEED_FILE_NAME"));
				url = cursor.getString(cursor
						.getColumnIndex("FEED_FILE_URL"));
				size = cursor.getString(cursor
						.getColumnIndex("FEED_FILE_SIZE"));
				title = cursor.getString(cursor
						.getColumnIndex("FEED_TITLE"));
				description = cursor
						.getString(cursor
								.getColumnIndex("FEED_DESCRIPTION"));
				link = cursor.getString(cursor
						.getColumnIndex("FEED_LINK"));
				date = cursor.getString(cursor
						.getColumnIndex("FEED_DATE"));
				
				fileThumbUrl = cursor
						.getString(cursor
								.getColumnIndex("FEED_FILE_THUMB_URL"));
				
				channelNameEn = cursor.getString(cursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_EN"));
				channelNameAr = cursor.getString(cursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_AR"));
				
				FeedContentBean bean1 = new FeedContentBean(id, to, from, type,
						fileName, url, size, title, description, link, date,
						idServ, idServLang, fileThumbUrl,channelNameEn,channelNameAr);
				mList.add(bean1);
			}
		}
		mProgressbar.setVisibility(View.GONE);
		if (mList.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else
			mEmptyView.setVisibility(View.GONE);

		cursor.close();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Works like getFeed, but queries by service only. Each row keeps its own language id, so
	 * items from both languages can sit in one list.
	 */
	public void getFeedForBothLang(String idServ) {
		mProgressbar.setVisibility(View.VISIBLE);
		Cursor cursor = mDbAdapter.getFeedsForBothLangByIdServ(idServ);
		if (cursor.moveToFirst()) {
			String id = cursor.getString(cursor
					.getColumnIndex("FEED_ID"));
			String to = cursor.getString(cursor
					.getColumnIndex("FEED_TO"));
			String from = cursor.getString(cursor
					.getColumnIndex("FEED_FROM"));
			String type = cursor.getString(cursor
					.getColumnIndex("FEED_TYPE"));
			String fileName = cursor.getString(cursor
					.getColumnIndex("FEED_FILE_NAME"));
			String url = cursor.getString(cursor
					.getColumnIndex("FEED_FILE_URL"));
			String size = cursor.getString(cursor
					.getColumnIndex("FEED_FILE_SIZE"));
			String title = cursor.getString(cursor
					.getColumnIndex("FEED_TITLE"));
			String description = cursor.getString(cursor
					.getColumnIndex("FEED_DESCRIPTION"));
			String link = cursor.getString(cursor
					.getColumnIndex("FEED_LINK"));
			String date = cursor.getString(cursor
					.getColumnIndex("FEED_DATE"));
			
			String fileThumbUrl = cursor
					.getString(cursor
							.getColumnIndex("FEED_FILE_THUMB_URL"));
			// Read per row from FEED_ID_SERV_LANG rather than passed in, because the rows can
			// belong to either language.
			String idServLang = cursor.getString(cursor
					.getColumnIndex("FEED_ID_SERV_LANG"));
			
			String channelNameEn = cursor.getString(cursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_EN"));
			String channelNameAr = cursor.getString(cursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_AR"));
			
			FeedContentBean bean = new FeedContentBean(id, to, from, type,
					fileName, url, size, title, description, link, date, idServ,
					idServLang, fileThumbUrl,channelNameEn,channelNameAr);
			mList.add(bean);

			while (cursor.moveToNext()) {
				id = cursor.getString(cursor
						.getColumnIndex("FEED_ID"));
				to = cursor.getString(cursor
						.getColumnIndex("FEED_TO"));
				from = cursor.getString(cursor
						.getColumnIndex("FEED_FROM"));
				type = cursor.getString(cursor
						.getColumnIndex("FEED_TYPE"));
				fileName = cursor.getString(cursor
						.getColumnIndex("FEED_FILE_NAME"));
				url = cursor.getString(cursor
						.getColumnIndex("FEED_FILE_URL"));
				size = cursor.getString(cursor
						.getColumnIndex("FEED_FILE_SIZE"));
				title = cursor.getString(cursor
						.getColumnIndex("FEED_TITLE"));
				description = cursor
						.getString(cursor
								.getColumnIndex("FEED_DESCRIPTION"));
				link = cursor.getString(cursor
						.getColumnIndex("FEED_LINK"));
				date = cursor.getString(cursor
						.getColumnIndex("FEED_DATE"));
				
				fileThumbUrl = cursor
						.getString(cursor
								.getColumnIndex("FEED_FILE_THUMB_URL"));
				
				idServLang = cursor.getString(cursor
						.getColumnIndex("FEED_ID_SERV_LANG"));
				channelNameEn = cursor.getString(cursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_EN"));
				channelNameAr = cursor.getString(cursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_AR"));
				
				FeedContentBean bean1 = new FeedContentBean(id, to, from, type,
						fileName, url, size, title, description, link, date,
						idServ, idServLang, fileThumbUrl,channelNameEn,channelNameAr);
				mList.add(bean1);
			}
		}
		mProgressbar.setVisibility(View.GONE);
		if (mList.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else
			mEmptyView.setVisibility(View.GONE);

		cursor.close();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the stored feed count for this channel to 0 each time the screen returns to the
		// foreground. That count is the one onCreate checks before starting the statistics task.
		mDbAdapter.updateMychannelfeedCount(idServ, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the receiver is unregistered once for each time
		// the activity is created.
		unregisterReceiver(mIntentReceiver);
	}
	/**
	 * Builds a new dialog each call and stores it in the shared field that the unsubscribe tasks
	 * receive. The language loop labels each checkbox with the entry's LANGUAGEMSG. It hides a
	 * checkbox whose ISACTIVE is "false", ignoring case, so an inactive language cannot be
	 * selected.
	 */
	public void launchDialogNew() {
		
		dialog = new Dialog(this,
				R.style.ThemeDialogCustom);
		View view = this.getLayoutInflater().inflate(
				R.layout.dialog_channel_desactivate, null);
		final CheckBox arCheckbox = (CheckBox) view.findViewById(R.id.AR);
		final CheckBox enCheckbox = (CheckBox) view.findViewById(R.id.EN);
		TextView cancel = (TextView) view.findViewById(R.id.cancelBtn);
		TextView unsubscribeBtn = (TextView) view.findViewById(R.id.unsubscribeBtn);
		// Example: [Arabic active, English inactive] gives arabicIndex=0 and englishIndex=1, and
		// hides the EN checkbox.
		for(int x=0; x<arrayLanguage.size();x++){
			if(arrayLanguage.get(x).getLANGEN().toLowerCase().equals("english")){
				enCheckbox.setText(arrayLanguage.get(x).getLANGUAGEMSG());
				englishIndex = x;
				if(arrayLanguage.get(x).getISACTIVE().toLowerCase().equals("false")){
					enCheckbox.setVisibility(View.GONE);
				}
				else{
					enCheckbox.setVisibility(View.VISIBLE);
				}
				
			}
			else{
				arCheckbox.setText(arrayLanguage.get(x).getLANGUAGEMSG());
				arabicIndex = x;
				if(arrayLanguage.get(x).getISACTIVE().toLowerCase().equals("false")){
					arCheckbox.setVisibility(View.GONE);
				}
				else{
					arCheckbox.setVisibility(View.VISIBLE);
				}
			}
		}
		unsubscribeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If neither box is checked, only a short toast appears and flag is left as it
				// was.
				if(arCheckbox.isChecked() || enCheckbox.isChecked()){

					
					// Both checked: flag becomes "2". A broadcast carrying flagLang is sent,
					// naming the MyChannelsActivity component and limited to receivers holding the
					// "sendingflag" permission. The task then gets "0" as the language id and
					// index 0.
					if(arCheckbox.isChecked() && enCheckbox.isChecked() ){
						flag="2";
						
						Intent intent = new Intent(ChannelContentActivity.this,
								MyChannelsActivity.class);
							intent.putExtra("flagLang", flag);
							sendBroadcast(intent, "sendingflag");
							
							int SDK_VERSION = Build.VERSION.SDK_INT;
							TaskUnsubscribeToChannelNabz task = new TaskUnsubscribeToChannelNabz
									(ChannelContentActivity.this, mList, idServ ,"0", 
											flag, mDbAdapter, mAdapter, dialog, pos,channel,"",arrayLanguage,0);
							if(SDK_VERSION >= 11){
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
							else {
								task.execute();
							}

					}
					else{
						
						// Exactly one box is checked, since the both-checked case was handled
						// above. Flag becomes "3", and the task gets that entry's language id, its
						// "ar" or "en" code and its index.
						if(arCheckbox.isChecked()){
							int SDK_VERSION = Build.VERSION.SDK_INT;
							flag="3";
							idServLang = arrayLanguage.get(arabicIndex).getIDSERVLANG();
							TaskUnsubscribeToChannelNabz task = new TaskUnsubscribeToChannelNabz
									(ChannelContentActivity.this, mList, idServ ,idServLang, 
											flag, mDbAdapter, mAdapter, dialog, pos,channel,"ar",arrayLanguage,arabicIndex);
							if(SDK_VERSION >= 11){
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
							else {
								task.execute();
							}
						}
						else if(enCheckbox.isChecked()){
							int SDK_VERSION = Build.VERSION.SDK_INT;
							flag="3";
							idServLang = arrayLanguage.get(englishIndex).getIDSERVLANG();
							TaskUnsubscribeToChannelNabz task = new TaskUnsubscribeToChannelNabz
									(ChannelContentActivity.this, mList, idServ ,idServLang, 
											flag, mDbAdapter, mAdapter, dialog, pos,channel,"en",arrayLanguage,englishIndex);
							if(SDK_VERSION >= 11){
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
							else {
								task.execute();
							}
						}

					}
				}
				else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_one_option), 0).show();
				}
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog and starts no task.
				dialog.cancel();
			}
		});
		
		// requestWindowFeature must come before setContentView, or the Dialog throws an
		// AndroidRuntimeException.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		dialog.show();

	
	}
}
