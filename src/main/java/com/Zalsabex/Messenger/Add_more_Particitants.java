/*
 * Lets the user pick more contacts to add to an existing group chat room. onCreate reads the room
 * JID, current participant count, existing participant JIDs and group name from the intent extras.
 * It then loads stored favourite contacts on the main thread, drops those already in the room,
 * sorts the rest by name and shows them as checkable rows. Row clicks toggle selection and keep a
 * running count capped at 30. The accept button runs Add_Participants_selected in the background,
 * which grants membership, sends invitations, writes database rows and broadcasts a conversation
 * list refresh, then closes the screen if it succeeded.
 */
package com.Zalsabex.Messenger;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.service.GroupChat;
import com.Zalsabex.utilities.Notifications;
import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.MUCmembers;

@SuppressLint("NewApi")
public class Add_more_Particitants extends SherlockListActivity {
	/**
	 * Candidate contacts; positions match list rows, and the selection flag stored on each entry
	 * is what the background task reads.
	 */
	private ArrayList<CreateGroup.CheckedContacts> list = new ArrayList<CreateGroup.CheckedContacts>();
	private ArrayAdapter<CreateGroup.CheckedContacts> adapter;
	TextView Part_Count;
	/**
	 * Participants counted against the limit of 30. It starts from the count passed in and moves
	 * up or down as rows are toggled.
	 */
	int count = 0;
	private String Jid;
	int messageId;
	/**
	 * Checked together with messageId when computing the first id of new chat rows, and set to 1
	 * once that first-message case has been taken.
	 */
	int firstmessage = 0;
	private String Group_Name;
	static boolean active;
	private ArrayList<String> Old_part;
	MultiUserChat muc;
	private Bitmap Dpic;
	private TextView actionBarTitle;
	private chatDbAdapter dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(16);
		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_create_group, null);
		Typeface tf = Typeface.createFromAsset(this.getAssets(),
				"helveticaneueltcom_ltex.ttf");
		actionBarTitle = (TextView) actionBarView.findViewById(R.id.grouptxt);
		ImageView accept_btn = (ImageView) actionBarView
				.findViewById(R.id.btnAccept);
		accept_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// executeOnExecutor exists only from API 11, so older versions fall back to
				// execute().
				if (Build.VERSION.SDK_INT < 11) {
					new Add_Participants_selected().execute();
				} else {
					new Add_Participants_selected().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				}
			}
		});
		ImageView back_btn = (ImageView) actionBarView
				.findViewById(R.id.btnBack);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		actionBarTitle.setText(this.getResources().getString(
				R.string.add_participants));
		actionBarTitle.setTypeface(tf);
		getSupportActionBar().setCustomView(actionBarView);
		setContentView(R.layout.add_more_participants);
		dbHelper = chatDbAdapter.getInstance();

		// All setup below happens only when extras are present. Without them the list stays empty
		// and the count label is never looked up.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			count = 0;
			Jid = b.getString("PARTICIPANT_ADDDED_ROOM");
			count = b.getInt("PARTICIPANT_ADDDED_COUNT");
			Old_part = b.getStringArrayList("PARTICIPANT_ADDDED_IDZ");
			Group_Name = b.getString("PARTICIPANT_ADDDED_ROOM_NAME");
			Part_Count = (TextView) findViewById(R.id.Add_Group_Participant_Count);
			Part_Count.setText(count + "/30");
			Dpic = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.male_profile);
			// Takes the room object for this JID from the map kept by GroupChat; the background
			// task later calls grantMembership on it.
			muc = GroupChat.My_MUC.get(Jid);
			// The handler belongs to the UI thread, so the query and adapter setup run on the main
			// thread after onCreate returns, not in the background.
			Handler h = new Handler();
			h.post(new Runnable() {

				@Override
				public void run() {
					try {
						Cursor FavC = chatDbAdapter.database.rawQuery(
								"SELECT * FROM FAVORITES_CONTACTS", null);
						while (FavC.moveToNext()) {
							String name = FavC.getString(FavC
									.getColumnIndex("NICKNAME"));
							String Id = FavC.getString(FavC
									.getColumnIndex("USER_ID"));
							String Server = FavC.getString(FavC
									.getColumnIndex("XMPP_SERVER"));
							// Contacts already in the room are skipped by building their JID as
							// Id@Server and checking the passed list. For example, id u1 on server
							// s1 is checked as u1@s1.
							if (!Old_part.contains(Id + "@" + Server)) {
								String image = FavC.getString(FavC
										.getColumnIndex("IMAGE_THUMB"));
								// CheckedContacts and CheckedContactAdapter are inner classes of
								// CreateGroup, so a new CreateGroup instance is created only to
								// construct them.
								list.add((new CreateGroup()).new CheckedContacts(
										image, name, Id, Server));
							}
						}
						FavC.close();
						// Sort the List
						Collections.sort(list,
								new Comparator<CreateGroup.CheckedContacts>() {
									public int compare(
											CreateGroup.CheckedContacts mContact1,
											CreateGroup.CheckedContacts mContact2) {
										// Names are compared ignoring case, so alice sorts before
										// Bob.
										return mContact1
												.getName()
												.compareToIgnoreCase(
														mContact2.getName());
									}
								});
						adapter = (new CreateGroup()).new CheckedContactAdapter(
								Add_more_Particitants.this, list);
						setListAdapter(adapter);
					} catch (Exception x) {
						Notifications.alertToast(
								Add_more_Particitants.this.getApplicationContext(),
								getResources().getString(R.string.Error),
								Toast.LENGTH_SHORT);
					}
				}
			});

		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Selection toggles only while count is below 30. At 30, every click, including one on an
		// already selected row, shows the count in a toast and changes nothing.
		if (count < 30) {
			list.get(position).setSelected(!list.get(position).isSelected());
			// The checkbox on the clicked row is set directly, so it shows the new flag without
			// the adapter being refreshed.
			CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox1);
			cb.setChecked(list.get(position).isSelected());
			if (list.get(position).isSelected()) {
				count++;
			} else {
				count--;
			}
			Part_Count.setText(count + "/30");
		} else {
			Toast.makeText(this.getApplicationContext(), count + "",
					Toast.LENGTH_SHORT).show();
		}
	}

	class List_Display extends AsyncTask<Void, Void, Void> implements
			Thread.UncaughtExceptionHandler {

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {

		}

	}

	class Add_Participants_selected extends AsyncTask<Void, Void, Void>
			implements Thread.UncaughtExceptionHandler {

		private ProgressDialog cdialog;
		boolean done = false;

		protected void onPreExecute() {
			cdialog = new ProgressDialog(Add_more_Particitants.this);
			cdialog.setMessage(getResources().getString(R.string.Please_wait));
			cdialog.setIndeterminate(true);
			cdialog.setCancelable(false);
			cdialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (list != null) {
					// Gathers every selected contact and grants membership to all of them in one
					// call before any invitation is sent. The call is skipped when nothing is
					// selected.
					ArrayList<MUCmembers.Item> members = new ArrayList<MUCmembers.Item>();
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).isSelected()) {
							String USER = list.get(i).getId() + "@"
									+ list.get(i).getServer();
							members.add(new MUCmembers.Item("member", USER));
						}
					}
					if (members.size() > 0) {
						muc.grantMembership(MUCmembers.getJids(members));
					}
					// Finds this room's chat row with the highest messageid and reads column index
					// 4 of it as the last message id. If the room has no rows, messageId keeps its
					// previous field value.
					String Query = "SELECT * FROM chat WHERE (messageid = ( SELECT MAX(messageid) FROM chat WHERE personid = ?))";
					Cursor c1 = chatDbAdapter.database.rawQuery(Query,
							new String[] { String.valueOf(Jid) });
					if (c1.moveToNext()) {
						messageId = c1.getInt(4);// fifth column
						// Worked case: a last id of 7 gives 8. A last id of 0 on the first run
						// gives 1 and sets firstmessage, so later runs just add 1.
						if (firstmessage == 0 && messageId == 0) {
							messageId = 1;
							firstmessage = 1;
						} else {
							messageId += 1;
						}
					}
					c1.close();
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).isSelected()) {
							String USER = list.get(i).getId() + "@"
									+ list.get(i).getServer();
							// The invitation text is the word singleinvitation, then
							// Config.Chat_Spliter, then the group name.
							GroupChat.Invite_Users(muc, USER,
									"singleinvitation"
											+ Config.Chat_Spliter
											+ Group_Name);
							dbHelper.create_room_participant(USER, list
									.get(i).getName(),
									GroupChat.ROOM_PARTICIPANT, Jid);
							// Each selected contact gets its own join-notice chat row, and
							// messageId++ hands out consecutive ids: starting at 8 with three
							// contacts, the rows get 8, 9 and 10. Casting the current time to int
							// keeps only its low 32 bits before abs is applied.
							dbHelper.createChat(
									Jid,
									Group_Name,
									0,
									messageId++,
									""
											+ Math.abs((int) System
													.currentTimeMillis()),
									GroupChat.PART_JOINED_ROOM, 4, ""
											+ Math.abs(System
													.currentTimeMillis()),
									list.get(i).getName(), "0", Config.NOT_FILE
											+ "", "0", "ew"
											+ Config.Chat_Spliter
											+ Config.userName, "0");

							// update Conversations
							String status = "";
							String ChatContent = list.get(i).getName()
									+ " "
									+ getApplicationContext()
											.getResources().getString(
													R.string.Part_Joined);
							// If the room's conversation row exists, it is updated in place and
							// keeps its stored status; otherwise a new row is created with an
							// empty status. This runs once per selected contact, so the last
							// contact's join text ends up as the latest content.
							String Query_conv = "select * from conversations where conversation_id = ?";
							Cursor c_conv = chatDbAdapter.database
									.rawQuery(Query_conv,
											new String[] { String.valueOf(Jid) });

							if (c_conv.moveToNext()) {

								status = c_conv
										.getString(c_conv
												.getColumnIndex("conversation_status"));
								dbHelper.updateConversation(
										c_conv.getLong(0), Jid, Group_Name,
										"group",
										status,
										list.get(i)
												.getName(),
										ChatContent,
										Math.abs(System.currentTimeMillis())
												+ "", "0", "group");

							} else {
								dbHelper.createConversation(
										Jid,
										Group_Name,
										"group",
										status,
										list.get(i)
												.getName(),
										ChatContent,
										Math.abs(System.currentTimeMillis())
												+ "", "0", "group");
							}
							c_conv.close();
							Intent i_c = new Intent(
									"UPDATE_CONVERSATION_LIST");
							// Sent once per added contact, after that contact's conversation row
							// is written.
							sendBroadcast(i_c);

						}
					}
					// Reached only when every step above finished. Any exception leaves done
					// false, but invitations and rows already written are not rolled back.
					done = true;
				}
			} catch (Exception e) {
				done = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread and dismisses the dialog first. On success the screen closes;
			// otherwise an error toast shows and the screen stays open for another try.
			cdialog.dismiss();
			try {
				if (done) {
					Add_more_Particitants.this.finish();
				} else {
					Notifications.alertToast(
							Add_more_Particitants.this.getApplicationContext(),
							Add_more_Particitants.this
									.getApplicationContext().getResources()
									.getString(R.string.Error),
							Toast.LENGTH_SHORT);
				}
			} catch (Exception ex) {

			}
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {

		}

	}

}
