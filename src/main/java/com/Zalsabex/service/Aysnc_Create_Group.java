/*
 * Creates a multi-user chat room for the selected contacts off the UI thread, then records it
 * locally and opens it. The room name is built from the user id and the clock, and the room id
 * used everywhere is "group-" + that name + "@conference." + host. doInBackground creates the
 * room, sets its subject, grants membership, invites contacts and writes participant, room, chat
 * and conversation rows. onPostExecute reads the created flag from that step and either opens the
 * Chat screen or shows a connection error, closing the progress dialog in both cases.
 */
package com.Zalsabex.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.CreateGroup;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.Methods;
import com.Zalsabex.utilities.Notifications;
import com.Zalsabex.utilities.b64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.MUCmembers;

public class Aysnc_Create_Group extends AsyncTask<Void, Void, Void> implements
		Thread.UncaughtExceptionHandler {
	/**
	 * Shared database singleton. Every row written below uses the same room id as its key.
	 */
	private chatDbAdapter dbHelper;

	Activity context;
	String GROUP_NAME;
	Bitmap Image;
	ArrayList<CreateGroup.CheckedContacts> list;
	ProgressDialog cdialog;
	XMPPConnection XMPP;

	public Aysnc_Create_Group(Activity con, XMPPConnection xmpp,
			String GroupName, Bitmap img,
			ArrayList<CreateGroup.CheckedContacts> contacts) {
		context = con;
		XMPP = xmpp;
		GROUP_NAME = GroupName;
		Image = img;
		list = contacts;
		dbHelper = chatDbAdapter.getInstance();
	}

	/**
	 * Outcome of doInBackground. onPostExecute reads it to choose between opening the room and
	 * showing the error toast.
	 */
	boolean created = false;
	MultiUserChat muc;
	String Group_name_xmpp;
	String Group_image;

	@Override
	protected void onPreExecute() {
		// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute or
		// uncaughtException dismisses it.
		cdialog = new ProgressDialog(context);
		cdialog.setMessage(context.getResources().getString(
				R.string.Group_creating));
		cdialog.setIndeterminate(true);
		cdialog.setCancelable(false);
		cdialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// The clock is cast to int, keeping its low 32 bits, and then made positive. For
			// userId "42" and a low word of 1234567, the name is "421234567" and the room id is
			// "group-421234567@conference." + host.
			Group_name_xmpp = Config.userId
					+ ""
					+ Math.abs((int) System.currentTimeMillis());
			muc = GroupChat.Create_ROOM(Group_name_xmpp.trim(), Config.userId
					+ "@" + XMPP.getHost(), XMPP);
			// Create_ROOM returning null means no room, which leads to the error toast.
			if (muc != null)// success
			{
				// "0" is the no-image marker. The same value is stored as the room image in
				// createROOM.
				if (Image == null)// no_image
					Group_image = "0";
				else {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The bitmap is compressed to JPEG at quality 90 for the subject, and a copy
					// is stored on the device under the room id.
					Image.compress(Bitmap.CompressFormat.JPEG, 90, stream);
					Methods.StoreImage(context, Image, "group-"
							+ Group_name_xmpp + "@conference." + XMPP.getHost());
					byte[] byteArray = stream.toByteArray();
					Group_image = b64.base64Encode(byteArray);
				}
				// The subject carries the group name, plus Chat_Spliter and the base64 image when
				// one exists.
				if (Group_image.equals("0"))
					muc.changeSubject(GROUP_NAME.trim());
				else
					muc.changeSubject(GROUP_NAME.trim() + Config.Chat_Spliter
							+ Group_image);

				String Status = "";
				if (list != null)// contacts
				{
					int c = 0;
					ArrayList<MUCmembers.Item> members = new ArrayList<MUCmembers.Item>();
					String[] user = new String[list.size()];
					// First pass: build member items for the selected contacts only.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).isSelected()) {
							String USER = list.get(i).getId() + "@"
									+ list.get(i).getServer();
							members.add(new MUCmembers.Item("member", USER));
							user[c] = USER;
							c++;
						}
					}
					// A failure to grant membership is swallowed, so the invitations below still
					// go out.
					try {
						if (members.size() > 0)
							muc.grantMembership(MUCmembers.getJids(members));
					} catch (Exception x) {
					}
					int messageId = 0;
					// Second pass: invite each selected contact and save a participant row and a
					// joined-room chat row. messageId counts 0, 1, 2 across those rows, and Status
					// builds a list such as "Ann,Bob,".
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).isSelected()) {
							String USER = list.get(i).getId() + "@"
									+ list.get(i).getServer();
							GroupChat.Invite_Users(muc, USER,
									GROUP_NAME.trim());
							Status += list.get(i).getName() + ",";

							dbHelper.create_room_participant(USER, list.get(i)
									.getName(), GroupChat.ROOM_PARTICIPANT,
									"group-" + Group_name_xmpp
											+ "@conference." + XMPP.getHost());
							dbHelper.createChat("group-" + Group_name_xmpp
									+ "@conference." + XMPP.getHost(),
									GROUP_NAME, 0, messageId++, ""
											+ Math.abs((int) System
													.currentTimeMillis()),
									GroupChat.PART_JOINED_ROOM, 4, ""
											+ Math.abs(System.currentTimeMillis()),
									list.get(i).getName(), "0",
									"" + Config.NOT_FILE, "0", "ew"
											+ Config.Chat_Spliter
											+ Config.userName,
									"0");

						}
					}

				}
				// The creator is saved as moderator, and the live room is cached in My_MUC under
				// the room id.
				dbHelper.createROOM("group-" + Group_name_xmpp
						+ "@conference." + XMPP.getHost(), GROUP_NAME.trim(),
						Group_image, GroupChat.ROOM_MODERATOR);
				GroupChat.My_MUC.put("group-" + Group_name_xmpp + "@conference."
						+ XMPP.getHost(), muc);

				// Chat row marking the user's own creation of the room.
				dbHelper.createChat("group-" + Group_name_xmpp
						+ "@conference." + XMPP.getHost(), GROUP_NAME.trim(), 0, 0, ""
						+ Math.abs((int) System.currentTimeMillis()),
						"MY_new_ROOM_Obmeza", 1, ""
								+ Math.abs(System.currentTimeMillis()),
						Config.userName, "0", "" + Config.NOT_FILE,
						"0",
						"ew" + Config.Chat_Spliter + Config.userName, "0");
				
				String chat=context.getResources().getString(R.string.New_group);
				// An existing conversation row is updated using its first column as the id.
				// Otherwise a new row is created with the participant list and the "new group"
				// text.
				Cursor c_conv = chatDbAdapter.database.rawQuery(
						"select * from conversations where conversation_id = 'group-"
								+ Group_name_xmpp + "@conference."
								+ XMPP.getHost()+"'", null);
				if (c_conv.moveToNext())
					dbHelper.updateConversation(
							c_conv.getLong(0),
							"group-" + Group_name_xmpp + "@conference."
									+ XMPP.getHost(), GROUP_NAME.trim(),
							"group", Status, Config.userName,
							chat,
							""
									+ Math.abs(System.currentTimeMillis()),
							"0", "group");
				else
				dbHelper.createConversation("group-" + Group_name_xmpp
						+ "@conference." + XMPP.getHost(), GROUP_NAME.trim(),
						"group", Status, Config.userName,
						chat,
						"" + Math.abs(System.currentTimeMillis()), "0", "group");
				created = true;

			} else
				created = false;

		} catch (Exception x) {
			// Any failure in the steps above leaves created false.
			created = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			// On success, a participant listener is attached, then the Chat screen opens as a
			// group conversation keyed by the room id, and the creating activity finishes.
			if (created) {
				// Shows each participant packet's raw XML as a long toast, on the main thread (the
				// listener runs on Smack's thread, which has no Looper).
				muc.addParticipantListener(new PacketListener() {
					public void processPacket(final Packet packet) {
						context.runOnUiThread(new Runnable() { public void run() {
						Toast.makeText(context, packet.toXML().toString(),
								Toast.LENGTH_LONG).show();
						} });
					}
				});
				Intent myIntent = new Intent(context, Chat.class);

				Bundle bundle = new Bundle();
				bundle.putString(Chat.BUNDLE_CONTACTID, "group-"
						+ Group_name_xmpp + "@conference." + XMPP.getHost());
				bundle.putString(Chat.BUNDLE_Contact_NAME, GROUP_NAME);
				bundle.putString(Chat.BUNDLE_Contact_SERVER, XMPP.getHost());
				bundle.putString(Chat.BUNDLE_Contact_Img_Link, "group-"
						+ Group_name_xmpp + "@conference." + XMPP.getHost());
				bundle.putBoolean(Chat.BUNDLE_Conv_TYPE, true);

				bundle.putBoolean(Chat.BUNDLE_Contact_DEVICE, true);
				myIntent.putExtras(bundle);
				context.startActivity(myIntent);

				context.finish();

			} else
				Notifications.alertToast(context, context.getResources()
						.getString(R.string.connection_error),
						Toast.LENGTH_SHORT);
			// Runs after either branch. Any exception or error thrown here is caught and ignored.
			cdialog.dismiss();

		} catch (Exception x) {
			x.getMessage();
		} catch (Error r) {
			r.getMessage();
		}
	}

	@Override
	public void uncaughtException(Thread arg0, Throwable arg1) {
		cdialog.dismiss();
		Notifications.alertToast(context, context.getResources().getString(
				R.string.Error), Toast.LENGTH_SHORT);
	}

}
