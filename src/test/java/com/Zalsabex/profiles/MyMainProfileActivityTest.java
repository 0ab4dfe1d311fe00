package com.Zalsabex.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.Zalsabex.Fixtures;
import com.Zalsabex.Messenger.MainActivity;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;
import com.Zalsabex.utilities.Methods;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMainProfileActivityTest {

	/**
	 * An age under 18 is refused; then name, age, status, a photo from the gallery and a
	 * cover go through the crop screen and the upload, and the save reaches the server and the
	 * prefs.
	 */
	@Test
	public void editsOwnProfileWithPhotoAndCover() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String pn = Fixtures.newNumber();
		String id = Fixtures.user(pn, "Ali", "25");
		Fixtures.loggedIn(app, pn, id, "Ali");
		Fixtures.profiling(app);
		Host host = new Host();
		Methods.CreateRootFolders(); // as the main screen, which opens this one, does
		host.start(new Intent(app, MyMainProfileActivity.class));

		host.run(script("type myMainActivity_username Samir", "type myMainActivity_age 17", "click btnAccept"));
		assertEquals(app.getString(R.string.age_msg), ShadowToast.getTextOfLatestToast());

		host.run(script("type myMainActivity_age 31", "select myMainActivity_status 1",
				"click myMainActivity_userPhoto", "click Gallery", "pick #3366cc", "tap Done", "wait 10000",
				"click myMainActivity_coverPhoto", "pick #cc6633", "tap Done", "wait 10000"));
		Activity profile = host.follow();
		assertTrue(profile instanceof MyMainProfileActivity);
		assertNotNull(Methods.readImage(app, "profile_pic_" + id));
		assertNotNull(Methods.readImage(app, "cover_photo_" + id));

		profile.findViewById(R.id.btnAccept).performClick();
		Host.await(10000);
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Samir", Methods.getPref(app, "userName"));

		JSONObject me = new JSONObject(Fixtures.http("POST", "http://api-one.example/api/Numbers/SearchById", null,
				"{\"userid\":\"" + id + "\",\"SearchId\":\"" + id + "\"}")).getJSONArray("contacts").getJSONObject(0);
		assertEquals("Samir", me.getString("Nickname"));
		assertEquals("31", me.getString("AGE"));
		assertEquals("2", me.getString("STATUS"));
		assertTrue(Fixtures.http("GET", me.getString("ImageURL"), null, null).startsWith("PNG", 1));
		assertTrue(Fixtures.http("GET", me.getString("CoverUrl"), null, null).startsWith("PNG", 1));
	}

	static File script(String... lines) throws Exception {
		File f = File.createTempFile("script", ".txt");
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}
}
