/*
 * Mirrors XMPP multi-user chat rooms into the local SQLite chat store and turns room events into
 * chat rows, conversation-list updates, notifications and broadcasts. Create_ROOM configures a new
 * members-only room, and Get_My_Rooms rejoins each stored room that has chat history, caches the
 * MultiUserChat in My_MUC and syncs its members through Get_Room_Members. A subject listener and
 * DeleteAndExitGroup_OR_GroupItems react to server events by calling the add_* helpers. Each
 * helper follows the same order: pick the next message id, resolve the participant's display name,
 * insert a marker chat row, update or create the conversation entry, notify, and post a UI
 * runnable when the room is the one on screen.
 */
package com.Zalsabex.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.HttpConnection;
import com.Zalsabex.utilities.Methods;
import com.Zalsabex.utilities.MyNotification;
import com.Zalsabex.utilities.PlaySound;
import com.Zalsabex.utilities.Spliter;
import com.Zalsabex.utilities.b64;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GroupChat {
	/**
	 * Static flag shared by every room and every add_* helper. Once any helper turns a stored
	 * message id of 0 into 1, later zero ids from any room are incremented as usual.
	 */
	static int firstmessage = 0;
	/**
	 * Role strings stored with participant rows; Get_Room_Members stores ROOM_PARTICIPANT for
	 * members it adds.
	 */
	public static String ROOM_MODERATOR = "1";
	public static String ROOM_PARTICIPANT = "2";
	/**
	 * Marker values written as the chat text of system rows, so that other code can tell join,
	 * leave, subject, image and removal events apart from normal messages.
	 */
	public static String PART_LEFT_ROOM = "_baba_Part_Left_The_ROOM_Obmeza";
	public static String PART_JOINED_ROOM = "_baba_Part_Joined_The_ROOM_Obmeza";
	public static String PART_SUBJECT_ROOM = "_baba_Changed_Subject_The_ROOM_Obmeza";
	public static String PART_IMAGE_ROOM = "_baba_Changed_Image_The_ROOM_Obmeza";
	public static String PART_KICKED_ROOM = "_baba_Removed_From_The_ROOM_Obmeza";

	/**
	 * Joined rooms keyed by room JID. Get_My_Rooms clears and refills it on every call.
	 */
	public static HashMap<String, MultiUserChat> My_MUC = new HashMap<String, MultiUserChat>();
	/**
	 * Holds the last runnable built by add_Changed_Subject_group; it is replaced on each call.
	 */
	private static chat_info_Display chat_info;

	public GroupChat() {

	}

	/**
	 * Creates the room, fills its configuration form and sends it back. Returns null if creation
	 * or configuration throws, so callers must check the result before using it.
	 */
	public static MultiUserChat Create_ROOM(String Name, String Owner,
			XMPPConnection XMPP) {
		MultiUserChat muc = null;
		try {
			muc = new MultiUserChat(XMPP, "group-" + Name + "@conference."
					+ XMPP.getHost());

			// The nickname format "User" + userId is the one the subject listener later splits on
			// "/User" to recover the sender id.
			muc.create("User" + Config.userId);

			Form form = muc.getConfigurationForm();
			Form submitForm = form.createAnswerForm();
			Iterator<?> fields = form.getFields();
			while (fields.hasNext()) {
				FormField field = (FormField) fields.next();
				// Hidden fields and fields without a variable get no answer. The member-list field
				// gets extra options on the original form, and every other field takes its default
				// as the answer.
				if (!FormField.TYPE_HIDDEN.equals(field.getType())
						&& field.getVariable() != null) {
					if (field.getVariable()
							.equals("muc#roomconfig_getmemberlist")) {
						FormField.Option op = new FormField.Option("Moderator",
								"Moderator");
						field.addOption(op);

						FormField.Option op1 = new FormField.Option(
								"participant", "participant");
						field.addOption(op1);
					} else {
						// Sets the default value as the answer
						submitForm.setDefaultAnswer(field.getVariable());
					}
				}
			}

			List<String> owners = new ArrayList<String>();
			owners.add(Owner);

			List<FormField.Option> Role = new ArrayList<FormField.Option>();
			Role.add(new FormField.Option("Moderator", "Moderator"));

			// These explicit answers override the defaults set in the loop: a private, persistent,
			// members-only room whose owner list holds only Owner.
			submitForm.setAnswer("muc#roomconfig_roomdesc", "Android");
			submitForm.setAnswer("muc#roomconfig_publicroom", false);
			submitForm.setAnswer("muc#roomconfig_persistentroom", true);
			submitForm.setAnswer("muc#roomconfig_roomowners", owners);
			submitForm.setAnswer("muc#roomconfig_membersonly", true);

			// Send the completed form (with default values) to the server to
			// configure the room
			muc.sendConfigurationForm(submitForm);

		} catch (Exception e) {
			// Any failure, including a failed create or form exchange, discards the half-built
			// room object.
			e.printStackTrace();
			muc = null;
		}
		return muc;
	}

	/**
	 * Sends a room invitation to UserName with Reason as the invitation text.
	 */
	public static void Invite_Users(MultiUserChat muc, String UserName,
			String Reason) {
		muc.invite(UserName, Reason);
	}

	/**
	 * Records that a participant changed the room subject. Part_id is the bare user id without a
	 * domain, because it is joined to the server part of roomId to find the participant's name.
	 */
	static void add_Changed_Subject_group(String Part_id, String roomId,
			String RoomName, chatDbAdapter dbHelper, xmpp_service context) {
		int messageId = 0;
		String Partname = " ";
		// Reads the row holding the highest messageid for this room; column 4 is taken as that id.
		// If the room has no rows, messageId stays 0; otherwise it becomes the stored value plus
		// one, e.g. 7 becomes 8.
		Cursor c1 = chatDbAdapter.database
				.rawQuery(
						"SELECT * FROM chat WHERE (messageid = ( SELECT MAX(messageid) FROM chat WHERE personid = ?))",
						new String[] { roomId });
		if (c1.moveToNext()) {
			messageId = c1.getInt(4);
			// A stored id of 0 becomes 1 only the first time across all rooms, because
			// firstmessage is static.
			if (firstmessage == 0 && messageId == 0) {
				messageId = 1;
				firstmessage = 1;
			} else {
				messageId++;
			}

		}
		c1.close();
		String[] Server = Spliter.split(roomId, "@conference.");
		Cursor chats = chatDbAdapter.database
				.rawQuery(
						"SELECT * FROM room_particitants WHERE part_id = ?",
						new String[] { Part_id + "@" + Server[1] });
		if (chats.moveToNext()) {
			Partname = chats.getString(2);
		}
		chats.close();

		// Casting currentTimeMillis to int keeps only its low 32 bits; abs turns them into a
		// non-negative id in most cases. The same ChatId is later handed to the UI runnable so
		// both refer to one row.
		String ChatId = "" + Math.abs((int) System.currentTimeMillis());
		// Type 4 with a marker text stores a system row rather than a user message; the sender
		// field carries the participant's display name.
		dbHelper.createChat(roomId, RoomName, 0, messageId,
				ChatId, PART_SUBJECT_ROOM, 4, ""
						+ Math.abs(System.currentTimeMillis()), Partname,
				"0", "" + Config.NOT_FILE, "0", "ew" + Config.Chat_Spliter
						+ Config.userName, "0");

		String status = "";
		String ChatContent = Partname + " "
				+ context.getResources().getString(R.string.Part_Changed_Subject);
		// Column 0 of the conversation row is its row id, passed back to updateConversation.
		Cursor c_conv = chatDbAdapter.database
				.rawQuery(
						"select * from conversations where conversation_id = ?",
						new String[] { roomId });
		if (c_conv.moveToNext()) {
			// When the room is the one on screen (Config.lastId), the unread count is written as
			// "0" and the status stays empty; otherwise the stored status is kept and
			// conversation_nrc is incremented, e.g. "2" becomes "3".
			if (Config.lastId.equals(roomId)) {
				dbHelper.updateConversation(c_conv.getLong(0), roomId,
						RoomName, "group", status, Partname, ChatContent, ""
								+ Math.abs(System.currentTimeMillis()), "0",
						"group");
			} else {
				// conversation_nrc must hold an integer string, or parseInt throws and the method
				// stops before the broadcast.
				status = c_conv.getString(c_conv
						.getColumnIndex("conversation_status"));
				int count = Integer.parseInt(c_conv.getString(c_conv
						.getColumnIndex("conversation_nrc")));
				dbHelper.updateConversation(c_conv.getLong(0), roomId,
						RoomName, "group", status, Partname, ChatContent, ""
								+ Math.abs(System.currentTimeMillis()),
						(count + 1) + "", "group");

			}

		} else {
			// A new conversation starts with one unread item unless the room is currently open.
			if (Config.lastId.equals(roomId)) {
				dbHelper.createConversation(roomId, RoomName, "group",
						status, Partname, ChatContent, ""
								+ Math.abs(System.currentTimeMillis()), "0",
						"group");
			} else {
				dbHelper.createConversation(roomId, RoomName, "group",
						status, Partname, ChatContent, ""
								+ Math.abs(System.currentTimeMillis()), "1",
						"group");
			}
		}
		c_conv.close();
		Intent i = new Intent("UPDATE_CONVERSATION_LIST");
		context.sendBroadcast(i);

		// A system notification appears only when the stored WHATLOGOUT preference is anything
		// other than "RUNNING".
		final String WHATLOGOUT = Methods.getPref(context, "WHATLOGOUT");
		if (!WHATLOGOUT.equals("RUNNING")) {
			MyNotification.NotificationBar(Partname
					+ context.getResources().getString(R.string.Part_Changed_Subject),
					roomId, RoomName, Server[1], context);
		}

			// Only the open room's screen receives the inline notice and the room name refresh.
			// Both are posted to the service's UI handler, so they run on that handler's thread.
			if (Config.lastId.equals(roomId)) {
				chat_info = new chat_info_Display(PART_SUBJECT_ROOM, RoomName,
						"no", roomId, ChatId, Partname, context);
				context.uiHandler.post(chat_info);
				context.uiHandler.post(new Update_Contact_Name(RoomName,
						context));
			}
	}

	/**
	 * Records that a participant changed the room image. Unlike the subject helper, it strips any
	 * domain from Part_id before building the participant key.
	 */
	static void add_Changed_Image_group(String Part_id, String roomId,
			String RoomName, chatDbAdapter dbHelper, xmpp_service context) {
		int messageId = 0;
		String Partname = " ";
		Cursor c1 = chatDbAdapter.database
				.rawQuery(
						"SELECT * FROM chat WHERE (messageid = ( SELECT MAX(messageid) FROM chat WHERE personid = ?))",
						new String[] { roomId });
		if (c1.moveToNext()) {
			messageId = c1.getInt(4);
			if (firstmessage == 0 && messageId == 0) {
				messageId = 1;
				firstmessage = 1;
			} else {
				messageId++;
			}

		}
		c1.close();

		String[] Server = Spliter.split(roomId, "@conference.");
		String[] valid_Id = Spliter.split(Part_id, "@");
		String IDD = valid_Id[0];

		Cursor chats = chatDbAdapter.database
				.rawQuery(
						"SELECT * FROM room_particitants WHERE part_id = ?",
						new String[] { IDD + "@" + Server[1] });
		if (chats.moveToNext()) {
			Partname = chats.getString(2);
		}
		chats.close();
		dbHelper.createChat(roomId, RoomName, 0, messageId, ""
				+ Math.abs((int) System.currentTimeMillis()), PART_IMAGE_ROOM,
				4, ""
						+ Math.abs(System.currentTimeMillis()), Partname,
				"0", "" + Config.NOT_FILE, "0", "ew" + Config.Chat_Spliter
						+ Config.userName, "");

		// When the preference is "RUNNING" a sound plays instead of a notification; the
		// notification here is addressed with IDD rather than roomId.
		final String WHATLOGOUT = Methods.getPref(context, "WHATLOGOUT");
		if (WHATLOGOUT.equals("RUNNING")) {
			PlaySound.play(context, R.raw.smsalert);
		} else {
			MyNotification.NotificationBar(Partname
					+ context.getResources().getString(R.string.Part_Changed_Image),
					IDD, RoomName, Server[1], context);
		}

		String status = "";
		String ChatContent = Partname + " "
				+ context.getResources().getString(R.string.Part_Changed_Image);
		Cursor c_conv = chatDbAdapter.database
				.rawQuery(
						"select * from conversations where conversation_id = ?",
						new String[] { roomId });
		if (c_conv.moveToNext()) {
			if (Config.lastId.equals(roomId)) {
				dbHelper.updateConversation(c_conv.getLong(0), roomId,
						RoomName, "group", status, Partname, ChatContent, ""
								+ Math.abs(System.currentTimeMillis()), "0",
						"group");
			} else {
				status = c_conv.getString(c_conv
						.getColumnIndex("conversation_status"));
				int count = Integer.parseInt(c_conv.getString(c_conv
						.getColumnIndex("conversation_nrc")));
				dbHelper.updateConversation(c_conv.getLong(0), roomId,
						RoomName, "group", status, Partname, ChatContent, ""
								+ Math.abs(System.currentTimeMillis()),
						(count + 1) + "", "group");

			}

		} else {
			if (Config.lastId.equals(roomId)) {
				dbHelper.createConversation(roomId, RoomName, "group",
						status, Partname, ChatContent, ""
								+ Math.abs(System.currentTimeMillis()), "0",
						"group");
			} else {
				dbHelper.createConversation(roomId, RoomName, "group",
						status, Partname, ChatContent, ""
								+ Math.abs(System.currentTimeMillis()), "1",
						"group");
			}
		}
		c_conv.close();
		Intent i = new Intent("UPDATE_CONVERSATION_LIST");
		context.sendBroadcast(i);

		// A second notification, addressed with roomId, follows the conversation update under the
		// same preference condition.
		if (!Methods.getPref(context, "WHATLOGOUT").equals("RUNNING")) {
			MyNotification.NotificationBar(Partname
					+ " "
					+ context.getResources().getString(R.string.Part_Changed_Image),
					roomId, RoomName, Server[1], context);
		}

			// The UI notice computes its own time-based chat id rather than reusing the one
			// written in createChat.
			if (Config.lastId.equals(roomId)) {
				context.uiHandler
						.post(new chat_info_Display(PART_IMAGE_ROOM, RoomName,
								"no", roomId, ""
										+ Math.abs((int) System
												.currentTimeMillis()),
								Partname, context));
			}
	}

	/**
	 * Handles presence stanzas from conference addresses. Extensions are handled in order: a
	 * muc#user extension sets jid from its item element, and a deleteandexit extension acts only
	 * if jid was already set by a muc#user extension earlier in the same collection.
	 */
	public static void DeleteAndExitGroup_OR_GroupItems(Presence presence,
			XMPPConnection xmpp, chatDbAdapter dbHelper, xmpp_service context) {
		String address = presence.getFrom().toString();

		// Presences from non-conference addresses are ignored entirely.
		if (address.contains("@conference")) {

			Collection<PacketExtension> ex = presence.getExtensions();
			String jid = null;
			for (PacketExtension x : ex) {
				if (x.getNamespace().toString().equals("deleteandexit")) {
					Log.i("deleteandexit ", "inside");
					// The from address looks like "room-jid/User42"; Id[0] is the room JID.
					String Id[] = Spliter.split(address, "/User");
					if (jid != null && Id != null) {
						Cursor pc = chatDbAdapter.database
								.rawQuery(
										"SELECT * FROM room_particitants WHERE part_id=?",
										new String[] { jid });
						int count = 0;
						// Every participant row matching jid is deleted, but only the first row
						// adds a "left" notice, and only when the room exists locally.
						while (pc.moveToNext()) {
							count++;
							String part_Id = pc.getString(1);
							long Row_id = pc.getLong(0);
							Log.i(Row_id + "", jid + " " + part_Id);
							Cursor rp = chatDbAdapter.database
									.rawQuery(
											"SELECT * FROM rooms WHERE room_jid=?",
											new String[] { Id[0] });
							if (rp.moveToNext() && count == 1) {
								Log.i("Room_Jid", " " + Id[0]);
								add_left_the_group(part_Id, Id[0], rp.getString
										(rp.getColumnIndex("room_name")),
										dbHelper, context);
							}
							dbHelper.deleteROOM_participant(Row_id);
						}

						// Acknowledges the removal with an unavailable presence reusing the
						// incoming packet id. The second setTo replaces the first, so the packet
						// goes to jid.
						Presence d = new Presence(Presence.Type.unavailable);
						d.setTo(address);
						d.setPacketID(presence.getPacketID());
						d.setTo(jid);

						// The extension element name "delete" and namespace "deletedelivered" mark
						// this presence as the delivery acknowledgement.
						d.addExtension(new DefaultPacketExtension("delete",
								"deletedelivered"));

						xmpp.sendPacket(d);

					}
				} else {
					// Walks the extension's XML with a pull parser; only the jid attribute of an
					// "item" start tag is used, and the other events are only printed.
					if (x.getNamespace().toString()
							.equals("http://jabber.org/protocol/muc#user")) {
						Log.i("presence item xml", x.toXML());
						try {
							XmlPullParserFactory factory = XmlPullParserFactory
									.newInstance();
							factory.setNamespaceAware(true);
							XmlPullParser xpp = factory.newPullParser();
							xpp.setInput(new StringReader(x.toXML()));

							int eventType = xpp.getEventType();
							while (eventType != XmlPullParser.END_DOCUMENT) {
								if (eventType == XmlPullParser.START_DOCUMENT) {
									System.out.println("Start document");
								} else if (eventType == XmlPullParser.END_DOCUMENT) {
									System.out.println("End document");
								} else if (eventType == XmlPullParser.START_TAG) {
									System.out.println("Start tag "
											+ xpp.getName());
									if (xpp.getName().equals("item")) {
										int numberItems = xpp
												.getAttributeCount();
										for (int i = 0; i < numberItems; i++) {
											if (xpp.getAttributeName(i).equals(
													"jid")) {
												System.out.println("jid = "
														+ xpp.getAttributeValue(i));
												// Strips any resource, e.g. "u@h/phone" becomes
												// "u@h". A later item overwrites an earlier one.
												jid = Spliter.split(
														xpp.getAttributeValue(i),
														"/")[0];
											}

										}
									}

								} else if (eventType == XmlPullParser.END_TAG) {
									System.out.println("End tag " + xpp.getName());
								} else if (eventType == XmlPullParser.TEXT) {
									System.out.println("Text " + xpp.getText());
								}
								eventType = xpp.next();
							}

						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}
			}

		}
	}

	/**
	 * Records that a participant left the room, following the same steps as the other helpers with
	 * the "left" marker and the Part_Left text.
	 */
	static void add_left_the_group(String Part_id, String roomId,
			String RoomName, chatDbAdapter dbHelper, xmpp_service context) {

		int messageId = 0;
		String Partname = " ";
		Cursor c1 = chatDbAdapter.database
				.rawQuery(
						"SELECT * FROM chat WHERE (messageid = ( SELECT MAX(messageid) FROM chat WHERE personid = ?))",
						new String[] { roomId });
		if (c1.moveToNext()) {
			messageId = c1.getInt(4);
			if (firstmessage == 0 && messageId == 0) {
				messageId = 1;
				firstmessage = 1;
			} else {
				messageId++;
			}

		}

		// Part_id may carry a domain; only the part before "@" is joined to the room's server to
		// find the name.
		String[] Server = Spliter.split(roomId, "@conference.");
		String[] valid_Id = Spliter.split(Part_id, "@");
		String IDD = valid_Id[0];

		Cursor chats = chatDbAdapter.database
				.rawQuery(
						"SELECT * FROM room_particitants WHERE part_id = ?",
						new String[] { IDD + "@" + Server[1] });
		if (chats.moveToNext()) {
			Partname = chats.getString(2);
		}
		// The new "left" row uses the messageId chosen above and a time-based chat id.
		dbHelper.createChat(roomId, RoomName, 0, messageId, ""
				+ Math.abs((int) System.currentTimeMillis()), PART_LEFT_ROOM,
				4, ""
						+ Math.abs(System.currentTimeMillis()), Partname,
				"0", "" + Config.NOT_FILE, "0", "ew" + Config.Chat_Spliter
						+ Config.userName, "");

		String status = "";
		String ChatContent = Partname + " "
				+ context.getResources().getString(R.string.Part_Left);
		Cursor c_conv = chatDbAdapter.database
				.rawQuery(
						"select * from conversations where conversation_id = ?",
						new String[] { roomId });
		if (c_conv.moveToNext()) {
			if (Config.lastId.equals(roomId)) {
				dbHelper.updateConversation(c_conv.getLong(0), roomId,
						RoomName, "group", status, Partname, ChatContent, ""
								+ Math.abs(System.currentTimeMillis()), "0",
						"group");
			} else {
				status = c_conv.getString(c_conv
						.getColumnIndex("conversation_status"));
				int count = Integer.parseInt(c_conv.getString(c_conv
						.getColumnIndex("conversation_nrc")));
				dbHelper.updateConversation(c_conv.getLong(0), roomId,
						RoomName, "group", status, Partname, ChatContent, ""
								+ Math.abs(System.currentTimeMillis()),
						(count + 1) + "", "group");

			}

		} else {
			if (Config.lastId.equals(roomId)) {
				dbHelper.createConversation(roomId, RoomName, "group",
						status, Partname, ChatContent, ""
								+ Math.abs(System.currentTimeMillis()), "0",
						"group");
			} else {
				dbHelper.createConversation(roomId, RoomName, "group",
						status, Partname, ChatContent, ""
								+ Math.abs(System.currentTimeMillis()), "1",
						"group");
			}
		}
		Intent i = new Intent("UPDATE_CONVERSATION_LIST");
		context.sendBroadcast(i);

		final String WHATLOGOUT = Methods.getPref(context, "WHATLOGOUT");
		if (!WHATLOGOUT.equals("RUNNING")) {
			MyNotification.NotificationBar(Partname
					+ " "
					+ context.getResources().getString(R.string.Part_Left),
					roomId, RoomName, Server[1], context);
		}


			if (Config.lastId.equals(roomId)) {
				context.uiHandler
						.post(new chat_info_Display(PART_LEFT_ROOM, RoomName,
								"no", roomId, ""
										+ Math.abs((int) System
												.currentTimeMillis()),
								Partname, context));
			}
	}

	/**
	 * Records that a participant joined the room; get_member_from_server calls it after adding the
	 * participant row, so the name lookup finds the new row.
	 */
	static void add_joined_the_group(String Part_id, String roomId,
			String RoomName, chatDbAdapter dbHelper, xmpp_service context) {

		int messageId = 0;
		String Partname = " ";
		Cursor c1 = chatDbAdapter.database
				.rawQuery(
						"SELECT * FROM chat WHERE (messageid = ( SELECT MAX(messageid) FROM chat WHERE personid = ?))",
						new String[] { roomId });
		if (c1.moveToNext()) {
			messageId = c1.getInt(4);
			if (firstmessage == 0 && messageId == 0) {
				messageId = 1;
				firstmessage = 1;
			} else {
				messageId++;
			}

		}
		c1.close();

		String[] Server = Spliter.split(roomId, "@conference.");
		String[] valid_Id = Spliter.split(Part_id, "@");
		String IDD = valid_Id[0];

		Cursor chats = chatDbAdapter.database
				.rawQuery(
						"SELECT * FROM room_particitants WHERE part_id = ?",
						new String[] { IDD + "@" + Server[1] });
		if (chats.moveToNext()) {
			Partname = chats.getString(2);
		}
		chats.close();
		// The joined row is written after the participant cursor closes, using the same id scheme
		// as the other helpers.
		dbHelper.createChat(roomId, RoomName, 0, messageId, ""
				+ Math.abs((int) System.currentTimeMillis()), PART_JOINED_ROOM,
				4, ""
						+ Math.abs(System.currentTimeMillis()), Partname,
				"0", "" + Config.NOT_FILE, "0", "ew" + Config.Chat_Spliter
						+ Config.userName, "");

		String status = "";
		String ChatContent = Partname + " "
				+ context.getResources().getString(R.string.Part_Joined);
		Cursor c_conv = chatDbAdapter.database
				.rawQuery(
						"select * from conversations where conversation_id = ?",
						new String[] { roomId });
		if (c_conv.moveToNext()) {
			if (Config.lastId.equals(roomId)) {
				dbHelper.updateConversation(c_conv.getLong(0), roomId,
						RoomName, "group", status, Partname, ChatContent, ""
								+ Math.abs(System.currentTimeMillis()), "0",
						"group");
			} else {
				status = c_conv.getString(c_conv
						.getColumnIndex("conversation_status"));
				int count = Integer.parseInt(c_conv.getString(c_conv
						.getColumnIndex("conversation_nrc")));
				dbHelper.updateConversation(c_conv.getLong(0), roomId,
						RoomName, "group", status, Partname, ChatContent, ""
								+ Math.abs(System.currentTimeMillis()),
						(count + 1) + "", "group");

			}

		} else {
			if (Config.lastId.equals(roomId)) {
				dbHelper.createConversation(roomId, RoomName, "group",
						status, Partname, ChatContent, ""
								+ Math.abs(System.currentTimeMillis()), "0",
						"group");
			} else {
				dbHelper.createConversation(roomId, RoomName, "group",
						status, Partname, ChatContent, ""
								+ Math.abs(System.currentTimeMillis()), "1",
						"group");
			}
		}
		c_conv.close();
		Intent i = new Intent("UPDATE_CONVERSATION_LIST");
		context.sendBroadcast(i);

		final String WHATLOGOUT = Methods.getPref(context, "WHATLOGOUT");
		if (!WHATLOGOUT.equals("RUNNING")) {
			MyNotification.NotificationBar(Partname
					+ " "
					+ context.getResources().getString(R.string.Part_Joined),
					roomId, RoomName, Server[1], context);
		}


			// Shown inline only if the user is looking at this room; otherwise the conversation
			// entry and notification carry the event.
			if (Config.lastId.equals(roomId)) {
				context.uiHandler
						.post(new chat_info_Display(PART_JOINED_ROOM, RoomName,
								"no", roomId, ""
										+ Math.abs((int) System
												.currentTimeMillis()),
								Partname, context));
			}

	}

	/**
	 * Runnable that broadcasts one system event to the chat screen. The action name ends with the
	 * room id, so a receiver registered for that room's action gets it.
	 */
	static class chat_info_Display implements Runnable {
		String name = "";
		String chat = "";
		String group = "";
		String Contact_Id;
		String Chat_ID;
		String Server_or_name;

		Context con;

		public chat_info_Display(String chat, String name, String group,
				String Contact_Id, String Chat_ID, String Server_or_name,
				Context con) {
			this.name = name;
			this.chat = chat;
			this.group = group;
			this.Contact_Id = Contact_Id;
			this.Chat_ID = Chat_ID;
			this.Server_or_name = Server_or_name;
			this.con = con;
		}

		@Override
		public void run() {
			// Bundle keys carry the marker text, room name, the "no" group flag from callers, room
			// id, chat id and participant name.
			Intent i = new Intent("DISPLAY_CHAT_INFO_" + this.Contact_Id);
			Bundle b = new Bundle();
			b.putString("DISPLAY_CHAT_INFO_NAME", this.name);
			b.putString("DISPLAY_CHAT_INFO_MESSAGE", this.chat);
			b.putString("DISPLAY_CHAT_INFO_GROUP", this.group);
			b.putString("DISPLAY_CHAT_INFO_GROUP_ID", this.Contact_Id);
			b.putString("DISPLAY_CHAT_INFO_CHAT_ID", this.Chat_ID);
			b.putString("DISPLAY_CHAT_INFO_SERVER_OR_NAME", this.Server_or_name);
			i.putExtras(b);
			con.sendBroadcast(i);

		}
	}

	/**
	 * Runnable that broadcasts a new room name so an open chat pager can relabel itself.
	 */
	static class Update_Contact_Name implements Runnable {
		Context Con;
		String username = "";

		Update_Contact_Name(String name, Context con) {
			this.username = name;
			this.Con = con;
		}

		public void run() {
			// Carries the name under FRAGMENT_UPDATED_NAME; posted only by the subject-change
			// helper.
			Intent i = new Intent("CHAT_PAGER_UPDATE_NAME");
			Bundle b = new Bundle();
			b.putString("FRAGMENT_UPDATED_NAME", username);
			i.putExtras(b);
			Con.sendBroadcast(i);
		}
	}

	/**
	 * Fetches a member's profile by HTTP, stores the member under Jid with the given Role, records
	 * a join notice and saves their image. Returns the fetched name, or "no_name" when the id is
	 * empty, the reply is "no" or empty, or anything throws.
	 */
	public static String get_member_from_server(String Jid, String id,
			String Role, String Room, chatDbAdapter dbHelper,
			xmpp_service context) {

		String name = "no_name";

		try {
			// Only the part of id before "@" is sent to the server.
			String[] Uid = Spliter.split(id, "@");

			if (Uid != null && !Uid[0].trim().equals("") && Uid[0] != null) {
				String dataFromServer = HttpConnection
						.executeGetGrInfo(Uid[0]);

				if (!dataFromServer.equals("no") && !dataFromServer.equals("")
						&& dataFromServer != null) {

					// The reply is split on "**"; field 1 is the display name and field 4 a Base64
					// image or "0". For "5**Ann**a**b**0" the name is "Ann" and no image is
					// stored. A reply with fewer than five fields throws and returns "no_name".
					String[] Data = Spliter.split(dataFromServer, "**");

					if (Data[0] != null && Data[1] != null && Data[2] != null
							&& Data[3] != null && Data[4] != null) {

						Cursor rp = chatDbAdapter.database
								.rawQuery(
										"SELECT * FROM rooms WHERE room_jid=?",
										new String[] { Room });
						// The participant row and join notice are written only if the room already
						// exists in the rooms table; the name is still returned either way.
						if (rp.moveToNext()) {
							dbHelper.create_room_participant(Jid, Data[1],
									Role, Room);
							add_joined_the_group(Uid[0], Room, rp.getString(rp
									.getColumnIndex("room_name")), dbHelper,
									context);
						}
						rp.close();

						name = Data[1];
						// The decoded image is stored under the member's Jid, the key other code
						// can use to load it.
						if (!Data[4].equals("0")) {
							byte[] image = b64.Base64Decode(Data[4]);
							Methods.StoreImage(context, BitmapFactory
									.decodeByteArray(image, 0, image.length),
									Jid);
						}

					}

				}
			}
		} catch (Exception e) {
			// Any failure, including a short reply or bad Base64, yields the placeholder name.
			return "no_name";
		}
		return name;
	}

	/**
	 * Rejoins every stored room that has at least one chat row and attaches a subject listener to
	 * each. Errors for one room skip only that room; any other exception ends the loop silently.
	 */
	public static void Get_My_Rooms(final chatDbAdapter dbHelper,
			final xmpp_service con, XMPPConnection xmpp) {
		try {
			// My_MUC is rebuilt from scratch, so rooms without chat history are absent from it
			// after this call.
			My_MUC.clear();
			Cursor udR = chatDbAdapter.database.rawQuery("SELECT * FROM rooms",
					null);

			while (udR.moveToNext()) {

				final String name = udR.getString(udR
						.getColumnIndex("room_jid"));
				try {

					Cursor chats = chatDbAdapter.database.rawQuery(
							"SELECT * FROM chat WHERE personid = ?",
							new String[] { name });

					// The last chat row of the room supplies column 8, a millisecond timestamp
					// string, as the point from which the server replays history. A non-numeric
					// value throws and ends the whole loop.
					if (chats.moveToLast()) {

						MultiUserChat muc = new MultiUserChat(xmpp, name);
						DiscussionHistory history = new DiscussionHistory();
						Date date = new Date(Long.parseLong(chats
								.getString(8)));
						history.setSince(date);

						// Joins with the same "User" + userId nickname used at creation, an empty
						// password and Smack's reply timeout.
						muc.join("User" + Config.userId, "", history,
								SmackConfiguration.getPacketReplyTimeout());

						muc.addSubjectUpdatedListener(new SubjectUpdatedListener() {
							public void subjectUpdated(String subject,
									String from) {
								String[] room = Spliter.split(from, "/User");
								room[0] = room[0].replace("User", "");
								Cursor c = chatDbAdapter.database
										.rawQuery(
												"SELECT * FROM rooms WHERE room_jid = ?",
												new String[] { room[0] });
								if (c.moveToNext()) {
									// A subject without Config.Chat_Spliter is a plain name
									// change; one with it carries "name" + spliter + "image",
									// where the image is Base64 or "0".
									if (!subject.contains(Config.Chat_Spliter)) {
										if (!subject.equals(c.getString(2))) {
											dbHelper.updateROOM(
													c.getLong(0),
													c.getString(1),
													subject,
													c.getString(3),
													c.getString(4));

											Cursor chats = chatDbAdapter.database
													.rawQuery(
															"SELECT * FROM chat WHERE personid = ?",
															new String[] { room[0] });
											if (chats.moveToLast()) {
												// The user's own subject changes add no notice, but
												// the last chat row's column 2 is still rewritten to
												// the new name.
												if (!room[1]
														.equals(Config.userId)) {
													add_Changed_Subject_group(
															room[1],
															room[0],
															subject,
															dbHelper, con);

												}
												// Rewrites the room's last chat row with column 2
												// replaced by the new subject and every other column
												// copied back unchanged.
												dbHelper.updateChat(
														chats.getLong(0),
														chats.getString(1),
														subject,
														chats.getInt(3),
														chats.getInt(4),
														chats.getString(5),
														chats.getString(6),
														chats.getInt(7),
														chats.getString(8),
														chats.getString(9),
														chats.getString(10),
														chats.getString(11),
														chats.getString(12),
														chats.getString(13),
														chats.getString(14));

											}
											chats.close();
										}
									} else {

										// Only subjects with at least two parts are applied, and
										// only when the image part differs from the stored column
										// 3; the room row then takes info[0] as name and info[1]
										// as image.
										String[] info = Spliter.split(subject,
												Config.Chat_Spliter);
										if (info != null && info.length > 1) {
											if (!info[1].equals(c.getString(3))) {

												dbHelper.updateROOM(
														c.getLong(0),
														c.getString(1),
														info[0], info[1],
														c.getString(4));

												Cursor chats = chatDbAdapter.database
														.rawQuery(
																"SELECT * FROM chat WHERE personid = ?",
																new String[] { room[0] });

												if (chats.moveToLast()) {
													// The image notice is added for any sender,
													// including the user.
													add_Changed_Image_group(
															room[1], room[0],
															info[0], dbHelper,
															con);

													dbHelper.updateChat(
															chats.getLong(0),
															chats.getString(1),
															info[0],
															chats.getInt(3),
															chats.getInt(4),
															chats.getString(5),
															chats.getString(6),
															chats.getInt(7),
															chats.getString(8),
															chats.getString(9),
															chats.getString(10),
															chats.getString(11),
															chats.getString(12),
															chats.getString(13),
															chats.getString(14));

												}
												chats.close();

												// "0" means no image; otherwise the Base64 data is
												// decoded and stored under the room JID.
												if (!info[1].equals("0")) {
													Bitmap bmp = BitmapFactory
															.decodeStream(new ByteArrayInputStream(
																	b64.Base64Decode(info[1])));
													Methods.StoreImage(con,
															bmp, room[0]);
												}

											}
										}
									}
								}
								c.close();
							}
						});

						// The room is cached only after joining and adding the listener succeed.
						My_MUC.put(name, muc);
						// Member sync runs on the calling thread for each room in turn.
						Get_Room_Members(name, muc, dbHelper);

					}
				} catch (XMPPException e) {
					e.getMessage();
				}

			}

		} catch (Exception x) {
			x.getMessage();
		}

	}

	/**
	 * Brings the local participant table for RoomId in line with the server's owner and member
	 * lists. Owners are only kept from deletion; members missing locally are inserted.
	 */
	public static void Get_Room_Members(String RoomId, MultiUserChat muc,
			chatDbAdapter dbHelper) {

		String idz = "";
		try {
			// If fetching owners fails, the error is printed and sync continues with members only,
			// so local owner rows can then be deleted.
			Collection<Affiliate> own = null;
			own = muc.getOwners();
			for (Affiliate affiliate : own)
				idz += affiliate.getJid() + ",";
		} catch (XMPPException e1) {
			try {
				throw e1;
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}

		try {
			Collection<Affiliate> particitant = muc.getMembers();
			for (Affiliate affiliate : particitant) {
				idz += affiliate.getJid() + ",";
				Cursor pc = chatDbAdapter.database.rawQuery(
						"SELECT * FROM room_particitants WHERE part_id = ? AND part_room = ?",
						new String[] { affiliate.getJid(), RoomId });
				// A member with no local row is inserted under ROOM_PARTICIPANT, named from field
				// 1 of the HTTP profile reply, or by JID when the reply has fewer than two fields.
				if (!pc.moveToNext()) {
					// The name is the backend's (getgrinfo: field 1), as get_member_from_server takes it.
					String[] Data = Spliter.split(HttpConnection.executeGetGrInfo(Spliter
							.split(affiliate.getJid(), "@")[0]), "**");
					dbHelper.create_room_participant(affiliate.getJid(),
							Data.length > 1 ? Data[1] : affiliate.getJid(), ROOM_PARTICIPANT, RoomId);
				}
				pc.close();
			}
			// Drops the trailing comma, e.g. "a@h,b@h," becomes "a@h,b@h", before every
			// participant of the room not in that list is removed. An empty list skips deletion.
			if (idz.length() > 0) {
				idz = idz.substring(0, idz.length() - 1);

				// Runs only after the member list was fetched; if getMembers throws, no rows are
				// deleted.
				dbHelper.deleteROOM_NOLONGER_participant(RoomId, idz);

			}

		} catch (XMPPException e1) {
			e1.printStackTrace();
		}

	}

}
