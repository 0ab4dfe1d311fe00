package com.Zalsabex.Messenger;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.Zalsabex.Fixtures;
import com.Zalsabex.beans.User;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class VisitorsTest {

	/** After another user views my profile, the visitors screen lists that user as new. */
	@Test
	public void listsWhoViewedMyProfile() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String me = Fixtures.newNumber(), visitor = Fixtures.newNumber();
		String meId = Fixtures.user(me, "Me", "30");
		String visitorId = Fixtures.user(visitor, "Visitor", "41");
		// the visitor's app opens my profile
		Fixtures.http("POST", "http://api-one.example/api/Numbers/Visit", null,
				"{\"userid\":\"" + visitorId + "\",\"pn\":\"" + visitor + "\",\"VisitedId\":\"" + meId + "\"}");
		Fixtures.loggedIn(app, me, meId, "Me");
		Fixtures.profiling(app);

		VisitorsActivity screen = Robolectric.buildActivity(VisitorsActivity.class).setup().get();
		assertEquals(app.getString(R.string.HVMP), ((TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.actionBarTitle)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.visitorsLV);
		for (int i = 0; i < 100 && list.getCount() - list.getFooterViewsCount() < 1; i++) {
			Host.await(100);
		}
		assertEquals(1, list.getCount() - list.getFooterViewsCount());
		User row = (User) list.getItemAtPosition(0);
		assertEquals(visitorId + " Visitor " + app.getString(R.string.new_visitor), row.UserID + " " + row.UserName + " " + row.isOldNew);
	}
}
