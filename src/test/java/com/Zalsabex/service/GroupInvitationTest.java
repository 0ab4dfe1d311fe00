package com.Zalsabex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Fixtures;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.GroupsTest;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;
import com.Zalsabex.host.Peer;
import com.Zalsabex.utilities.Methods;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(HostRunner.class)
public class GroupInvitationTest {

	private static final String BLUE_PIXEL_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC";

	/**
	 * Invited by Bob, Ann's app joins the room, stores it under its subject with Bob as its
	 * owner and its picture under its jid, and stays in it after acknowledging; Bob's post is
	 * stored, Ann's reaches Bob and her own echo marks it delivered.
	 */
	@Test
	public void invitedUserJoinsPostsAndReads() throws Exception {
		String pn = Fixtures.newNumber();
		String annId = Fixtures.user(pn, "Ann", "25");
		Fixtures.loggedIn(RuntimeEnvironment.getApplication(), pn, annId, "Ann");
		ServiceController<xmpp_service> service = Fixtures.xmppOnline();
		Peer bob = new Peer(Fixtures.user(Fixtures.newNumber(), "Bob", "30"), "Bob");
		try {
			String room = "group-" + bob.userId + "7@conference.localhost";
			bob.create(room, "Trip" + Config.Chat_Spliter + BLUE_PIXEL_PNG, annId);
			assertTrue(Fixtures.until(() -> "Trip".equals(GroupsTest.one("SELECT room_name FROM rooms WHERE room_jid = ?", room))
					&& GroupsTest.one("SELECT _id FROM conversations WHERE conversation_id = ?", room) != null, 10000));
			assertEquals("1", GroupsTest.one("SELECT part_role FROM room_particitants WHERE part_room = ? AND part_id = ?", room,
					bob.userId + "@localhost"));
			Thread.sleep(1000); // the acknowledgement has gone: Ann is still in the room
			assertTrue(bob.room.getOccupant(room + "/User" + annId) != null);
			assertNotNull(Methods.readImage(RuntimeEnvironment.getApplication(), room)); // the group's picture

			bob.post("Hi Ann", false);
			assertTrue(Fixtures.until(() -> GroupsTest.one(
					"SELECT _id FROM chat WHERE personid = ? AND fromto = 1 AND message = 'Hi Ann'", room) != null, 5000));

			Intent intent = new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra(Chat.BUNDLE_CONTACTID, room)
					.putExtra(Chat.BUNDLE_Contact_SERVER, "localhost").putExtra(Chat.BUNDLE_Contact_NAME, "Trip")
					.putExtra(Chat.BUNDLE_Contact_Img_Link, room).putExtra(Chat.BUNDLE_Conv_TYPE, true)
					.putExtra(Chat.BUNDLE_Contact_DEVICE, true);
			Chat chat = Robolectric.buildActivity(Chat.class, intent).setup().get();
			Host.idle();
			((EditText) chat.findViewById(R.id.Frag_ChatField)).setText("Hi Bob");
			chat.findViewById(R.id.Frag_sendChat).performClick();
			String body = null;
			for (Message m; body == null && (m = bob.posted(5000)) != null;) {
				if (m.getFrom().equals(room + "/User" + annId)) {
					body = m.getBody();
				}
			}
			assertEquals("Hi Bob" + Config.Chat_Spliter + "Ann", body);
			assertTrue(Fixtures.until(() -> "2".equals(GroupsTest.one(
					"SELECT status FROM chat WHERE personid = ? AND fromto = 0 AND message = 'Hi Bob'", room)), 5000));
		} finally {
			bob.close();
			service.destroy();
		}
	}
}
