package com.Zalsabex.profiles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Zalsabex.Fixtures;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Messenger.UserProfileActivity;
import com.Zalsabex.Messenger.UserProfilePicPreviewActivity;
import com.Zalsabex.beans.User;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(com.Zalsabex.host.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFragmentActivityTest {

	/**
	 * Another user's profile opened from a chat is fetched (recording a visit), shown with
	 * its photo and cover, and its photo opens full size.
	 */
	@Test
	public void showsAnotherUsersProfileAndRecordsTheVisit() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String a = Fixtures.user(Fixtures.newNumber(), "Samir", "31");
		String photo = upload("http://api-two.example/uploadimage.aspx", "id", a, "cam_photo.jpg");
		String cover = upload("http://api-one.example/api/UploadFiles/UploadCoverPhoto", "userId", a, "cover_photo.jpg");
		String pn = Fixtures.newNumber();
		Fixtures.loggedIn(app, pn, Fixtures.user(pn, "Huda", "28"), "Huda");
		Fixtures.profiling(app);

		// as the chat screen opens it: only the id is known
		User user = new User(a, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", 0, 0, "", "", "", "", "", "", "", "");
		Bundle extras = new Bundle();
		extras.putParcelable(ProfileFragmentActivity.BUNDLE_USERINFO, user);
		extras.putBoolean(ProfileFragmentActivity.BUNDLE_CALL_DATA, true);
		ProfileFragmentActivity profile = Robolectric.buildActivity(ProfileFragmentActivity.class,
				new Intent(app, ProfileFragmentActivity.class).putExtras(extras)).setup().get();
		TextView age = (TextView) profile.findViewById(R.id.new_profile_fragment_user_age);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& !"31".equals(String.valueOf(age.getText()));) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals("31", age.getText().toString());
		assertEquals("Samir", ((TextView) profile.findViewById(R.id.new_profile_user_username)).getText().toString().trim());
		assertEquals(cover, coverOf(a));
		assertEquals("1", Fixtures.http("POST", "http://api-one.example/api/numbers/VisitorsNumber", null,
				"{\"userid\":\"" + a + "\"}").trim());

		profile.findViewById(R.id.new_profile_profilePicture).performClick();
		Intent preview = shadowOf(app).getNextStartedActivity();
		assertEquals(UserProfilePicPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(photo, preview.getStringExtra("IMAGE_LINK"));
	}

	/** A profile opened from a list still shows the user's details after the screen is rotated. */
	@Test
	public void profileSurvivesRotation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String pn = Fixtures.newNumber();
		Fixtures.loggedIn(app, pn, Fixtures.user(pn, "Huda", "28"), "Huda");
		Fixtures.profiling(app);

		// as the users lists open it: the whole User is known
		User user = new User("4711", "Samir", "Samir", "31", "1", "", "", "", "", "", "", "", "", "", "", "4", "", "hi",
				"", "", "", "0", "", "", "", "", 0, 0, "", "", "", "", "", "", "", "");
		Bundle extras = new Bundle();
		extras.putParcelable(ProfileFragmentActivity.BUNDLE_USERINFO, user);
		extras.putBoolean(ProfileFragmentActivity.BUNDLE_CALL_DATA, false);
		org.robolectric.android.controller.ActivityController<ProfileFragmentActivity> controller = Robolectric
				.buildActivity(ProfileFragmentActivity.class, new Intent(app, ProfileFragmentActivity.class).putExtras(extras))
				.setup();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		controller.recreate();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ProfileFragmentActivity profile = controller.get();
		assertEquals("31", ((TextView) profile.findViewById(R.id.new_profile_fragment_user_age)).getText().toString());
		assertEquals("hi", ((TextView) profile.findViewById(R.id.new_profile_fragment_user_description)).getText().toString());
	}

	/** The old-style profile screen takes the user as the lists pass it: plain strings. */
	@Test
	public void oldStyleProfileOpensWithTheListsExtras() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String a = Fixtures.user(Fixtures.newNumber(), "Samir", "31");
		String pn = Fixtures.newNumber();
		Fixtures.loggedIn(app, pn, Fixtures.user(pn, "Huda", "28"), "Huda");
		Fixtures.profiling(app);
		UserProfileActivity profile = oldStyleProfile(app, a);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& !"31".equals(String.valueOf(profile.userAge.getText()));) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals("31", profile.userAge.getText().toString());
		assertEquals("Samir", profile.profileUserName.getText().toString());
	}

	/** A user who has since unregistered opens as no profile, not as a failed connection. */
	@Test
	public void unregisteredUsersProfileShowsNoProfile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String apn = Fixtures.newNumber();
		String a = Fixtures.user(apn, "Samir", "31");
		Fixtures.http("GET", "http://api-one.example/admin/unregister?pn=" + apn, null, null);
		String pn = Fixtures.newNumber();
		Fixtures.loggedIn(app, pn, Fixtures.user(pn, "Huda", "28"), "Huda");
		Fixtures.profiling(app);
		UserProfileActivity profile = oldStyleProfile(app, a);
		View noProfile = profile.findViewById(R.id.no_profile);
		View retry = profile.findViewById(R.id.retryBtn);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& noProfile.getVisibility() != View.VISIBLE && retry.getVisibility() != View.VISIBLE;) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, noProfile.getVisibility());
		assertEquals(View.GONE, retry.getVisibility());
	}

	/** Opens the old-style profile screen of Samir (id), 31, with the extras the lists pass. */
	static UserProfileActivity oldStyleProfile(Application app, String id) {
		Bundle b = new Bundle();
		for (String[] kv : new String[][] { { "FROM_WHERE", "MAIN" }, { "user_id", id }, { "username", "Samir" },
				{ "age", "31" }, { "gender", "1" }, { "mobilename", "Android" }, { "xmppserver", "localhost" },
				{ "userdesc", "" }, { "image", "" }, { "flagid", "0" }, { "favorite", "0" }, { "block", "0" } }) {
			b.putString(kv[0], kv[1]);
		}
		return Robolectric.buildActivity(UserProfileActivity.class,
				new Intent(app, UserProfileActivity.class).putExtras(b)).setup().get();
	}

	/** The cover URL the viewer stored for the user. */
	static String coverOf(String id) {
		android.database.Cursor c = com.Zalsabex.Messenger.DataBase.chatDbAdapter.getInstance().getUserProfile(id);
		c.moveToFirst();
		String url = c.getString(c.getColumnIndex("user_cover_url"));
		c.close();
		return url;
	}

	/** Uploads a small PNG as the app's UploadImageTask does; returns the image's URL. */
	static String upload(String url, String idHeader, String id, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, png);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty(idHeader, id);
		c.setRequestProperty("filen", name);
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(png.toByteArray());
		out.close();
		return new String(c.getInputStream().readAllBytes(), "UTF-8").trim();
	}
}
