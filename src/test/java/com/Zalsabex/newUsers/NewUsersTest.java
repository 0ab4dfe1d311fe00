package com.Zalsabex.newUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.Zalsabex.Fixtures;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.MainActivity;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.beans.User;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HostRunner.class)
public class NewUsersTest {

	/** The new users tab lists the newest users first, ten at a time, and shows more on a tap. */
	@Test
	public void listsNewestUsersWithShowMore() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String me = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		List<String> newest = new ArrayList<String>();
		for (int i = 1; i <= 11; i++) {
			newest.add(0, Fixtures.user(Fixtures.newNumber(), "New " + i, "25"));
		}
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
		ListView list = (ListView) tab.findViewById(R.id.newUsersLV);
		View showMore = tab.findViewById(R.id.showmore_btn);
		for (int i = 0; i < 100 && list.getCount() < 11; i++) {
			Host.await(100);
		}
		assertEquals(newest.subList(0, 10), ids(list, 10));
		assertEquals(View.VISIBLE, showMore.getVisibility());

		showMore.performClick();
		for (int i = 0; i < 100 && list.getCount() < 12; i++) {
			Host.await(100);
		}
		assertEquals(newest, ids(list, 11));
	}

	/** A first page that failed to load, then the tab opened: the new users show. */
	@Test
	public void pageAfterAFailedOneShowsTheUsers() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String me = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		String newest = Fixtures.user(Fixtures.newNumber(), "Newest", "25");
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);

		MainActivity main;
		ListView list;
		try (AutoCloseable down = Fixtures.failingNetwork()) {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			View tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
			list = (ListView) tab.findViewById(R.id.newUsersLV);
			ListView failed = list;
			assertTrue(Fixtures.until(() -> failed.getVisibility() == View.GONE, 10000));
		}
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		for (int i = 0; i < 100 && list.getCount() < 2; i++) {
			Host.await(100);
		}
		assertEquals(newest, ((User) list.getItemAtPosition(0)).UserID);
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	/**
	 * A user who is no favourite, picked "favourite" in the row's long-press menu (devices before
	 * API 11 open it): the user becomes a star favourite, in the favourites table and at the backend;
	 * picked again, the star goes.
	 */
	@Test
	public void menuFavoriteStarsTheUser() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String me = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		String newest = Fixtures.user(Fixtures.newNumber(), "Newest", "25");
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NewUsersFragment tab = (NewUsersFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		ListView list = (ListView) tab.getView().findViewById(R.id.newUsersLV);
		for (int i = 0; i < 100 && list.getCount() < 2; i++) {
			Host.await(100);
		}
		assertEquals(newest, ((User) list.getItemAtPosition(0)).UserID);
		tab.show_Dialog(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_dialog_favorite).performClick();
		assertTrue(Fixtures.until(() -> chatDbAdapter.getInstance().ifFavoriteExistinDb(newest), 10000));
		assertTrue(Fixtures.http("POST", "http://api.service.example/api/Numbers/StarFavorite", null,
				"{\"userid\":" + meId + ",\"pn\":\"" + me + "\"}").contains("\"USER_ID\":\"" + newest + "\""));
		tab.show_Dialog(0); // picked again, the item takes the star away (and the table is left empty)
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_dialog_favorite).performClick();
		assertTrue(Fixtures.until(() -> !chatDbAdapter.getInstance().ifFavoriteExistinDb(newest), 10000));
	}

	static List<String> ids(ListView list, int n) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < n && i < list.getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((User) list.getItemAtPosition(i)).UserID);
		}
		return ids;
	}
}
