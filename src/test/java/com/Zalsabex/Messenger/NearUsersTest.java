package com.Zalsabex.Messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Fixtures;
import com.Zalsabex.beans.User;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HostRunner.class)
public class NearUsersTest {

	/**
	 * The near tab lists the users within 50 km of the device, nearest first, with their
	 * distances in km on the list and on the map's markers; a row opens the chat.
	 */
	@Test
	public void listsNearUsersByDistance() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// a place of its own, away from earlier runs' users
		Random random = new Random();
		double lat = -50 + random.nextInt(100) + random.nextDouble(), lon = -170 + random.nextInt(340) + 0.5; // never 0: no position to the app
		String me = Fixtures.newNumber(), near = Fixtures.newNumber(), nearer = Fixtures.newNumber(), far = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		String nearId = Fixtures.user(near, "Near", "31");
		String nearerId = Fixtures.user(nearer, "Nearer", "32");
		Fixtures.user(far, "Far", "33");
		Fixtures.locate(near, lat + 0.3, lon); // 33.4 km
		Fixtures.locate(nearer, lat + 0.1, lon); // 11.1 km
		Fixtures.locate(far, lat + 1, lon); // 111 km
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);
		deviceAt(app, lat, lon);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
		ListView list = (ListView) tab.findViewById(R.id.listview);
		for (int i = 0; i < 100 && list.getCount() < 3; i++) {
			Host.await(100);
		}
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			User u = (User) list.getItemAtPosition(i);
			rows.add(u.UserID + " " + u.UserPersonalMessage + " " + u.UserMobileName);
		}
		assertEquals("[" + nearerId + " 11.119 Km Android, " + nearId + " 33.358 Km Android]", rows.toString());

		List<String> markers = new ArrayList<String>();
		ViewGroup map = (ViewGroup) tab.findViewById(R.id.map);
		while (map.getChildCount() == 1) {
			map = (ViewGroup) map.getChildAt(0);
		}
		for (int i = 0; i < map.getChildCount(); i++) {
			Marker m = (Marker) map.getChildAt(i).getTag();
			markers.add(m.getTitle() + " " + m.getSnippet());
		}
		assertTrue(markers.toString(), markers.contains("Nearer (" + nearerId + ") (11.119 Km)%%0"));
		assertTrue(markers.toString(), markers.contains("Near (" + nearId + ") (33.358 Km)%%0"));
		assertEquals(3, markers.size());

		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.swipelist_frontview).performClick();
		assertEquals(Chat.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A person who opens another screen and comes back finds the near list with the page loaded by
	 * show more, and the map with the same markers.
	 */
	@Test
	public void comingBackKeepsListAndMap() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Random random = new Random();
		double lat = -50 + random.nextInt(100) + random.nextDouble(), lon = -170 + random.nextInt(340) + 0.5; // never 0: no position to the app
		String me = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		for (int i = 1; i <= 11; i++) {
			String near = Fixtures.newNumber();
			Fixtures.user(near, "Near " + i, "31");
			Fixtures.locate(near, lat + 0.01 * i, lon);
		}
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);
		deviceAt(app, lat, lon);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View tab = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
		ListView list = (ListView) tab.findViewById(R.id.listview);
		for (int i = 0; i < 100 && list.getCount() - list.getFooterViewsCount() < 10; i++) {
			Host.await(100);
		}
		tab.findViewById(R.id.showmore_btn).performClick();
		for (int i = 0; i < 100 && list.getCount() - list.getFooterViewsCount() < 11; i++) {
			Host.await(100);
		}
		assertEquals(11, list.getCount() - list.getFooterViewsCount());
		List<String> markers = markers(tab);

		controller.pause().stop();
		Host.idle();
		controller.restart().start().resume();
		Host.await(1000);
		assertEquals(11, list.getCount() - list.getFooterViewsCount());
		assertEquals(markers, markers(tab));
	}

	/**
	 * A person who picks a distance again while the network fails finds the emptied list shown as
	 * empty: no rows of the earlier page stay on screen.
	 */
	@Test
	public void failedReloadShowsTheListEmpty() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Random random = new Random();
		double lat = -50 + random.nextInt(100) + random.nextDouble(), lon = -170 + random.nextInt(340) + 0.5; // never 0: no position to the app
		String me = Fixtures.newNumber(), near = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		Fixtures.user(near, "Near", "31");
		Fixtures.locate(near, lat + 0.1, lon);
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);
		deviceAt(app, lat, lon);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
		ListView list = (ListView) tab.findViewById(R.id.listview);
		assertTrue(Fixtures.until(() -> list.getCount() - list.getFooterViewsCount() == 1, 10000));

		try (AutoCloseable down = Fixtures.failingNetwork()) {
			main.getSupportActionBar().getCustomView().findViewById(R.id.mapDistance).performClick();
			Host.idle();
			ListView distances = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.distanceLv);
			distances.performItemClick(null, 0, 0);
			assertTrue(Fixtures.until(() -> list.getAdapter().getCount() == list.getFooterViewsCount(), 10000));
		}
		assertEquals(0, list.getCount() - list.getFooterViewsCount());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.emptyView).getVisibility());
	}

	/** The title and snippet of each marker the map shows. */
	static List<String> markers(View tab) {
		List<String> markers = new ArrayList<String>();
		ViewGroup map = (ViewGroup) tab.findViewById(R.id.map);
		while (map.getChildCount() == 1) {
			map = (ViewGroup) map.getChildAt(0);
		}
		for (int i = 0; i < map.getChildCount(); i++) {
			Marker m = (Marker) map.getChildAt(i).getTag();
			markers.add(m.getTitle() + " " + m.getSnippet());
		}
		return markers;
	}

	/** The device's last known position, from which the near users are measured. */
	static void deviceAt(Context app, double lat, double lon) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}
}
