/*
 * Main screen of the app: it starts the messaging service, applies the saved interface language,
 * builds a custom action bar, a left sliding menu and a right menu holding the conversation list,
 * and shows five tabs in a pager. Selecting a tab sets the action bar title and which action bar
 * buttons show, and refresh taps become broadcasts for the current tab to handle. While the
 * activity is resumed, a broadcast receiver updates the conversations icon and the favourites
 * tab's progress bar and refresh button. Notification extras decide, once onCreate has returned,
 * whether a conversation, a channel or the conversation list opens.
 */
package com.Zalsabex.Messenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Tasks.GetVisitorsCount;
import com.Zalsabex.channels.ChannelsFragment;
import com.Zalsabex.channels.MyChannel;
import com.Zalsabex.channels.MyChannelsActivity;
import com.Zalsabex.channels.RecentUpdatesActivity;
import com.Zalsabex.channels.TaskGetAllSubscribedChannelsMainActivity;
import com.Zalsabex.contacts.FavoriteFragment;
import com.Zalsabex.conversation.ConversationListFragment;
import com.Zalsabex.newUsers.NewUsersFragment;
import com.Zalsabex.service.xmpp_service;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Methods;
import com.Zalsabex.utilities.MyNotification;
import com.Zalsabex.utilities.PlaySound;
import com.facebook.AppEventsLogger;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Locale;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

/**
 * HandlerLeak is silenced for the anonymous Handler shm, which keeps a reference to this activity.
 */
@SuppressLint({"HandlerLeak", "NewApi"})
public class MainActivity extends BaseActivity {

	public static final String UPDATE_LANGUAGE = "UPDATE_LANGUAGE";
	// These five actions, plus ACTION_NEW_CHAT, are the ones mIntentReceiver listens for, and they
	// only reach it between onResume and onPause.
	public static final String ACTION_SHOW_BTN_REFRESH = "ACTION_SHOW_BTN_REFRESH";
	public static final String ACTION_UPDATE_FAVORITES_PROGRESSBAR = "FAVORITES_PROGRESSBAR";
	public static final String ACTION_SHOW_AB_PROGRESSBAR_MAIN = "ACTION_SHOW_AB_PROGRESSBAR_MAIN";
	public static final String ACTION_HIDE_AB_PROGRESSBAR_MAIN = "ACTION_HIDE_AB_PROGRESSBAR_MAIN";
	public static final String ACTION_HIDE_BTN_REFRESH = "ACTION_HIDE_BTN_REFRESH";

	ImageView menuButton, conversationsButton;
	TextView actionBarTitle;
	ImageView btnRefresh;
	ProgressBar actionBarProgressBar;
	public TabPageIndicator mIndicator;
	public NonSwipeableViewPager mPager;
	// Static, so other classes can read the last selected tab index without a reference to this
	// activity; it starts at 0, the channels tab, and onPageSelected updates it.
	public static int Current_Tab_pos = 0;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	chatDbAdapter mDbAdapter;
	private ImageView mapDistance;
	public static String ACTION_NEW_CHAT = "ACTION_NEW_CHAT";
	ImageView myChannelsBtn;
	// Progress bar and refresh button changes apply only when the pager shows item 3, the
	// favourites tab, so other tabs' action bar layout is left alone. The one exception is
	// ACTION_UPDATE_FAVORITES_PROGRESSBAR, which hides the progress bar on any tab.
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			/* check for the actions we receive here */

