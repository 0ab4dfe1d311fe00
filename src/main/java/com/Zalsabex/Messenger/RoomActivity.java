/*
 * Shows a chat room screen with a custom action bar and a right-hand conversation list that slides
 * in from the action bar's conversations button. onCreate stores the room id and titles from the
 * launching intent in static fields, builds the sliding menus and the action bar, and keeps a
 * reference to the conversations button. While the activity is resumed, a broadcast receiver
 * listens for new room content. CheckChat switches the button to its highlighted icon when the
 * pending table has rows, and the receiver does the same on each broadcast and also plays an alert
 * sound.
 */
package com.Zalsabex.Messenger;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.conversation.ConversationListFragment;
import com.Zalsabex.utilities.Methods;
import com.Zalsabex.utilities.PlaySound;
import com.actionbarsherlock.app.ActionBar;

public class RoomActivity extends BaseActivity  {

	public RoomActivity() {
		super(R.string.app_name);
	}
	/**
	 * Static, so each onCreate overwrites them and they are shared with any code reading the
	 * current room. Each one holds null when the intent lacks that extra.
	 */
	public static String roomID,roomTitleAr,roomTitleEn,roomTitleUr;
	/**
	 * Used both as the receiver's filter action and as the value checked in onReceive, so senders
	 * must use exactly this text.
	 */
	public static String ACTION_NEW_CHAT_ROOM_CONTENT = "ACTION_NEW_CHAT_ROOM_CONTENT";


	TextView actionBarTitle;
	ImageView conversationsButton ;
	Intent roomIntent ;
		
	@Override
	protected void onResume() {
		// The receiver registered here is unregistered in onPause. The two calls must stay paired,
		// because unregistering a receiver that was never registered throws.
		IntentFilter Progfilter = new IntentFilter();
		Progfilter.addAction(ACTION_NEW_CHAT_ROOM_CONTENT);
		registerReceiver(mIntentReceiver, Progfilter);
		CheckChat();
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		// Clears any notification shown under this id when the room comes to the front.
		mNotificationManager.cancel(111169);
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mIntentReceiver);
		super.onPause();
	}
	/**
	 * Any row in pending, whatever its content, selects the highlighted icon, and an empty table
	 * restores the plain one. The button is null until onCreate has inflated the action bar, hence
	 * the checks.
	 */
	private void CheckChat(){
		String QUERY = "SELECT * FROM pending";
		Cursor pendings = chatDbAdapter.database.rawQuery(QUERY, null);
		if (pendings.getCount() > 0){
			if (conversationsButton!=null)
			conversationsButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_conversations_new));	
		}
		else{
			if (conversationsButton!=null)
			conversationsButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_conversations));
		}
		pendings.close();
		
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		roomIntent = getIntent();
		roomID = roomIntent.getStringExtra("roomID");
		roomTitleAr = roomIntent.getStringExtra("roomTitleAr");
		roomTitleEn = roomIntent.getStringExtra("roomTitleEn");
		roomTitleUr = roomIntent.getStringExtra("roomTitleUr");
		
		// menus on both sides, touch on the margin only
		getSlidingMenu().setMode(2);
		getSlidingMenu().setTouchModeAbove(0);
		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_two, new ConversationListFragment()).commit();
		// ActionBar
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View actionBarView = getLayoutInflater().inflate(
				R.layout.action_bar_room_content, null);
		// default font
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"helveticaneueltcom_ltex.ttf");

		actionBarTitle = (TextView) actionBarView.findViewById(R.id.abTitle);
		actionBarTitle.setTypeface(tf);
		
		// Only the value EN, in any letter case, picks the English title. Every other language
		// setting shows the Arabic title.
		if(Methods.getPref(this, "LANGUAGE").equalsIgnoreCase("EN"))
			actionBarTitle.setText(roomTitleEn);
		else
			actionBarTitle.setText(roomTitleAr);

		ImageView backButton = (ImageView) actionBarView
				.findViewById(R.id.btnBack);
		conversationsButton = (ImageView) actionBarView
				.findViewById(R.id.conversations);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				onBackPressed();
			}
		});
		// Opens the right-hand menu that holds the ConversationListFragment added above.
		conversationsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSecondaryMenu();
			}
		});

		actionBarTitle.setTypeface(tf);
		getSupportActionBar().setCustomView(actionBarView);

	}
	 
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(ACTION_NEW_CHAT_ROOM_CONTENT)){
				PlaySound.play(getApplicationContext(), R.raw.smsalert);
				if (conversationsButton!=null)
					conversationsButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_conversations_new));		
			}
		}
	};
	
}
