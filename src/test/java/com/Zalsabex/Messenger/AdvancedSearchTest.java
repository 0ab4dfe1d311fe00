package com.Zalsabex.Messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.Zalsabex.Fixtures;
import com.Zalsabex.beans.User;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class AdvancedSearchTest {

	/** The numbers this test registered: unregistered afterwards, so later runs search without them. */
	private static final List<String> numbers = new ArrayList<String>();

	@After
	public void unregister() throws Exception {
		for (String pn : numbers) {
			Fixtures.http("GET", "http://api-one.example/admin/unregister?pn=" + pn, null, null);
		}
		numbers.clear();
	}

	/**
	 * The advanced search lists the users of the age range, status and education chosen, ten
	 * at a time with show more; a second search starts again from its first page.
	 */
	@Test
	public void searchesByCriteriaWithPaging() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String me = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		String age = String.valueOf(60 + new Random().nextInt(40));
		List<String> mine = new ArrayList<String>();
		for (int i = 0; i < 11; i++) {
			mine.add(profile(age, "2", "3"));
		}
		String otherStatus = profile(age, "1", "3"), otherEducation = profile(age, "2", "1");
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);

		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View tab = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.search_pager + ":1").getView();
		ListView list = (ListView) tab.findViewById(R.id.advancedLV);
		((EditText) tab.findViewById(R.id.ageLow)).setText(age);
		((EditText) tab.findViewById(R.id.ageHigh)).setText(age);
		((Spinner) tab.findViewById(R.id.spinnerStatus)).setSelection(2);
		((Spinner) tab.findViewById(R.id.spinnerEducation)).setSelection(3);
		Host.idle();
		for (int search = 0; search < 2; search++) {
			tab.findViewById(R.id.seachButton).performClick();
			for (int i = 0; i < 100 && rows(list).size() < 10; i++) {
				Host.await(100);
			}
			assertEquals(10, rows(list).size());
			View showMore = tab.findViewById(R.id.showmore_btn);
			assertEquals(View.VISIBLE, showMore.getVisibility());
			showMore.performClick();
			for (int i = 0; i < 100 && rows(list).size() < 11; i++) {
				Host.await(100);
			}
			List<String> found = rows(list);
			assertTrue(found.toString(), found.containsAll(mine));
			assertFalse(found.contains(otherStatus));
			assertFalse(found.contains(otherEducation));
			for (int i = 0; i < found.size(); i++) {
				assertEquals(age, ((User) list.getItemAtPosition(i)).UserAge);
			}
		}
	}

	/** A new user with the given age, status and education ids; returns the user id. */
	static String profile(String age, String status, String education) throws Exception {
		String pn = Fixtures.newNumber();
		numbers.add(pn);
		String id = Fixtures.register(pn);
		Fixtures.http("POST", "http://api-one.example/api/Numbers/SaveProfile", null, "{\"userid\":\"" + id
				+ "\",\"pn\":\"" + pn + "\",\"Nickname\":\"Adv\",\"AGE\":\"" + age + "\",\"SEX\":\"1\",\"STATUS\":\""
				+ status + "\",\"EDUCATION\":\"" + education + "\",\"PDescription\":\"\",\"FINALPM\":\"\"}");
		return id;
	}

	static List<String> rows(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((User) list.getItemAtPosition(i)).UserID);
		}
		return ids;
	}
}
