package com.Zalsabex.Messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.Zalsabex.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(HostRunner.class)
public class DisclaimerActivityTest {

	/**
	 * The terms open in the browser; proceed goes to the registration on a phone with a SIM
	 * and to the PIN login without one; cancel closes the disclaimer.
	 */
	@Test
	public void proceedFollowsTheSim() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager sim = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		sim.setSubscriberId("310260000000001");
		DisclaimerActivity withSim = Robolectric.setupActivity(DisclaimerActivity.class);
		withSim.findViewById(R.id.viewTerms_Button).performClick();
		Intent terms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertTrue(terms.getDataString().startsWith(Config.Http_Link_Old + "/termsconditions"));
		withSim.findViewById(R.id.proceed_button).performClick();
		assertEquals(RegistrationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		sim.setSubscriberId(null);
		DisclaimerActivity noSim = Robolectric.setupActivity(DisclaimerActivity.class);
		noSim.findViewById(R.id.proceed_button).performClick();
		assertEquals(NoIMSIActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		DisclaimerActivity cancelled = Robolectric.setupActivity(DisclaimerActivity.class);
		cancelled.findViewById(R.id.cancel_button).performClick();
		assertTrue(cancelled.isFinishing());
	}
}