			if (action.equals(ACTION_NEW_CHAT)) {
				// Plays the alert and switches to the unread icon variant; CheckChat sets the icon
				// again from the database on the next resume.
				PlaySound.play(getApplicationContext(), R.raw.smsalert);
				if (conversationsButton != null)
					conversationsButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.btn_conversations_new));
			}

			else if (action.equals(ACTION_UPDATE_FAVORITES_PROGRESSBAR)) {
				if (actionBarProgressBar != null) {
					actionBarProgressBar.setVisibility(View.GONE);
					if (mPager != null && mPager.getCurrentItem() == 3) {
						btnRefresh.setVisibility(View.VISIBLE);
					}
				}
			} else if (action.equals(ACTION_SHOW_AB_PROGRESSBAR_MAIN)) {

				// Showing the progress bar or the refresh button also requires a network
				// connection; hiding them needs no such check.
				if (GetInternetConnectionStatus.haveNetworkConnection(MainActivity.this)) {

					if (mPager != null && mPager.getCurrentItem() == 3)
						actionBarProgressBar.setVisibility(View.VISIBLE);

				}
			} else if (action.equals(ACTION_HIDE_AB_PROGRESSBAR_MAIN)) {

				if (mPager != null && mPager.getCurrentItem() == 3)
					actionBarProgressBar.setVisibility(View.GONE);

			} else if (action.equals(ACTION_SHOW_BTN_REFRESH)) {

				if (GetInternetConnectionStatus.haveNetworkConnection(MainActivity.this)) {

					if (mPager != null && mPager.getCurrentItem() == 3)
						btnRefresh.setVisibility(View.VISIBLE);

				}
			} else if (action.equals(ACTION_HIDE_BTN_REFRESH)) {

				if (mPager != null && mPager.getCurrentItem() == 3)
					btnRefresh.setVisibility(View.INVISIBLE);

			}
		}
	};

	// Picks the conversations icon from the row count of the pending table: a count above 0 gives
	// the unread variant, while a count of 0 or no result row gives the plain one. For example, 2
	// pending rows show the unread icon. The cursor is closed after both branches.
	private void CheckChat() {

		Cursor unReadConversations = chatDbAdapter.database
				.rawQuery("SELECT COUNT(*) FROM pending", null);
		if (unReadConversations.moveToNext()) {
			if (unReadConversations.getInt(0) > 0) {
				if (conversationsButton != null)
					conversationsButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.btn_conversations_new));
			} else {
				if (conversationsButton != null)
					conversationsButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.btn_conversations));
			}
		} else {
			if (conversationsButton != null)
				conversationsButton.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_conversations));
		}
		unReadConversations.close();
	}

	@Override
	protected void onResume() {
		// Registered here and removed in onPause so the two calls stay paired; unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		IntentFilter Progfilter = new IntentFilter();
		Progfilter.addAction(ACTION_NEW_CHAT);
		Progfilter.addAction(ACTION_UPDATE_FAVORITES_PROGRESSBAR);
		Progfilter.addAction(ACTION_SHOW_AB_PROGRESSBAR_MAIN);
		Progfilter.addAction(ACTION_HIDE_AB_PROGRESSBAR_MAIN);
		Progfilter.addAction(ACTION_SHOW_BTN_REFRESH);
		Progfilter.addAction(ACTION_HIDE_BTN_REFRESH);
		registerReceiver(mIntentReceiver, Progfilter);

		// Re-checks unread state because ACTION_NEW_CHAT broadcasts sent while the activity was
		// paused never reached the receiver.
		CheckChat();

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		// Clears the notification posted under this id now that the main screen is showing.
		mNotificationManager.cancel(111169);
		// Facebook app event logging is activated here and deactivated in onPause, matching the
		// activity's visible lifetime.
		AppEventsLogger.activateApp(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mIntentReceiver);
		AppEventsLogger.deactivateApp(this);
		super.onPause();
	}

	public MainActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Methods.CreateRootFolders();
		// Starts the XMPP service, then broadcasts its launch action for whatever receives that
		// action.
		Intent mIntentService = new Intent(this, xmpp_service.class);
		startService(mIntentService);
		this.sendBroadcast(new Intent(xmpp_service.MY_ACTION_LAUNCH));
		AppEventsLogger logger = AppEventsLogger.newLogger(this);
		logger.logEvent("Android test log");
		logger.flush();

		// The locale is set before any view below is inflated so resource strings load in the
		// saved language. Any LANGUAGE value other than EN or AR selects Persian (Iran).
		if (Methods.getPref(MainActivity.this, "LANGUAGE").equals("EN")) {
			Locale locale = new Locale("en");

			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());

		} else if (Methods.getPref(MainActivity.this, "LANGUAGE").equals("AR")) {
			Locale locale = new Locale("ar");

			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
		} else {
			Locale locale = new Locale("fa", "IR");

			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
		}
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// show only the custom view
		getSupportActionBar().setDisplayOptions(16);

		LayoutInflater inflator = getLayoutInflater();
		// Inflated with no parent; setCustomView below attaches it as the action bar's custom
		// view.
		View v = inflator.inflate(R.layout.action_bar, null);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"helveticaneueltcom_ltex.ttf");

		actionBarTitle = (TextView) v.findViewById(R.id.abTitle);
		btnRefresh = (ImageView) v.findViewById(R.id.btnRefresh);
		// Hidden at start; only tabs 2 and 3 show it.
		btnRefresh.setVisibility(View.GONE);
		mapDistance = (ImageView) v.findViewById(R.id.mapDistance);
		actionBarProgressBar = (ProgressBar) v
				.findViewById(R.id.actionBarProgressBar);
		menuButton = (ImageView) v.findViewById(R.id.menuButton);
		conversationsButton = (ImageView) v.findViewById(R.id.conversations);
		myChannelsBtn = (ImageView) v.findViewById(R.id.myChannels);
		// menuButton toggles the left menu; the conversations button opens the right menu, which
		// holds ConversationListFragment.
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle();

			}
		});

		conversationsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSecondaryMenu();

			}
		});

		myChannelsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,
						MyChannelsActivity.class));

			}
		});

		// Starts on the channels title to match page 0, which the indicator selects below.
		actionBarTitle.setText(getResources()
				.getString(R.string.channels));
		actionBarTitle.setTypeface(tf);

		mapDistance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Handled by whatever receiver listens for this action; the button is only visible
				// on the nearby tab.
				sendBroadcast(new Intent("ACTION_DISTANCE_DIALOG"));

			}
		});
		getSupportActionBar().setCustomView(v);
		// menus on both sides
		getSlidingMenu().setMode(2);
		// open by touching the margin only
		getSlidingMenu().setTouchModeAbove(0);

		// The layout must be set before the pager and indicator lookups below, which would
		// otherwise return null.
		setContentView(R.layout.activity_main);
		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
		// Fills the right menu's frame with the conversation list.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_two, new ConversationListFragment())
				.commit();

		mDbAdapter = chatDbAdapter.getInstance();

		mPullToRefreshAttacher = PullToRefreshAttacher.get(this);
		FragmentPagerAdapter mTabadapter = new TabsAdapter(
				getSupportFragmentManager());

		mPager = (NonSwipeableViewPager) findViewById(R.id.pager);
		// With five tabs, up to three pages on each side of the current one stay created, so
		// switching tabs keeps fragment state instead of rebuilding it.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(mTabadapter);
		mPager.setAnimationCacheEnabled(true);

		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setHorizontalScrollBarEnabled(false);
		// The indicator drives the pager starting at page 0, and its listener below receives every
		// page change.
		mIndicator.setViewPager(mPager, 0);

		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onPageSelected(int position) {

				// Every tab first hides the refresh button; only tabs 2 and 3 can turn it back on.
				Current_Tab_pos = position;

				btnRefresh.setVisibility(View.GONE);
				if (position == 0) {
					myChannelsBtn.setVisibility(View.VISIBLE);
					actionBarTitle.setText(getResources().getString(
							R.string.channels));
					btnRefresh.setVisibility(View.GONE);
					mapDistance.setVisibility(View.GONE);
					actionBarProgressBar.setVisibility(View.GONE);

				}
				else if (position == 1) {

					// Nearby users need location, so a toast asks the user to turn it on when
					// neither the GPS nor the network provider is enabled, or when no
					// LocationManager is returned.
					LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

					if (lm != null) {
						if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
								&& !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
							Toast.makeText(getApplicationContext(), getString(R.string.turn_on_location), Toast.LENGTH_SHORT).show();
						}
					} else
						Toast.makeText(getApplicationContext(), getString(R.string.turn_on_location), Toast.LENGTH_SHORT).show();

					myChannelsBtn.setVisibility(View.GONE);
					actionBarTitle.setText(getResources().getString(
							R.string.nearby_users));
					btnRefresh.setVisibility(View.GONE);
					mapDistance.setVisibility(View.VISIBLE);
					actionBarProgressBar.setVisibility(View.GONE);

				}
				else if (position == 2) {
					myChannelsBtn.setVisibility(View.GONE);
					actionBarTitle.setText(getResources().getString(
							R.string.new_user));
					btnRefresh.setVisibility(View.VISIBLE);
					mapDistance.setVisibility(View.GONE);
					actionBarProgressBar.setVisibility(View.GONE);
					// Announces by broadcast that this tab was selected. The refresh listener is
					// set again on each selection, replacing the favourites listener that tab 3
					// installs.
					sendBroadcast(new Intent("OnPageChangeListener"));
					btnRefresh.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							sendBroadcast(new Intent("ONBUTTONCHANGELISTENER"));

						}
					});

				}

				else if (position == 3) {

					// The refresh button and progress bar follow the service's favourites sync
					// task. While it runs, the spinner shows and the button is invisible but keeps
					// its layout space; otherwise the button shows. With no task at all, the check
					// below shows the button.
					if (xmpp_service.syncFavoritesTask != null)
						if (xmpp_service.syncFavoritesTask.getStatus() == AsyncTask.Status.RUNNING) {
							btnRefresh.setVisibility(View.INVISIBLE);
							actionBarProgressBar.setVisibility(View.VISIBLE);
						} else {
							btnRefresh.setVisibility(View.VISIBLE);
							actionBarProgressBar.setVisibility(View.GONE);
						}

					myChannelsBtn.setVisibility(View.GONE);

					actionBarTitle.setText(getResources()
							.getString(R.string.Favorites));
					if (xmpp_service.syncFavoritesTask == null)
						btnRefresh.setVisibility(View.VISIBLE);
					mapDistance.setVisibility(View.GONE);

					btnRefresh.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// On this tab, refresh asks for a favourites sync by broadcast.
							sendBroadcast(new Intent("ACTION_SYNC_FAVORITES"));

						}
					});
				}

				else if (position == 4) {
					myChannelsBtn.setVisibility(View.GONE);
					actionBarTitle.setText(getResources().getString(
							R.string.forums));
					mapDistance.setVisibility(View.GONE);
					actionBarProgressBar.setVisibility(View.GONE);
					// The forums tab keeps the refresh button hidden and broadcasts a forum check
					// instead.
					sendBroadcast(new Intent(ForumFragment.ACTION_CHECK_FORUMS));
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Extras come from a notification tap. A single conversation opens that chat and then the
		// right menu, a channel opens its updates screen, and any other source opens only the
		// right menu. Each action is posted to a Handler so it runs after onCreate returns and the
		// menus exist.
		final Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.getString(MyNotification.Bundle_FROM_NOTIFICATION).equals(
					MyNotification.VALUE_ONE_CONVERSATION)) {
				Handler mHandler = new Handler();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (b.getString(MyNotification.Bundle_FROM_NOTIFICATION_CONTACT_ID) != null)
							OpenConversation(b
									.getString(MyNotification.Bundle_FROM_NOTIFICATION_CONTACT_ID));

						showSecondaryMenu();
					}
				});

			} else if (b.getString(MyNotification.Bundle_FROM_NOTIFICATION).equals(
					MyNotification.COMING_FROM_CHANNEL)) {
				Handler mHandler = new Handler();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (b.getParcelable("CHANNEL_OBJET") != null) {
							MyChannel mychan = (MyChannel) b.getParcelable("CHANNEL_OBJET");
							OpenChannel(mychan);
						}
					}
				});

			} else {
				Handler mHandler = new Handler();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						showSecondaryMenu();
					}
				});
			}
		}
		// Starts background tasks for the visitor count and the subscribed channels. The channels
		// task runs on the thread pool from API 11 on, because plain execute() on those versions
		// queues it behind other AsyncTasks on one serial thread.
		GetVisitorsCount getVisitorsCount = new GetVisitorsCount(this);
		getVisitorsCount.execute();

		TaskGetAllSubscribedChannelsMainActivity task = new TaskGetAllSubscribedChannelsMainActivity(
				this);
		if (Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}


	// Other components reach this Handler through returnHandler. Any message shows the
	// many-conversations text and clicks the conversations button, which opens the right menu. The
	// Handler is created with the activity on the main thread, so handleMessage runs there.
	public Handler shm = new Handler() {

		@Override
		public void handleMessage(Message m) {
			if (conversationsButton != null) {
				Toast.makeText(getApplicationContext(),
						MyNotification.VALUE_MANY_CONVERSATIONS, Toast.LENGTH_SHORT).show();
				conversationsButton.performClick();
			}

		}

	};

	public Handler returnHandler() {
		return shm;
	}

	// Package-private, so classes in this package can share the activity's pull-to-refresh
	// attacher.
	PullToRefreshAttacher getPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}

	void OpenChannel(MyChannel mychannel) {

		Intent startChannel = new Intent(MainActivity.this,
				RecentUpdatesActivity.class);
		startActivity(startChannel);
	}

	// Looks up the conversation by id; if no row matches, nothing opens. Columns are read by
	// position (1, 2, 3, 5, 9), so the table's column order must match. A type of "group" sets the
	// group flag, and a device value of SMS or WAP sets the device flag to false.
	void OpenConversation(String contact_id) {
		Cursor convCursor = chatDbAdapter.database.rawQuery(
				"SELECT * FROM conversations WHERE conversation_id = ?",
				new String[] { String.valueOf(contact_id) });
		if (convCursor.moveToNext()) {
			Intent startChating = new Intent(this, Chat.class);
			// Brings an existing Chat instance to the front instead of stacking a new one.
			startChating.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			Bundle bundle = new Bundle();
			bundle.putString(Chat.BUNDLE_CONTACTID, convCursor.getString(1));
			bundle.putString(Chat.BUNDLE_Contact_NAME, convCursor.getString(2));
			bundle.putString(Chat.BUNDLE_Contact_SERVER, convCursor.getString(5));
			bundle.putString(Chat.BUNDLE_Contact_Img_Link,
					convCursor.getString(convCursor
							.getColumnIndex("conversation_status")));
			if (convCursor.getString(9).equals("group")) {
				bundle.putBoolean(Chat.BUNDLE_Conv_TYPE, true); // case group
			} else {
				bundle.putBoolean(Chat.BUNDLE_Conv_TYPE, false);

			}
			if (convCursor.getString(3).equals("SMS")
					|| convCursor.getString(3).equals("WAP")) {
				bundle.putBoolean(Chat.BUNDLE_Contact_DEVICE, false);

			} else {
				bundle.putBoolean(Chat.BUNDLE_Contact_DEVICE, true);

			}
			startChating.putExtras(bundle);
			startActivity(startChating);
		}
		convCursor.close();

	}

	// Five pages. getCount comes from the length of ICONS, so a new tab needs both an icon and a
	// getItem branch at the same index.
	public class TabsAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {
		public static final int POSITION_CHANNELS = 0;
		public static final int POSITION_NEAR_USERS = 1;
		public static final int POSITION_NEW_USER = 2;
		public static final int POSITION_FAVORITES = 3;

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Icon order must follow the tab positions 0 to 4 used by getItem and onPageSelected.
		 */
		protected final int[] ICONS = new int[] { R.drawable.channels,
				R.drawable.nearby, R.drawable.new_user_, R.drawable.favorites_, R.drawable.forums_ };

		@Override
		public Fragment getItem(int position) {
			// Returns null for any position outside 0 to 4.
			return position == POSITION_CHANNELS ? ChannelsFragment
					.newInstance()
					: position == POSITION_NEAR_USERS ? NearUserFragment
							.newInstance()
							: position == POSITION_NEW_USER ? NewUsersFragment
									.newInstance()
									: position == POSITION_FAVORITES ? FavoriteFragment
											.newInstance() : position == 4 ? ForumFragment.newInstance() : null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// There are no text titles; the indicator shows the icons from getIconResId.
			return null;
		}

		@Override
		public int getIconResId(int index) {
			// An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
			return ICONS[index];
		}

		@Override
		public int getCount() {
			return ICONS.length;
		}
	}

	// A configuration change such as rotation resets resources to the device locale, so the saved
	// language is applied again. EN and AR are told apart here. Every other value falls to the last
	// branch.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (Methods.getPref(MainActivity.this, "LANGUAGE").equals("EN")) {
			Locale locale = new Locale("en");

			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
		} else if (Methods.getPref(MainActivity.this, "LANGUAGE").equals("AR")) {
			Locale locale = new Locale("ar");

			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
		} else {
			Locale locale = new Locale("fa", "IR");

			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
		}
	}

	// Sends one text and watches the sent result. On success with an unfilled profile, it opens
	// MyProfileActivity with empty profile fields and the current user's id. On a cancelled result
	// or result code 5, it finishes the given activity. Each receiver unregisters itself on its
	// first broadcast, so every call registers a fresh pair.
	@SuppressWarnings("deprecation")
	public void sendSMS(String phoneNumber, String message,
			final Boolean isProfileFilled, final MainActivity mcontext) {
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		// With request code 0 and no flags, repeated calls reuse the same PendingIntent for each
		// action string.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
				new Intent(DELIVERED), 0);

		// ---when the SMS has been sent---
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Unregistered first so this one-shot receiver does not catch a later message's
				// result.
				unregisterReceiver(this);
				switch (getResultCode()) {
				case Activity.RESULT_OK:

					if (!isProfileFilled) {
						Intent myIntentp = new Intent(mcontext,
								MyProfileActivity.class);
						Bundle bundlep = new Bundle();
						bundlep.putInt("WHO", 1);

						bundlep.putString("NAME", "");
						bundlep.putString("AGE", "");
						bundlep.putString("GENDER", "");
						bundlep.putString("STATUS", "");
						bundlep.putString("DESCREPTION", "");
						bundlep.putString("PersonalMessage", "");
						bundlep.putString("ROOMID", "");
						bundlep.putString("ROOMNAME", "");
						bundlep.putString("NBOFIMAGES", "");
						bundlep.putString("OTYPE", "");
						bundlep.putString("BBCASE", "0");
						bundlep.putString("ROOMNAMEARABIC", "");
						bundlep.putString("NBOFFAVORITES", "");
						bundlep.putString("USERSERVER", "");
						bundlep.putString("INTSID", "");
						bundlep.putString("INTSNAMEEN", "");
						bundlep.putString("INTSNAMEAR", "");
						bundlep.putString("EDUID", "");
						bundlep.putString("EDUNAMEEN", "");
						bundlep.putString("EDUNAMEAR", "");
						bundlep.putString("Image1_lihk", "");
						bundlep.putString("Image2_lihk", "");
						bundlep.putString("Image3_lihk", "");
						// Only FCONTACTID and FROM_WHERE carry real values and BBCASE is "0";
						// every other field is empty, so the profile screen opens blank for the
						// current user.
						bundlep.putString("FCONTACTID", Config.userId);

						bundlep.putString("FROM_WHERE", "LAUNCH");

						myIntentp.putExtras(bundlep);
						mcontext.startActivity(myIntentp);
					}
					break;
				case Activity.RESULT_CANCELED:
					mcontext.finish();
					break;
				case 5:
					mcontext.finish();
					break;
				default:
					break;
				}
			}
		}, new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				unregisterReceiver(this);
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					break;
				case Activity.RESULT_CANCELED:
					break;
				}
			}
		}, new IntentFilter(DELIVERED));

		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the sliding menu and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			getSlidingMenu().toggle();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
