/*
 * Posts two status-bar notifications: a chat notification that summarises the pending table, and a
 * channel-feed notification that accumulates feed lines in an inbox view. Both open Launch with a
 * bundle keyed by Bundle_FROM_NOTIFICATION, whose value tells the launcher whether one
 * conversation, many, or a channel is behind it. Static fields carry state between calls: the last
 * chat sender and time suppress repeated alerts, and the channel counter and line list grow until
 * clearArray resets them.
 */
package com.Zalsabex.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.Launch;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.channels.MyChannel;

import java.util.ArrayList;

public class MyNotification {
	// for launcher
	/**
	 * The bundle passed to the launcher tells whether the pending messages
	 * come from many senders or from one sender, in which case the contact id
	 * is passed as well.
	 */

	public static Notification notification;
	public static String Bundle_FROM_NOTIFICATION = "Bundle_FROM_NOTIFICATION";
	public static String Bundle_FROM_NOTIFICATION_CONTACT_ID = "Bundle_FROM_NOTIFICATION_CONTACT_ID";
	public static String VALUE_MANY_CONVERSATIONS = "VALUE_MANY";
	public static String VALUE_ONE_CONVERSATION = "VALUE_ONE";
	public static ArrayList<String> multiNotificationsList = new ArrayList<String>();
	// Last notified sender and time, to avoid repeating sound and vibration
	static String old_contact_id = "";
	static long old_time = 0;

	// For Channels
	public static String COMING_FROM_CHANNEL = "COMING_FROM_CHANNEL";

	/**
	 * Counts channel notifications since the last clearArray; it is shown as the badge number and
	 * drives the overflow summary.
	 */
	public static int nbOfChannelNotification = 0;

	public static void NotificationBar(String message, String CONTACTID,
			String NAME, String SERVER, Context c) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(c);
		boolean sound = sharedPrefs.getBoolean("Perform_Sound_Notification",
				true);

		boolean vibrate = sharedPrefs.getBoolean("perform_Vibrate_in_Chat",
				true);
		Bundle bund = new Bundle();
		// Chat count

		int Chatcount = 0;
		int UserCount = 0;

		// Counts every pending row, so three unread messages from one sender give Chatcount 3.
		Cursor cc = chatDbAdapter.database.rawQuery(
				"SELECT COUNT(personid) FROM pending", null);

		if (cc.moveToNext()) {
			Chatcount = cc.getInt(0);
		}
		cc.close();

		// Counts distinct senders among the pending rows; rows from persons A, A and B give 2.
		Cursor Uc = chatDbAdapter.database
				.rawQuery(
						"select count(vvid) from (select DISTINCT personid as vvid from pending)",
						null);

		if (Uc.moveToNext()) {
			UserCount = Uc.getInt(0);
		}
		Uc.close();

		long when = System.currentTimeMillis();
		String strRingtonePreference = sharedPrefs.getString("ring_tone_pref",
				"DEFAULT_SOUND");

		// if ringtone has been selected use it, else use the default
		// notification sound
		Uri soundUri;
		if (strRingtonePreference != null
				&& !strRingtonePreference.equals("")
				&& (!strRingtonePreference.equals("DEFAULT_SOUND"))) {
			soundUri = Uri.parse(strRingtonePreference);
		} else
			soundUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// create a notification
		NotificationCompat.Builder mNotification = new NotificationCompat.Builder(
				c);

		// set small icon
		mNotification.setSmallIcon(R.drawable.notification_bar);

		// Zero or one sender: the notification shows that sender's name and picture, with the
		// message itself or, for several pending messages, a count such as "3 chats". UserCount 0
		// also lands here, so NAME and CONTACTID come from the caller, not from the table.
		if (UserCount == 1 || UserCount == 0) {

			mNotification.setLargeIcon(Methods.readImage(c, CONTACTID));

			mNotification.setContentTitle(NAME);
			// chat count
			if (Chatcount > 1)
				mNotification.setContentText(Chatcount + " "
						+ c.getResources().getString(R.string.chats));
			else
				mNotification.setContentText(message);// message
		} else {

			mNotification.setContentTitle(c.getResources().getString(
					R.string.app_name));
			// Several senders: for example 5 pending rows from 2 persons read as "5 <chat_from> 2
			// <contacts>" under the app name.
			mNotification.setContentText(Chatcount
					+ " "
					+ c.getResources().getString(R.string.chat_from)
					+ " "
					+ UserCount
					+ " "
					+ c.getResources().getString(R.string.contacts));

		}
		// create an intent
		Intent intent = new Intent(c, Launch.class);

		// create bundle to pass the contact push id to the launcher page
		if (UserCount > 1) {
			// Matches the title branch: more than one sender marks the bundle as many
			// conversations with no contact id, otherwise it carries CONTACTID for the single
			// conversation.
			bund.putString(Bundle_FROM_NOTIFICATION,
					VALUE_MANY_CONVERSATIONS);
		} else {
			bund.putString(Bundle_FROM_NOTIFICATION,
					VALUE_ONE_CONVERSATION);
			bund.putString(Bundle_FROM_NOTIFICATION_CONTACT_ID, CONTACTID);
		}

