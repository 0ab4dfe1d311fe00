package com.Zalsabex.Messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.Zalsabex.Fixtures;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.beans.User;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class BlockTest {

	/** Each test starts on a device with no blocked users stored, as an earlier test may leave some. */
	@Before
	public void noBlockedUsersStored() {
		List<String> stored = new ArrayList<String>();
		Cursor c = chatDbAdapter.getInstance().getAllBlockedContact();
		while (c.moveToNext()) {
			stored.add(c.getString(c.getColumnIndex("user_id")));
		}
		c.close();
		for (String id : stored) {
			chatDbAdapter.getInstance().deleteBlockedContact(id);
		}
	}

	/**
	 * Blocking from a row's back view blocks at the backend (no longer the unblock call) and
	 * in the blocked table, whose senders' messages the chat refuses; the blocked screen lists the
	 * user and unblocks it on confirm.
	 */
	@Test
	public void blockFromRowThenUnblockFromBlockedList() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String me = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		String other = Fixtures.user(Fixtures.newNumber(), "Pest", "40");
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView newUsers = (ListView) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView().findViewById(R.id.newUsersLV);
		for (int i = 0; i < 100 && newUsers.getCount() < 2; i++) {
			Host.await(100);
		}
		assertEquals(other, ((User) newUsers.getItemAtPosition(0)).UserID);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		Host.idle();
		Host.swipe(newUsers, 0);
		newUsers.getChildAt(0 - newUsers.getFirstVisiblePosition()).findViewById(R.id.blockButton).performClick();
		for (int i = 0; i < 100 && !chatDbAdapter.getInstance().isBlocked(other); i++) {
			Host.await(100);
		}
		assertTrue(chatDbAdapter.getInstance().isBlocked(other));
		assertTrue(blocked(me, meId).contains("\"USER_ID\":\"" + other + "\""));

		BlockedActivity blockedScreen = Robolectric.buildActivity(BlockedActivity.class).setup().get();
		ListView list = blockedScreen.getListView();
		Host.idle();
		assertEquals(other, ((User) list.getItemAtPosition(0)).UserID);
		confirmUnblock(list, 0);
		for (int i = 0; i < 100 && chatDbAdapter.getInstance().isBlocked(other); i++) {
			Host.await(100);
		}
		assertFalse(chatDbAdapter.getInstance().isBlocked(other));
		assertFalse(blocked(me, meId).contains("\"USER_ID\":\"" + other + "\""));
		assertEquals(0, list.getCount());
	}

	/**
	 * The blocked screen lists two users blocked at the backend; unblocking one leaves the other
	 * listed and the no-blocked-users notice hidden.
	 */
	@Test
	public void unblockingOneOfTwoKeepsTheNoticeHidden() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String me = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		String first = Fixtures.user(Fixtures.newNumber(), "Pest", "40");
		String second = Fixtures.user(Fixtures.newNumber(), "Bore", "41");
		block(me, meId, first);
		block(me, meId, second);
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);

		BlockedActivity blockedScreen = Robolectric.buildActivity(BlockedActivity.class).setup().get();
		ListView list = blockedScreen.getListView();
		for (int i = 0; i < 100 && list.getCount() < 2; i++) {
			Host.await(100);
		}
		assertEquals(2, list.getCount());
		confirmUnblock(list, 0);
		for (int i = 0; i < 100 && list.getCount() > 1; i++) {
			Host.await(100);
		}
		Host.idle();
		assertEquals(1, list.getCount());
		assertEquals(View.GONE, blockedScreen.findViewById(R.id.emptyView).getVisibility());
	}

	/**
	 * Of three blocked users, the first two rows are confirmed for unblocking before any result
	 * is back (the first one's result arriving first): the third user is the one left listed.
	 */
	@Test
	public void unblockingTwoRowsBeforeTheResultsLeavesTheThird() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String me = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		for (String name : new String[] { "Pest", "Bore", "Keep" }) {
			block(me, meId, Fixtures.user(Fixtures.newNumber(), name, "40"));
		}
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);

		BlockedActivity blockedScreen = Robolectric.buildActivity(BlockedActivity.class).setup().get();
		ListView list = blockedScreen.getListView();
		for (int i = 0; i < 100 && list.getCount() < 3; i++) {
			Host.await(100);
		}
		assertEquals(3, list.getCount());
		String first = ((User) list.getItemAtPosition(0)).UserID;
		String kept = ((User) list.getItemAtPosition(2)).UserID;
		confirmUnblock(list, 0);
		for (int i = 0; i < 100 && blocked(me, meId).contains("\"USER_ID\":\"" + first + "\""); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(500);
		confirmUnblock(list, 1);
		for (int i = 0; i < 100 && list.getCount() > 1; i++) {
			Host.await(100);
		}
		Host.idle();
		assertEquals(1, list.getCount());
		assertEquals(kept, ((User) list.getItemAtPosition(0)).UserID);
	}

	/**
	 * Blocking from a search row while the device is offline only tells so; blocking again once
	 * online blocks the user.
	 */
	@Test
	public void blockTappedOfflineThenOnlineBlocks() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String me = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		String other = Fixtures.user(Fixtures.newNumber(), "Pest", "40");
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);

		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View tab = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.search_pager + ":0").getView();
		ListView list = (ListView) tab.findViewById(R.id.searchLV);
		((CheckBox) tab.findViewById(R.id.cb_searchById)).setChecked(true);
		EditText field = (EditText) tab.findViewById(R.id.search_field);
		field.setText(other);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		for (int i = 0; i < 100 && list.getCount() - list.getFooterViewsCount() < 1; i++) {
			Host.await(100);
		}
		assertEquals(other, ((User) list.getItemAtPosition(0)).UserID);
		Host.swipe(list, 0);
		View block = list.getChildAt(0 - list.getFirstVisiblePosition()).findViewById(R.id.blockButton);

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		block.performClick();
		assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		block.performClick();
		for (int i = 0; i < 100 && !chatDbAdapter.getInstance().isBlocked(other); i++) {
			Host.await(100);
		}
		assertTrue(chatDbAdapter.getInstance().isBlocked(other));
		assertTrue(blocked(me, meId).contains("\"USER_ID\":\"" + other + "\""));
	}

	/** The user pn (id) blocks other at the backend, as the user's other phone would. */
	static void block(String pn, String id, String other) throws Exception {
		Fixtures.http("POST", "http://api-one.example/api/Numbers/BlockUser", null,
				"{\"userid\":" + id + ",\"pn\":\"" + pn + "\",\"blockedid\":\"" + other + "\"}");
	}

	/** Taps the blocked list's row and confirms the unblock. */
	static void confirmUnblock(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm_pin).performClick();
	}

	static String blocked(String pn, String id) throws Exception {
		return Fixtures.http("POST", "http://api-one.example/api/Numbers/BlockedProfiles", null,
				"{\"userid\":" + id + ",\"pn\":\"" + pn + "\"}");
	}
}
