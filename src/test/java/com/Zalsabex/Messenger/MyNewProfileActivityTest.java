package com.Zalsabex.Messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.Zalsabex.Fixtures;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;
import com.Zalsabex.utilities.Methods;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class MyNewProfileActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The form as TaskGetProfilingVariables opens it for the user, once its own profile is fetched. */
	private MyNewProfileActivity open(String pn, String id) throws Exception {
		Methods.savePre(app, pn, "userNumber");
		Methods.savePre(app, id, "userId");
		Config.userId = id;
		Fixtures.profiling(app);
		Intent intent = new Intent(app, MyNewProfileActivity.class).putExtra("goToFreeChannels", false);
		MyNewProfileActivity a = Robolectric.buildActivity(MyNewProfileActivity.class, intent).setup().get();
		View form = a.findViewById(R.id.mynewprofileactivity_profile_view);
		assertTrue(Fixtures.until(() -> form.getVisibility() == View.VISIBLE, 10000));
		return a;
	}

	private static void fill(MyNewProfileActivity a, String name, String age) {
		((EditText) a.findViewById(R.id.mynewprofileactivity_username)).setText(name);
		((EditText) a.findViewById(R.id.mynewprofileactivity_age)).setText(age);
		a.findViewById(R.id.btnAccept).performClick();
	}

	private static JSONObject profile(String id) throws Exception {
		return new JSONObject(Fixtures.http("POST", "http://api-one.example/api/Numbers/SearchById", null,
				"{\"userid\":\"" + id + "\",\"SearchId\":\"" + id + "\"}")).getJSONArray("contacts").getJSONObject(0);
	}

	/** The first profile is saved at the backend and in the prefs, then the main screen opens. */
	@Test
	public void savedProfileGoesToMain() throws Exception {
		String pn = Fixtures.newNumber();
		String id = Fixtures.register(pn);
		MyNewProfileActivity a = open(pn, id);
		((Spinner) a.findViewById(R.id.mynewprofileactivity_status)).setSelection(1);
		((EditText) a.findViewById(R.id.mynewprofileactivity_description)).setText("Likes chess");
		fill(a, "Lina", "28");
		assertTrue(Fixtures.until(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		JSONObject saved = profile(id);
		assertEquals("Lina", saved.getString("Nickname"));
		assertEquals("28", saved.getString("AGE"));
		assertEquals("2", saved.getString("STATUS"));
		assertEquals("Likes chess", saved.getString("PDescription"));
		assertEquals("Lina", Methods.getPref(app, "userName"));
		assertEquals("1", Methods.getPref(app, "HAVE_PROFILE"));
	}

	/** An empty name, a name of digits and an age under 18 are refused; nothing is saved. */
	@Test
	public void invalidEntriesAreRefused() throws Exception {
		String pn = Fixtures.newNumber();
		String id = Fixtures.register(pn);
		MyNewProfileActivity a = open(pn, id);
		fill(a, "", "25");
		assertEquals(app.getString(R.string.fill_required_fields), ShadowToast.getTextOfLatestToast());
		fill(a, "12345", "25");
		assertEquals(app.getString(R.string.fill_with_no_numbers), ShadowToast.getTextOfLatestToast());
		fill(a, "Lina", "17");
		assertEquals(app.getString(R.string.age_msg), ShadowToast.getTextOfLatestToast());
		Fixtures.until(() -> false, 1000);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("", profile(id).getString("Nickname"));
	}

	/** The form shows the profile the backend holds, its description included. */
	@Test
	public void formShowsStoredProfile() throws Exception {
		String pn = Fixtures.newNumber();
		String id = Fixtures.register(pn);
		Fixtures.http("POST", "http://api-one.example/api/Numbers/SaveProfile", null, "{\"userid\":\"" + id
				+ "\",\"Nickname\":\"Sami\",\"AGE\":\"40\",\"SEX\":\"1\",\"STATUS\":\"1\",\"EDUCATION\":\"1\",\"PDescription\":\"Reads a lot\",\"FINALPM\":\"\"}");
		MyNewProfileActivity a = open(pn, id);
		assertEquals("Sami", ((EditText) a.findViewById(R.id.mynewprofileactivity_username)).getText().toString());
		assertEquals("Reads a lot", ((EditText) a.findViewById(R.id.mynewprofileactivity_description)).getText().toString());
	}

	/** A photo taken with the camera becomes the profile picture: it is shown and uploaded as such. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPhotoBecomesProfilePicture() throws Exception {
		String pn = Fixtures.newNumber();
		String id = Fixtures.register(pn);
		Methods.savePre(app, pn, "userNumber");
		Methods.savePre(app, id, "userId");
		Config.userId = id;
		Fixtures.profiling(app);
		Methods.CreateRootFolders();
		Host host = new Host();
		host.start(new Intent(app, MyNewProfileActivity.class).putExtra("goToFreeChannels", false));
		File script = File.createTempFile("script", ".txt");
		Files.write(script.toPath(), Arrays.asList("wait 3000", "click mynewprofileactivity_profilePic", "click Camera",
				"pick #3366cc", "tap Done", "wait 10000"));
		host.run(script);
		View picture = host.follow().findViewById(R.id.mynewprofileactivity_profilePic);
		Bitmap shown = ((BitmapDrawable) ((ImageView) picture).getDrawable()).getBitmap();
		assertEquals(0xff3366cc, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 4));
		assertTrue(Fixtures.http("GET", profile(id).getString("ImageURL"), null, null).startsWith("PNG", 1));
	}
}
