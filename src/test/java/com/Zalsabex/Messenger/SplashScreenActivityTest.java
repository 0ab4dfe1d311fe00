package com.Zalsabex.Messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.Zalsabex.Fixtures;
import com.Zalsabex.host.HostRunner;
import com.Zalsabex.utilities.Methods;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class SplashScreenActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the splash for the number as the registration leaves it; returns the next screen. */
	private Intent login(String pn) throws Exception {
		Methods.savePre(app, pn, "userNumber");
		Methods.savePre(app, "REGISTERED", "Key_REGISTERED");
		Robolectric.setupActivity(SplashScreenActivity.class);
		assertTrue(Fixtures.until(() -> shadowOf(app).peekNextStartedActivity() != null, 15000));
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * The first login of a registered number that the operator bills keeps the session, the
	 * forum ids and the visitor count, fetches the profiling variables and opens the profile form.
	 */
	@Test
	public void firstLoginOpensProfileForm() throws Exception {
		String pn = Fixtures.newNumber();
		Fixtures.register(pn);
		assertEquals(MyNewProfileActivity.class.getName(), login(pn).getComponent().getClassName());
		String reply = Fixtures.http("GET", "http://api-two.example/NewREG/login.aspx", pn, null);
		String[] login = reply.split("\\^\\^\\$\\$")[1].split("\\*\\*");
		assertEquals(login[3], Methods.getPref(app, "userId"));
		assertEquals(login[4], Methods.getPref(app, "Server"));
		assertEquals(login[5], Methods.getPref(app, "Port"));
		assertEquals("2", Methods.getPref(app, "Is_full_Access"));
		assertEquals("0", Methods.getPref(app, "HAVE_PROFILE"));
		assertEquals("0", Methods.getPref(app, "Nb_Of_Visitors"));
		String forums = "";
		for (String entry : reply.split("\\^\\^\\$\\$")[2].split("##"))
			if (entry.startsWith("2%%"))
				forums += entry.substring(3) + "#";
		assertEquals(forums, Methods.getPref(app, "OLD_FORUM_IDS"));
		assertTrue(new JSONArray(Methods.getPref(app, Config.GLOBAL_PROFILING)).length() > 0);
	}

	/** A failed login (account unpaid) shows its message and the retry, which logs in again. */
	@Test
	public void retryAfterFailedLogin() throws Exception {
		String pn = Fixtures.newNumber();
		Fixtures.register(pn);
		Fixtures.account(pn, "unpaid");
		Methods.savePre(app, pn, "userNumber");
		SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
		View retry = splash.findViewById(R.id.btnRetry);
		assertTrue(Fixtures.until(() -> retry.getVisibility() == View.VISIBLE, 15000));
		assertEquals(app.getString(R.string.NotPaid), ((TextView) splash.findViewById(R.id.errorExplanation)).getText().toString());
		Fixtures.account(pn, "active");
		retry.performClick();
		assertTrue(Fixtures.until(() -> shadowOf(app).peekNextStartedActivity() != null, 15000));
		assertEquals(MyNewProfileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** A user with a profile and limited access (status 3) goes to the main screen. */
	@Test
	public void limitedAccessGoesToMain() throws Exception {
		String pn = Fixtures.newNumber();
		String id = Fixtures.user(pn, "Omar", "33");
		Fixtures.account(pn, "limited");
		assertEquals(MainActivity.class.getName(), login(pn).getComponent().getClassName());
		assertEquals(id, Methods.getPref(app, "userId"));
		assertEquals("1", Methods.getPref(app, "Is_full_Access"));
		assertEquals("1", Methods.getPref(app, "HAVE_PROFILE"));
	}
}
