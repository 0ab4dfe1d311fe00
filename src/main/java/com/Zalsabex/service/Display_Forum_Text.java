/*
 * Runnable that broadcasts one forum post inside this app on Forum_Room.DISPLAY_POST. It puts the
 * author name, text, time and user id into the bundle under the Forum_Room keys as given; any
 * value left unset stays an empty string.
 */
package com.Zalsabex.service;

import android.content.Intent;
import android.os.Bundle;

import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.Messenger.Forum_Room;

public class Display_Forum_Text implements Runnable {

	String name="";
	String Time="";
	String Text="";
	String Uid="";
	
	
	Display_Forum_Text(String user,String text,String UserId,String time)
	{
		name=user;
		Text=text;
		Uid=UserId;
		Time=time;
	}
	public void run() {
		
		Intent i = new Intent(Forum_Room.DISPLAY_POST);
		i.setPackage(ApplicationContext.getContext().getPackageName());
		Bundle b = new Bundle();
		b.putString(Forum_Room.BUNDLE_NAME, name);
		b.putString(Forum_Room.BUNDLE_TEXT, Text);
		b.putString(Forum_Room.BUNDLE_TIME, Time);
		b.putString(Forum_Room.BUNDLE_UID, Uid);
		i.putExtras(b);
		ApplicationContext.getContext().sendBroadcast(i);

	}

}
