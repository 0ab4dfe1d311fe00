package com.Zalsabex.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Fixtures;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.MainActivity;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.host.Host;
import com.Zalsabex.host.HostRunner;
import com.Zalsabex.host.Peer;
import com.Zalsabex.service.xmpp_service;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HostRunner.class)
public class ConversationListFragmentTest {

	/**
	 * Texts from Bob, then Cat, list Cat first with 2 unread and Bob with 1; a tap opens the
	 * chat; long presses add a shortcut, delete one conversation, then all.
	 */
	@Test
	public void conversationsByTimeWithUnreadCounts() throws Exception {
		String annPn = Fixtures.newNumber();
		String annId = Fixtures.user(annPn, "Ann", "25");
		String bobId = Fixtures.user(Fixtures.newNumber(), "Bob", "30");
		String catId = Fixtures.user(Fixtures.newNumber(), "Cat", "31");
		Fixtures.loggedIn(RuntimeEnvironment.getApplication(), annPn, annId, "Ann");
		ServiceController<xmpp_service> service = Fixtures.xmppOnline();
		Peer bob = new Peer(bobId, "Bob"), cat = new Peer(catId, "Cat");
		try {
			bob.say(annId, "one");
			assertTrue(Fixtures.until(() -> unread(bobId).equals("1"), 10000));
			cat.say(annId, "two");
			Thread.sleep(5);
			cat.say(annId, "three");
			assertTrue(Fixtures.until(() -> unread(catId).equals("2"), 10000));

			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ConversationListFragment fragment = (ConversationListFragment) main.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame_two);
			ListView list = fragment.getListView();
			assertTrue(Fixtures.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2, 10000));
			ListAdapter rows = list.getAdapter();
			assertEquals(catId, ((Cursor) rows.getItem(0)).getString(1));
			assertEquals(bobId, ((Cursor) rows.getItem(1)).getString(1));
			String shown = text(rows.getView(0, null, list));
			assertTrue(shown, shown.contains("Cat|") && shown.contains("three|") && shown.contains("|2|"));

			list.performItemClick(null, 0, 0);
			Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
			assertEquals(catId, chat.getStringExtra(Chat.BUNDLE_CONTACTID));

			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
					.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
			assertEquals("Cat", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

			list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			assertTrue(Fixtures.until(() -> unread(bobId).equals("") && chatRows("chat", bobId) == 0, 10000));

			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
			assertTrue(Fixtures.until(() -> unread(catId).equals("") && list.getAdapter().getCount() == conversations(), 10000));
		} finally {
			bob.close();
			cat.close();
			service.destroy();
		}
	}

	/**
	 * Updates while the list shows keep its receiver registered once; paused, it is not registered;
	 * resumed, an update shows a new conversation again.
	 */
	@Test
	public void updatesKeepOneRegistration() throws Exception {
		String pn = Fixtures.newNumber();
		Fixtures.loggedIn(RuntimeEnvironment.getApplication(), pn, Fixtures.user(pn, "Ann", "25"), "Ann");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < 5; i++) {
			main.get().sendBroadcast(new Intent(ConversationListFragment.UPDATE_CONVERSATION_LIST));
			Host.idle();
		}
		assertEquals(1, registrations());
		main.pause();
		assertEquals(0, registrations());
		main.resume();
		Host.idle();
		assertEquals(1, registrations());
		chatDbAdapter.getInstance().createConversation("dan", "Dan", "ANDROID", "", "localhost", "Hi",
				"" + System.currentTimeMillis(), "1", ConversationListFragment.CHAT_CONTACT);
		main.get().sendBroadcast(new Intent(ConversationListFragment.UPDATE_CONVERSATION_LIST));
		ListView list = ((ConversationListFragment) main.get().getSupportFragmentManager()
				.findFragmentById(R.id.menu_frame_two)).getListView();
		assertTrue(Fixtures.until(() -> list.getAdapter().getCount() == conversations(), 5000));
		assertEquals(1, registrations());
	}

	/** How many receivers are registered for the list's updates. */
	private static long registrations() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.intentFilter.hasAction(ConversationListFragment.UPDATE_CONVERSATION_LIST)).count();
	}

	/** The texts a row shows. */
	private static String text(android.view.View view) {
		if (view.getVisibility() != android.view.View.VISIBLE) {
			return "";
		}
		if (view instanceof android.widget.TextView) {
			return ((android.widget.TextView) view).getText() + "|";
		}
		String text = "";
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				text += text(((android.view.ViewGroup) view).getChildAt(i));
			}
		}
		return text;
	}

	/** The conversation's unread count, "" when there is no conversation. */
	private static String unread(String id) {
		Cursor c = chatDbAdapter.database.rawQuery("SELECT conversation_nrc FROM conversations WHERE conversation_id = ?",
				new String[] { id });
		String nrc = c.moveToNext() ? c.getString(0) : "";
		c.close();
		return nrc;
	}

	private static int conversations() {
		Cursor c = chatDbAdapter.database.rawQuery("SELECT _id FROM conversations", null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static int chatRows(String table, String id) {
		Cursor c = chatDbAdapter.database.rawQuery("SELECT _id FROM " + table + " WHERE personid = ?", new String[] { id });
		int n = c.getCount();
		c.close();
		return n;
	}
}
