package com.Zalsabex.Messenger;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.Zalsabex.Fixtures;
import com.Zalsabex.beans.User;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class SearchTest {

	/**
	 * A search by name lists the matching users ten at a time with show more; a search by id
	 * finds that user; an empty search finds nobody and shows the no-results text.
	 */
	@Test
	public void searchesByNameAndById() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String me = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		String name = "Zq" + Fixtures.newNumber().substring(4);
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < 11; i++) {
			found.add(Fixtures.user(Fixtures.newNumber(), name + " " + i, "30"));
		}
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);

		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View tab = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.search_pager + ":0").getView();
		ListView list = (ListView) tab.findViewById(R.id.searchLV);
		EditText field = (EditText) tab.findViewById(R.id.search_field);
		View showMore = tab.findViewById(R.id.showmore_btn);

		field.setText(name.toLowerCase());
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		for (int i = 0; i < 100 && rows(list).size() < 10; i++) {
			Host.await(100);
		}
		assertEquals(found.subList(0, 10), rows(list));
		assertEquals(View.VISIBLE, showMore.getVisibility());
		showMore.performClick();
		for (int i = 0; i < 100 && rows(list).size() < 11; i++) {
			Host.await(100);
		}
		assertEquals(found, rows(list));
		assertEquals(View.GONE, showMore.getVisibility());

		((CheckBox) tab.findViewById(R.id.cb_searchById)).setChecked(true);
		field.setText(found.get(4));
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		for (int i = 0; i < 100 && rows(list).size() != 1; i++) {
			Host.await(100);
		}
		assertEquals(found.subList(4, 5), rows(list));

		((CheckBox) tab.findViewById(R.id.cb_searchById)).setChecked(false);
		field.setText("");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		View none = tab.findViewById(R.id.nofeeds);
		for (int i = 0; i < 100 && none.getVisibility() != View.VISIBLE; i++) {
			Host.await(100);
		}
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(0, rows(list).size());
	}

	/** A search by a name in Arabic letters finds the user of that name. */
	@Test
	public void searchesByArabicName() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String me = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		String name = "\u0631\u064a\u0645 " + Fixtures.newNumber().substring(4);
		String found = Fixtures.user(Fixtures.newNumber(), name, "30");
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);

		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View tab = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.search_pager + ":0").getView();
		ListView list = (ListView) tab.findViewById(R.id.searchLV);
		EditText field = (EditText) tab.findViewById(R.id.search_field);
		View none = tab.findViewById(R.id.nofeeds);
		field.setText(name);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		for (int i = 0; i < 100 && rows(list).isEmpty() && none.getVisibility() != View.VISIBLE; i++) {
			Host.await(100);
		}
		assertEquals(Collections.singletonList(found), rows(list));
	}

	static List<String> rows(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((User) list.getItemAtPosition(i)).UserID);
		}
		return ids;
	}
}
