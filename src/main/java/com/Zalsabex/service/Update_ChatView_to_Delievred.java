/*
 * Runnable that broadcasts one chat id as delivered, on an action named after the contact id, so
 * only a receiver registered for that conversation gets it.
 */
package com.Zalsabex.service;

import android.content.Intent;
import android.os.Bundle;

import com.Zalsabex.Messenger.ApplicationContext;

public class Update_ChatView_to_Delievred implements Runnable {
	String id = "";

	String Con_Id = "";

	Update_ChatView_to_Delievred(String ChatID, String C_id) {
		id = ChatID;

		Con_Id = C_id;
	}

	@Override
	public void run() {

		Intent i = new Intent("DISPLAY_DELIVERED_" + Con_Id);

		Bundle b = new Bundle();
		b.putString("CHAT_STATUS_CHAT_ID", id);

		i.putExtras(b);

		ApplicationContext.getContext().sendBroadcast(i);

	}

}
