/*
 * Stand-in for the other person's phone in a one-to-one chat: a plain Smack 3.2.1 client logged
 * in to the XMPP server as that user, speaking the app's protocol with the app's own packet
 * classes (the body text⁂name⁂device that Chat_listener splits, statuses as Delivered IQs).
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
import org.jivesoftware.smack.util.StringUtils;

public class Peer {

	/** The other user's connection. */
	public final XMPPConnection xmpp;
	private final String name;
	private final PacketCollector chats;
	private final PacketCollector statuses;

	/** Logs in as the user (password as the app's), on the server the app uses (localhost:5222). */
	public Peer(String userId, String name) throws Exception {
		this.name = name;
		xmpp_service.Add_Providers();
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		xmpp = new XMPPConnection(config);
		xmpp.connect();
		chats = xmpp.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		statuses = xmpp.createPacketCollector(new PacketTypeFilter(Delivered.class));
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

	public void close() {
		xmpp.disconnect();
	}
}
