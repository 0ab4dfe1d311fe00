package com.Zalsabex.Messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Fixtures;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Tasks.GetVisitorsCount;
import com.Zalsabex.channels.ChannelsFragment;
import com.Zalsabex.channels.MainChannel;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;
import com.Zalsabex.utilities.Methods;
import com.Zalsabex.utilities.MyNotification;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class MainScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** A logged-in user with a profile on this device; returns the user id. */
	private String loggedIn(String access) throws Exception {
		String pn = Fixtures.newNumber();
		String id = Fixtures.user(pn, "Sami", "25");
		Fixtures.loggedIn(app, pn, id, "Sami");
		Methods.savePre(app, access, "Is_full_Access");
		Methods.savePre(app, "EN", "LANGUAGE");
		return id;
	}

	/** The start from the launcher (with the given extras): Launch routes to the main screen. */
	private ActivityController<MainActivity> start(Intent launcher) {
		Robolectric.buildActivity(Launch.class, launcher).setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Host.await(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Host.idle();
	}

	private static ListView leftMenu(Activity main) {
		return (ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
	}

	private static int row(ListView list, int text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((MenuLeftFragment.MenuItem) list.getItemAtPosition(i)).getText().equals(list.getContext().getString(text))) {
				return i;
			}
		}
		throw new AssertionError("no row " + list.getContext().getString(text));
	}

	private static String http(String url, String header, String value, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty(header, value);
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body);
		out.close();
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/**
	 * The main screen's four tabs switch, the menu button toggles the left menu, the
	 * conversations button shows the right one, the unread icon follows the pending table, and a
	 * chat notification's extras open that conversation.
	 */
	@Test
	public void mainScreenTabsMenusAndNotification() throws Exception {
		loggedIn("2");
		chatDbAdapter db = chatDbAdapter.getInstance();
		db.createConversation("1001", "Ali", "ANDROID", "", "localhost", "hi", String.valueOf(System.currentTimeMillis()), "1", "chat");
		db.createPending("1001", "Ali", 1, 1, "x1", "hi", 0, "", "localhost", "chat", "", "", "hi", "ANDROID");
		Intent launcher = Host.launcherIntent()
				.putExtra(MyNotification.Bundle_FROM_NOTIFICATION, MyNotification.VALUE_ONE_CONVERSATION)
				.putExtra(MyNotification.Bundle_FROM_NOTIFICATION_CONTACT_ID, "1001");
		MainActivity main = start(launcher).get();
		Host.idle();

		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals("1001", chat.getStringExtra(Chat.BUNDLE_CONTACTID));
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertEquals(R.drawable.btn_conversations_new,
				shadowOf(((ImageView) main.findViewById(R.id.conversations)).getDrawable()).getCreatedFromResId());

		assertEquals(5, main.mPager.getAdapter().getCount());
		TextView title = (TextView) main.findViewById(R.id.abTitle);
		int[] titles = { R.string.nearby_users, R.string.new_user, R.string.Favorites, R.string.channels };
		for (int i = 0; i < 4; i++) {
			((android.view.ViewGroup) main.mIndicator.getChildAt(0)).getChildAt((i + 1) % 4).performClick();
			Host.idle();
			assertEquals((i + 1) % 4, main.mPager.getCurrentItem());
			assertEquals(main.getString(titles[i]), title.getText().toString());
		}

		main.getSlidingMenu().showContent();
		main.findViewById(R.id.menuButton).performClick();
		assertTrue(main.findViewById(R.id.menu_frame).isShown());
		main.findViewById(R.id.menuButton).performClick();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		main.findViewById(R.id.conversations).performClick();
		assertTrue(main.findViewById(R.id.menu_frame_two).isShown());
		assertFalse(main.findViewById(R.id.menu_frame).isShown());
	}

	/**
	 * The left menu's header shows the own name, id, message and the photo downloaded from
	 * imageLink; the badge shows the backend's count of new visitors and keeps it when the menu
	 * resumes, also after the visitors screen was left once; a full-access item opens its screen.
	 */
	@Test
	public void leftMenuHeaderBadgeAndFullAccess() throws Exception {
		String id = loggedIn("2");
		Methods.savePre(app, "Busy", "userPersonalMessage");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		Methods.savePre(app, http("http://api-two.example/uploadimage.aspx", "id", id, png.toByteArray()), "imageLink");
		// the visitors screen was left once before; then another user visits
		Robolectric.buildActivity(VisitorsActivity.class).setup().get().onBackPressed();
		shadowOf(app).clearNextStartedActivities();
		String visitor = Fixtures.user(Fixtures.newNumber(), "Ali", "30");
		http("http://api-one.example/api/Numbers/Visit", "Content-Type", "text/plain",
				("{\"userid\":\"" + visitor + "\",\"VisitedId\":\"" + id + "\"}").getBytes("UTF-8"));

		ActivityController<MainActivity> controller = start(Host.launcherIntent());
		MainActivity main = controller.get();
		View menu = main.findViewById(R.id.menu_frame);
		assertEquals("Sami", ((TextView) menu.findViewById(R.id.userName)).getText().toString());
		assertEquals(id, ((TextView) menu.findViewById(R.id.userId)).getText().toString());
		assertEquals("Busy", ((TextView) menu.findViewById(R.id.userStatus)).getText().toString());
		waitFor(() -> Methods.readImage(app, "profile_pic_" + id) != null);
		assertNotNull(((ImageView) menu.findViewById(R.id.profilePic)).getDrawable());

		ListView list = leftMenu(main);
		int visitors = row(list, R.string.HVMP);
		waitFor(() -> ((MenuLeftFragment.MenuItem) list.getItemAtPosition(visitors)).getCount() == 1);
		controller.pause().resume();
		TextView badge = (TextView) list.getAdapter().getView(visitors, null, list).findViewById(R.id.row_count);
		assertEquals("1", badge.getText().toString());

		tapRow(list, row(list, R.string.Search));
		assertEquals(SearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** While no count of new visitors is stored yet, the main screen and its left menu open. */
	@Test
	public void leftMenuOpensWithoutStoredVisitorCount() throws Exception {
		loggedIn("2");
		Methods.savePre(app, "", "Nb_Of_Visitors");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(main.isFinishing());
		row(leftMenu(main), R.string.HVMP); // the visitors row is listed
	}

	/** Without full access the gated items show the no-access message and open nothing. */
	@Test
	public void gatedItemsRefusedWithoutFullAccess() throws Exception {
		loggedIn("1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(app).clearNextStartedActivities();
		ListView list = leftMenu(main);
		for (int item : new int[] { R.string.Search, R.string.HVMP, R.string.Group, R.string.Blocked }) {
			ShadowToast.reset();
			tapRow(list, row(list, item));
			assertEquals(main.getString(R.string.no_full_access), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	/**
	 * Picking Arabic saves LANGUAGE, applies the locale and restarts through Launch; the
	 * channels the backend names in two languages then show their Arabic names.
	 */
	@Test
	public void languageSwitchRestartsInArabic() throws Exception {
		loggedIn("2");
		MainActivity main = start(Host.launcherIntent()).get();
		ListView list = leftMenu(main);
		tapRow(list, row(list, R.string.Languages));
		ShadowDialog.getLatestDialog().findViewById(R.id.AR).performClick();

		assertEquals("AR", Methods.getPref(app, "LANGUAGE"));
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(Launch.class.getName(), restart.getComponent().getClassName());
		MainActivity arabic = start(restart).get();
		assertEquals("ar", arabic.getResources().getConfiguration().locale.getLanguage());

		ChannelsFragment channels = (ChannelsFragment) arabic.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		waitFor(() -> channels.getListAdapter().getCount() > 0);
		MainChannel first = (MainChannel) channels.getListAdapter().getItem(0);
		ListView rows = channels.getListView();
		TextView shown = (TextView) channels.getListAdapter().getView(0, null, rows).findViewById(R.id.channelTitle);
		assertEquals(first.titleAr, shown.getText().toString());
		assertFalse(first.titleAr.equals(first.titleEn));
		Locale.setDefault(Locale.ENGLISH);
	}

	/**
	 * A chat setting changed on the chat settings screen is read by the chat notification;
	 * tell a friend sends the share intent; help and about open with their content and links.
	 */
	@Test
	public void settingsScreens() throws Exception {
		loggedIn("2");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = settings.getListView();

		tapRow(list, 0);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatSettingActivity.class.getName(), next.getComponent().getClassName());
		ChatSettingActivity chatSettings = Robolectric.buildActivity(ChatSettingActivity.class, next).setup().get();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("perform_Vibrate_in_Chat", false));
		ListView prefs = chatSettings.getListView();
		for (int i = 0; i < prefs.getCount(); i++) {
			if (chatSettings.getString(R.string.pref_vibrate).equals(
					((android.preference.Preference) prefs.getItemAtPosition(i)).getTitle().toString())) {
				tapRow(prefs, i);
			}
		}
		String contact = String.valueOf(System.nanoTime());
		MyNotification.NotificationBar("hi", contact, "Ali", "localhost", app);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(111169).vibrate);

		tapRow(list, 1);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("invited"));

		tapRow(list, 2);
		Activity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertTrue(((TextView) help.findViewById(R.id.helpRooms)).getText().length() > 0);
		tapRow(list, 3);
		Intent aboutIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
		assertEquals("1.5", ((TextView) about.findViewById(R.id.versionCode)).getText().toString());
		tapRow((ListView) about.findViewById(R.id.aboutList), 0);
		assertEquals(Config.Http_Link_Old + "/termsconditions/faqS.html",
				shadowOf(app).getNextStartedActivity().getDataString());
	}
}
