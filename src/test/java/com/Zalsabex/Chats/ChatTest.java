package com.Zalsabex.Chats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.Zalsabex.Fixtures;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;
import com.Zalsabex.host.Peer;
import com.Zalsabex.service.xmpp_service;
import com.Zalsabex.utilities.Spliter;


import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** One-to-one chat between the app's user (Ann) and another user's phone (Bob, a Peer). */
@RunWith(HostRunner.class)
public class ChatTest {

	private ServiceController<xmpp_service> service;
	private Peer bob;
	private String annId, bobId;

	@Before
	public void twoUsers() throws Exception {
		String annPn = Fixtures.newNumber();
		annId = Fixtures.user(annPn, "Ann", "25");
		bobId = Fixtures.user(Fixtures.newNumber(), "Bob", "30");
		Fixtures.loggedIn(RuntimeEnvironment.getApplication(), annPn, annId, "Ann");
		service = Fixtures.xmppOnline();
		bob = new Peer(bobId, "Bob");
	}

	@After
	public void offline() {
		bob.close();
		service.destroy();
	}

	/** Ann's text reaches Bob as text, name and device; Bob's answer shows in Ann's open chat. */
	@Test
	public void textGoesBothWaysAndIsStored() throws Exception {
		Chat chat = openChat();
		String id = send(chat, "Hello Bob");
		Message got = bob.received(10000);
		assertEquals(id, got.getPacketID());
		assertArrayEquals(new String[] { "Hello Bob", "Ann", "ANDROID" }, Spliter.split(got.getBody(), Config.Chat_Spliter));

		bob.say(annId, "Hi Ann");
		assertTrue(Fixtures.until(() -> {
			View root = chat.getWindow().getDecorView();
			Host.layout(root);
			return Host.text(root).contains("Hi Ann") && rows(bobId) == 2;
		}, 10000));
		Cursor c = chatDbAdapter.database.rawQuery("SELECT fromto, real_text FROM chat WHERE personid = ? ORDER BY _id",
				new String[] { bobId });
		assertTrue(c.moveToNext());
		assertEquals(0, c.getInt(0));
		assertEquals("Hello Bob" + Config.Chat_Spliter + "Ann", c.getString(1));
		assertTrue(c.moveToNext());
		assertEquals(1, c.getInt(0));
		assertEquals("Hi Ann" + Config.Chat_Spliter + "Bob", c.getString(1));
		c.close();
	}

	/** Two texts that arrive before the main thread shows the first both show in the open chat. */
	@Test
	public void twoQuickTextsBothShowInOpenChat() throws Exception {
		Chat chat = openChat();
		bob.say(annId, "First one");
		Thread.sleep(2); // a chat id is the sending millisecond
		bob.say(annId, "Second one");
		for (int i = 0; i < 200 && rows(bobId) < 2; i++) {
			Thread.sleep(50); // the main thread runs nothing meanwhile
		}
		assertEquals(2, rows(bobId));
		assertTrue(Fixtures.until(() -> {
			View root = chat.getWindow().getDecorView();
			Host.layout(root);
			return Host.text(root).contains("First one") && Host.text(root).contains("Second one");
		}, 5000));
	}

	/** A sent text goes from sent to reached the server, delivered and read in the chat view. */
	@Test
	public void statusesReachTheSendersChat() throws Exception {
		Chat chat = openChat();
		String id = send(chat, "Status?");
		assertTrue(Fixtures.until(() -> status(id) == 4 && shown(chat) == 4, 10000));
		Message got = bob.received(10000);
		bob.status(got, "received");
		assertTrue(Fixtures.until(() -> status(id) == 2 && shown(chat) == 2, 10000));
		bob.status(got, "read");
		assertTrue(Fixtures.until(() -> status(id) == 3 && shown(chat) == 3, 10000));
	}

	/** A text sent while offline is never sent (5); tapping it and Resend sends it. */
	@Test
	public void failedMessageIsResent() throws Exception {
		Chat chat = openChat();
		xmpp_service.xmpp.disconnect();
		String id = send(chat, "Later");
		assertEquals(5, status(id));
		assertTrue(Fixtures.until(() -> shown(chat) == 5, 10000));
		chat.getListView().performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // still offline: never sent again
		assertTrue(Fixtures.until(() -> status(id) == 5 && shown(chat) == 5, 10000));
		service.startCommand(0, 2);
		assertTrue(Fixtures.until(() -> xmpp_service.xmpp.isAuthenticated(), 10000));
		ListView list = chat.getListView();
		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Message got = bob.received(10000);
		assertEquals(id, got.getPacketID());
		assertTrue(Fixtures.until(() -> status(id) == 4, 10000));
	}

	/** A long press copies a message's text, another deletes it. */
	@Test
	public void copyAndDeleteByLongPress() throws Exception {
		Chat chat = openChat();
		String id = send(chat, "Copy me");
		ListView list = chat.getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Copy me", clip.getText().toString());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.idle();
		assertEquals(0, list.getAdapter().getCount());
		Cursor c = chatDbAdapter.database.rawQuery("SELECT _id FROM chat WHERE exchangeid = ?", new String[] { id });
		assertFalse(c.moveToNext());
		c.close();
	}

	private Chat openChat() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Chat.class)
				.putExtra(Chat.BUNDLE_CONTACTID, bobId).putExtra(Chat.BUNDLE_Contact_SERVER, "localhost")
				.putExtra(Chat.BUNDLE_Contact_NAME, "Bob").putExtra(Chat.BUNDLE_Contact_Img_Link, "")
				.putExtra(Chat.BUNDLE_Conv_TYPE, false).putExtra(Chat.BUNDLE_Contact_DEVICE, true);
		Chat chat = Robolectric.buildActivity(Chat.class, intent).setup().get();
		Host.idle();
		return chat;
	}

	/** Types the text and taps send; returns the chat id of the new row. */
	private String send(Chat chat, String text) {
		((EditText) chat.findViewById(R.id.Frag_ChatField)).setText(text);
		chat.findViewById(R.id.Frag_sendChat).performClick();
		Host.idle();
		Cursor c = chatDbAdapter.database.rawQuery("SELECT exchangeid FROM chat WHERE personid = ? AND fromto = 0 ORDER BY _id DESC",
				new String[] { bobId });
		c.moveToNext();
		String id = c.getString(0);
		c.close();
		return id;
	}

	static int rows(String personId) {
		Cursor c = chatDbAdapter.database.rawQuery("SELECT _id FROM chat WHERE personid = ?", new String[] { personId });
		int rows = c.getCount();
		c.close();
		return rows;
	}

	private static int status(String chatId) {
		Cursor c = chatDbAdapter.database.rawQuery("SELECT status FROM chat WHERE exchangeid = ?", new String[] { chatId });
		int status = c.moveToNext() ? c.getInt(0) : -1;
		c.close();
		return status;
	}

	/** The status the chat view shows for its last row. */
	private static int shown(Chat chat) {
		ListView list = chat.getListView();
		return ((ChatBAinfo) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getChat_status();
	}

}
