/*
 * Stand-in for another person's phone: a plain Smack 3.2.1 client logged in to the XMPP server
 * as that user, speaking the app's protocol with the app's own packet classes (the body
 * text⁂name⁂device that Chat_listener splits, statuses as Delivered IQs; in group and forum
 * rooms the bodies text⁂name and text⁂name⁂time that GroupChat_Listner splits, and the
 * delete-and-exit presence that ConversationListFragment sends).
 */
package com.Zalsabex.host;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.service.xmpp_service;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Delivered;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class Peer {

	/** The other user's connection. */
	public final XMPPConnection xmpp;
	final String name;
	private final PacketCollector chats;
	private final PacketCollector statuses;
	private final PacketCollector posts;
	/** The user logged in. */
	public final String userId;
	/** The rooms this phone was invited to, oldest first. */
	private final java.util.concurrent.BlockingQueue<String> invitations = new java.util.concurrent.LinkedBlockingQueue<String>();
	/** The room joined last (join). */
	public MultiUserChat room;

	/** Logs in as the user (password as the app's), on the server the app uses (localhost:5222). */
	public Peer(String userId, String name) throws Exception {
		this.name = name;
		this.userId = userId;
		xmpp_service.Add_Providers();
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		xmpp = new XMPPConnection(config);
		xmpp.connect();
		chats = xmpp.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		statuses = xmpp.createPacketCollector(new PacketTypeFilter(Delivered.class));
		posts = xmpp.createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
		MultiUserChat.addInvitationListener(xmpp, new org.jivesoftware.smackx.muc.InvitationListener() {
			public void invitationReceived(org.jivesoftware.smack.Connection conn, String room, String inviter,
					String reason, String password, Message message) {
				invitations.add(room);
			}
		});
		xmpp.login(userId, xmpp_service.password(userId));
	}

	/** Sends a text to the user as the app does; returns its chat id. */
	public String say(String userId, String text) {
		String id = String.valueOf(Math.abs((int) System.currentTimeMillis()));
		Message message = new Message(userId + "@localhost", Message.Type.chat);
		message.setPacketID(id);
		message.setBody(text + Config.Chat_Spliter + name + Config.Chat_Spliter + "ANDROID");
		xmpp.sendPacket(message);
		return id;
	}

	/** The next chat received within ms, or null. */
	public Message received(long ms) {
		return (Message) chats.nextResult(ms);
	}

	/** Answers a received chat with a status ("received" or "read"), as the app does. */
	public void status(Message chat, String status) {
		Delivered delivered = new Delivered(status);
		delivered.setPacketID(chat.getPacketID());
		delivered.setTo(StringUtils.parseBareAddress(chat.getFrom()));
		xmpp.sendPacket(delivered);
	}

	/** The next status received within ms, or null. */
	public Delivered statusReceived(long ms) {
		return (Delivered) statuses.nextResult(ms);
	}

	/** Creates a room as its owner (an instant room), sets its subject and invites the user to it. */
	public void create(String roomJid, String subject, String inviteeId) throws Exception {
		room = new MultiUserChat(xmpp, roomJid);
		room.create("User" + userId);
		room.sendConfigurationForm(new org.jivesoftware.smackx.Form(org.jivesoftware.smackx.Form.TYPE_SUBMIT));
		room.changeSubject(subject);
		room.invite(inviteeId + "@localhost", subject);
	}

	/** The room of the next invitation received within ms, or null. */
	public String invited(long ms) throws InterruptedException {
		return invitations.poll(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Joins a group or forum room with the app's nick, User<id>. */
	public void join(String roomJid) throws Exception {
		room = new MultiUserChat(xmpp, roomJid);
		room.join("User" + userId);
	}

	/** Posts to the joined room as the app does (a forum post also carries the time); returns its id. */
	public String post(String text, boolean forum) {
		String id = String.valueOf(Math.abs((int) System.currentTimeMillis()));
		Message message = new Message(room.getRoom(), Message.Type.groupchat);
		message.setPacketID(id);
		message.setBody(text + Config.Chat_Spliter + name + (forum ? Config.Chat_Spliter + System.currentTimeMillis() : ""));
		xmpp.sendPacket(message);
		return id;
	}

	/** The next room message (own echoes too) received within ms, or null. */
	public Message posted(long ms) {
		return (Message) posts.nextResult(ms);
	}

	/** Deletes and exits the joined group as the app's conversation list does. */
	public void leave() {
		Presence presence = new Presence(Presence.Type.unavailable);
		presence.setTo(room.getRoom());
		presence.addExtension(new DefaultPacketExtension("delete", "deleteandexit"));
		xmpp.sendPacket(presence);
	}

	public void close() {
		xmpp.disconnect();
	}
}
