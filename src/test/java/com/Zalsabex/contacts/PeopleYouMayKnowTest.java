package com.Zalsabex.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.Zalsabex.Fixtures;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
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

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

@RunWith(HostRunner.class)
public class PeopleYouMayKnowTest {

	/**
	 * Suggestions are the users who share friends with me (most first, with the count) and
	 * those who have me among their friends; my friends are not suggested. Pulling the list
	 * reloads it.
	 */
	@Test
	public void suggestsByCommonFriends() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String me = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		String friend = Fixtures.user(Fixtures.newNumber(), "Friend", "30");
		String friend2 = Fixtures.user(Fixtures.newNumber(), "Friend2", "30");
		String two = Fixtures.newNumber(), one = Fixtures.newNumber(), knowsMe = Fixtures.newNumber();
		String twoId = Fixtures.user(two, "Two", "30"), oneId = Fixtures.user(one, "One", "30");
		String knowsMeId = Fixtures.user(knowsMe, "KnowsMe", "30");
		star(me, meId, friend);
		star(me, meId, friend2);
		star(two, twoId, friend);
		star(two, twoId, friend2);
		star(one, oneId, friend2);
		Fixtures.http("POST", "http://backend.example/api/Numbers/SyncContacts", null,
				"{\"userid\":" + knowsMeId + ",\"pn\":\"" + knowsMe + "\",\"contacts\":[\"" + me + "\"]}");
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);

		PeopleYouMayKnowActivity screen = Robolectric.buildActivity(PeopleYouMayKnowActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		for (int i = 0; i < 100 && list.getCount() < 4; i++) {
			Host.await(100);
		}
		assertEquals("[" + twoId + " 2, " + oneId + " 1, " + knowsMeId + " 0]", rows(list));

		star(me, meId, twoId); // a pull reloads the list: Two, now a friend, leaves it
		Host.pull(list);
		String expected = "[" + oneId + " 1, " + knowsMeId + " 0]";
		assertTrue(Fixtures.until(() -> expected.equals(rows(list)), 10000));
	}

	/** A pull whose request fails keeps the suggestions shown and stored. */
	@Test
	public void failedReloadKeepsTheSuggestions() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String me = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		String friend = Fixtures.user(Fixtures.newNumber(), "Friend", "30");
		String other = Fixtures.newNumber();
		String otherId = Fixtures.user(other, "Other", "30");
		star(me, meId, friend);
		star(other, otherId, friend);
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);
		chatDbAdapter.getInstance().deleteAllPeopleYouMayKnow(); // none cached yet, as on a new device

		PeopleYouMayKnowActivity screen = Robolectric.buildActivity(PeopleYouMayKnowActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		String shown = "[" + otherId + " 1]";
		assertTrue(Fixtures.until(() -> shown.equals(rows(list)), 10000));

		PullToRefreshAttacher pull = PullToRefreshAttacher.get(screen);
		try (AutoCloseable down = Fixtures.failingNetwork()) {
			Host.pull(list);
			assertTrue(Fixtures.until(() -> !pull.isRefreshing(), 10000));
		}
		assertEquals(shown, rows(list));
		assertEquals(View.VISIBLE, list.getVisibility());
		Cursor stored = chatDbAdapter.getInstance().getPeopleUMayKnow();
		assertEquals(1, stored.getCount());
		stored.close();
	}

	private static String rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			User u = (User) list.getItemAtPosition(i);
			rows.add(u.UserID + " " + u.getCommonFriends());
		}
		return rows.toString();
	}

	static void star(String pn, String id, String to) throws Exception {
		Fixtures.http("POST", "http://backend.example/api/Numbers/AddStarFavorite", null,
				"{\"userid\":" + id + ",\"pn\":\"" + pn + "\",\"ToUserId\":\"" + to + "\"}");
	}
}
