package com.Zalsabex.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

@RunWith(HostRunner.class)
public class FavoritesTest {

	/**
	 * A new user starred from its row's back view joins the backend's stars, the favourites
	 * table and the favourites tab; unstarred there it leaves them; a star made elsewhere comes
	 * in with the refresh button.
	 */
	@Test
	public void starUnstarAndSync() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String me = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		String other = Fixtures.user(Fixtures.newNumber(), "Other", "40");
		String friend = Fixtures.user(Fixtures.newNumber(), "Friend", "35");
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView newUsers = (ListView) tab(main, 2).findViewById(R.id.newUsersLV);
		ListView favorites = (ListView) tab(main, 3).findViewById(R.id.listview);
		for (int i = 0; i < 100 && newUsers.getCount() < 2; i++) {
			Host.await(100);
		}
		assertEquals(friend, ((User) newUsers.getItemAtPosition(0)).UserID);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		Host.idle();
		Host.swipe(newUsers, 0);
		newUsers.getChildAt(0 - newUsers.getFirstVisiblePosition()).findViewById(R.id.favoriteButton).performClick();
		for (int i = 0; i < 100 && ids(favorites).isEmpty(); i++) {
			Host.await(100);
		}
		assertEquals("[" + friend + "]", ids(favorites).toString());
		assertTrue(chatDbAdapter.getInstance().ifFavoriteExistinDb(friend));
		assertTrue(stars(meId, me).contains("\"USER_ID\":\"" + friend + "\""));

		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		Host.idle();
		Host.swipe(favorites, 0);
		favorites.getChildAt(0).findViewById(R.id.favoriteButton).performClick();
		for (int i = 0; i < 100 && !ids(favorites).isEmpty(); i++) {
			Host.await(100);
		}
		assertEquals("[]", ids(favorites).toString());
		assertFalse(chatDbAdapter.getInstance().ifFavoriteExistinDb(friend));
		assertFalse(stars(meId, me).contains("\"USER_ID\":\"" + friend + "\""));

		// starred from another of my devices; the refresh button of the favourites tab brings it
		Fixtures.http("POST", "http://backend.example/api/Numbers/AddStarFavorite", null,
				"{\"userid\":" + meId + ",\"pn\":\"" + me + "\",\"ToUserId\":\"" + other + "\"}");
		main.findViewById(R.id.btnRefresh).performClick();
		for (int i = 0; i < 100 && ids(favorites).isEmpty(); i++) {
			Host.await(100);
		}
		assertEquals("[" + other + "]", ids(favorites).toString());
	}

	static View tab(MainActivity main, int position) {
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((User) list.getItemAtPosition(i)).UserID);
		}
		return ids;
	}

	static String stars(String meId, String me) throws Exception {
		return Fixtures.http("POST", "http://api.service.example/api/Numbers/StarFavorite", null,
				"{\"userid\":" + meId + ",\"pn\":\"" + me + "\"}");
	}
}
