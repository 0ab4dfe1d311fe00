/*
 * Processes each incoming room message that has a body, taking one of three paths. If the forum
 * screen is active, the message goes to it on the handler's thread. If the sender's nickname
 * carries this user's id, the message is the user's own echo and its stored row is marked
 * delivered. Otherwise the message comes from another member, and Chat_Text stores it. Chat_Text
 * escapes the text and picks the next message index for the sender. It stores each chat id once,
 * updates or creates the conversation and its unread count, and posts a chatDisplay when that
 * conversation is open (Config.lastId). The counter cd is shared by Chat_Text and chatDisplay, so
 * each posted display sends at most one broadcast.
 */
package com.Zalsabex.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.Zalsabex.Chats.ChatBaseAdapter;
import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.Forum_Room;
import com.Zalsabex.Messenger.MainActivity;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Messenger.RoomActivity;
import com.Zalsabex.utilities.PlaySound;
import com.Zalsabex.utilities.Spliter;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class GroupChat_Listner implements PacketListener {
	Handler uiHandler;
	xmpp_service service;
	private Bitmap VoicePic, VideoPic, AudioPic, imagePic;
	private chatDbAdapter dbHelper;

	private String chatmessage;
	private int messageID;
	private int firstmessage;
	private int cd;

	public GroupChat_Listner(xmpp_service con, Handler handler) {
		uiHandler = handler;
		service = con;
		dbHelper = chatDbAdapter.getInstance();
	}

	@Override
	public void processPacket(Packet packet) {
		// This cast runs before the try block, so the listener must only receive message packets;
		// any other packet type throws out of this method.
		Message message = (Message) packet;
		if (message.getBody() != null) {

			String fromName = message.getFrom();
			String Chat = message.getBody().toString();
			String[] FromServer;
			try {

				if (Forum_Room.active == true) {
					if (Forum_Room.list != null) {

						String[] prop = Spliter.split(Chat,
								Config.Chat_Spliter);
						String[] SenderID = Spliter.split(fromName, "/User");

						uiHandler.post(new Display_Forum_Text(prop[1],
								prop[0], SenderID[1], prop[2]));
					} else {
						Thread.sleep(1000);
					}
				} else {
					FromServer = Spliter.split(fromName, "@");
					String ChatID1 = message.getPacketID();

					String[] SenderID = Spliter.split(fromName, "/User");
					// A sender address without a "/User" nickname yields one element and the
					// message is dropped.
					if (SenderID.length > 1) {
						if (Config.userId.equals(SenderID[1])) {
							// Own message echoed back by the room: mark it as delivered
							Cursor u = chatDbAdapter.database
									.rawQuery(
											"SELECT * FROM chat WHERE personid = ? AND exchangeid = ? AND fromto = 0",
											new String[] { SenderID[0],
													String.valueOf(ChatID1) });
							if (u.moveToNext()) {
								// Every column from 0 to 14 is copied from the found row except
								// column 7, which is set to 2.
								boolean f = dbHelper.updateChat(u.getLong(0),
										u.getString(1), u.getString(2),
										u.getInt(3), u.getInt(4),
										u.getString(5), u.getString(6), 2,
										u.getString(8), u.getString(9),
										u.getString(10), u.getString(11),
										u.getString(12), u.getString(13),
										u.getString(14));
								// The chat view is told only when the update succeeded and that
								// room's conversation is the one open.
								if (f == true && Config.lastId.equals(SenderID[0])) {
									uiHandler
											.post(new Update_ChatView_to_Delievred(
													ChatID1, SenderID[0]));
								}
							}
							u.close();
						} else {

							// The domain before the resource, for example "conference.host" from
							// "conference.host/User42".
							String ClientServer = Spliter.split(FromServer[1],
									"/")[0];

							String ChatID = message.getPacketID();
							String Chat1 = message.getBody().toString();

							// For a blocked sender, only a "received" status goes back and nothing
							// is stored. The list-update broadcast below still fires.
							if (dbHelper.isBlocked(FromServer[0])) {

								xmpp_service.Send_Chat_status(ChatID, FromServer[0],
										ClientServer, "received");
							} else {

								String[] MSG = Spliter.split(Chat1,
										Config.Chat_Spliter);

								String[] groupJid = Spliter.split(fromName, "/");
								// The message is stored only for a room already saved locally.
								// Column 2 of the room row is passed as the sender name, and
								// MSG[1] joined to the member id by "**" is passed as Server.
								Cursor c1 = chatDbAdapter.database.rawQuery(
										"SELECT * FROM rooms WHERE room_jid = ?",
										new String[] { groupJid[0] });
								if (c1.moveToNext()) {

									if (MSG != null) {
										Chat_Text(MSG[0], ChatID, groupJid[0],
												MSG[1] + "**" + SenderID[1],
												c1.getString(2), "0", "group");

									}

								}
								c1.close();
							}

							// Sent for every message from another member, whether or not it was
							// stored.
							Intent i = new Intent("UPDATE_CONVERSATION_LIST");
							ApplicationContext.getContext().sendBroadcast(i);

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Other steps repeat for a chat id that is already stored: the status replies and
	 * Send_Cumulation run, while storing, display and the conversation update are skipped.
	 */
	public void Chat_Text(String Chat, String Chat_Id, String Sender_Id,
			String Server, String SenderName, String Device_type,
			String Chat_Source) {
		String name = "";
		String real_Chat = Chat;
		// Escape marker sequences and HTML-sensitive characters before storing
		String ChatContent = ChatBaseAdapter.get_Html_SmiledText(Chat);
		// "^^$" is removed before "^^" is replaced; otherwise "^^$" would become "&head;$".
		ChatContent = ChatContent.replace("^^$", "");
		ChatContent = ChatContent.replace("**", "&stars;");
		ChatContent = ChatContent.replace("^^", "&head;");
		ChatContent = ChatContent.replace("$$", "&dollars;");
		ChatContent = ChatContent.replace("%%", "&percentage;");
		ChatContent = ChatContent.replace("##", "&sharp;");
		ChatContent = ChatContent.replace("'", "&apos;");
		ChatContent = ChatContent.replace("\"", "&quote;");
		ChatContent = ChatContent.replace(">", "&gt;");
		ChatContent = ChatContent.replace("<", "&lt;");
		ChatContent = ChatContent.replace("\n", "<br/>");

		// Room senders (addresses containing "@conference") get no receipt or read status; only
		// direct senders do.
		if (!Sender_Id.contains("@conference")) {
			xmpp_service.Send_Chat_status(Chat_Id, Sender_Id, Server, "received");
		}
		// The next index is one above the highest stored messageid for this sender, read from
		// column 4. With no rows it stays 0. firstmessage is one flag for the whole listener: the
		// first time the maximum is 0, that index is reused once, and later calls give 1, 2 and so
		// on.
		messageID = 0;
		Cursor c3 = chatDbAdapter.database
				.rawQuery(
						"SELECT * FROM chat WHERE (messageid = ( SELECT MAX(messageid) FROM chat WHERE personid = ?))",
						new String[] { Sender_Id });
		if (c3.moveToNext()) {
			messageID = c3.getInt(4);
			if (firstmessage == 0 && messageID == 0) {
				messageID = 0;
				firstmessage = 1;
			} else
				messageID++;
		}
		c3.close();

		long Date_MilliS = System.currentTimeMillis();
		// The timestamp is stored as a non-negative decimal string.
		if (Date_MilliS < 0) {
			Date_MilliS = Date_MilliS * -1;
		}
		if (xmpp_service.ChatExist(Sender_Id, Chat_Id) == false) {

			if (Config.lastId.equals(Sender_Id)) {

				// The display copy undoes the escaping, including "&quot;". The stored ChatContent
				// stays escaped, and "<br/>" is not turned back into a newline.
				chatmessage = ChatContent;
				chatmessage = chatmessage.replace("&stars;", "**");
				chatmessage = chatmessage.replace("&head;", "^^");
				chatmessage = chatmessage.replace("&dollars;", "$$");
				chatmessage = chatmessage.replace("&percentage;", "%%");
				chatmessage = chatmessage.replace("&sharp;", "##");
				chatmessage = chatmessage.replace("&apos;", "'");
				chatmessage = chatmessage.replace("&quote;", "\"");
				chatmessage = chatmessage.replace("&quot;", "\"");
				chatmessage = chatmessage.replace("&gt;", ">");
				chatmessage = chatmessage.replace("&lt;", "<");
				// name keeps the still-escaped sender name and is appended to the stored raw text
				// only when the conversation is open; otherwise it stays "".
				name = SenderName;

				SenderName = SenderName.replace("&stars;", "**");
				SenderName = SenderName.replace("&head;", "^^");
				SenderName = SenderName.replace("&dollars;", "$$");
				SenderName = SenderName.replace("&percentage;", "%%");
				SenderName = SenderName.replace("&sharp;", "##");
				SenderName = SenderName.replace("&apos;", "'");
				SenderName = SenderName.replace("&quote;", "\"");
				SenderName = SenderName.replace("&quot;", "\"");
				SenderName = SenderName.replace("&gt;", ">");
				SenderName = SenderName.replace("&lt;", "<");
				// cd counts displays posted but not yet run. It is raised here on the listener
				// thread and lowered in chatDisplay.run on the handler thread, hence the lock.
				synchronized (GroupChat_Listner.this) { cd++; }
				uiHandler
						.post(new chatDisplay(chatmessage, SenderName, "no",
								Sender_Id, Chat_Id, Server));
				SharedPreferences sharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(service);

				// The alert sound plays unless the "Chat_Tone" preference has been turned off; it
				// defaults to on.
				boolean b = sharedPrefs.getBoolean("Chat_Tone", true);
				if (b == true)
					PlaySound.play(service, R.raw.smsalert);
			}
			dbHelper.createChat(Sender_Id, SenderName, 1, messageID, Chat_Id,
					ChatContent, 0, "" + Date_MilliS, Server, "0", ""
							+ Config.NOT_FILE, "0", real_Chat + Config.Chat_Spliter
							+ name, Device_type);
			Cursor c_conv = chatDbAdapter.database.rawQuery(
					"select * from conversations where conversation_id = ?",
					new String[] { Sender_Id });
			// An existing conversation gets the new text and time. Its unread count is reset to
			// "0" when it is open, and otherwise it is conversation_nrc plus one, for example "3"
			// becomes "4".
			if (c_conv.moveToNext()) {
				String status = c_conv.getString(c_conv
						.getColumnIndex("conversation_status"));

				if (Config.lastId.equals(Sender_Id)) {
					dbHelper.updateConversation(c_conv.getLong(0), Sender_Id,
							SenderName, Device_type, status, Server,
							ChatContent, "" + Date_MilliS, "0", Chat_Source);
				} else {
					int count = Integer.parseInt(c_conv.getString(c_conv
							.getColumnIndex("conversation_nrc")));

					dbHelper.updateConversation(c_conv.getLong(0), Sender_Id,
							SenderName, Device_type, status, Server,
							ChatContent, "" + Date_MilliS, "" + (count + 1),
							Chat_Source);
				}
				c_conv.close();
			} else {
				// The cursor is closed on both branches before any new conversation is created.
				c_conv.close();
				// create convsersation

				if (Config.lastId.equals(Sender_Id)) {

					// A new conversation starts with unread count "0" if it is open, otherwise
					// "1".
					dbHelper.createConversation(Sender_Id, SenderName,
							Device_type, "", Server, ChatContent, ""
									+ Date_MilliS, "0", Chat_Source);
				} else {
					dbHelper.createConversation(Sender_Id, SenderName,
							Device_type, "", Server, ChatContent, ""
									+ Date_MilliS, "1", Chat_Source);
				}
			}

		}

		if (!Sender_Id.contains("@conference")) {
			// A direct sender whose conversation is open is told the message was read. Otherwise a
			// pending row is added once per chat id.
			if (Config.lastId.equals(Sender_Id)) {
				xmpp_service.Send_Chat_status(Chat_Id, Sender_Id, Server, "read");
			} else {

				if (xmpp_service.pendingExist(Sender_Id, Chat_Id) == false) {
					String Type = "0";

					dbHelper.createPending(Sender_Id, SenderName, 1, messageID,
							Chat_Id, ChatContent, 1, "" + Date_MilliS, Server,
							Type, "0", "", "", "0");

					// In the foreground the main and room screens refresh through broadcasts;
					// otherwise a notification is posted through the handler.
					if (service.isAppOnForeground(ApplicationContext
							.getContext())) {
						Intent IncChat = new Intent(
								MainActivity.ACTION_NEW_CHAT);

						ApplicationContext.getContext().sendBroadcast(IncChat);

						Intent InccChat = new Intent(
								RoomActivity.ACTION_NEW_CHAT_ROOM_CONTENT);

						ApplicationContext.getContext().sendBroadcast(InccChat);

					} else {

						uiHandler.post(new DisplayNotification(real_Chat,
								Sender_Id, SenderName, Server));

					}
				}
			}
		}
		// Runs for every call, including duplicates and room messages.
		service.Send_Cumulation(Sender_Id, Chat_Id, Server);
	}

	/**
	 * Posted to the UI handler for each message shown in the open conversation. The action string
	 * carries the contact id, so only a receiver registered for that contact picks up the
	 * broadcast.
	 */
	class chatDisplay implements Runnable {

		String name = "";
		String chat = "";
		String group = "";
		String Contact_Id;
		String Chat_ID;
		String ServerOrName;

		chatDisplay(String C, String n, String g, String contactId,
				String ChatID, String ServerORname) {
			name = n;
			chat = C;
			group = g;
			Contact_Id = contactId;
			Chat_ID = ChatID;
			ServerOrName = ServerORname;
		}

		@Override
		public void run() {
			// Sends nothing once cd has dropped to zero, and lowers cd by one after each broadcast
			// it sends.
			if (cd > 0) {
				Intent i = new Intent("DISPLAY_CHAT_" + Contact_Id);
				Bundle b = new Bundle();
				b.putString("CHAT_DISPLAY_CONTACT_ID", Contact_Id);
				b.putString("CHAT_DISPLAY_CHAT_ID", Chat_ID);
				b.putString("CHAT_DISPLAY_TEXT", chat);
				b.putString("CHAT_DISPLAY_SERVER_OR_NAME", ServerOrName);
				i.putExtras(b);
				ApplicationContext.getContext().sendBroadcast(i);
				synchronized (GroupChat_Listner.this) { cd--; }
			}

		}
	}
}
