/*
 * Runnable that shows a chat message in the notification bar through
 * MyNotification.NotificationBar; Chat_listener posts it when the app is in the background. Before
 * showing, it turns the escape tokens in the sender name and the text back into their characters,
 * and it catches and drops any exception.
 */
package com.Zalsabex.service;

import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.utilities.MyNotification;

public class DisplayNotification implements Runnable {
    String chat = "";
    String Sender_id = "";
    String name = "";
    String server="";

    DisplayNotification(String chat, String Sender_id, String name,String Server) {
        this.chat = chat;
        this.Sender_id = Sender_id;
        this.name = name;
        this.server=Server;
    }

    @Override
    public void run() {
        try {
        	// Tokens are replaced in the same order Chat_listener uses for live display, and both
        	// "&quote;" and "&quot;" become a double quote.
        	name = name.replace("&stars;", "**");
			name = name.replace("&head;", "^^");
			name = name.replace("&dollars;", "$$");
			name = name.replace("&percentage;", "%%");
			name = name.replace("&sharp;", "##");
			name = name.replace("&apos;", "\'");
			name = name.replace("&quote;", "\"");
			name = name.replace("&quot;", "\"");
			name = name.replace("&gt;", ">");
			name = name.replace("&lt;", "<");
			
			chat = chat.replace("&stars;", "**");
			chat = chat.replace("&head;", "^^");
			chat = chat.replace("&dollars;", "$$");
			chat = chat.replace("&percentage;", "%%");
			chat = chat.replace("&sharp;", "##");
			chat = chat.replace("&apos;", "\'");
			chat = chat.replace("&quote;", "\"");
			chat = chat.replace("&quot;", "\"");
			chat = chat.replace("&gt;", ">");
			chat = chat.replace("&lt;", "<");
            MyNotification.NotificationBar(chat, Sender_id, name, server, ApplicationContext.getContext());
        } catch (Exception x) {
            x.getMessage();
        }

    }
}
