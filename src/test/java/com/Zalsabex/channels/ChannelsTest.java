package com.Zalsabex.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.Zalsabex.Fixtures;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.MainActivity;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;
import com.Zalsabex.service.xmpp_service;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(HostRunner.class)
public class ChannelsTest {

	private Context app;
	private chatDbAdapter db;
	private String pn, userId;

	@Before
	public void loggedIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		db = chatDbAdapter.getInstance();
		// the database outlives a test here: start as a new device's user, with no channels or feeds
		db.deleteAllMyChannels();
		chatDbAdapter.database.delete(chatDbAdapter.TABLE_MAIN_CHANNELS, null, null);
		chatDbAdapter.database.delete(chatDbAdapter.TABLE_FEEDS, null, null);
		chatDbAdapter.database.delete(chatDbAdapter.TABLE_CATEGORIES_CHANNELS, null, null);
		chatDbAdapter.database.delete(chatDbAdapter.TABLE_SUB_CATEGORIES_CHANNELS, null, null);
		pn = Fixtures.newNumber();
		userId = Fixtures.user(pn, "Reader", "30");
		Fixtures.loggedIn(app, pn, userId, "Reader");
		Methods.savePre(app, "EN", "LANGUAGE");
	}

	/**
	 * The first run fetches the main channels, a later one applies the version check (a
	 * deleted channel comes back, one the backend dropped goes); News opens as a list of
	 * categories, Sports as a grid; a category opens its grid, whose tile opens the channel.
	 */
	@Test
	public void browsesDownToAChannel() throws Exception {
		SherlockFragmentActivity main = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChannelsFragment()).commit();
		until(() -> Host.text(root(main)).contains("Religion"));
		db.deleteMainChannel("3");
		db.insertMainChannel("9", "", "", "Gone", "Gone", "", "true", "1");
		SherlockFragmentActivity again = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		ChannelsFragment fragment = new ChannelsFragment();
		again.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		until(() -> Host.text(root(again)).contains("Religion") && !Host.text(root(again)).contains("Gone"));
		assertEquals(3, count(db.getAllMainChannels()));

		Host.tap(root(again), "Sports");
		assertEquals(CategoryChannelActivityGrid.class.getName(), next().getComponent().getClassName());
		Host.tap(root(again), "News");
		Activity list = start(next(), CategoryChannelActivityList.class);
		until(() -> Host.text(root(list)).contains("Business"));
		Host.tap(root(list), "World");
		Activity grid = start(next(), CategoryChannelActivityGrid.class);
		until(() -> Host.text(root(grid)).contains("Breaking News"));
		Host.tap(root(grid), "World Today");
		Intent channel = next();
		assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals("101", channel.getStringExtra("ID_SERV"));
	}

	/** A main channel list that can't be fetched is reported as a lost connection. */
	@Test
	public void mainChannelsThatFailToLoadSayNoInternet() throws Exception {
		try (AutoCloseable down = Fixtures.failingNetwork()) {
			SherlockFragmentActivity main = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
			main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChannelsFragment()).commit();
			until(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	/** The details show; subscribing to the English feeds of a two-language channel. */
	@Test
	public void subscribesToOneLanguage() throws Exception {
		Intent intent = new Intent(app, ChannelActivity.class).putExtra("TITLE_EN", "Football").putExtra("TITLE_AR", "")
				.putExtra("ID_SERV", "201");
		ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
		until(() -> channel.findViewById(R.id.subscribe).isShown());
		assertTrue(Host.text(root(channel)).contains("Results and goals of the big leagues."));
		channel.findViewById(R.id.subscribe).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.EN).performClick();
		dialog.findViewById(R.id.subscribeBtn).performClick();
		until(() -> channel.findViewById(R.id.view).isShown() && db.ifSubscribedMainChannel("201"));
		String details = backend("/GetChannelDetails.aspx", "IdServ", "201");
		assertTrue(details, details.contains("\"ISACTIVE\":\"true\",\"IDSERVLANG\":\"2012\""));
		assertTrue(details, details.contains("\"ISACTIVE\":\"false\",\"IDSERVLANG\":\"2011\""));
	}

	/**
	 * A feed the backend publishes arrives over XMPP into the open channel; one that comes
	 * while the app is in the background is stored and notified.
	 */
	@Test
	public void feedsArriveLiveAndInTheBackground() throws Exception {
		assertEquals("true", backend("/ChannelSubscription.aspx", "IdServ", "201", "idservlang", "2012"));
		ChannelContentActivity content = Robolectric.buildActivity(ChannelContentActivity.class, content("201", "2011", "2012",
				"BUNDLE_ENGLISH_VERSION", new ArrayList<BeanLanguageSubscription>())).setup().get();
		new TaskGetAllSubscribedChannelsMainActivity(content).execute();
		until(() -> db.ifSubscribedMainChannel("201"));
		ServiceController<xmpp_service> service = Fixtures.xmppOnline();
		// the open channel is the screen on top, as the device's task list reports it
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = content.getComponentName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		Host.background(false);
		Fixtures.http("GET", "http://api-one.example/admin/publish?channel=201&text=Kick-off", null, null);
		until(() -> Host.text(root(content)).contains("Kick-off"));

		Host.background(true);
		Fixtures.http("GET", "http://api-one.example/admin/publish?channel=201&text=Full+time", null, null);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> shadowOf(notifications).size() > 0);
		assertEquals(2, count(db.getFeedsForBothLangByIdServ("201")));
		Host.background(false);
		service.destroy();
	}

	/** Details that can't be fetched are reported as a lost connection. */
	@Test
	public void channelDetailsThatFailToLoadSayNoInternet() throws Exception {
		Intent intent = new Intent(app, ChannelActivity.class).putExtra("TITLE_EN", "Football").putExtra("TITLE_AR", "")
				.putExtra("ID_SERV", "201");
		try (AutoCloseable down = Fixtures.failingNetwork()) {
			Robolectric.buildActivity(ChannelActivity.class, intent).setup();
			until(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	/** Unsubscribing from both languages on the channel's feeds; the backend sends no more. */
	@Test
	public void unsubscribesFromBothLanguages() throws Exception {
		backend("/ChannelSubscription.aspx", "IdServ", "101", "idservlang", "0");
		ArrayList<BeanLanguageSubscription> languages = new ArrayList<BeanLanguageSubscription>();
		languages.add(new BeanLanguageSubscription("0", "false", "true", "1011", "1", "Arabic", "", "Arabic"));
		languages.add(new BeanLanguageSubscription("0", "false", "true", "1012", "2", "English", "", "English"));
		Intent intent = content("101", "1011", "1012", "BUNDLE_BOTH_VERSION", languages);
		String[] f = new String[26];
		java.util.Arrays.fill(f, "true");
		intent.putExtra("CHANNEL_OBJET", new Channel(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13],
				f[14], f[15], f[16], f[17], f[18], f[19], f[20], f[21], f[22], f[23], f[24], f[25]));
		ChannelContentActivity content = Robolectric.buildActivity(ChannelContentActivity.class, intent).setup().get();
		content.getSupportActionBar().getCustomView().findViewById(R.id.btnDesactivate).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.AR).performClick();
		dialog.findViewById(R.id.EN).performClick();
		dialog.findViewById(R.id.unsubscribeBtn).performClick();
		until(() -> content.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(content).getResultCode());
		assertEquals("true", shadowOf(content).getResultIntent().getStringExtra("unsubscribeFromAll"));
		assertEquals("null", backend("/GetAllSubscription.aspx"));
	}

	/**
	 * My channels lists the subscriptions with their unread counts; a channel opens with
	 * its feeds and subscribes its other language.
	 */
	@Test
	public void myChannelsShowUnreadAndSubscribeTheOtherLanguage() throws Exception {
		backend("/ChannelSubscription.aspx", "IdServ", "201", "idservlang", "2012");
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		new TaskGetAllSubscribedChannelsMainActivity(any).execute();
		until(() -> db.ifSubscribedMainChannel("201"));
		db.updateMychannelfeedCount("201", 1);
		MyChannelsActivity mine = Robolectric.buildActivity(MyChannelsActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.listview);
		until(() -> list.getAdapter().getCount() == 1 && Host.text(root(mine)).contains("Football"));
		Host.idle();
		assertEquals(1, ((MyChannel) list.getAdapter().getItem(0)).feedsCount);

		Host.tap(root(mine), "Football");
		MyChannelContentActivity content = (MyChannelContentActivity) start(next(), MyChannelContentActivity.class);
		content.findViewById(R.id.subscribeLang).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.AR).performClick();
		dialog.findViewById(R.id.subscribeBtn).performClick();
		until(() -> backend("/GetChannelDetails.aspx", "IdServ", "201").contains("\"ISACTIVE\":\"true\",\"IDSERVLANG\":\"2011\""));
	}

	/** Recent updates lists every feed newest first, adds new ones live and clears the unread counts. */
	@Test
	public void recentUpdatesNewestFirst() throws Exception {
		backend("/ChannelSubscription.aspx", "IdServ", "102", "idservlang", "0");
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		new TaskGetAllSubscribedChannelsMainActivity(any).execute();
		until(() -> db.ifSubscribedMainChannel("102"));
		db.insertFeed("ch-a" + userId, "", "", "Text", "", "", "", "Old", "Older news", "", "2099-01-01 09:00:00", "102", "1022", "", "", "Breaking News");
		db.insertFeed("ch-b" + userId, "", "", "Text", "", "", "", "New", "Newer news", "", "2099-01-01 10:00:00", "102", "1022", "", "", "Breaking News");
		db.updateMychannelfeedCount("102", 1);
		RecentUpdatesActivity recent = Robolectric.buildActivity(RecentUpdatesActivity.class).setup().get();
		Host.idle();
		String text = Host.text(root(recent));
		assertTrue(text, text.indexOf("Newer news") >= 0 && text.indexOf("Newer news") < text.indexOf("Older news"));
		Cursor c = db.selectMyChannel("102");
		c.moveToFirst();
		assertEquals(0, c.getInt(c.getColumnIndex("KEY_MY_CHANNELS_FEED_COUNT")));
		c.close();
		Intent live = new Intent(RecentUpdatesActivity.ACTION_ADD_FEED).setPackage(app.getPackageName());
		live.putExtra("BUNDLE_CHANNEL_CONTENT", new FeedContentBean("ch-c" + userId, "", "", "Text", "", "", "", "Live", "Live news", "",
				"2099-01-02 10:00:00", "102", "1022", "", "Breaking News", ""));
		app.sendBroadcast(live);
		until(() -> Host.text(root(recent)).contains("Live news"));
	}

	/**
	 * The free channels come in pages; Continue with fewer than the mandatory count is
	 * refused; the chosen ones are subscribed and the main screen opens.
	 */
	@Test
	public void picksFreeChannels() throws Exception {
		ActivitySelectChannels select = Robolectric.buildActivity(ActivitySelectChannels.class).setup().get();
		android.widget.GridView grid = (android.widget.GridView) select.findViewById(android.R.id.list);
		until(() -> grid.getAdapter().getCount() == 3);
		select.findViewById(R.id.selectChannel_open_app).performClick();
		assertEquals("Choose at least one channel to follow", ShadowToast.getTextOfLatestToast());
		select.findViewById(R.id.selectChannel_next_channels).performClick();
		until(() -> grid.getAdapter().getCount() == 4);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 3);
		select.findViewById(R.id.selectChannel_open_app).performClick();
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(backend("/GetChannelDetails.aspx", "IdServ", "301").contains("\"ISACTIVE\":\"true\""));
	}

	/** A tap on the blank row under the main channels opens nothing and leaves the screen up. */
	@Test
	public void tapUnderTheMainChannelsOpensNothing() throws Exception {
		SherlockFragmentActivity main = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		ChannelsFragment fragment = new ChannelsFragment();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		until(() -> Host.text(root(main)).contains("Religion"));
		Host.layout(root(main));
		ListView list = fragment.getListView();
		View footer = list.getChildAt(list.getChildCount() - 1);
		float x = footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Offline, a category list stored before still shows its categories. */
	@Test
	public void storedCategoriesShowOffline() throws Exception {
		Intent intent = new Intent(app, CategoryChannelActivityList.class).putExtra(CategoryChannelActivityList.BUNDLE_KEY_ID, "1")
				.putExtra(CategoryChannelActivityList.BUNDLE_KEY_NAME, "News");
		Activity online = Robolectric.buildActivity(CategoryChannelActivityList.class, intent).setup().get();
		until(() -> Host.text(root(online)).contains("World"));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity offline = Robolectric.buildActivity(CategoryChannelActivityList.class, intent).setup().get();
		Host.idle();
		assertTrue(Host.text(root(offline)), Host.text(root(offline)).contains("World"));
	}

	/** A category the version check adds is stored under its own id: offline, it opens its own grid. */
	@Test
	public void aCategoryAddedByTheCheckOpensItsGridOffline() throws Exception {
		db.insertCategoryChannel("11", "", "", "World", "World", "", "false", "0", "1", "1", "0");
		Intent intent = new Intent(app, CategoryChannelActivityList.class).putExtra(CategoryChannelActivityList.BUNDLE_KEY_ID, "1")
				.putExtra(CategoryChannelActivityList.BUNDLE_KEY_NAME, "News");
		Activity online = Robolectric.buildActivity(CategoryChannelActivityList.class, intent).setup().get();
		until(() -> Host.text(root(online)).contains("Business"));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity offline = Robolectric.buildActivity(CategoryChannelActivityList.class, intent).setup().get();
		Host.idle();
		Host.tap(root(offline), "Business");
		assertEquals("12", next().getStringExtra(CategoryChannelActivityList.BUNDLE_KEY_ID));
	}

	/**
	 * The sub-category grid's version check (flag "2", as its retry runs it) stores the server's
	 * changes in the sub-category table and shows its tiles: one updated, one new, one gone.
	 */
	@Test
	public void subCategoryCheckUpdatesTheStoredTiles() throws Exception {
		db.insertSubCategoryChannel("111", "", "", "Old", "Old", "", "true", "101", "0", "11", "0");
		db.insertSubCategoryChannel("119", "", "", "Gone", "Gone", "", "true", "199", "1", "11", "0");
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<SubChannelObject> tiles = new ArrayList<SubChannelObject>();
		new TaskCheckSubCatGrid(any, null, "11", "2", tiles, new AdapterSubCatChannelsNabz(any, tiles)).execute();
		until(() -> !tiles.isEmpty());
		assertEquals("World Today", tiles.get(0).getFirstChannel().titleEn1);
		assertEquals("Breaking News", tiles.get(1).getFirstChannel().titleEn1);
		Cursor c = db.getAllSubCategoryChannels("11");
		String stored = "";
		while (c.moveToNext())
			stored += c.getString(c.getColumnIndex("SUB_CATEGORIES_CHANNEL_NAME_EN")) + ";";
		c.close();
		assertEquals("World Today;Breaking News;", stored);
	}

	/** A feed that arrives after the open channel was left and shown again is listed once. */
	@Test
	public void aFeedAfterReturningToTheChannelShowsOnce() throws Exception {
		ActivityController<ChannelContentActivity> controller = Robolectric.buildActivity(ChannelContentActivity.class,
				content("201", "2011", "2012", "BUNDLE_ENGLISH_VERSION", new ArrayList<BeanLanguageSubscription>())).setup();
		controller.pause().stop().restart().start().resume();
		Intent feed = new Intent(ChannelContentActivity.ACTION_GET_FEED).setPackage(app.getPackageName());
		feed.putExtra(ChannelContentActivity.BUNDLE_CHANNEL_CONTENT, new FeedContentBean("ch-d" + userId, "", "", "Text", "", "", "",
				"Goal", "One nil", "", "2099-01-03 10:00:00", "201", "2012", "", "Football", ""));
		app.sendBroadcast(feed);
		Host.idle();
		assertEquals(1, ((StickyListHeadersListView) controller.get().findViewById(R.id.listview)).getAdapter().getCount());
	}

	/** My channels stores a one-language channel listed after a two-language one without the other's language. */
	@Test
	public void aLaterOneLanguageChannelKeepsItsOwnLanguages() throws Exception {
		backend("/ChannelSubscription.aspx", "IdServ", "101", "idservlang", "0");
		backend("/ChannelSubscription.aspx", "IdServ", "102", "idservlang", "0");
		MyChannelsActivity mine = Robolectric.buildActivity(MyChannelsActivity.class).setup().get();
		until(() -> db.ifSubscribedMainChannel("101") && db.ifSubscribedMainChannel("102"));
		Cursor c = db.selectMyChannel("102");
		c.moveToFirst();
		String arabic = c.getString(c.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_ID_SERV_LANG_AR));
		String english = c.getString(c.getColumnIndex(chatDbAdapter.KEY_MY_CHANNELS_ID_SERV_LANG_EN));
		c.close();
		assertEquals("", arabic);
		assertEquals("1022", english);
	}

	/** A partner request with every field is sent and stored, and the form clears. */
	@Test
	public void sendsAPartnerRequest() throws Exception {
		BecomeAPartnerActivity partner = fillPartnerForm("www.example.com");
		partner.findViewById(R.id.sendRequest).performClick();
		until(() -> ((android.widget.TextView) partner.findViewById(R.id.etChannelName)).getText().length() == 0);
		String stored = Fixtures.http("GET", "http://api-one.example/admin/requests?pn=" + pn, null, null);
		assertTrue(stored, stored.contains("\"ChannelName\":\"Cooking\"") && stored.contains("\"Website\":\"www.example.com\""));
	}

	/** A form with an empty field is refused and nothing is sent. */
	@Test
	public void refusesAPartnerFormWithAnEmptyField() throws Exception {
		BecomeAPartnerActivity partner = fillPartnerForm("");
		partner.findViewById(R.id.sendRequest).performClick();
		Host.await(500);
		assertEquals("Cooking", ((android.widget.TextView) partner.findViewById(R.id.etChannelName)).getText().toString());
		assertEquals("[]", Fixtures.http("GET", "http://api-one.example/admin/requests?pn=" + pn, null, null));
	}

	private BecomeAPartnerActivity fillPartnerForm(String website) {
		BecomeAPartnerActivity partner = Robolectric.buildActivity(BecomeAPartnerActivity.class).setup().get();
		int[] ids = { R.id.etFirstName, R.id.etLastName, R.id.etMobileNumber, R.id.etEmail, R.id.etWebsite, R.id.etChannelName,
				R.id.etChannelDescription };
		String[] values = { "Ali", "Hassan", "966512345678", "ali@example.com", website, "Cooking", "Recipes every day" };
		for (int i = 0; i < ids.length; i++) {
			((android.widget.TextView) partner.findViewById(ids[i])).setText(values[i]);
		}
		return partner;
	}

	private Intent content(String idServ, String langAr, String langEn, String version, ArrayList<BeanLanguageSubscription> languages) {
		return new Intent(app, ChannelContentActivity.class).putExtra("BUNDLE_CHANNEL_ID_SERV", idServ)
				.putExtra("BUNDLE_CHANNEL_ID_SERVLANG_AR", langAr).putExtra("BUNDLE_CHANNEL_ID_SERVLANG_EN", langEn)
				.putExtra("BUNDLE_CHANNEL_TITLE_EN", idServ).putExtra("BUNDLE_CHANNEL_TITLE_AR", idServ)
				.putExtra("BUNDLE_CHANNEL_SUBSCRIBED_VERSION", version).putExtra("BUNDLE_CHANNEL_LANGUAGES", languages);
	}

	/** A GET of a channel endpoint as this user, with more headers given as name, value. */
	private String backend(String path, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.backend.example" + path).openConnection();
		c.setRequestProperty("USERID", userId);
		c.setRequestProperty("PN", pn);
		for (int i = 0; i < headers.length; i += 2) {
			c.setRequestProperty(headers[i], headers[i + 1]);
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	private static Intent next() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertFalse("no activity started", next == null);
		return next;
	}

	private static Activity start(Intent intent, Class<? extends Activity> expected) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	private static void until(Callable<Boolean> condition) throws Exception {
		assertTrue("timed out", Fixtures.until(condition, 15000));
	}
}
