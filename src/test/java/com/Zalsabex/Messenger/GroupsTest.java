package com.Zalsabex.Messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Fixtures;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;
import com.Zalsabex.host.Media;
import com.Zalsabex.host.Peer;
import com.Zalsabex.service.xmpp_service;
import com.Zalsabex.utilities.Spliter;
import com.Zalsabex.utilities.b64;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Groups made, renamed and grown by their owner (Ann, this device), and forums. */
@RunWith(HostRunner.class)
public class GroupsTest {

	private ServiceController<xmpp_service> service;
	private static final List<Peer> peers = new ArrayList<Peer>();
	private String annId;

	@Before
	public void ann() throws Exception {
		String pn = Fixtures.newNumber();
		annId = Fixtures.user(pn, "Ann", "25");
		Fixtures.loggedIn(RuntimeEnvironment.getApplication(), pn, annId, "Ann");
		service = Fixtures.xmppOnline();
	}

	@After
	public void after() {
		offline();
		service.destroy();
	}

	/** Logs the phones of friend() out and takes them off the favourites. */
	public static void offline() {
		for (Peer p : peers) {
			p.close();
			chatDbAdapter.getInstance().deleteFavoriteById(p.userId);
		}
		peers.clear();
	}

	/** A group of two favourites is made on the server, they are invited, the chat opens. */
	@Test
	public void createGroupOfFavourites() throws Exception {
		Peer bob = friend("Bob"), cleo = friend("Cleo");
		String room = createGroup("Friends", bob.userId, cleo.userId);
		assertTrue(room, room.matches("group-" + annId + "\\d+@conference\\.localhost"));
		assertEquals(room, bob.invited(5000));
		assertEquals(room, cleo.invited(5000));
		bob.join(room); // a members-only room: Bob is a member
		assertTrue(Fixtures.until(() -> "Friends".equals(bob.room.getSubject()), 5000));
		assertEquals("Friends|1", one("SELECT room_name || '|' || room_user_role FROM rooms WHERE room_jid = ?", room));
		assertEquals("2", one("SELECT COUNT(*) FROM room_particitants WHERE part_room = ? AND part_id IN (?, ?)", room,
				bob.userId + "@localhost", cleo.userId + "@localhost"));
	}

