package com.Zalsabex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Fixtures;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.Launch;
import com.Zalsabex.Messenger.MainActivity;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;
import com.Zalsabex.host.Peer;

import org.jivesoftware.smack.packet.Delivered;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Texts arriving at the app's service while no chat with the sender is open. */
@RunWith(HostRunner.class)
public class Chat_listenerTest {

	private ServiceController<xmpp_service> service;
	private Peer bob;
	private String annId, bobId;

	@Before
	public void twoUsers() throws Exception {
		String annPn = Fixtures.newNumber();
		annId = Fixtures.user(annPn, "Ann", "25");
		bobId = Fixtures.user(Fixtures.newNumber(), "Bob", "30");
		Fixtures.loggedIn(RuntimeEnvironment.getApplication(), annPn, annId, "Ann");
		chatDbAdapter.database.delete("pending", null, null); // a device with no unread texts
		service = Fixtures.xmppOnline();
		bob = new Peer(bobId, "Bob");
	}

	@After
	public void offline() {
		Host.background(false);
		bob.close();
		service.destroy();
	}

	/** In the background a text posts the notification; tapping it opens the chat. */
	@Test
	public void backgroundTextNotifiesAndTapOpensChat() throws Exception {
		Host.background(true);
		bob.say(annId, "Are you there?");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 200 && shadowOf(nm).getNotification(111169) == null; i++) {
			Thread.sleep(50);
			Host.idle();
		}
		Notification n = shadowOf(nm).getNotification(111169);
		assertNotNull(n);
		assertEquals("Bob", shadowOf(n).getContentTitle().toString());
		assertEquals("Are you there?", shadowOf(n).getContentText().toString());
		assertNotNull(n.sound);
		assertEquals(500, n.vibrate[1]);

		Host.background(false);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Launch.class.getName(), tap.getComponent().getClassName());
		Robolectric.buildActivity(Launch.class, tap).setup();
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, main).setup();
		Host.idle();
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals(bobId, chat.getStringExtra(Chat.BUNDLE_CONTACTID));
	}

	/** A blocked sender's text is only acknowledged as received, never stored. */
	@Test
	public void blockedSenderIsRefused() throws Exception {
		chatDbAdapter.getInstance().insertBlockedContact("", bobId, "Bob", "30", "1", "", "ANDROID", "localhost", "", "", "", "");
		String id = bob.say(annId, "Let me in");
		Delivered status = bob.statusReceived(10000);
		assertEquals(id, status.getPacketID());
		assertEquals("received", status.getNameSpace());
		Cursor c = chatDbAdapter.database.rawQuery("SELECT _id FROM chat WHERE personid = ?", new String[] { bobId });
		assertEquals(0, c.getCount());
		c.close();
		assertTrue(bob.statusReceived(300) == null);
	}
}