		intent.putExtras(bund);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_UPDATE_CURRENT puts the new extras into an existing matching PendingIntent, so a
		// tap carries the latest bundle.
		PendingIntent pIntent = PendingIntent.getActivity(c, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.setContentIntent(pIntent);

		// Example: a second message from the same CONTACTID 3000 ms after the first posts
		// silently, while one 6000 ms after plays the sound again. With the preference off, no
		// sound is set at all.
		if (sound) {
			// no sound if the same sender notified less than 5 seconds ago
			if (old_contact_id.equals(CONTACTID)
					&& (when - old_time) < 5000)
				mNotification.setSound(null);
			else
				mNotification.setSound(soundUri);
		}

		// Rhythm of vibration
		if (vibrate) {
			// Pattern 0, 500, 0 means no delay, vibrate 500 ms, then stop; the same 5-second rule
			// silences repeats.
			if (old_contact_id.equals(CONTACTID)
					&& (when - old_time) < 5000)
				mNotification.setVibrate(null);
			else
				mNotification.setVibrate(new long[] { 0, 500, 0 });
		}

		mNotification.setDefaults(Notification.DEFAULT_LIGHTS);

		NotificationManager notificationManager = (NotificationManager) c
				.getSystemService(c.NOTIFICATION_SERVICE);

		// put the notification in notifications bar
		Notification notification = mNotification.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 111169 makes every chat notification replace the previous one instead of
		// stacking.
		notificationManager.notify(111169, notification);

		old_contact_id = CONTACTID;
		old_time = when;

	}

	/**
	 * Resets the channel feed state, so the next Defaultnotification starts again at count 1 with
	 * an empty line list.
	 */
	public static void clearArray() {
		multiNotificationsList.clear();
		nbOfChannelNotification = 0;
	}

	static public void Defaultnotification(Context c, String text,
			MyChannel mychannel) {

		nbOfChannelNotification++;

		// create an intent
		Intent intent = new Intent(c, Launch.class);

		Bundle bund = new Bundle();
		bund.putString(Bundle_FROM_NOTIFICATION, COMING_FROM_CHANNEL);
		// The channel travels as a Parcelable under CHANNEL_OBJET, so Launch can read it back
		// under the same key.
		bund.putParcelable("CHANNEL_OBJET", mychannel);

		intent.putExtras(bund);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pIntent = PendingIntent.getActivity(c, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		// Stays null if reading the preference throws, leaving the feed notification without a
		// sound.
		Uri soundUri = null;

		try {
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(c);
			String strRingtonePreference = sharedPrefs.getString(
					"ring_tone_pref", "DEFAULT_SOUND");
			if (strRingtonePreference != null
					&& !strRingtonePreference.equals("")
					&& (!strRingtonePreference.equals("DEFAULT_SOUND"))) {
				soundUri = Uri.parse(strRingtonePreference);
			} else
				soundUri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Process the notification builder
		String notificationFeed = "Recent News from " + mychannel.channelNameEn;

		// Only counts 1 to 3 add a line, so the inbox view holds at most three entries; later
		// feeds show only in the count and summary.
		if (nbOfChannelNotification < 4)
			multiNotificationsList.add(notificationFeed);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				c);
		mBuilder.setContentTitle(c.getResources().getString(
				R.string.app_name));
		mBuilder.setContentText("You've received new Feeds.");
		mBuilder.setTicker("Check New Feeds");
		mBuilder.setSmallIcon(R.drawable.notification_bar);
		mBuilder.setNumber(nbOfChannelNotification);

		// Creates an explicit intent for an Activity in your app
		Intent myIntent = new Intent(c, Launch.class);
		myIntent.putExtra("myNotificationId", 3452);
		myIntent.putExtra("AnyValue", 12345);

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		// Sets a title for the Inbox style big view
		inboxStyle
				.setBigContentTitle(c.getResources().getString(
						R.string.app_name)
						+ " Channel Feeds");

		// Moves events into the big view

		for (int i = 0; i < multiNotificationsList.size(); i++) {
			inboxStyle.addLine(multiNotificationsList.get(i));
		}

		mBuilder.setStyle(inboxStyle);

		// Add summary text
		int remainingNbr = nbOfChannelNotification - 3;
		// Overflow summary: at count 4 remainingNbr is 1 and reads "+1 more feed"; at count 6 it
		// reads "+3 more feeds".
		if (nbOfChannelNotification >= 4) {

			if (remainingNbr == 1)
				inboxStyle.setSummaryText("+" + (nbOfChannelNotification - 3)
						+ " more feed");
			else
				inboxStyle.setSummaryText("+" + (nbOfChannelNotification - 3)
						+ " more feeds");
		}

		mBuilder.setContentIntent(pIntent);
		mBuilder.setSound(soundUri);
		NotificationManager mNotificationManager = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = mBuilder.build();
		// Plain assignment discards the flags set by build(); FLAG_INSISTENT keeps the sound
		// repeating until the notification is cancelled or the notification window is opened.
		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_INSISTENT;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Opaque green LED blinking 300 ms on and 1000 ms off.
		notification.ledARGB = 0xff00ff00;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;

		// The fixed id 111170 keeps feed notifications apart from chat ones, each replacing the
		// previous feed notification.
		mNotificationManager.notify(111170,
				notification);
	}

}
