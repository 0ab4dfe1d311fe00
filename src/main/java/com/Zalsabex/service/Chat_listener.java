/*
 * Receives incoming XMPP message packets, sorts them into channel feed items, messages from
 * blocked senders and ordinary chats, and stores and announces each one. processPacket takes the
 * sender id and server from the bare from-address, then routes by packet id. Ids starting with
 * "ch-" go to channelFeed. Blocked senders are only acknowledged. Everything else is split into
 * text, sender name and device type and passed to Chat_Text, which escapes the text, stores it
 * with a per-sender message number, updates the conversation row, sends delivery and read
 * statuses, and picks either an in-app broadcast or a notification. UI work goes to the Handler
 * given at construction as Runnables: chatDisplay, DisplayNotification and
 * DisplayChannelNotification.
 */
package com.Zalsabex.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.Zalsabex.Chats.ChatBaseAdapter;
import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.MainActivity;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Messenger.RoomActivity;
import com.Zalsabex.channels.ChannelContentActivity;
import com.Zalsabex.channels.FeedContentBean;
import com.Zalsabex.channels.MyChannel;
import com.Zalsabex.channels.MyChannelContentActivity;
import com.Zalsabex.channels.RecentUpdatesActivity;
import com.Zalsabex.utilities.Methods;
import com.Zalsabex.utilities.PlaySound;
import com.Zalsabex.utilities.Spliter;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.ChannelExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class Chat_listener implements PacketListener {

	/**
	 * Display flag: set to 1 just before a chatDisplay is built, copied into that runnable's show
	 * field, and reset to 0 when the runnable runs on the handler's thread.
	 */
	private int cd;
	private String chatmessage;
	xmpp_service service;
	private chatDbAdapter dbHelper;
	private int messageID;
	/**
	 * Becomes 1 the first time Chat_Text finds a sender whose highest stored messageid is 0; it is
	 * shared by all senders handled by this listener instance.
	 */
	private int firstmessage;
	Handler uiHandler;
	/**
	 * Every UI runnable goes to this handler; dbHelper is the shared chatDbAdapter instance,
	 * fetched once here.
	 */
	public Chat_listener(xmpp_service con, Handler handler)

	{
		uiHandler=handler;
		service = con;
		dbHelper = chatDbAdapter.getInstance();
	}

	public void processPacket(Packet packet)

	{
		// Assumes the listener gets only Message packets, since any other Packet type would throw
		// ClassCastException on this cast.
		Message message = (Message) packet;
		// A packet without a body is skipped entirely, with no status reply and no broadcast.
		if (message.getBody() != null)
		{
			// get sender id
			String fromName = StringUtils.parseBareAddress(message.getFrom());
			Log.d("XMPPClient", "Got text [" + message.getBody() + "] from [" + fromName + "]");

			// Get server and name
			String[] FromServer = Spliter.split(fromName, "@");
			// FromServer[0] is used as the sender id everywhere below; the server is the part of
			// FromServer[1] before any "/".
			String ClientServer = Spliter.split(FromServer[1], "/")[0];
			String ChatID = message.getPacketID();
			message.getBody().toString();

			String Chat = message.getBody().toString();
		// Channel feed packets are recognised only by the "ch-" packet id prefix. Each
		// ChannelExtension in the feed namespace is stored, then the packet is acknowledged and
		// the method returns before the conversation list broadcast.
		if (ChatID.startsWith("ch-"))
		{
			Log.d("channel",packet.toXML().toString());
			for (PacketExtension x : packet.getExtensions()) {
			        if (x instanceof ChannelExtension)
			        {
			        	x=(ChannelExtension)x;
			        	if (x.getNamespace().equals(ChannelExtension.namespaceFEED))
			        		channelFeed((ChannelExtension)x,ChatID);
			        }
			}
			xmpp_service.Send_Chat_status(ChatID, FromServer[0], ClientServer, "received");
			return;
		}
		else if (dbHelper.isBlocked(FromServer[0]))
		{
			// Blocked senders still get a "received" status, but nothing is stored and nothing is
			// shown; the conversation list broadcast below still fires for them.
			xmpp_service.Send_Chat_status(ChatID, FromServer[0], ClientServer, "received");

		}
			
		else{

			// The body carries the text, the sender's display name and the device type, joined by
			// Config.Chat_Spliter in that order, matching the indexes passed to Chat_Text.
			String[] MSG = Spliter.split(Chat, Config.Chat_Spliter);
			if (MSG != null) {
				Chat_Text(MSG[0], ChatID, FromServer[0], ClientServer, MSG[1], MSG[2],"chat_contact");
			}

		}

		// Sent after both blocked and normal messages, so a listening conversation list can
		// refresh.
		Intent i = new Intent("UPDATE_CONVERSATION_LIST");
		ApplicationContext.getContext().sendBroadcast(i);

		}
	}
	/**
	 * Stores a channel feed item once per packet id and increments that channel's feed count. It
	 * broadcasts ACTION_GET_FEED for every new item. It posts a notification when the app is in
	 * the background or no channel content screen is open; otherwise it sends an ACTION_ADD_FEED
	 * broadcast to the open screen.
	 */
	private void channelFeed(ChannelExtension x,String ChatId)
	{
		// A feed whose id is already stored is ignored completely, so a redelivered packet adds no
		// second row and no second count.
		if (!dbHelper.ifFeedExist(ChatId))
		{
			Cursor c=dbHelper.selectMyChannel(x.getIdserv());
			String channel_name_EN="";
			String channel_name_AR="";
			// If the channel is not in the local table, both names stay empty strings.
			if (c.moveToFirst())
			{
				channel_name_EN=c.getString(c.getColumnIndex("KEY_MY_CHANNELS_CHANNELEN"));
				channel_name_AR=c.getString(c.getColumnIndex("KEY_MY_CHANNELS_CHANNELAR"));
				
			}
			c.close();
			FeedContentBean content=new FeedContentBean(ChatId,"","",x.getType(),x.getFileName(),x.getFileUrl(),x.getFileSize(),x.getTitle(),x.getDescription(),x.getLink(),x.getDate(),x.getIdserv(),x.getIdservlang(),x.getSnapshot(),channel_name_EN,channel_name_AR);
			dbHelper.insertFeed(content.id,content.to,content.from,content.type,content.fileName,content.url,content.size,content.title,content.description,content.link,content.date,content.idServ,content.idServLang,content.fileThumbUrl,channel_name_AR,channel_name_EN);
			dbHelper.updateMychannelfeedCount(x.getIdserv(),1);
			Intent intent = new Intent("ACTION_GET_FEED");
			// setPackage keeps these broadcasts inside this app's own package.
			intent.setPackage(ApplicationContext.getContext().getPackageName());
	        Bundle bundle=new Bundle();
	        bundle.putParcelable("BUNDLE_CHANNEL_CONTENT",content);
	        intent.putExtras(bundle);
	        ApplicationContext.getContext().sendBroadcast(intent);
	        if (service.isAppOnForeground(ApplicationContext.getContext()))
	        {
	        	// A notification is shown only when none of the three channel screens is running;
	        	// otherwise the running screen receives the item through ACTION_ADD_FEED.
	        	if (!Methods.isActivityRunning(RecentUpdatesActivity.class, service) && !Methods.isActivityRunning(MyChannelContentActivity.class, service) && !Methods.isActivityRunning(ChannelContentActivity.class, service))
	        	{
	        		MyChannel mychannel=getMyChannelFromDb(content.idServ);
	        		// No notification is posted for a channel that is missing from the local
	        		// table; any LANGUAGE value other than "EN" selects the Arabic channel name.
	        		if (mychannel != null) {
	        		if (Methods.getPref(ApplicationContext.getContext(), "LANGUAGE").equals("EN"))
	        			uiHandler.post(new DisplayChannelNotification(mychannel.getChannelNameEn(),content.from,mychannel));
	        		else
	        			uiHandler.post(new DisplayChannelNotification(mychannel.getChannelNameAr(),content.from,mychannel));
	        		}
	        		
	        	}
	        	else
	        	{
	        		Intent i = new Intent("ACTION_ADD_FEED");
	        		i.setPackage(ApplicationContext.getContext().getPackageName());
	    			Bundle b = new Bundle();
	    			b.putParcelable("BUNDLE_CHANNEL_CONTENT", content);
	    			i.putExtras(b);
	    			ApplicationContext.getContext().sendBroadcast(i);
	    		}
	        	
	        }
	        else
	        {
	        	MyChannel mychannel=getMyChannelFromDb(content.idServ);
        		if (mychannel != null) {
        		if (Methods.getPref(ApplicationContext.getContext(), "LANGUAGE").equals("EN"))
        			uiHandler.post(new DisplayChannelNotification(mychannel.getChannelNameEn(),content.from,mychannel));
        		else
        			uiHandler.post(new DisplayChannelNotification(mychannel.getChannelNameAr(),content.from,mychannel));
        		}
	        }
		}
	}
	/**
	 * Builds a MyChannel from the first row of the local channel table that matches idServ, or
	 * returns null when there is none; the cursor is closed in both cases.
	 */
	public MyChannel getMyChannelFromDb(String idServ) {
		MyChannel mychannel = null;
		Cursor cursor = dbHelper.selectMyChannel(idServ);
		if (cursor.moveToFirst()) {
			String simIdAr = cursor.getString(cursor.getColumnIndex("MY_CHANNELS_SIM_ID_AR"));
			String simIdEn = cursor.getString(cursor.getColumnIndex("MY_CHANNELS_SIM_ID_EN"));
			String userBilledAr = cursor.getString(cursor.getColumnIndex("MY_CHANNELS_USER_BILLED_AR"));
			String userBilledEn = cursor.getString(cursor.getColumnIndex("MY_CHANNELS_USER_BILLED_EN"));
			String isActiveAr = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_IS_ACTIVE_AR"));
			String isActiveEn = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_IS_ACTIVE_EN"));
			String idServLangAr = cursor.getString(cursor.getColumnIndex("MY_CHANNELS_ID_SERV_LANG_AR"));
			String idServLangEn = cursor.getString(cursor.getColumnIndex("MY_CHANNELS_ID_SERV_LANG_EN"));
			String idLangAr = cursor.getString(cursor.getColumnIndex("MY_CHANNELS_ID_LANG_AR"));
			String idLangEn = cursor.getString(cursor.getColumnIndex("MY_CHANNELS_ID_LANG_EN"));
			String LangAr_Ar = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_LANGAR_AR"));
			String langAr_En = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_LANGAR_EN"));
			String langEn_Ar = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_LANGEN_AR"));
			String langEn_En = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_LANGEN_EN"));
			String xmppServer = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_XMPP_SERVER"));
			String isFree = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_IS_FREE"));
			String channelIdServ = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_ID_SERV"));
			String catId = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_CAT_ID"));
			String subId = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_SUB_ID"));
			String mainId = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_MAIN_ID"));
			String versMain = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_VERSMAIN"));
			String versCat = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_VERSCAT"));
			String verSub = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_VERSSUB"));
			String msgCreditsEn = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_MSGCREDITSEN"));
			String msgCreditsAr = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_MSGCREDITSAR"));
			String nbOfSubscribers = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_NBOFSUBSCRIBERS"));
			String imageSquare = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_IMAGE_SQUARE"));
			String imageLand = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_IMAGE_LAND"));
			String servDescEn = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_SERVDESCEN"));
			String servDescAr = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_SERVDESCAR"));
			String serverName = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_SERVERNAME"));
			String channelNameEn = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_CHANNELEN"));
			String channelNameAr = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_CHANNELAR"));
			String feesEn = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_FEESEN"));
			String feesAr = cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_FEESAR"));
			mychannel = new MyChannel(simIdAr, simIdEn, userBilledAr, userBilledEn, isActiveAr, isActiveEn, idServLangAr, idServLangEn, idLangAr, idLangEn, LangAr_Ar, langAr_En, langEn_Ar, langEn_En, xmppServer, isFree, channelIdServ, catId, subId, mainId, versMain, versCat, verSub, msgCreditsEn, msgCreditsAr, nbOfSubscribers, imageSquare, imageLand, servDescEn, servDescAr, serverName, channelNameEn, channelNameAr, feesEn, feesAr, 1);
		}
		cursor.close();
		return mychannel;
	}
	/**
	 * Stores and announces one chat message. real_Chat keeps the unescaped text for the stored
	 * record and the notification, while ChatContent is the escaped form written to the chat,
	 * conversation and pending rows.
	 */
	public void Chat_Text(String Chat, String Chat_Id, String Sender_Id, String Server, String SenderName, String Device_type, String Chat_Source)

	{
		String real_Chat=Chat;
		String ChatContent = ChatBaseAdapter.get_Html_SmiledText(Chat);
		// The three-character marker "^^$" is removed before "^^" becomes a token; in the other
		// order it would leave "&head;$". Example, for text the smiley step leaves unchanged:
		// "a**b^^$" becomes "a&stars;b".
		ChatContent = ChatContent.replace("^^$", "");
		ChatContent = ChatContent.replace("**", "&stars;");
		ChatContent = ChatContent.replace("^^", "&head;");
		ChatContent = ChatContent.replace("$$", "&dollars;");
		ChatContent = ChatContent.replace("%%", "&percentage;");
		ChatContent = ChatContent.replace("##", "&sharp;");
		ChatContent = ChatContent.replace("\'", "&apos;");
		ChatContent = ChatContent.replace("\"", "&quote;");
		ChatContent = ChatContent.replace(">", "&gt;");
		ChatContent = ChatContent.replace("<", "&lt;");
		// Newlines are converted last, after "<" is escaped, so the inserted <br/> tags survive.
		ChatContent = ChatContent.replace("\n", "<br/>");

		// Conference senders get no status messages, here or below.
		if (!Sender_Id.contains("@conference"))
			xmpp_service.Send_Chat_status(Chat_Id, Sender_Id, Server, "received");


		messageID = 0;
		// Fetches the row holding this sender's highest messageid; column index 4 of that row is
		// read as the id.
		Cursor c3 = chatDbAdapter.database.rawQuery("SELECT * FROM chat WHERE (messageid = ( SELECT MAX(messageid) FROM chat WHERE personid = ?))", new String[] { Sender_Id });

		if (c3.moveToNext()) {

			messageID = c3.getInt(4);

			// Numbering: with no stored row the id is 0, and a stored maximum of 7 gives 8. A
			// stored maximum of 0 stays 0 only the first time this listener meets that case; after
			// that firstmessage is 1 and every later case increments.
			if (firstmessage == 0 && messageID == 0) {

				messageID = 0;
				firstmessage = 1;

			} else {

				messageID = messageID + 1;

			}
		}
		c3.close();
		long Date_MilliS = System.currentTimeMillis();
		// currentTimeMillis is negative only when the clock is set before 1970; taking the
		// absolute value keeps the stored time positive.
		if (Date_MilliS < 0)
			Date_MilliS = (-1) * Date_MilliS;
		String name="";
		// When ChatExist reports this Chat_Id for the sender, storing and display are skipped, but
		// the status replies and Send_Cumulation below still run.
		if (!xmpp_service.ChatExist(Sender_Id, Chat_Id)) {

			// For a sender equal to Config.lastId, the message is shown live. The tokens are
			// turned back into characters for display, the tone plays when the Chat_Tone
			// preference is on (default true), and unread counts stay 0.
			if (Config.lastId.equals(Sender_Id)) {

				chatmessage = ChatContent;
				chatmessage = chatmessage.replace("&stars;", "**");
				chatmessage = chatmessage.replace("&head;", "^^");
				chatmessage = chatmessage.replace("&dollars;", "$$");
				chatmessage = chatmessage.replace("&percentage;", "%%");
				chatmessage = chatmessage.replace("&sharp;", "##");
				chatmessage = chatmessage.replace("&apos;", "\'");
				chatmessage = chatmessage.replace("&quote;", "\"");
				chatmessage = chatmessage.replace("&quot;", "\"");
				chatmessage = chatmessage.replace("&gt;", ">");
				chatmessage = chatmessage.replace("&lt;", "<");
				 // name keeps the still-encoded sender name for the stored record. For any other
				 // sender it stays empty, so that record holds only the text and the separator.
				 name=SenderName;
				SenderName = SenderName.replace("&stars;", "**");
				SenderName = SenderName.replace("&head;", "^^");
				SenderName = SenderName.replace("&dollars;", "$$");
				SenderName = SenderName.replace("&percentage;", "%%");
				SenderName = SenderName.replace("&sharp;", "##");
				SenderName = SenderName.replace("&apos;", "\'");
				SenderName = SenderName.replace("&quote;", "\"");
				SenderName = SenderName.replace("&quot;", "\"");
				SenderName = SenderName.replace("&gt;", ">");
				SenderName = SenderName.replace("&lt;", "<");
				// cd must be 1 before chatDisplay is constructed, because the constructor copies
				// it into show.
				cd=1;
				uiHandler.post(new chatDisplay(chatmessage,SenderName,"no",Sender_Id,Chat_Id,Server));

				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(service);
				boolean b =sharedPrefs.getBoolean("Chat_Tone", true);
				if (b)
				PlaySound.play(service,R.raw.smsalert);

			}

			// SenderName here is decoded for the Config.lastId sender and still encoded for
			// everyone else.
			dbHelper.createChat(Sender_Id, SenderName, 1, messageID, Chat_Id, ChatContent, 0, Date_MilliS + "", Server, "0", Config.NOT_FILE + "", "0",real_Chat+Config.Chat_Spliter+name,Device_type);

			Cursor c_conv = chatDbAdapter.database.rawQuery("select * from conversations where conversation_id = ?", new String[] { Sender_Id });
			if (c_conv.moveToNext()) {
				String status = c_conv.getString(c_conv.getColumnIndex("conversation_status"));

				// conversation_nrc is written as "0" for the Config.lastId sender and otherwise as
				// its stored value plus one, so "2" becomes "3"; a non-numeric stored value would
				// make parseInt throw.
				if (Config.lastId.equals(Sender_Id)) {
					dbHelper.updateConversation(c_conv.getLong(0), Sender_Id, SenderName, Device_type, status, Server, ChatContent, Date_MilliS + "", "0", Chat_Source);

				} else {

					int count = Integer.parseInt(c_conv.getString(c_conv.getColumnIndex("conversation_nrc")));

					dbHelper.updateConversation(c_conv.getLong(0), Sender_Id, SenderName, Device_type, status, Server, ChatContent, Date_MilliS + "", (count + 1) + "", Chat_Source);
				}

			} else {

				// A new conversation starts at "0" for the Config.lastId sender and at "1" for
				// anyone else.
				if (Config.lastId.equals(Sender_Id)) {

					dbHelper.createConversation(Sender_Id, SenderName, Device_type, "", Server, ChatContent, Date_MilliS + "", "0", Chat_Source);

				} else {

					dbHelper.createConversation(Sender_Id, SenderName, Device_type, "", Server, ChatContent, Date_MilliS + "", "1", Chat_Source);

				}

			}
			c_conv.close();

		}

		if (!Sender_Id.contains("@conference")) {
			// The Config.lastId sender gets an immediate "read" status. Any other sender gets one
			// pending row per Chat_Id, plus in-app broadcasts when the app is in the foreground,
			// or a notification when it is not.
			if (Config.lastId.equals(Sender_Id)) {

				xmpp_service.Send_Chat_status(Chat_Id, Sender_Id, Server, "read");

			} else {

				if (!xmpp_service.pendingExist(Sender_Id, Chat_Id)) {

					String Type = "0";

					dbHelper.createPending(Sender_Id, SenderName, 1, messageID, Chat_Id, ChatContent, 1, Date_MilliS + "", Server, Type, "0", "", "", "0");
					if (service.isAppOnForeground(ApplicationContext.getContext()))
					{
						Intent IncChat = new Intent(MainActivity.ACTION_NEW_CHAT);
						ApplicationContext.getContext().sendBroadcast(IncChat);
						Intent InccChat = new Intent(RoomActivity.ACTION_NEW_CHAT_ROOM_CONTENT);
						ApplicationContext.getContext().sendBroadcast(InccChat);
					}

					else
					{
						uiHandler.post(new DisplayNotification(real_Chat,Sender_Id,SenderName,Server));
					}

					
				}

			}

		}

		// Runs for every message that reaches Chat_Text, whether or not it was newly stored.
		service.Send_Cumulation(Sender_Id, Chat_Id, Server);

	}
	/**
	 * Runnable posted to the UI handler that broadcasts the decoded text on a per-sender action,
	 * "DISPLAY_CHAT_" plus the contact id, so only receivers registered for that contact get it.
	 */
	class chatDisplay implements Runnable {
		String name = "";
		String chat = "";
		String group="";
		String Contact_Id;
		String Chat_ID;
		String ServerOrName;
		int show;
		chatDisplay(String C, String n,String group,String  contactId,String ChatID,String ServerORname) {
			name = n;
			chat = C;
			this.group=group;
			Contact_Id=contactId;
			Chat_ID=ChatID;
			ServerOrName=ServerORname;
			show = cd;
		}

		public void run() {
			if (show == 1) {
				Intent i = new Intent("DISPLAY_CHAT_"+Contact_Id);
				i.setPackage(ApplicationContext.getContext().getPackageName());
				Bundle b = new Bundle();
				b.putString("CHAT_DISPLAY_CONTACT_ID", Contact_Id);
				b.putString("CHAT_DISPLAY_CHAT_ID", Chat_ID);
				b.putString("CHAT_DISPLAY_TEXT", chat);
				b.putString("CHAT_DISPLAY_SERVER_OR_NAME", ServerOrName);
				i.putExtras(b);
				ApplicationContext.getContext().sendBroadcast(i);
				// Clears the shared flag once the broadcast is sent.
				cd = 0;
			}
		}
	}

}
