package com.Zalsabex.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ListView;

import com.Zalsabex.Fixtures;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.GroupsTest;
import com.Zalsabex.Messenger.MainActivity;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.host.HostRunner;
import com.Zalsabex.host.Peer;
import com.Zalsabex.service.xmpp_service;

import org.jivesoftware.smackx.muc.Occupant;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HostRunner.class)
public class DeleteAndExitGroupTest {

	/**
	 * Ann, the owner, deletes and exits a group from her conversation list: its rows go, the
	 * member Bob sees her leave and becomes the owner; then, a member of Bob's group, she leaves it
	 * and Bob's group sees her go.
	 */
	@Test
	public void ownerAndMemberLeave() throws Exception {
		String pn = Fixtures.newNumber();
		String annId = Fixtures.user(pn, "Ann", "25");
		Fixtures.loggedIn(RuntimeEnvironment.getApplication(), pn, annId, "Ann");
		ServiceController<xmpp_service> service = Fixtures.xmppOnline();
		try {
			Peer bob = GroupsTest.friend("Bob");
			String room = GroupsTest.createGroup("Friends", bob.userId);
			bob.join(bob.invited(5000));
			ListView list = conversations();
			deleteAndExit(list, room);
			assertTrue(Fixtures.until(() -> bob.room.getOccupant(room + "/User" + annId) == null && owner(bob, room), 10000));
			for (org.jivesoftware.smackx.muc.Affiliate left : bob.room.getOwners()) { // her affiliation goes too
				assertNotEquals(annId + "@localhost", left.getJid());
			}
			assertNull(GroupsTest.one("SELECT _id FROM rooms WHERE room_jid = ?", room));
			assertNull(GroupsTest.one("SELECT _id FROM room_particitants WHERE part_room = ?", room));
			assertNull(GroupsTest.one("SELECT _id FROM chat WHERE personid = ?", room));

			String trip = "group-" + bob.userId + "3@conference.localhost";
			bob.create(trip, "Trip", annId);
			assertTrue(Fixtures.until(() -> GroupsTest.one("SELECT _id FROM rooms WHERE room_jid = ?", trip) != null
					&& bob.room.getOccupant(trip + "/User" + annId) != null, 10000));
			deleteAndExit(list, trip);
			assertTrue(Fixtures.until(() -> bob.room.getOccupant(trip + "/User" + annId) == null, 10000));
			assertNull(GroupsTest.one("SELECT _id FROM conversations WHERE conversation_id = ?", trip));
		} finally {
			GroupsTest.offline();
			service.destroy();
		}
	}

	/**
	 * A group conversation whose room row is already gone: Delete & exit group fails, removes the
	 * conversation's rows, and the list no longer shows it.
	 */
	@Test
	public void leftoverGroupConversationLeavesTheList() throws Exception {
		String pn = Fixtures.newNumber();
		String annId = Fixtures.user(pn, "Ann", "25");
		Fixtures.loggedIn(RuntimeEnvironment.getApplication(), pn, annId, "Ann");
		String room = "group-" + annId + "9@conference.localhost";
		chatDbAdapter.getInstance().createConversation(room, "Trip", "group", "", "Bob", "Hi",
				"" + System.currentTimeMillis(), "0", "group");
		ListView list = conversations();
		deleteAndExit(list, room);
		assertTrue(Fixtures.until(() -> GroupsTest.one("SELECT _id FROM conversations WHERE conversation_id = ?", room) == null
				&& position(list, room) < 0, 10000));
	}

	private static ListView conversations() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return ((ConversationListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two)).getListView();
	}

	/** Long-presses the group's row and picks "Delete & exit group". */
	private static void deleteAndExit(ListView list, String room) throws Exception {
		list.getContext().sendBroadcast(new android.content.Intent("UPDATE_CONVERSATION_LIST"));
		assertTrue(Fixtures.until(() -> position(list, room) >= 0, 5000));
		list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, room), 0);
		assertEquals(list.getContext().getString(R.string.delete_exit_group),
				ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(1).toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
	}

	private static int position(ListView list, String id) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (((Cursor) list.getAdapter().getItem(i)).getString(1).equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean owner(Peer peer, String room) {
		Occupant me = peer.room.getOccupant(room + "/User" + peer.userId);
		return me != null && "owner".equals(me.getAffiliation());
	}
}
