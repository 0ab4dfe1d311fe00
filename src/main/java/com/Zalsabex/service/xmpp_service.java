package com.Zalsabex.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Chats.MyLocation;
import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.MainActivity;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Messenger.RoomActivity;
import com.Zalsabex.contacts.TaskSyncFavorites;
import com.Zalsabex.utilities.Methods;
import com.Zalsabex.utilities.PlaySound;
import com.Zalsabex.utilities.Spliter;
import com.Zalsabex.utilities.b64;

import java.net.InetAddress;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.ChannelExtension;
import org.jivesoftware.smack.packet.Delivered;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageExtension;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.provider.ChannelsExtensionProvider;
import org.jivesoftware.smackx.provider.MessageExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Keeps the XMPP connection of the signed-in user. It connects and logs in on a background thread,
 * hands incoming stanzas to the chat, group, invitation and presence listeners, receives files,
 * locations, winks and delivery statuses itself, and sends what the screens send.
 */
public class xmpp_service extends Service {

	/**
	 * Sent by MainActivity after starting the service: connect again if the connection is down.
	 */
	public static final String MY_ACTION_LAUNCH = "com.Zalsabex.service.MY_ACTION_LAUNCH";

	/**
	 * The connection of the signed-in user; null until the service first connects.
	 */
	public static XMPPConnection xmpp;

	/**
	 * The favourites sync started by the favourites screen, kept here so that it outlives it.
	 */
	public static TaskSyncFavorites syncFavoritesTask;

	/**
	 * The user's position, 0.0 until the service gets a fix.
	 */
	public static double userLongitude = 0.0, userLattitude = 0.0;

	/**
	 * Device type appended to every 1:1 text, read by the receiving Chat_listener.
	 */
	static final String DEVICE_TYPE = "ANDROID";

	/**
	 * The statuses of a received chat: each travels to its sender as a Delivered result IQ with the
	 * chat's id, the status being the namespace of its <Delivered/> child.
	 */
	static final String[] STATUSES = { "received", "read" };

	private static final Object connectLock = new Object();

	static {
		// the server offers PLAIN; it is tried first
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
	}

	/**
	 * Runs the listeners' screen work (notifications, chat display) on the main thread.
	 */
	Handler uiHandler;

	private chatDbAdapter dbHelper;

