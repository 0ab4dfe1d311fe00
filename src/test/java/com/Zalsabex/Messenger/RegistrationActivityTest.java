package com.Zalsabex.Messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Zalsabex.Fixtures;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;
import com.Zalsabex.utilities.Methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

@RunWith(HostRunner.class)
public class RegistrationActivityTest {

	private static final String IMSI = "310260000000009";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void sim() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(IMSI);
	}

	/** Types the number, sends; returns the self-check SMS the app sent. */
	private TextSmsParams submit(String pn) {
		RegistrationActivity a = Robolectric.setupActivity(RegistrationActivity.class);
		((EditText) a.findViewById(R.id.registration_phone)).setText(pn);
		a.findViewById(R.id.registration_submit).performClick();
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/**
	 * The SMS sent to the typed number comes back, the number is registered, the splash login
	 * opens; the operator has not marked the new number paid, so the login stops there, not paid.
	 */
	@Test
	public void selfCheckSmsRegisters() throws Exception {
		String pn = Fixtures.newNumber();
		TextSmsParams sms = submit(pn);
		assertEquals(pn, sms.getDestinationAddress());
		Host.deliverSms(pn, sms.getText());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("REGISTERED", Methods.getPref(app, "Key_REGISTERED"));
		assertEquals(pn, Methods.getPref(app, "USERMOBILEID"));
		assertEquals(IMSI, Methods.getPref(app, "New_IMSI"));
		assertEquals(IMSI, Methods.getPref(app, "reg_imsi"));
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, next).setup().get();
		assertTrue(Fixtures.until(() -> splash.findViewById(R.id.btnRetry).getVisibility() == View.VISIBLE, 15000));
		assertEquals(app.getString(R.string.NotPaid), ((TextView) splash.findViewById(R.id.errorExplanation)).getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** An SMS from another number, or one without the check text, registers nothing. */
	@Test
	public void foreignSmsIsRefused() throws Exception {
		String pn = Fixtures.newNumber();
		Host.deliverSms(Fixtures.newNumber(), submit(pn).getText());
		assertEquals(pn, Methods.getPref(app, "userNumber"));
		submit(pn);
		Host.deliverSms(pn, "Hello");
		assertEquals("", Methods.getPref(app, "userNumber"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("", Methods.getPref(app, "Key_REGISTERED"));
	}

	/** An SMS from someone else while the check SMS is awaited leaves the registration going. */
	@Test
	public void otherSmsWhileWaitingKeepsTheRegistration() throws Exception {
		String pn = Fixtures.newNumber();
		TextSmsParams sms = submit(pn);
		Host.deliverSms(Fixtures.newNumber(), "Hello");
		Host.deliverSms(pn, sms.getText());
		assertEquals("REGISTERED", Methods.getPref(app, "Key_REGISTERED"));
		assertEquals(pn, Methods.getPref(app, "USERMOBILEID"));
	}

	/** The screen recreated (e.g. rotated) while the check SMS is awaited still keeps the number. */
	@Test
	public void recreatedWhileWaitingKeepsTheNumber() throws Exception {
		String pn = Fixtures.newNumber();
		ActivityController<RegistrationActivity> c = Robolectric.buildActivity(RegistrationActivity.class).setup();
		((EditText) c.get().findViewById(R.id.registration_phone)).setText(pn);
		c.get().findViewById(R.id.registration_submit).performClick();
		String text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		c.recreate();
		Host.deliverSms(pn, text);
		assertEquals("REGISTERED", Methods.getPref(app, "Key_REGISTERED"));
		assertEquals(pn, Methods.getPref(app, "USERMOBILEID"));
	}
}
