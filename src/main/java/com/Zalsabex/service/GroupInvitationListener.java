/*
 * Handles a room invitation, ignoring rooms already saved. For a new room it joins under "User"
 * plus the user's id and registers a subject listener that keeps the saved room name, image and
 * last chat row in step with subject changes. It then saves the room and records the inviter as
 * moderator. It adds an opening chat row and conversation, loads the members, and sends a delivery
 * presence back to the inviter. Any exception during these steps is printed and the remaining
 * steps are skipped.
 */
package com.Zalsabex.service;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.Methods;
import com.Zalsabex.utilities.Spliter;
import com.Zalsabex.utilities.b64;

import java.io.ByteArrayInputStream;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;

public class GroupInvitationListener implements InvitationListener {

	private chatDbAdapter dbHelper;

	xmpp_service context;
	XMPPConnection xmpp;

	public GroupInvitationListener(chatDbAdapter databasebHelper,
			xmpp_service con, XMPPConnection XMPP) {
		dbHelper = databasebHelper;
		context = con;
		xmpp = XMPP;
	}

	@Override
	public void invitationReceived(Connection conn, final String room,
			String inviter, String reason, String password, Message message) {
		Cursor c = chatDbAdapter.database.rawQuery(
				"SELECT * FROM rooms WHERE room_jid = ?",
				new String[] { String.valueOf(room) });
		boolean found = c.moveToNext();
		c.close();
		if (!found) {
			final MultiUserChat muc = new MultiUserChat(conn, room);
			try {

				muc.join("User" + Config.userId);
				muc.addSubjectUpdatedListener(new SubjectUpdatedListener() {

					@Override
					public void subjectUpdated(String subject, String from) {
						// room[0] is the room address and room[1] is the id of the member who
						// changed the subject.
						String room[] = Spliter.split(from, "/User");
						Cursor c = chatDbAdapter.database
								.rawQuery(
										"SELECT * FROM rooms WHERE room_jid = ?",
										new String[] { room[0] });
						if (c.moveToNext()) {
							// A subject without Config.Chat_Spliter is a plain new name. One with
							// it carries the name and an image as "name" + spliter + "Base64
							// image".
							if (!subject.contains(Config.Chat_Spliter)) {
								// Plain subject: the group name changed
								if (!subject.equals(c.getString(2))) {
									dbHelper.updateROOM(
											c.getLong(0), c.getString(1),
											subject, c.getString(3),
											c.getString(4));
									Cursor chats = chatDbAdapter.database
											.rawQuery(
													"SELECT * FROM chat WHERE personid = ?",
													new String[] { room[0] });
									// Only the room's last chat row gets the new name in column 2.
									// A room with no chat rows gets no announcement either.
									if (chats.moveToLast()) {
										// A name change made by this user is not announced in the
										// chat.
										if (!room[1].equals(Config.userId)) {
											GroupChat
													.add_Changed_Subject_group(
															room[1],
															room[0],
															subject,
															dbHelper,
															context);
										}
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
								// Subject carries name and Base64 image of the group
								String[] info = Spliter.split(subject,
										Config.Chat_Spliter);
								if (info != null && info.length > 1) {
									dbHelper.updateROOM(
											c.getLong(0), c.getString(1),
											info[0], info[1], c.getString(4));
									Cursor chats = chatDbAdapter.database
											.rawQuery(
													"SELECT * FROM chat WHERE personid = ?",
													new String[] { room[0] });
									if (chats.moveToLast()) {
										GroupChat.add_Changed_Image_group(
												room[1], room[0], info[0],
												dbHelper, context);
										dbHelper.updateChat(
												chats.getLong(0),
												chats.getString(1),
												info[0], chats.getInt(3),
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
									// "0" is the no-image value that createROOM stores for a new
									// room; any other value is decoded and stored as the room's
									// image under its address.
									if (!info[1].equals("0")) {
										Bitmap bmp = BitmapFactory
												.decodeStream(new ByteArrayInputStream(
														b64.Base64Decode(info[1])));
										Methods.StoreImage(context, bmp,
												room[0]);
									}
								}

							}

						}
						c.close();
					}
				});
				String Subject = " New group ";

				muc.getSubject();

				// The room is saved with the name "New Group", image "0" and the participant role,
				// and the joined chat is kept in My_MUC under the room address.
				dbHelper.createROOM(room, "New Group", "0",
						GroupChat.ROOM_PARTICIPANT);
				String owner_name = "Unknown";

				GroupChat.My_MUC.put(room, muc);

				// Jid[0] is the user part of the inviter's address, used to look the inviter up in
				// favorites.
				String[] Jid = Spliter.split(inviter, "@");

				Cursor udC = chatDbAdapter.database
						.rawQuery(
								"SELECT * FROM FAVORITES_CONTACTS WHERE USER_ID = ?",
								new String[] { Jid[0] });
				// A known inviter is named by their nickname and recorded as moderator, and a
				// "joined the group" entry is added. An unknown inviter is fetched from the
				// server, which also supplies owner_name.
				if (udC.moveToNext()) {
					owner_name = udC.getString(udC.getColumnIndex("NICKNAME"));
					Cursor rp = chatDbAdapter.database
							.rawQuery(
									"SELECT * FROM rooms WHERE room_jid = ?",
									new String[] { room });

					if (rp.moveToNext()) {
						Log.d("create_room_participant", inviter + " "
								+ owner_name);
						dbHelper.create_room_participant(inviter, owner_name,
								GroupChat.ROOM_MODERATOR, room);
						GroupChat.add_joined_the_group(
								inviter, room,
								rp.getString(rp.getColumnIndex("room_name")),
								dbHelper, context);

					}
					rp.close();

				} else {
					if (Jid != null)
						owner_name = GroupChat
								.get_member_from_server(inviter, Jid[0],
										GroupChat.ROOM_MODERATOR, room,
										dbHelper, context);
				}
				udC.close();

				// The opening chat row uses message index 0 and, as its exchange id, the absolute
				// value of the current time cut to an int.
				dbHelper.createChat(room, Subject, 0, 0,
						""
								+ Math.abs((int) System
										.currentTimeMillis()),
						"MY_new_ROOM_Obmeza", 4,
						"" + Math.abs(System.currentTimeMillis()),
						owner_name, "0", "" + Config.NOT_FILE, "0", "ew"
								+ Config.Chat_Spliter + Config.userName, "0");

				String status = "";
				String ChatContent = context.getResources().getString(
						R.string.New_group);
				Cursor c_conv = chatDbAdapter.database.rawQuery(
						"select * from conversations where conversation_id = ?",
						new String[] { room });
				// An existing conversation gets unread count "0" when open, otherwise
				// conversation_nrc plus one. The stored status is kept only in that second branch;
				// when open, status stays "".
				if (c_conv.moveToNext()) {

					if (Config.lastId.equals(room)) {
						dbHelper.updateConversation(c_conv.getLong(0), room,
								Subject, "group", status, owner_name,
								ChatContent,
								"" + Math.abs(System.currentTimeMillis()), "0",
								"group");
					} else {
						status = c_conv.getString(c_conv
								.getColumnIndex("conversation_status"));
						int count = Integer.parseInt(c_conv.getString(c_conv
								.getColumnIndex("conversation_nrc")));

						dbHelper.updateConversation(c_conv.getLong(0), room,
								Subject, "group", status, owner_name,
								ChatContent,
								"" + Math.abs(System.currentTimeMillis()), ""
										+ (count + 1), "group");
					}
				} else {
					// create convsersation
					if (Config.lastId.equals(room)) {

						dbHelper.createConversation(room, Subject, "group",
								status, owner_name, ChatContent, ""
										+ Math.abs(System.currentTimeMillis()),
								"1", "group");
					} else {
						int count = 0;
						dbHelper.createConversation(room, Subject, "group",
								status, owner_name, ChatContent, ""
										+ Math.abs(System.currentTimeMillis()),
								"" + (count + 1), "group");
					}
				}
				c_conv.close();
				Intent i = new Intent("UPDATE_CONVERSATION_LIST");
				context.sendBroadcast(i);

				GroupChat.Get_Room_Members(room, muc, dbHelper);

				Log.i("invitation message", message.toXML());
				// Tell the inviter that the invitation was delivered
				Presence d = new Presence(Presence.Type.error);
				// The second setTo replaces this one, so the presence goes to the inviter. It
				// carries the invitation's packet id so the inviter can match it.
				d.setTo(room);
				d.setPacketID(message.getPacketID());
				d.setTo(inviter);
				d.addExtension(new DefaultPacketExtension("groupinvitation",
						"deliveredinvitation"));
				xmpp.sendPacket(d);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