	/**
	 * The login password of an XMPP account: the user id itself. The backend creates each user's
	 * account with the same rule.
	 */
	public static String password(String userId) {
		return userId;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		uiHandler = new Handler();
		dbHelper = chatDbAdapter.getInstance();
		registerReceiver(launchReceiver, new IntentFilter(MY_ACTION_LAUNCH));
		new MyLocation().getLocation(this, new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				if (location != null) {
					userLongitude = location.getLongitude();
					userLattitude = location.getLatitude();
				}
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		connectInBackground();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(launchReceiver);
		final XMPPConnection connection = xmpp;
		if (connection != null)
			new Thread(new Runnable() {
				public void run() {
					connection.disconnect();
				}
			}).start();
		super.onDestroy();
	}

	private BroadcastReceiver launchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			connectInBackground();
		}
	};

	void connectInBackground() {
		new Thread(new Runnable() {
			public void run() {
				Connect();
			}
		}).start();
	}

	/**
	 * Connects to the server of the prefs "Server" and "Port", registers the extension providers
	 * and the listeners, logs in as Config.userId and rejoins the user's groups. Does nothing while
	 * a logged-in connection exists.
	 */
	void Connect() {
		synchronized (connectLock) {
			if (xmpp != null && xmpp.isConnected() && xmpp.isAuthenticated())
				return;
			if (xmpp != null)
				xmpp.disconnect();
			// the login may run before LoginTask has set the id again
			if (Config.userId.equals(""))
				Config.userId = Methods.getPref(this, "userId");
			XMPPConnection connection = null;
			try {
				String host = Methods.getPref(this, "Server");
				String port = Methods.getPref(this, "Port");
				ConnectionConfiguration config = new ConnectionConfiguration(host,
						port.equals("") ? 5222 : Integer.parseInt(port));
				if (InetAddress.getByName(host).isLoopbackAddress())
					config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);

				Add_Providers();
				connection = new XMPPConnection(config);
				connection.connect();
				xmpp = connection;
				addListeners(connection);
				connection.login(Config.userId, password(Config.userId));
				GroupChat.Get_My_Rooms(dbHelper, this, connection);
			} catch (Exception e) {
				Log.e("xmpp_service", "connection failed: " + e);
				if (connection != null)
					connection.disconnect();
			}
		}
	}

	/**
	 * Registers the parsers of the project's own packets: the channel feed and message extensions,
	 * and the Delivered statuses.
	 */
	public static void Add_Providers() {
		ProviderManager pm = ProviderManager.getInstance();
		pm.addExtensionProvider(ChannelExtension.elementName, ChannelExtension.namespaceFEED,
				new ChannelsExtensionProvider());
		String[] messageNamespaces = { MessageExtension.namespaceTEXT,
				MessageExtension.namespaceFIle, MessageExtension.namespacePING,
				MessageExtension.namespaceLOCATION };
		for (String namespace : messageNamespaces)
			pm.addExtensionProvider(MessageExtension.packetName, namespace,
					new MessageExtensionProvider());
		IQProvider status = new IQProvider() {
			public IQ parseIQ(XmlPullParser parser) {
				return new Delivered(parser.getNamespace());
			}
		};
		for (String namespace : STATUSES)
			pm.addIQProvider("Delivered", namespace, status);
	}

	private void addListeners(final XMPPConnection connection) {
		connection.addPacketListener(new Chat_listener(this, uiHandler), new PacketFilter() {
			public boolean accept(Packet packet) {
				if (!(packet instanceof Message) || ((Message) packet).getBody() == null)
					return false;
				Message message = (Message) packet;
				if (message.getType() == Message.Type.error
						|| message.getType() == Message.Type.groupchat)
					return false;
				// channel feeds
				if (message.getPacketID().startsWith("ch-"))
					return true;
				return message.getType() == Message.Type.chat && !isFileChat(message);
			}
		});
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				File_Chat((Message) packet);
			}
		}, new PacketFilter() {
			public boolean accept(Packet packet) {
				return packet instanceof Message && ((Message) packet).getType() == Message.Type.chat
						&& isFileChat((Message) packet);
			}
		});
		connection.addPacketListener(new GroupChat_Listner(this, uiHandler),
				new MessageTypeFilter(Message.Type.groupchat));
		// statuses are set on the main thread, after the screen's own writes of the row (a resent
		// row goes back to 1 after it is sent)
		connection.addPacketListener(new PacketListener() {
			public void processPacket(final Packet packet) {
				uiHandler.post(new Runnable() {
					public void run() {
						Delivered status = (Delivered) packet;
						String contact = contactOf(packet.getFrom());
						if (STATUSES[0].equals(status.getNameSpace()))
							setChatStatus(contact, packet.getPacketID(), 2, Chat.DISPLAY_DELIVERED,
									"1", "4");
						else if (STATUSES[1].equals(status.getNameSpace()))
							setChatStatus(contact, packet.getPacketID(), 3, Chat.DISPLAY_READ, "1",
									"2", "4");
					}
				});
			}
		}, new PacketTypeFilter(Delivered.class));
		// the server tells that a chat reached it with a message of the chat's id carrying the
		// ping extension
		connection.addPacketListener(new PacketListener() {
			public void processPacket(final Packet packet) {
				uiHandler.post(new Runnable() {
					public void run() {
						Cursor c = chatDbAdapter.database.rawQuery(
								"SELECT personid FROM chat WHERE exchangeid = ? AND fromto = 0",
								new String[] { packet.getPacketID() });
						if (c.moveToNext())
							setChatStatus(c.getString(0), packet.getPacketID(), 4,
									Chat.DISPLAY_SERVER_DELIVERED, "1");
						c.close();
					}
				});
			}
		}, new PacketExtensionFilter(MessageExtension.packetName, MessageExtension.namespacePING));
		// a message the server could not deliver comes back as an error with its id
		connection.addPacketListener(new PacketListener() {
			public void processPacket(final Packet packet) {
				uiHandler.post(new Runnable() {
					public void run() {
						setChatStatus(contactOf(packet.getFrom()), packet.getPacketID(), 5,
								Chat.DISPLAY_NEVER_SENT, "1", "4");
					}
				});
			}
		}, new MessageTypeFilter(Message.Type.error));
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				GroupChat.DeleteAndExitGroup_OR_GroupItems((Presence) packet, connection,
						dbHelper, xmpp_service.this);
			}
		}, new PacketTypeFilter(Presence.class));
		MultiUserChat.addInvitationListener(connection, new GroupInvitationListener(dbHelper,
				this, connection));
	}

	/**
	 * A file ("31**"), location ("50**") or wink ("52**") body; texts carry Config.Chat_Spliter.
	 */
	static boolean isFileChat(Message message) {
		String body = message.getBody();
		return body != null && !body.contains(Config.Chat_Spliter)
				&& !message.getPacketID().startsWith("ch-")
				&& (body.startsWith("31**") || body.startsWith("50**") || body.startsWith("52**"));
	}

	/**
	 * The conversation id of a sender: the room JID for a group, else the user id.
	 */
	static String contactOf(String from) {
		String bare = StringUtils.parseBareAddress(from);
		return bare.contains("@conference") ? bare : StringUtils.parseName(from);
	}

	/**
	 * Stores a received file, location or wink like Chat_listener stores a text, keeps the file's
	 * thumbnail as internal file "1"+chatId and shows the row in the open chat.
	 * <ul>
	 * <li>31**URL**FILE_NAME**THUMB_BASE64_or_0**BYTES**TYPE**userName^^$$ (TYPE 1 image, 2 audio,
	 * 3 video)</li>
	 * <li>50**LAT%%LNG**userName^^$$</li>
	 * <li>52**NAME**GIF_URL**MP3_URL**userName^^$$</li>
	 * </ul>
	 */
	void File_Chat(Message message) {
		String Sender_Id = StringUtils.parseName(message.getFrom());
		String Server = StringUtils.parseServer(message.getFrom());
		String Chat_Id = message.getPacketID();
		String Body = message.getBody();
		if (dbHelper.isBlocked(Sender_Id)) {
			Send_Chat_status(Chat_Id, Sender_Id, Server, "received");
			return;
		}
		String content = Body.endsWith("^^$$") ? Body.substring(0, Body.length() - 4) : Body;
		String[] part = Spliter.split(content, "**");
		String SenderName = part[part.length - 1];
		int Type;
		String Link;
		String Length = "0";
		int FileStatus = Config.FILE_NOT_DOWNLOADED_OR_NOT_SENT;
		if (part[0].equals("50")) {
			Type = 4;
			Link = part[1];
			FileStatus = Config.FILE_DONE;
		} else if (part[0].equals("52")) {
			Type = 6;
			Link = part[1] + "**" + part[2] + "**" + part[3];
		} else {
			Type = Integer.parseInt(part[5]);
			Link = part[1];
			Length = part[4];
		}
		Send_Chat_status(Chat_Id, Sender_Id, Server, "received");

		if (!ChatExist(Sender_Id, Chat_Id)) {
			if (part[0].equals("31") && !part[3].equals("0")) {
				byte[] thumb = b64.Base64Decode(part[3]);
				Methods.StoreImage(this, BitmapFactory.decodeByteArray(thumb, 0, thumb.length),
						"1" + Chat_Id);
			}
			long Date_MilliS = Math.abs(System.currentTimeMillis());
			int messageID = nextMessageId(Sender_Id);
			boolean open = Config.lastId.equals(Sender_Id);
			dbHelper.createChat(Sender_Id, SenderName, 1, messageID, Chat_Id, Link, 0, ""
					+ Date_MilliS, Server, "" + Type, "" + FileStatus, Length, Body, DEVICE_TYPE);

			String Preview = Type == 4 ? "* " + getString(R.string.location) : Methods
					.Chat_Type(Type);
			Cursor c_conv = chatDbAdapter.database.rawQuery(
					"select * from conversations where conversation_id = ?",
					new String[] { Sender_Id });
			if (c_conv.moveToNext()) {
				String status = c_conv.getString(c_conv.getColumnIndex("conversation_status"));
				int count = Integer.parseInt(c_conv.getString(c_conv
						.getColumnIndex("conversation_nrc")));
				dbHelper.updateConversation(c_conv.getLong(0), Sender_Id, SenderName, DEVICE_TYPE,
						status, Server, Preview, "" + Date_MilliS, open ? "0" : "" + (count + 1),
						"chat_contact");
			} else
				dbHelper.createConversation(Sender_Id, SenderName, DEVICE_TYPE, "", Server,
						Preview, "" + Date_MilliS, open ? "0" : "1", "chat_contact");
			c_conv.close();

			if (open) {
				Intent i;
				Bundle b = new Bundle();
				if (Type == 4) {
					i = new Intent(Chat.DISPLAY_LOCATION + Sender_Id);
					b.putString("FILE_LOCATION_TEXT", Link);
					b.putString("FILE_LOCATION_CONTACT_ID", Sender_Id);
					b.putString("FILE_LOCATION_CHAT_ID", Chat_Id);
					b.putString("FILE_LOCATION_SERVER_OR_NAME", Server);
				} else {
					i = new Intent(Chat.DISPLAY_FILE + Sender_Id);
					b.putInt("FILE_DISPLAY_TYPE", Type);
					b.putString("FILE_DISPLAY_LINK", Link);
					b.putString("FILE_DISPLAY_BITMAP_ID", "1" + Chat_Id);
					b.putString("FILE_DISPLAY_CHAT_ID", Chat_Id);
					b.putString("FILE_DISPLAY_LENGHT", Length);
					b.putString("FILE_DISPLAY_REAL_CHAT", Body);
					b.putString("FILE_DISPLAY_SERVER_OR_NAME", Server);
				}
				i.putExtras(b);
				sendBroadcast(i);
				if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Chat_Tone", true))
					PlaySound.play(this, R.raw.smsalert);
				Send_Chat_status(Chat_Id, Sender_Id, Server, "read");
			} else if (!pendingExist(Sender_Id, Chat_Id)) {
				dbHelper.createPending(Sender_Id, SenderName, 1, messageID, Chat_Id, Link, 1, ""
						+ Date_MilliS, Server, "" + Type, "" + FileStatus, Length, Body, DEVICE_TYPE);
				if (isAppOnForeground(this)) {
					sendBroadcast(new Intent(MainActivity.ACTION_NEW_CHAT));
					sendBroadcast(new Intent(RoomActivity.ACTION_NEW_CHAT_ROOM_CONTENT));
				} else
					uiHandler.post(new DisplayNotification(Preview, Sender_Id, SenderName, Server));
			}
		}
		Send_Cumulation(Sender_Id, Chat_Id, Server);
		sendBroadcast(new Intent("UPDATE_CONVERSATION_LIST"));
	}

	/**
	 * The next messageid of a conversation: one more than its highest, 0 for the first row.
	 */
	static int nextMessageId(String personId) {
		Cursor c = chatDbAdapter.database.rawQuery(
				"SELECT MAX(messageid) FROM chat WHERE personid = ?", new String[] { personId });
		int id = 0;
		if (c.moveToNext() && !c.isNull(0))
			id = c.getInt(0) + 1;
		c.close();
		return id;
	}

	/**
	 * Sets the status of a sent chat row when it still has one of the statuses in before, and
	 * then broadcasts action+contactId with CHAT_STATUS_CHAT_ID to the open chat.
	 */
	static void setChatStatus(String contactId, String chatId, int status, String action,
			String... before) {
		String[] args = new String[before.length + 2];
		args[0] = contactId;
		args[1] = chatId;
		String in = "";
		for (int i = 0; i < before.length; i++) {
			in += (i == 0 ? "?" : ",?");
			args[i + 2] = before[i];
		}
		ContentValues values = new ContentValues();
		values.put(chatDbAdapter.KEY_STATUS, status);
		if (chatDbAdapter.database.update("chat", values,
				"personid = ? AND exchangeid = ? AND fromto = 0 AND status IN (" + in + ")", args) > 0) {
			Intent i = new Intent(action + contactId);
			Bundle b = new Bundle();
			b.putString("CHAT_STATUS_CHAT_ID", chatId);
			i.putExtras(b);
			ApplicationContext.getContext().sendBroadcast(i);
		}
	}

	/**
	 * Sends a message with chatId as its id. Without a logged-in connection the row becomes
	 * "never sent" (5); the server tells when it reached it (4).
	 */
	private static void send(Message message, final String contactId, final String chatId) {
		message.setPacketID(chatId);
		final XMPPConnection connection = xmpp;
		if (connection == null || !connection.isAuthenticated()) {
			setChatStatus(contactId, chatId, 5, Chat.DISPLAY_NEVER_SENT, "1");
			return;
		}
		connection.sendPacket(message);
	}

	/**
	 * Sends a 1:1 text; body is text+Chat_Spliter+userName, the device type is appended.
	 */
	public static void SendChat(String contactId, String server, String body, String chatId) {
		Message message = new Message(contactId + "@" + server, Message.Type.chat);
		message.setBody(body + Config.Chat_Spliter + DEVICE_TYPE);
		send(message, contactId, chatId);
	}

	/**
	 * Sends a 1:1 file, location or wink body as it is.
	 */
	public static void Send_File_Chat(String contactId, String server, String body, String chatId) {
		Message message = new Message(contactId + "@" + server, Message.Type.chat);
		message.setBody(body);
		send(message, contactId, chatId);
	}

	/**
	 * Sends a text to a group room, signed with the user's name.
	 */
	public static void SendGroupChat(String roomJid, String text, String chatId) {
		Message message = new Message(roomJid, Message.Type.groupchat);
		message.setBody(text + Config.Chat_Spliter + Config.userName);
		send(message, roomJid, chatId);
	}

	/**
	 * Posts a text to a forum room, signed with the user's name and the time in milliseconds.
	 */
	public static void SendForumChat(String roomJid, String text, String chatId) {
		Message message = new Message(roomJid, Message.Type.groupchat);
		message.setBody(text + Config.Chat_Spliter + Config.userName + Config.Chat_Spliter
				+ System.currentTimeMillis());
		send(message, roomJid, chatId);
	}

	/**
	 * Sends the status ("received" or "read") of a received chat back to its sender.
	 */
	public static void Send_Chat_status(String chatId, String userId, String server, String status) {
		XMPPConnection connection = xmpp;
		if (connection == null || !connection.isAuthenticated())
			return;
		Delivered delivered = new Delivered(status);
		delivered.setPacketID(chatId);
		delivered.setTo(userId + "@" + server);
		connection.sendPacket(delivered);
	}

	/**
	 * Sends a presence of the given type to a user or room.
	 */
	public static void SendPresence(String to, Presence.Type type) {
		XMPPConnection connection = xmpp;
		if (connection == null || !connection.isAuthenticated())
			return;
		Presence presence = new Presence(type);
		presence.setTo(to);
		connection.sendPacket(presence);
	}

	/**
	 * True when the chat with this exchange id from this person is stored already.
	 */
	public static boolean ChatExist(String personId, String exchangeId) {
		return rowExists("chat", personId, exchangeId);
	}

	/**
	 * True when the chat with this exchange id from this person is unread already.
	 */
	public static boolean pendingExist(String personId, String exchangeId) {
		return rowExists("pending", personId, exchangeId);
	}

	private static boolean rowExists(String table, String personId, String exchangeId) {
		Cursor c = chatDbAdapter.database.rawQuery("SELECT _id FROM " + table
				+ " WHERE personid = ? AND exchangeid = ?", new String[] { personId, exchangeId });
		boolean exists = c.moveToNext();
		c.close();
		return exists;
	}

	/**
	 * Keeps, in table maxchat, the id of the last chat received from each sender.
	 */
	public void Send_Cumulation(String senderId, String chatId, String server) {
		ContentValues values = new ContentValues();
		values.put(chatDbAdapter.KEY_MAXCHATID, chatId);
		if (chatDbAdapter.database.update("maxchat", values, "personid = ?",
				new String[] { senderId }) == 0) {
			values.put(chatDbAdapter.KEY_PERSONMAXID, senderId);
			chatDbAdapter.database.insert("maxchat", null, values);
		}
	}

	/**
	 * True when one of this app's processes is in the foreground.
	 */
	public boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
			return false;
		for (RunningAppProcessInfo process : processes)
			if (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& process.processName.equals(context.getPackageName()))
				return true;
		return false;
	}
}