	/** The group's picture from the gallery goes to the members in its subject. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void createGroupWithPicture() throws Exception {
		Peer bob = friend("Bob");
		String room = createGroup("Friends", Color.BLUE, bob.userId);
		bob.join(bob.invited(5000));
		String picture = one("SELECT room_descreption FROM rooms WHERE room_jid = ?", room);
		assertTrue(Fixtures.until(() -> ("Friends" + Config.Chat_Spliter + picture).equals(bob.room.getSubject()), 5000));
		assertTrue(near(Color.BLUE, colour(picture)));
	}

	/** A blank group name is refused with its message and nothing is made. */
	@Test
	public void groupWithoutNameIsRefused() throws Exception {
		CreateGroup create = Robolectric.buildActivity(CreateGroup.class).setup().get();
		((EditText) create.findViewById(R.id.Group_Edit_Name)).setText("   ");
		create.findViewById(R.id.btnAccept).performClick();
		Host.await(500);
		assertEquals(create.getString(R.string.Group_Name_alter),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ToastText)).getText().toString());
		assertFalse(create.isFinishing());
		assertEquals("0", one("SELECT COUNT(*) FROM rooms WHERE room_jid LIKE ?", "group-" + annId + "%"));
	}

	/** The info screen lists the members; the owner's rename reaches the members' subject. */
	@Test
	public void ownerRenamesGroup() throws Exception {
		Peer bob = friend("Bob");
		String room = createGroup("Friends", bob.userId);
		bob.join(bob.invited(5000));
		GroupInfoActivity info = info(room);
		assertEquals("Bob", ((GroupInfoActivity.Group_Participant_Info) info.getListView().getItemAtPosition(0)).getName());

		info.findViewById(R.id.group_info_Group_Name).performClick();
		Host.idle(); // the dialog's shown: its Done button gets its action
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("Old friends");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView name = (TextView) info.findViewById(R.id.group_info_Group_Name);
		assertTrue(Fixtures.until(() -> "Old friends".equals(bob.room.getSubject())
				&& name.getText().toString().equals("Old friends"), 5000));
		assertEquals("Old friends", one("SELECT room_name FROM rooms WHERE room_jid = ?", room));
	}

	/** The owner's new picture on the info screen reaches the members in the subject. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ownerChangesPicture() throws Exception {
		Peer bob = friend("Bob");
		String room = createGroup("Friends", bob.userId);
		bob.join(bob.invited(5000));
		GroupInfoActivity info = info(room);
		info.findViewById(R.id.group_info_ImgButton_pic).performClick();
		pick(info, Color.RED);
		assertTrue(Fixtures.until(() -> bob.room.getSubject().startsWith("Friends" + Config.Chat_Spliter), 5000));
		String[] subject = Spliter.split(bob.room.getSubject(), Config.Chat_Spliter);
		assertTrue(near(Color.RED, colour(subject[1])));
		assertEquals(subject[1], one("SELECT room_descreption FROM rooms WHERE room_jid = ?", room));
	}

	/** The owner adds a favourite not yet in the group; it is invited and can join. */
	@Test
	public void ownerAddsAFavourite() throws Exception {
		Peer bob = friend("Bob"), dina = friend("Dina");
		String room = createGroup("Friends", bob.userId);
		info(room).findViewById(R.id.btnAdd).performClick();
		Add_more_Particitants more = Robolectric.buildActivity(Add_more_Particitants.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		Host.idle();
		ListView list = more.getListView();
		assertEquals(-1, position(list, bob.userId));
		int at = position(list, dina.userId);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		more.findViewById(R.id.btnAccept).performClick();
		assertTrue(Fixtures.until(() -> more.isFinishing(), 10000));
		assertEquals(room, dina.invited(5000));
		dina.join(room);
		assertEquals("2", one("SELECT COUNT(*) FROM room_particitants WHERE part_room = ?", room));
	}

	/** The forums tab lists the backend's forums; in one, Bob's post shows and Ann's reaches Bob. */
	@Test
	public void forumPostsReadAndWritten() throws Exception {
		Peer bob = friend("Bob");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4);
		Host.idle();
		GridView grid = (GridView) main.findViewById(R.id.forumsGridView);
		assertEquals(main.getString(R.string.forums), ((TextView) main.findViewById(R.id.abTitle)).getText().toString());
		assertTrue(Fixtures.until(() -> grid.getCount() > 0, 10000));
		assertEquals("General", ((ForumFragment.Forum) grid.getItemAtPosition(0)).getForumNameEn());
		grid.performItemClick(null, 0, 0);
		Intent forum = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("general@conference.localhost", forum.getStringExtra("fID"));

		bob.join("general@conference.localhost");
		String post = "Anyone here? " + bob.userId;
		bob.post(post, true);
		ActivityController<Forum_Room> room = Robolectric.buildActivity(Forum_Room.class, forum).setup();
		try {
			assertTrue(Fixtures.until(() -> {
				for (Forum_Room.Forum_text_info p : new ArrayList<Forum_Room.Forum_text_info>(Forum_Room.list)) {
					if (p.getText().equals(post) && p.getName().equals("Bob " + bob.userId)) {
						return true;
					}
				}
				return false;
			}, 10000));
			((EditText) room.get().findViewById(R.id.Forum_PostField)).setText("Hello Bob " + annId);
			room.get().findViewById(R.id.Forum_sendPost).performClick();
			String got = null;
			for (Message m; got == null && (m = bob.posted(5000)) != null;) {
				if (m.getBody() != null && m.getBody().startsWith("Hello Bob " + annId)) {
					got = m.getBody();
				}
			}
			assertNotNull(got);
			assertTrue(got, got.matches("Hello Bob " + annId + "\\Q" + Config.Chat_Spliter + "Ann" + Config.Chat_Spliter + "\\E\\d+"));
		} finally {
			room.pause().stop().destroy();
		}
	}

	/** A forum closed just after another is opened leaves the posts shown in the new one. */
	@Test
	public void forumClosedLateKeepsNextForumsPosts() throws Exception {
		Peer bob = friend("Bob");
		bob.join("sports@conference.localhost");
		String post = "Kick-off at eight " + bob.userId;
		bob.post(post, true);
		ActivityController<Forum_Room> general = Robolectric.buildActivity(Forum_Room.class,
				new Intent().putExtra("fID", "general@conference.localhost").putExtra("Fname", "General")).setup();
		general.pause();
		ActivityController<Forum_Room> sports = Robolectric.buildActivity(Forum_Room.class,
				new Intent().putExtra("fID", "sports@conference.localhost").putExtra("Fname", "Sports")).setup();
		try {
			ListView rows = sports.get().getListView();
			assertTrue(Fixtures.until(() -> shows(rows, post), 10000));
			general.stop().destroy();
			Host.idle();
			assertTrue(shows(rows, post));
		} finally {
			sports.pause().stop().destroy();
		}
	}

	private static boolean shows(ListView rows, String text) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((Forum_Room.Forum_text_info) rows.getAdapter().getItem(i)).getText().equals(text)) {
				return true;
			}
		}
		return false;
	}

	/** A new user's phone, logged in, stored as one of the device user's favourites. */
	public static Peer friend(String name) throws Exception {
		String pn = Fixtures.newNumber();
		String id = Fixtures.user(pn, name, "30");
		chatDbAdapter.getInstance().insertFavorite(pn, "0", name, id, "1", "30", "1", "", id, "localhost", "1", "0", "0",
				"0", "0", "1", "ANDROID", "1", "", "");
		Peer peer = new Peer(id, name);
		peers.add(peer);
		return peer;
	}

	/** Makes a group of the favourites on CreateGroup; returns the room its chat opens. */
	public static String createGroup(String name, String... memberIds) throws Exception {
		return createGroup(name, 0, memberIds);
	}

	/** Makes a group with a picture of the colour (0: none) from the gallery. */
	static String createGroup(String name, int picture, String... memberIds) throws Exception {
		CreateGroup create = Robolectric.buildActivity(CreateGroup.class).setup().get();
		if (picture != 0) {
			create.findViewById(R.id.Group_image_button).performClick();
			pick(create, picture);
		}
		ListView list = create.getListView();
		assertTrue(Fixtures.until(() -> list.getAdapter() != null && position(list, memberIds[0]) >= 0, 10000));
		for (String id : memberIds) {
			int at = position(list, id);
			list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		}
		((EditText) create.findViewById(R.id.Group_Edit_Name)).setText(name);
		create.findViewById(R.id.btnAccept).performClick();
		assertTrue(Fixtures.until(() -> create.isFinishing(), 15000));
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return chat.getStringExtra(Chat.BUNDLE_CONTACTID);
	}

	private static GroupInfoActivity info(String room) throws Exception {
		GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class,
				new Intent().putExtra(GroupInfoActivity.BUNDLE_GROUP_INFO_JID, room)).setup().get();
		assertTrue(Fixtures.until(() -> info.getListView().getCount() > 0, 5000));
		return info;
	}

	/** The gallery answers the activity's request with a picture of the colour from the media store. */
	private static void pick(Activity activity, int color) throws Exception {
		Intent request = shadowOf(activity).getNextStartedActivity();
		File file = new File(activity.getFilesDir(), "picture-" + System.nanoTime() + ".png");
		Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream png = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Media.store(file, "images")));
	}

	/** The colour in the middle of a Base64 JPEG picture. */
	private static int colour(String picture) {
		byte[] jpeg = b64.Base64Decode(picture);
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b)) < 48;
	}

	/** The row of the contact with the id in a contact picker, or -1. */
	private static int position(ListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((CreateGroup.CheckedContacts) list.getAdapter().getItem(i)).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	public static String one(String sql, String... args) {
		Cursor c = chatDbAdapter.database.rawQuery(sql, args);
		String value = c.moveToNext() ? c.getString(0) : null;
		c.close();
		return value;
	}

	private static View find(View view, Class<?> kind) {
		if (kind.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), kind);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
