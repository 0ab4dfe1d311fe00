package com.Zalsabex.Messenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class LaunchTest {

	/** With no stored preferences the launcher routes a new user to the disclaimer. */
	@Test
	public void newUserGoesToDisclaimer() {
		Intent launcher = Host.launcherIntent();
		assertEquals(Launch.class.getName(), launcher.getComponent().getClassName());
		Robolectric.buildActivity(Launch.class, launcher).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DisclaimerActivity.class.getName(), next.getComponent().getClassName());
	}
}
