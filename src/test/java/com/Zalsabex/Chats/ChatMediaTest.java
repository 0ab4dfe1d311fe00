package com.Zalsabex.Chats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Landeza.MyAnimation.GifDecoderView;
import com.Landeza.MyAnimation.Winks_Act;
import com.Zalsabex.Fixtures;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.GroupsTest;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Messenger.Simple_Chat_Image_Viewer;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;
import com.Zalsabex.host.Media;
import com.Zalsabex.host.Peer;
import com.Zalsabex.service.xmpp_service;
import com.Zalsabex.utilities.Methods;
import com.Zalsabex.utilities.Spliter;
import com.obmeza.emoji.keyboard.Recent_ImageAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Media in the one-to-one chat between the app's user (Ann) and another user's phone (Bob, a
 * Peer), played from the chat screen with the host's actions (the device's gallery, camera, music
 * picker, microphone and GPS).
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMediaTest {

	private ServiceController<xmpp_service> service;
	private Peer bob;
	private String annId, bobId;
	private Host host;
	private Chat chat;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void chatOpen() throws Exception {
		String annPn = Fixtures.newNumber();
		annId = Fixtures.user(annPn, "Ann", "25");
		bobId = Fixtures.user(Fixtures.newNumber(), "Bob", "30");
		Fixtures.loggedIn(app, annPn, annId, "Ann");
		service = Fixtures.xmppOnline();
		bob = new Peer(bobId, "Bob");
		Methods.CreateRootFolders(); // as the main screen does
		host = new Host();
		chat = (Chat) host.start(new Intent(app, Chat.class).putExtra(Chat.BUNDLE_CONTACTID, bobId)
				.putExtra(Chat.BUNDLE_Contact_SERVER, "localhost").putExtra(Chat.BUNDLE_Contact_NAME, "Bob")
				.putExtra(Chat.BUNDLE_Contact_Img_Link, "").putExtra(Chat.BUNDLE_Conv_TYPE, false)
				.putExtra(Chat.BUNDLE_Contact_DEVICE, true));
	}

	@After
	public void offline() {
		bob.close();
		service.destroy();
	}

	/** A gallery picture, through the send preview, is uploaded and reaches Bob as an image. */
	@Test
	public void sendsAGalleryPicture() throws Exception {
		run("click chat_attach", "tap Gallery", "pick #3366cc", "tap Send");
		String[] file = fileBody(received());
		assertEquals("1", file[5]);
		assertEquals("Ann", file[6]);
		assertNotEquals("0", file[3]); // the thumbnail
		byte[] picture = bytes(file[1]);
		assertEquals(Integer.parseInt(file[4]), picture.length);
		assertEquals(0xff, picture[0] & 0xff); // resized and sent as a JPEG
		assertEquals(0xd8, picture[1] & 0xff);
	}

	/** An audio file over 5000 KB is refused; a small one reaches Bob as audio, byte for byte. */
	@Test
	public void sendsAnAudioFileWithinTheLimitOnly() throws Exception {
		run("click chat_attach", "tap Audio", "media audio 6000");
		assertEquals("file too big to send", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ChatTest.rows(bobId));

		run("click chat_attach", "tap Audio", "media audio 40");
		String[] file = fileBody(received());
		assertEquals("2", file[5]);
		byte[] audio = bytes(file[1]);
		assertEquals(Integer.parseInt(file[4]), audio.length);
		assertEquals("RIFF", new String(audio, 0, 4, "ISO-8859-1"));
	}

	/** A received picture shows its thumbnail; downloaded, it opens in the image viewer. */
	@Test
	public void downloadsAndViewsAReceivedPicture() throws Exception {
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff33cc66);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		ByteArrayOutputStream thumb = new ByteArrayOutputStream();
		Bitmap.createScaledBitmap(picture, 96, 48, true).compress(Bitmap.CompressFormat.JPEG, 80, thumb);
		String url = Media.upload(bobId, png.toByteArray(), 1, ".png");
		String id = Media.send(bob, annId, "31**" + url + "**IMG_1.png**"
				+ com.Zalsabex.utilities.b64.base64Encode(thumb.toByteArray()) + "**" + png.size() + "**1**Bob^^$$");
		assertTrue(Fixtures.until(() -> chat.getListView().getCount() == 1, 10000));
		assertNotNull(Methods.readImage(app, "1" + id));

		run("button android:list 0 ChatButton2");
		File saved = new File(android.os.Environment.getExternalStorageDirectory(), "SAUDI/SAUDI_Images/IMG_" + id + ".png");
		assertTrue(Fixtures.until(() -> saved.length() == png.size(), 10000));
		run("wait 500", "button android:list 0 ChatButton2");
		Activity viewer = host.follow();
		assertTrue(viewer instanceof Simple_Chat_Image_Viewer);
		Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.TouchImageViewId)).getDrawable()).getBitmap();
		assertEquals(200, shown.getWidth());
		assertEquals(0xff33cc66, shown.getPixel(10, 10));
	}

	/** When Ann deletes her answer to Bob's picture, the conversation shows the picture's label again. */
	@Test
	public void deletingTheAnswerToAPictureShowsThePictureInTheConversation() throws Exception {
		String url = Media.upload(bobId, Media.gif(0x3366cc), 1, ".gif");
		Media.send(bob, annId, "31**" + url + "**IMG_1.gif**0**100**1**Bob^^$$");
		assertTrue(Fixtures.until(() -> chat.getListView().getCount() == 1, 10000));
		run("type Frag_ChatField Nice", "click Frag_sendChat", "press android:list 1", "tap " + app.getString(R.string.delete_theChat));
		assertEquals(1, chat.getListView().getCount());
		assertEquals("* " + app.getString(R.string.image),
				GroupsTest.one("SELECT conversation_chat FROM conversations WHERE conversation_id = ?", bobId));
	}

	/** A voice note recorded from the microphone reaches Bob as an audio file. */
	@Test
	public void sendsAVoiceNote() throws Exception {
		run("click chat_attach", "tap Voice", "click Record_b", "speak 1500", "click Record_b", "click Done_R");
		String[] file = fileBody(received());
		assertEquals("2", file[5]);
		byte[] voice = bytes(file[1]);
		assertEquals(44 + 2 * 8000 * 1500 / 1000, voice.length); // the WAV the microphone recorded
	}

	/** A preview still playing when Ann left the recorder stops when she taps it on her return; the note still goes. */
	@Test
	public void previewLeftPlayingStopsOnReturn() throws Exception {
		run("click chat_attach", "tap Voice", "click Record_b", "speak 1500", "click Record_b", "click Preview_B", "home");
		Activity recorder = host.follow();
		assertTrue(recorder instanceof VoiceRecorderActivity);
		Host.background(false);
		new android.app.Instrumentation().callActivityOnResume(recorder);
		run("click Preview_B", "click Done_R");
		assertEquals("2", fileBody(received())[5]);
	}

	/**
	 * The chooser lists the places near the GPS fix (stubs/backend/places.txt), not those
	 * farther; "my location" goes to Bob as the fix;
	 * a location Bob sends shows in the chat and opens on the map.
	 */
	@Test
	public void sharesAndOpensLocations() throws Exception {
		run("click chat_attach", "tap Location", "wait 500", "fix 33.9 35.5");
		assertTrue(Fixtures.until(() -> Host.text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("My location"), 10000));
		String places = Host.text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(places.contains("Harbour Cafe") && !places.contains("Hill Park") && !places.contains("Old Port Hotel"));
		run("tap My location");
		assertEquals("50**33.9%%35.5**Ann^^$$", received().getBody());

		Media.send(bob, annId, "50**21.4858%%39.1925**Bob^^$$");
		assertTrue(Fixtures.until(() -> chat.getListView().getCount() == 2, 10000));
		Host.layout(chat.getWindow().getDecorView());
		chat.getListView().getChildAt(1).findViewById(R.id.ChatButton2).performClick();
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:21.4858,39.1925?z=15", map.getDataString());
	}

	/** A received wink is downloaded from the backend; Winks_Act plays its frames in turn. */
	@Test
	public void playsAReceivedWink() throws Exception {
		Media.wink(bob, annId, "wave" + System.nanoTime(), 0xff0000, 0x00ff00);
		assertTrue(Fixtures.until(() -> chat.getListView().getCount() == 1, 10000));
		assertEquals("* " + app.getString(R.string.wink), GroupsTest.one("SELECT conversation_chat FROM conversations WHERE conversation_id = ?", bobId));
		run("button android:list 0 ChatButton2");
		assertTrue(Fixtures.until(() -> ((ChatBAinfo) chat.getListView().getItemAtPosition(0)).getFile_status() == Config.FILE_DONE, 10000));
		run("button android:list 0 ChatButton2");
		Activity wink = host.follow();
		assertTrue(wink instanceof Winks_Act);
		View gif = ((android.view.ViewGroup) wink.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(gif instanceof GifDecoderView);
		gif.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		gif.layout(0, 0, 60, 60);
		assertEquals(0xffff0000, pixel(gif));
		ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(200));
		assertEquals(0xff00ff00, pixel(gif));
	}

	/**
	 * An emoticon chosen on the keyboard shows as an image, travels as its code and lands in
	 * the recent page; one Bob sends shows as an image too.
	 */
	@Test
	public void sendsAndShowsEmoticons() throws Exception {
		run("click Frag_insertEmo", "tab emoticons_indicator 1", "item emoji_new_gridview 0", "item emoji_new_gridview 1",
				"click Frag_insertEmo", "click Frag_sendChat");
		assertArrayEquals(new String[] { "\uE604\uE60A", "Ann", "ANDROID" },
				Spliter.split(received().getBody(), Config.Chat_Spliter));
		assertEquals(2, images(0, R.id.Right_Chat_Text));
		assertEquals(2, new Recent_ImageAdapter(chat, chat).getCount());

		bob.say(annId, "hi \uE60A");
		assertTrue(Fixtures.until(() -> chat.getListView().getCount() == 2, 10000));
		assertEquals(1, images(1, R.id.Left_Chat_Text));
	}

	/** The attach menu shows its six actions; the camera's picture reaches Bob as an image. */
	@Test
	public void attachMenuRunsTheChosenAction() throws Exception {
		run("click chat_attach");
		String menu = Host.text(host.popups().get(0));
		for (int title : new int[] { R.string.camera, R.string.gallery, R.string.video, R.string.audio, R.string.voice,
				R.string.location }) {
			assertTrue(menu.contains(app.getString(title)));
		}
		run("tap Camera", "pick #cc6633");
		assertTrue(host.popups().isEmpty());
		String[] taken = new File(android.os.Environment.getExternalStorageDirectory(), "SAUDI/SAUDI_Images").list();
		assertEquals(1, taken.length); // where the app asked the camera to write
		assertEquals("1", fileBody(received())[5]);
	}

	private static byte[] bytes(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private void run(String... lines) throws Exception {
		File script = File.createTempFile("script", ".txt");
		Files.write(script.toPath(), Arrays.asList(lines));
		host.run(script);
	}

	/** The next message Bob's phone gets, within 15 s, the app running meanwhile. */
	private Message received() throws Exception {
		for (int i = 0; i < 150; i++) {
			Host.idle();
			Host.layout(chat.getWindow().getDecorView());
			Message m = bob.received(100);
			if (m != null) {
				return m;
			}
		}
		throw new AssertionError("Bob got nothing");
	}

	/** The fields of a file body: 31, URL, name, thumbnail, bytes, type, sender. */
	private static String[] fileBody(Message m) {
		assertTrue(m.getBody(), m.getBody().startsWith("31**") && m.getBody().endsWith("^^$$"));
		String[] file = Spliter.split(m.getBody().substring(0, m.getBody().length() - 4), "**");
		assertEquals(7, file.length);
		return file;
	}

	/** The images in the text of a chat row. */
	private int images(int position, int textId) {
		Host.layout(chat.getWindow().getDecorView());
		TextView text = (TextView) chat.getListView().getChildAt(position).findViewById(textId);
		return ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length;
	}

	private static int pixel(View view) {
		Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b.getPixel(5, 5);
	}
}
