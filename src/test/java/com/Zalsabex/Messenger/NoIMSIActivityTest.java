package com.Zalsabex.Messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.Zalsabex.Fixtures;
import com.Zalsabex.host.HostRunner;
import com.Zalsabex.utilities.Methods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class NoIMSIActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private NoIMSIActivity submit(String pn, String pin) {
		NoIMSIActivity a = Robolectric.setupActivity(NoIMSIActivity.class);
		((EditText) a.findViewById(R.id.noimsi_phone)).setText(pn);
		((EditText) a.findViewById(R.id.noimsi_pin)).setText(pin);
		a.findViewById(R.id.noimsi_submit).performClick();
		return a;
	}

	/** A registered user logs in on a device without a SIM with the number and the PIN. */
	@Test
	public void rightPinLogsIn() throws Exception {
		String pn = Fixtures.newNumber();
		String id = Fixtures.user(pn, "Nour", "30");
		String pin = Fixtures.pin(pn);
		submit(pn, pin);
		assertTrue(Fixtures.until(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(id, Methods.getPref(app, "userId"));
		assertEquals(pin, Methods.getPref(app, "key_pin_code"));
		assertEquals("REGISTERED", Methods.getPref(app, "Key_REGISTERED"));
		assertEquals("2", Methods.getPref(app, "Is_full_Access"));
	}

	/** A wrong PIN shows its message and logs nobody in. */
	@Test
	public void wrongPinIsRefused() throws Exception {
		String pn = Fixtures.newNumber();
		Fixtures.user(pn, "Nour", "30");
		NoIMSIActivity a = submit(pn, Fixtures.pin(pn).equals("0000") ? "1111" : "0000");
		TextView message = (TextView) a.findViewById(R.id.noimsi_message);
		String refused = app.getString(R.string.invalid_pincode);
		assertTrue(Fixtures.until(() -> message.getText().toString().equals(refused), 10000));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("", Methods.getPref(app, "userId"));
	}
}
