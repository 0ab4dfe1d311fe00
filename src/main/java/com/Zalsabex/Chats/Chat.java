/*
 * Runs one conversation screen for a contact or a group room. It loads stored messages from the
 * chat table into list, appends rows as broadcasts or local sends arrive, and updates delivery and
 * file-transfer state in place. list holds the rows the ChatBaseAdapter shows, Chat_Map maps each
 * chat id to its index in list, and Chat_position is the next free index, so every append, delete
 * and reload must keep all three in step. Receivers are registered in onResume for actions
 * suffixed with Contact_ID and removed in onPause. Outgoing text, files and locations are written
 * to the database and the conversations preview, then passed to xmpp_service.
 */
package com.Zalsabex.Chats;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.GroupInfoActivity;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Messenger.SendPreviewImageActivity;
import com.Zalsabex.beans.User;
import com.Zalsabex.profiles.ProfileFragmentActivity;
import com.Zalsabex.service.xmpp_service;
import com.Zalsabex.utilities.CircularImageView;
import com.Zalsabex.utilities.Methods;
import com.Zalsabex.utilities.Spliter;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.alhneiti.QuickAction.QuickActionBar;
import com.alhneiti.QuickAction.QuickActionGrid;
import com.alhneiti.QuickAction.QuickActionWidget;
import com.obmeza.emoji.keyboard.EmoticonsKeyClick;
import com.obmeza.emoji.keyboard.EmoticonsPagerAdapter;
import com.obmeza.qickactionbar.ActionItem;
import com.obmeza.qickactionbar.QuickAction;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the action-bar views (back, attach, avatar) and
 * EmoticonsKeyClick.KeyClickListener for the emoji pager, whose callback is keyClickedIndex.
 */
@SuppressLint("NewApi")
public class Chat extends SherlockListActivity implements
		View.OnClickListener, EmoticonsKeyClick.KeyClickListener {
	/**
	 * Broadcast action prefixes. onResume registers each one with Contact_ID appended, so for
	 * contact id "abc" the receiver listens for DISPLAY_CHAT_abc; a broadcast built for another
	 * conversation never reaches this screen. A sender must append the same id for its broadcast
	 * to arrive.
	 */
	public static final String DISPLAY_CHAT = "DISPLAY_CHAT_";
	public static final String DISPLAY_CHAT_INFO = "DISPLAY_CHAT_INFO_";
	public static final String DISPLAY_FILE = "DISPLAY_FILE_";
	public static final String DISPLAY_WINK = "DISPLAY_WINK_";
	public static final String DISPLAY_NUDGE = "DISPLAY_NUDGE_";
	public static final String DISPLAY_LOCATION = "DISPLAY_LOCATION_";
	/**
	 * Each of these four status prefixes carries the affected message under CHAT_STATUS_CHAT_ID.
	 * mIntentReceiver looks that id up in Chat_Map and sets chat status 4, 2, 5 and 3
	 * respectively, through update_to_Server_D, update_to_Delivered, update_to_Never_Out and
	 * update_to_Read.
	 */
	public static final String DISPLAY_SERVER_DELIVERED = "DISPLAY_SERVER_DELIVERED_";
	public static final String DISPLAY_DELIVERED = "DISPLAY_DELIVERED_";
	public static final String DISPLAY_NEVER_SENT = "DISPLAY_NEVER_SENT_";
	public static final String DISPLAY_READ = "DISPLAY_READ_";
	/**
	 * SEND_ actions report items this device sent. Each handler appends a row whose type code ends
	 * in 2 (outgoing) and maps its id to the next free index.
	 */
	public static final String SEND_CHAT = "SEND_CHAT_";
	public static final String SEND_FILE = "SEND_FILE_";
	public static final String SEND_WINK = "SEND_WINK_";
	public static final String SEND_NUDGE = "SEND_NUDGE_";
	public static final String SEND_LOCATION = "SEND_LOCATION_";
	public static final String NOTIFY_ADAPTER = "NOTIFY_ADAPTER_";
	public static final String SET_LIST_SELECTION = "SET_LIST_SELECTION_";
	public static final String CHANGE_BACKGROUND = "CHANGE_BACKGROUND_";
	public static final String CHANGE_GROUP_SUBJECT = "CHANGE_GROUP_SUBJECT_";
	public static final String CHAT_PAGER_SET_INDICATOR = "CHAT_PAGER_SET_INDICATOR";
	public static final String CHAT_PAGER_ADD_CONVERSATION = "CHAT_PAGER_ADD_CONVERSATION";
	public static final String CHAT_PAGER_MENU_BLOCK_UNBLOCK = "CHAT_PAGER_MENU_BLOCK_UNBLOCK";
	public static final String CHAT_PAGER_SEND_WINK = "CHAT_PAGER_SEND_WINK";
	public static final String CHAT_PAGER_UPDATE_NAME = "CHAT_PAGER_UPDATE_NAME";
	public static String DISPLAY_CHAT_TEXT = "DISPLAY_CHAT_TEXT";
	public static String DISPLAY_CHAT_FILE = "DISPLAY_CHAT_FILE";
	/**
	 * Intent extra keys read in onCreate. A saved instance state later replaces id, server, name,
	 * the device flag and the group flag, but not the image link.
	 */
	public static String BUNDLE_CONTACTID = "BUNDLE_CONTACTID";
	public static String BUNDLE_Contact_SERVER = "BUNDLE_Contact_SERVER";
	public static String BUNDLE_Contact_NAME = "BUNDLE_Contact_NAME";
	public static String BUNDLE_Contact_DEVICE = "BUNDLE_Contact_DEVICE";
	public static String BUNDLE_Contact_Img_Link = "BUNDLE_Contact_Img_Link";
	public static String BUNDLE_Conv_TYPE = "BUNDLE_Conv_TYPE";

	/**
	 * Output file for a camera capture; TakePhotoAction sets it and onActivityResult reads it back
	 * for CAMERA_REQUEST_CODE.
	 */
	Uri mUri = null;

	/**
	 * Request codes that onActivityResult tells apart, so each must stay distinct. Both preview
	 * codes end in an image send, but code 6 parses the returned path with Uri.parse and code 7
	 * wraps it as a File path.
	 */
	private int GALLERY_REQUEST_CODE = 1, CAMERA_REQUEST_CODE = 2,
			VIDEO_REQUEST_CODE = 3, AUDIO_REQUEST_CODE = 4,
			VOICE_REQUEST_CODE = 5, PREVIEW_REQUEST_CODE_1 = 6,
			PREVIEW_REQUEST_CODE_2 = 7;
	/**
	 * Keys for onSaveInstanceState; onCreate reads them back only when KEY_ID is present in the
	 * saved bundle.
	 */
	private final String KEY_ID = "CHATContact:ID";
	private final String KEY_SERVER = "CHATContact:SERVER";
	private final String KEY_NAME = "CHATContact:NAME";
	private final String KEY_ODP = "CHATContact:ODP";
	private final String KEY_GROUP = "CHATContact:GROUP";
	/**
	 * Message type codes: the first digit is the kind (1 image, 2 audio, 3 video, 4 location, 6
	 * wink, 7 voice) and the second the direction, 1 received and 2 sent. Plain text uses 01 and
	 * 02 and nudges 51 and 52, written inline elsewhere. DisplayChat and DisplayFILEchatIN build
	 * the same codes from the stored numeric type, and the delete handlers compare against these
	 * fields to choose the conversation preview.
	 */
	String FILE_IMAGE_SENT = "12", FILE_IMAGE_RECEIVED = "11",
			FILE_AUDIO_SENT = "22", FILE_AUDIO_RECEIVED = "21",
			FILE_VIDEO_SENT = "32", FILE_VIDEO_RECEICED = "31",
			LOCATION_SENT = "42", LOCATION_RECEIVED = "41", WINK_SENT = "62",
			WINK_RECEIVED = "61", VOICE_SENT = "72", VOICE_RECEIVED = "71";
	/**
	 * Fetched from ApplicationContext in each onResume before the header image is loaded.
	 */
	ImageLoader il;// myImageLoader Universal
	private String Contact_ID, Contact_SERVER, Contact_NAME, Contact_image_Link;
	/**
	 * Passed as the last createChat argument for one-to-one texts; onCreate changes it to "0" for
	 * groups and for contacts whose device flag is false.
	 */
	String Device_TYPE = "ANDROID";

	// SETTINGS
	private boolean ODP;
	/**
	 * True for a group room. It switches the header to the rooms table and group image, routes
	 * texts through SendGroupChat, hides the attach button and stores "group" as the conversation
	 * source.
	 */
	private boolean group;
	// SETTING

	private chatDbAdapter dbHelper;
	private EditText MyChat;
	private ImageView add_Chat;
	private ImageView emoticonButton;
	/**
	 * Starts as the keyboard_height dimension and is replaced by the measured keyboard height once
	 * the layout listener sees a gap above 100 px; the emoticon popup and its cover take this
	 * height.
	 */
	private int keyboardHeight;
	/**
	 * Written only by the global layout listener in checkKeyboardHeight; read when the emoticon
	 * button and the back button are clicked.
	 */
	private boolean isKeyBoardVisible;

	/**
	 * Assigned from getListView in the posted onResume runnable; the receivers and
	 * set_list_selection read it, so broadcasts handled before that runnable has run find it
	 * unset.
	 */
	public ListView Chat_ListView;
	ListView loc_ListView;
	List<Location_Property> loc_list;

	/**
	 * Maps a chat id to its index in list. DisplayChat rebuilds it from zero, every append puts
	 * the new id at Chat_position, and every delete removes one id and lowers each later value by
	 * one.
	 */
	public HashMap<String, Integer> Chat_Map;
	/**
	 * Next free index in list; it equals list.size() as long as each append pairs list.add with
	 * one Chat_map put of Chat_position++.
	 */
	int Chat_position;
	/**
	 * Set in onCreate so the first onResume after creation refetches dbHelper and clears the flag.
	 */
	boolean Loaded = false;
	// ------- action bar
	int previousHeightDiffrence = 0;
	private LinearLayout parentLayout;
	private LinearLayout emoticonsCover;
	private View popUpView;
	private PopupWindow popupWindow;
	public ViewPager pager;
	public PageIndicator emojiIndicator;
	private ImageView abBack;
	private ImageView abAttach;
	private CircularImageView abUserImage;
	private TextView abUserName;
	/**
	 * Paging state for DisplayChat: Global_count and Chat_Count start as the stored message count,
	 * Chat_Nb_to_Load is the page size of 20, Global_count_interation counts pages taken, and
	 * firstmessage makes the first computed message id 1 when the stored maximum is 0.
	 */
	int Global_count = 0, Chat_Count = 0, Chat_Nb_to_Load = 20,
			Global_count_interation = 0, firstmessage = 0;
	/**
	 * Lock held by mIntentReceiver while it changes list, Chat_Map and Chat_position.
	 */
	Object SyncObj = new Object();
	/**
	 * Filled by Get_Location: a "My location" entry first, then each place parsed by
	 * Google_API_JSON.
	 */
	List<Location_Property> Loc_list;
	ArrayAdapter<Location_Property> LocBA;
	AlertDialog alertDialog_Location;
	/**
	 * A ChatBaseAdapter over list; every change to list is followed by notifyDataSetChanged on it.
	 */
	ArrayAdapter<ChatBAinfo> Chat_AAdap;
	/**
	 * The rows shown in the chat list, in display order; indexes into it come from Chat_Map or
	 * from the adapter position.
	 */
	public List<ChatBAinfo> list;

	/**
	 * The option dialog opened by a tap or long press on a row; each option handler dismisses it
	 * after acting.
	 */
	private Dialog Chat_Dialog;

	/**
	 * While the emoticon popup is showing, any key press only closes it and super.onKeyDown is
	 * skipped for that press, so Back does not leave the screen then.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// if you have popupwindow showing when you click on "return key"
		// disable the popupwindow
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/*----------------region Activity Life Cycle-------------------------------------*/
	@Override
	protected void onDestroy() {
		// Config.lastId is compared with Contact_ID by the file-transfer receiver and by the
		// location task; onResume sets it to this contact and both onPause and onDestroy overwrite
		// it.
		Config.lastId = "99999";
		// When the contact has no conversations row, the app-private file named after Contact_ID
		// is deleted.
		if (dbHelper.ifUserExistinConversationTable(Contact_ID) == false)
			this.deleteFile(Contact_ID);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Both receivers are registered in onResume, so each pause removes exactly what the last
		// resume added; Context.unregisterReceiver throws IllegalArgumentException for a receiver
		// that is not registered.
		this.unregisterReceiver(this.mIntentReceiver);
		this.unregisterReceiver(this.ProgressIntentReceiver);
		Config.lastId = "99999";
		super.onPause();
	}

	// chat events of the open conversation
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread. The SyncObj lock keeps one broadcast's changes to list,
			// Chat_Map and Chat_position together. Nothing is done when the intent has no extras,
			// and the action is matched against each prefix plus Contact_ID.
			synchronized (SyncObj) {

				String action = intent.getAction();
				Bundle b = intent.getExtras();
				if (b != null)
					if (action.equals(NOTIFY_ADAPTER + Contact_ID))
						Chat_AAdap.notifyDataSetChanged();
					else if (action.equals(SET_LIST_SELECTION + Contact_ID))
						set_list_selection();
					else if (action.equals(DISPLAY_SERVER_DELIVERED
							+ Contact_ID)) {
						// Status broadcasts find the row through Chat_Map; an id not in the map,
						// such as a message outside the page DisplayChat loaded, changes nothing.
						if (Chat_Map.get(b
								.getString("CHAT_STATUS_CHAT_ID")) != null) {
							int position = Chat_Map.get(b
									.getString("CHAT_STATUS_CHAT_ID"));
							update_to_Server_D(position);
						}
					} else if (action.equals(DISPLAY_NEVER_SENT + Contact_ID)) {
						// The never-sent branch also tolerates a missing id extra or an empty map
						// before the lookup.
						String Chatid = b
								.getString("CHAT_STATUS_CHAT_ID");
						if (Chatid != null) {
							if (Chat_Map != null && Chat_Map.size() > 0) {
								if (Chat_Map.get(Chatid) != null) {
									int position = Chat_Map.get(Chatid);
									update_to_Never_Out(position);
								}
							}
						}
					} else if (action.equals(DISPLAY_DELIVERED + Contact_ID)) {
						if (Chat_Map.get(b
								.getString("CHAT_STATUS_CHAT_ID")) != null) {
							int position = Chat_Map.get(b
									.getString("CHAT_STATUS_CHAT_ID"));
							update_to_Delivered(position);
						}
					} else if (action.equals(DISPLAY_READ + Contact_ID)) {
						// The read branch guards a null id and a null map before looking up the
						// row.
						if (b.getString("CHAT_STATUS_CHAT_ID") != null) {
							if (Chat_Map != null) {
								if (Chat_Map
										.get(b
												.getString("CHAT_STATUS_CHAT_ID")) != null) {
									int position = Chat_Map
											.get(b
													.getString("CHAT_STATUS_CHAT_ID"));
									update_to_Read(position);
								}
							}
						}
					} else if (action.equals(SEND_CHAT + Contact_ID)) {
						// Appends an outgoing text row with status 1 and the real-chat text from
						// CHAT_SENT_REAL_CHAT. The id is mapped to Chat_position++ after the add,
						// so the stored index is the row's position in list.
						list.add(new ChatBAinfo(Contact_ID, b
								.getString("CHAT_SENT_CHAT_ID"), "02", b
								.getString("CHAT_SENT_TEXT"), Config.NOT_FILE,
								"", b.getLong("CHAT_SENT_DATEMILLISEC"), 1, "",
								0, 0, 0, b.getString("CHAT_SENT_REAL_CHAT"),
								Contact_SERVER));
						// With three rows already in list, Chat_position is 3, the new row sits at
						// index 3 and Chat_position becomes 4.
						Chat_Map.put(b.getString("CHAT_SENT_CHAT_ID"),
								Chat_position++);
						Chat_AAdap.notifyDataSetChanged();
						set_list_selection();
					} else if (action.equals(SEND_FILE + Contact_ID)) {
						// FILE_SEND_TYPE picks the sent code: 1 image, 2 audio, 3 video, 7 voice.
						// Each row starts in Config.FILE_START with the file path as its text.
						if (b.getInt("FILE_SEND_TYPE") == 1)
							list.add(new ChatBAinfo(Contact_ID, b
									.getString("FILE_SEND_CHAT_ID"),
									FILE_IMAGE_SENT, b
											.getString("FILE_SEND_PATH"),
									Config.FILE_START, "", b
											.getLong("FILE_SEND_DATEMILLISEC"),
									1, "", 0, 0, 0, "", Contact_SERVER));
						else if (b.getInt("FILE_SEND_TYPE") == 2) {
							// For audio, the tenth ChatBAinfo argument becomes 1 when
							// FILE_SEND_IS_VOICE_REC is non-zero; voice rows of type 7 always pass
							// 1 there.
							if (b.getInt("FILE_SEND_IS_VOICE_REC") == 0)
								list.add(new ChatBAinfo(Contact_ID, b
										.getString("FILE_SEND_CHAT_ID"),
										FILE_AUDIO_SENT,
										b.getString("FILE_SEND_PATH"),
										Config.FILE_START,
										"",
										b.getLong("FILE_SEND_DATEMILLISEC"),
										1, "", 0, 0, 0, "", Contact_SERVER));
							else
								list.add(new ChatBAinfo(Contact_ID, b
										.getString("FILE_SEND_CHAT_ID"),
										FILE_AUDIO_SENT,
										b.getString("FILE_SEND_PATH"),
										Config.FILE_START,
										"",
										b.getLong("FILE_SEND_DATEMILLISEC"),
										1, "", 1, 0, 0, "", Contact_SERVER));
						} else if (b.getInt("FILE_SEND_TYPE") == 3)
							list.add(new ChatBAinfo(Contact_ID, b
									.getString("FILE_SEND_CHAT_ID"),
									FILE_VIDEO_SENT, b
											.getString("FILE_SEND_PATH"),
									Config.FILE_START, "", b
											.getLong("FILE_SEND_DATEMILLISEC"),
									1, "", 0, 0, 0, "", Contact_SERVER));
						else if (b.getInt("FILE_SEND_TYPE") == 7) {
							// 72 voice record
							list.add(new ChatBAinfo(Contact_ID, b
									.getString("FILE_SEND_CHAT_ID"),
									VOICE_SENT, b.getString("FILE_SEND_PATH"),
									Config.FILE_START, "", b
											.getLong("FILE_SEND_DATEMILLISEC"),
									1, "", 1, 0, 0, "", Contact_SERVER));
						}
						// The id is mapped after whichever branch ran, keeping the map in step
						// with the row just appended.
						Chat_Map.put(b.getString("FILE_SEND_CHAT_ID"),
								Chat_position++);
						Chat_AAdap.notifyDataSetChanged();
						set_list_selection();
					} else if (action.equals(SEND_LOCATION + Contact_ID)) {
						// A sent location shows empty text and keeps the location framed as 50**
						// ... ^^$$ in the real-chat field; Send_Location uses the same framing
						// with the user name added.
						list.add(new ChatBAinfo(Contact_ID, b
								.getString("LOCATION_SENT_CHAT_ID"),
								LOCATION_SENT, "", Config.FILE_DONE, "", b
										.getLong("LOCATION_SENT_DATEMILLISEC"),
								1, "", 0, 0, 0, "50**"
										+ b.getString("LOCATION_SENT_LOCATION_TEXT")
										+ "^^$$", Contact_SERVER));

						Chat_Map.put(b.getString("LOCATION_SENT_CHAT_ID"),
								Chat_position++);
						Chat_AAdap.notifyDataSetChanged();
						set_list_selection();
					} else if (action.equals(SEND_NUDGE + Contact_ID)) {
						// 52 nudge send
						list.add(new ChatBAinfo(Contact_ID, b
								.getString("NUDGE_SENT_CHAT_ID"), "52", "",
								Config.NOT_FILE, "", b
										.getLong("NUDGE_SENT_DATEMILLISEC"),
								4, "", 0, 0, 0, "", Contact_SERVER));

						// Sent nudges use code 52 and status 4 and are mapped like any other
						// outgoing row.
						Chat_Map.put(b.getString("NUDGE_SENT_CHAT_ID"),
								Chat_position++);
						Chat_AAdap.notifyDataSetChanged();
						set_list_selection();
					} else if (action.equals(DISPLAY_CHAT + Contact_ID))
						// 01 chat IN
						DisplayChat_IN(b.getString("CHAT_DISPLAY_CONTACT_ID"),
								b.getString("CHAT_DISPLAY_CHAT_ID"),
								b.getString("CHAT_DISPLAY_TEXT"),
								b.getString("CHAT_DISPLAY_SERVER_OR_NAME"));
					else if (action.equals(DISPLAY_FILE + Contact_ID)) {
						// Extras are passed by position to DisplayFILEchatIN; FILE_DISPLAY_LENGHT
						// must parse as an int there or the row is not added.
						DisplayFILEchatIN(b.getInt("FILE_DISPLAY_TYPE"),
								b.getString("FILE_DISPLAY_LINK"),
								b.getString("FILE_DISPLAY_BITMAP_ID"),
								b.getString("FILE_DISPLAY_CHAT_ID"),
								b.getString("FILE_DISPLAY_LENGHT"),
								b.getString("FILE_DISPLAY_REAL_CHAT"),
								b.getString("FILE_DISPLAY_SERVER_OR_NAME"));
					} else if (action.equals(DISPLAY_NUDGE + Contact_ID)) {
						// 51 nudge IN
						NudgeChat(b.getString("NUDGE_CONTACT_ID"),
								b.getString("NUDGE_CHAT_ID"),
								b.getString("NUDGE_CHAT_SERVER_OR_NAME"));
					} else if (action.equals(DISPLAY_LOCATION + Contact_ID)) {
						// 41 location IN
						DisplayLocationIN(
								b.getString("FILE_LOCATION_TEXT"),
								b.getString("FILE_LOCATION_CONTACT_ID"),
								b.getString("FILE_LOCATION_CHAT_ID"),
								b.getString("FILE_LOCATION_SERVER_OR_NAME"));
					} else if (action.equals(SEND_WINK + Contact_ID)) {
						// 62 wink send
						list.add(new ChatBAinfo(Contact_ID, b
								.getString("WINK_SENT_CHAT_ID"), WINK_SENT, b
								.getString("WINK_SENT_NAME")
								+ "**"
								+ b.getString("WINK_SENT_ANIMATION")
								+ "**"
								+ b.getString("WINK_SENT_SOUND"),
								Config.FILE_START,
								"",
								b.getLong("WINK_SENT_DATEMILLISEC"),
								1,
								"",
								0,
								0,
								0,
								"52**" + b.getString("WINK_SENT_NAME")
										+ "**"
										+ b.getString("WINK_SENT_ANIMATION")
										+ "**" + b.getString("WINK_SENT_SOUND")
										+ "**" + b.getString("WINK_SENT_B64")
										+ "^^$$", Contact_SERVER));

						// A sent wink shows name**animation**sound as text and keeps
						// 52**name**animation**sound** followed by the WINK_SENT_B64 extra and
						// ^^$$ as real chat. DisplayFILEchatIN splits a wink link on ** and uses
						// its first part as the gif name.
						Chat_Map.put(b.getString("WINK_SENT_CHAT_ID"),
								Chat_position++);
						Chat_AAdap.notifyDataSetChanged();
						set_list_selection();
					} else if (action.equals(DISPLAY_CHAT_INFO + Contact_ID))
						DisplayChat_info(
								b.getString("DISPLAY_CHAT_INFO_GROUP_ID"),
								b.getString("DISPLAY_CHAT_INFO_CHAT_ID"),
								b.getString("DISPLAY_CHAT_INFO_MESSAGE"),
								b.getString("DISPLAY_CHAT_INFO_SERVER_OR_NAME"));
			}
		}
	};

	@Override
	protected void onResume() {
		// Only the first resume after onCreate takes this branch.
		if (Loaded) {
			Loaded = false;
			dbHelper = chatDbAdapter.getInstance();
		}
		// Marks this contact as the open conversation; the file-transfer and location code compare
		// Config.lastId with Contact_ID.
		Config.lastId = Contact_ID;
		// The action list must match the prefixes mIntentReceiver tests; a prefix handled there
		// but not added here never arrives.
		IntentFilter filter = new IntentFilter();
		filter.addAction(DISPLAY_CHAT + Contact_ID);
		filter.addAction(DISPLAY_DELIVERED + Contact_ID);
		filter.addAction(DISPLAY_FILE + Contact_ID);
		filter.addAction(DISPLAY_WINK + Contact_ID);
		filter.addAction(DISPLAY_READ + Contact_ID);
		filter.addAction(DISPLAY_SERVER_DELIVERED + Contact_ID);
		filter.addAction(DISPLAY_NEVER_SENT + Contact_ID);
		filter.addAction(DISPLAY_NUDGE + Contact_ID);
		filter.addAction(DISPLAY_LOCATION + Contact_ID);
		filter.addAction(CHANGE_BACKGROUND + Contact_ID);
		filter.addAction(SEND_FILE + Contact_ID);
		filter.addAction(SEND_WINK + Contact_ID);
		filter.addAction(SEND_CHAT + Contact_ID);
		filter.addAction(SEND_NUDGE + Contact_ID);
		filter.addAction(SEND_LOCATION + Contact_ID);
		filter.addAction(NOTIFY_ADAPTER + Contact_ID);
		filter.addAction(SET_LIST_SELECTION + Contact_ID);
		filter.addAction(DISPLAY_CHAT_INFO + Contact_ID);

		// Paired with unregisterReceiver in onPause.
		this.registerReceiver(mIntentReceiver, filter);

		IntentFilter Progfilter = new IntentFilter();
		// File-transfer actions use literal prefixes rather than constants; senders must build the
		// same strings with Contact_ID appended.
		Progfilter.addAction("FILE_PROGRESS_UPDATE_" + Contact_ID);
		Progfilter.addAction("FILE_CHAT_TERMINATE_" + Contact_ID);
		Progfilter.addAction("FILE_CHAT_NOTIFY_" + Contact_ID);
		Progfilter.addAction("FILE_CHAT_SENT_UPDATE_" + Contact_ID);
		Progfilter.addAction("DOWNLOAD_WINK_ONPOSTEXECUTE_" + Contact_ID);

		this.registerReceiver(ProgressIntentReceiver, Progfilter);
		il = ApplicationContext.initImageLoader.getmyImageLoader();
		// Posted to the main looper, so the header, DisplayChat and the list listeners run after
		// onResume returns. Because each resume runs it, the list is rebuilt from the database
		// every time the screen comes back.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// For a group, the title and Contact_NAME come from column 2 of the room's row in
				// rooms.
				if (group && Contact_ID != null) {
					Cursor c = chatDbAdapter.database
							.rawQuery(
									"SELECT * FROM rooms WHERE room_jid =?",
									new String[] { Contact_ID });
					if (c.moveToNext()) {
						if (abUserName != null)
							abUserName.setText(c
									.getString(2));
						Contact_NAME = c.getString(2);
					}
					c.close();
				}

				// The header image comes first from the image stored under Contact_ID; for a group
				// with none, a bundled group picture is used.
				if (abUserImage != null) {
					if (group) {
						Bitmap img = Methods.readImage(getApplicationContext(),
								Contact_ID);
						if (img != null)
							abUserImage.setImageBitmap(img);
						else
							abUserImage.setImageResource(R.drawable.group_profile);
					} else {
						Bitmap img = Methods.readImage(getApplicationContext(),
								Contact_ID);
						if (img == null) {
							// A contact without a stored image is loaded from Contact_image_Link
							// unless the link is "0" or blank, in which case the default picture
							// is shown.
							if (!Contact_image_Link.equals("0")
									&& !Contact_image_Link.trim().equals("")) {
								il.displayImage(Contact_image_Link, abUserImage,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap thumb) {
												// A loaded bitmap is stored under Contact_ID, so the
												// next resume finds it with Methods.readImage and
												// skips the download.
												if (thumb != null)
													Methods.StoreImage(getApplicationContext(),
															thumb, Contact_ID);
											}
										});
							} else
								abUserImage
										.setImageResource(R.drawable.default_profile_pic);
						} else
							abUserImage.setImageBitmap(img);
					}
				}

				// DisplayChat refills list before the selection is set to the last row, so the
				// newest loaded message is in view.
				DisplayChat();
				Chat_ListView = getListView();
				Chat_ListView.setSelection(Chat_AAdap.getCount() - 1);
				Chat_ListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> a, View v,
									int position, long id) {
								onItemClickMAnage(position);
							}
						});
				Chat_ListView
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							public boolean onItemLongClick(
									AdapterView<?> adapter, View view,
									int position, long id) {
								// Returning true consumes the long press, so no tap is delivered
								// after it.
								onLongItemClickMAnage(position);
								return true;
							}
						});
				// Rewrites each conversations row of this contact unchanged except column 8, which
				// becomes "0".
				dbHelper = chatDbAdapter.getInstance();
				Cursor conv_c = chatDbAdapter.database.rawQuery(
						"SELECT * FROM conversations WHERE conversation_id=?",
						new String[] { String.valueOf(Contact_ID) });
				// Column order follows the conversations table: 0 is the row id and 1 to 9 are
				// passed back in order.
				while (conv_c.moveToNext())
					dbHelper.updateConversation(conv_c.getLong(0),
							conv_c.getString(1), conv_c.getString(2),
							conv_c.getString(3), conv_c.getString(4),
							conv_c.getString(5), conv_c.getString(6),
							conv_c.getString(7), "0", conv_c.getString(9));
				conv_c.close();
			}
		});

		// From API 11 the task goes to the thread pool so it does not queue behind other
		// AsyncTasks; older versions run it with execute.
		if (Build.VERSION.SDK_INT < 11)
			new SendRead().execute();
		else
			new SendRead().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager NM = (NotificationManager) getSystemService(ns);
		// Clears the notification posted under this fixed id when the conversation comes to the
		// front.
		NM.cancel(111169);
		super.onResume();
	}

	// we attach a broadcast on progressBar
	private BroadcastReceiver ProgressIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle b = intent.getExtras();

			// Progress updates reach only a row that is on screen. The child index is the row's
			// map index minus the map index of the first visible row; for example, first visible
			// row at 10 and the transfer at 13 give child 3, used only when at least four children
			// exist.
			if (action.equals("FILE_PROGRESS_UPDATE_" + Contact_ID)) {
				if (b != null) {
					b.getString("PROGRESS_CHAT_ID");
					Log.i("PROGRESS", "" + b.getInt("PROGRESS_UPDATE"));
					int First_Visible_Pos = Chat_ListView
							.getFirstVisiblePosition();
					Integer Firt_HashMap_id_Pos = Chat_Map.get(list
							.get(First_Visible_Pos).getId());
					Integer Current_CHat_Pos = Chat_Map.get(b
							.getString("PROGRESS_CHAT_ID"));
					int c_count = Chat_ListView.getChildCount();
					// If either id is missing from Chat_Map the difference is -1, which fails the
					// range test and skips the update.
					int Difference = (Current_CHat_Pos == null || Firt_HashMap_id_Pos == null) ? -1
							: Current_CHat_Pos - Firt_HashMap_id_Pos;
					if ((c_count > Difference) && (Difference >= 0)) {
						View v = Chat_ListView.getChildAt(Difference);
						ProgressBar PrgBar = (ProgressBar) v
								.findViewById(R.id.ProgressDownloadFile);
						PrgBar.setProgress(b.getInt("PROGRESS_UPDATE"));
					}
				}
			} else if (action.equals("FILE_CHAT_TERMINATE_" + Contact_ID)) {
				Log.i("FILE_CHAT_TERMINATE_" + Contact_ID, "broadcast received");
				if (b != null) {
					try {
						// The extras name the message, success flag (1 for success), file type and
						// the row's index in list; that index is used directly with list.get.
						String name = b.getString("FILE_CHAT_TERMINATE_CHATID");
						int responce = b.getInt("FILE_CHAT_TERMINATE_RESPONCE");
						int type = b.getInt("FILE_CHAT_TERMINATE_TYPE");
						int position = b.getInt("FILE_CHAT_TERMINATE_POSITION");
						// Views and list are touched only when this contact is the open
						// conversation; otherwise the else branch below updates the database
						// alone.
						if (Contact_ID.equals(Config.lastId)) {
							int First_Visible_Pos = Chat_ListView
									.getFirstVisiblePosition();
							int Firt_HashMap_id_Pos = Chat_Map.get(list.get(
									First_Visible_Pos).getId());
							int Current_CHat_Pos = Chat_Map.get(name);
							int c_count = Chat_ListView.getChildCount();
							int Difference = Current_CHat_Pos
									- Firt_HashMap_id_Pos;
							if ((c_count > Difference) && (Difference >= 0)) {
								View v = Chat_ListView.getChildAt(Difference);
								if (v != null) {
									ProgressBar PrgBar = (ProgressBar) v
											.findViewById(R.id.ProgressDownloadFile);
									Button b1 = (Button) v
											.findViewById(R.id.ChatButton2);
									PrgBar.setVisibility(View.GONE);
									b1.setVisibility(Button.VISIBLE);
									// On success the button reads View for images and Play for
									// types 2, 3 and 6; other types keep their label.
									if (responce == 1) {
										if (type == 1)
											b1.setText(context
													.getString(R.string.view));
										else if ((type == 2) || (type == 3)
												|| (type == 6))
											b1.setText(context
													.getString(R.string.play));

										list.get(position).setFile_status(
												Config.FILE_DONE);
									} else {
										// A failed download leaves the row in
										// FILE_NOT_DOWNLOADED_OR_NOT_SENT and shows a toast.
										list.get(position)
												.setFile_status(
														Config.FILE_NOT_DOWNLOADED_OR_NOT_SENT);
										Toast.makeText(context,
												"Failed to download",
												Toast.LENGTH_LONG).show();
									}
								}
							}
							// The database row is updated whether or not the row was visible on
							// screen.
							Cursor Uc = chatDbAdapter.database
									.rawQuery("SELECT * FROM chat WHERE exchangeid =?",
											new String[] { String.valueOf(name) });
							if (Uc.moveToNext()) {
								if (responce == 1) {
									String text = "";
									// Finished downloads get a local path built from the chat id:
									// for chat id 123 an image becomes IMG_123.png under the main
									// and image folders of external storage, audio AUD_123.mp3 and
									// video VID_123.3gp. Other types keep the text already in
									// column 6.
									if (type == 1)
										text = Environment
												.getExternalStorageDirectory()
												.getPath()
												+ "/"
												+ Config.MainFolder
												+ "/"
												+ Config.ImageFolder
												+ "/"
												+ "IMG_" + name + ".png";
									else if (type == 2)
										text = Environment
												.getExternalStorageDirectory()
												.getPath()
												+ "/"
												+ Config.MainFolder
												+ "/"
												+ Config.AudioFolder
												+ "/"
												+ "AUD_"
												+ name
												+ "." + "mp3";
									else if (type == 3)
										text = Environment
												.getExternalStorageDirectory()
												.getPath()
												+ "/"
												+ Config.MainFolder
												+ "/"
												+ Config.VideoFolder
												+ "/"
												+ "VID_"
												+ name
												+ "." + "3gp";
									else
										text = Uc.getString(6);
									// The row in list gets the same text and status, so a redraw
									// shows the local file without reloading the conversation.
									list.get(position).setFile_status(
											Config.FILE_DONE);
									list.get(position).setText(text);
									// updateChat receives every column 0 to 14 back in order,
									// changing only the text (6) and the file status (11).
									dbHelper.updateChat(Uc.getLong(0),
											Uc.getString(1), Uc.getString(2),
											Uc.getInt(3), Uc.getInt(4),
											Uc.getString(5), text,
											Uc.getInt(7), Uc.getString(8),
											Uc.getString(9), Uc.getString(10),
											Config.FILE_DONE + "",
											Uc.getString(12), Uc.getString(13),
											Uc.getString(14));
								} else {
									list.get(position)
											.setFile_status(
													Config.FILE_NOT_DOWNLOADED_OR_NOT_SENT);

									dbHelper.updateChat(Uc.getLong(0),
											Uc.getString(1), Uc.getString(2),
											Uc.getInt(3), Uc.getInt(4),
											Uc.getString(5), Uc.getString(6),
											Uc.getInt(7), Uc.getString(8),
											Uc.getString(9), Uc.getString(10),
											Config.FILE_NOT_DOWNLOADED_OR_NOT_SENT
													+ "", Uc.getString(12),
											Uc.getString(13), Uc.getString(14));
									Toast.makeText(context,
											"Failed to download",
											Toast.LENGTH_LONG).show();
								}
							}
							Uc.close();

						} else {
							// this a background download , do not change data
							// in view
							Cursor Uc = chatDbAdapter.database
									.rawQuery("SELECT * FROM chat WHERE exchangeid =?",
											new String[] { String.valueOf(name) });
							// Same database update as in the visible branch, while list and the
							// views stay unchanged.
							if (Uc.moveToNext()) {
								if (responce == 1) {
									String text = "";
									if (type == 1)
										text = Environment
												.getExternalStorageDirectory()
												.getPath()
												+ "/"
												+ Config.MainFolder
												+ "/"
												+ Config.ImageFolder
												+ "/"
												+ "IMG_" + name + ".png";
									else if (type == 2)
										text = Environment
												.getExternalStorageDirectory()
												.getPath()
												+ "/"
												+ Config.MainFolder
												+ "/"
												+ Config.AudioFolder
												+ "/"
												+ "AUD_"
												+ name
												+ "." + "mp3";
									else if (type == 3)
										text = Environment
												.getExternalStorageDirectory()
												.getPath()
												+ "/"
												+ Config.MainFolder
												+ "/"
												+ Config.VideoFolder
												+ "/"
												+ "VID_"
												+ name
												+ "." + "3gp";
									else
										text = Uc.getString(6);

									dbHelper.updateChat(Uc.getLong(0),
											Uc.getString(1), Uc.getString(2),
											Uc.getInt(3), Uc.getInt(4),
											Uc.getString(5), text,
											Uc.getInt(7), Uc.getString(8),
											Uc.getString(9), Uc.getString(10),
											Config.FILE_DONE + "",
											Uc.getString(12), Uc.getString(13),
											Uc.getString(14));

								} else
									dbHelper.updateChat(
											Uc.getLong(0),
											Uc.getString(1),
											Uc.getString(2),
											Uc.getInt(3),
											Uc.getInt(4),
											Uc.getString(5),
											Uc.getString(6),
											Uc.getInt(7),
											Uc.getString(8),
											Uc.getString(9),
											Uc.getString(10),
											Config.FILE_NOT_DOWNLOADED_OR_NOT_SENT
													+ "", Uc.getString(12),
											Uc.getString(13), Uc.getString(14));
							}
							Uc.close();

						}
					} catch (Exception x) {
						x.printStackTrace();
					}
				}
				// Redraws the list even when the extras were missing or the handler threw.
				Chat_AAdap.notifyDataSetChanged();
			} else if (action.equals("FILE_CHAT_SENT_UPDATE_" + Contact_ID)) {
				try {
					// Reads the chat id, the server reply, the file type and the row's index in
					// list for a finished upload.
					String name = b.getString("FILE_CHAT_SENT_CHATID");
					String DataFromServer = b.getString("FILE_CHAT_SENT_RESPONCE");
					int type = b.getInt("FILE_CHAT_SENT_TYPE");
					int position = b.getInt("FILE_CHAT_SENT_POSITION");
					// As with downloads, the view is changed only while this conversation is open.
					if (Contact_ID.equals(Config.lastId)) {
						int First_Visible_Pos = Chat_ListView
								.getFirstVisiblePosition();
						int Firt_HashMap_id_Pos = Chat_Map.get(list.get(
								First_Visible_Pos).getId());
						int Current_CHat_Pos = Chat_Map.get(name);
						int c_count = Chat_ListView.getChildCount();
						int Difference = Current_CHat_Pos - Firt_HashMap_id_Pos;
						if ((c_count > Difference) && (Difference >= 0)) {
							View v = Chat_ListView.getChildAt(Difference);
							if (v != null) {
								// Upload rows use ChatSendProgressBar, ChatButton1 and ChatImage1,
								// not the download views.
								ProgressBar PrgBar = (ProgressBar) v
										.findViewById(R.id.ChatSendProgressBar);
								Button b1 = (Button) v
										.findViewById(R.id.ChatButton1);
								ImageView Img = (ImageView) v
										.findViewById(R.id.ChatImage1);

								// A reply of "no" or blank text counts as a failed upload: the
								// button offers Resend and the row goes back to
								// FILE_NOT_DOWNLOADED_OR_NOT_SENT.
								if (DataFromServer.trim().equals("no")
										|| DataFromServer.trim().equals("")) {
									PrgBar.setVisibility(View.GONE);
									b1.setVisibility(Button.VISIBLE);
									b1.setText(context
											.getString(R.string.Resend));

									list.get(position).setFile_status(
											Config.FILE_NOT_DOWNLOADED_OR_NOT_SENT);
									Toast.makeText(context,
											" Failed to Upload ",
											Toast.LENGTH_SHORT).show();
								} else {
									// uploaded to server
									Spliter.split(DataFromServer, "**");
									// Any other reply marks the file done; the button reads View
									// for images and Play for audio, voice and video.
									list.get(position).setFile_status(
											Config.FILE_DONE);
									PrgBar.setVisibility(View.GONE);
									b1.setVisibility(Button.VISIBLE);
									if (type == 1)
										b1.setText(context
												.getString(R.string.view));
									else if ((type == 2) || (type == 7))
										b1.setText(context
												.getString(R.string.play));
									else if (type == 3)
										b1.setText(context
												.getString(R.string.play));

									// The thumbnail is read from the image stored under "1" plus
									// the chat id; the current image is kept when none is found.
									Bitmap NewBM = Methods.readImage(
											Chat.this, "1" + name);
									if (NewBM != null)
										Img.setImageBitmap(NewBM);

									Chat_AAdap.notifyDataSetChanged();
								}
							}
						}
					}
				} catch (Exception x) {
					x.printStackTrace();
				}
				// Redraws after success, failure or an exception in this branch.
				Chat_AAdap.notifyDataSetChanged();
			}

			else if (action.equals("FILE_CHAT_NOTIFY_" + Contact_ID))
				Chat_AAdap.notifyDataSetChanged();
		}
	};

	private QuickAction quickAction;
	private int QUICK_ACTION_PROFILE = 1;
	private int QUICK_ACTION_BLOCK = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Resizing the window for the keyboard shrinks the layout, which is what lets
		// checkKeyboardHeight measure the keyboard from the visible frame.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The launching intent must carry extras; each field is read from it before a saved state
		// can replace it.
		Bundle b = getIntent().getExtras();
		Contact_ID = b.getString(BUNDLE_CONTACTID);
		Contact_SERVER = b.getString(BUNDLE_Contact_SERVER);
		Contact_NAME = b.getString(BUNDLE_Contact_NAME);
		Contact_image_Link = b.getString(BUNDLE_Contact_Img_Link);
		ODP = b.getBoolean(BUNDLE_Contact_DEVICE);
		group = b.getBoolean(BUNDLE_Conv_TYPE);

		// After recreation the saved values win over the intent, keeping the conversation that was
		// open.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_ID)) {
			Contact_ID = savedInstanceState.getString(KEY_ID);
			Contact_SERVER = savedInstanceState.getString(KEY_SERVER);
			Contact_NAME = savedInstanceState.getString(KEY_NAME);
			ODP = savedInstanceState.getBoolean(KEY_ODP);
			group = savedInstanceState.getBoolean(KEY_GROUP);
		}

		// Resets column 8 of the conversation row to "0" as soon as the screen is created, before
		// any message is shown.
		dbHelper = chatDbAdapter.getInstance();
		Cursor conv_c = chatDbAdapter.database.rawQuery(
				"SELECT * FROM conversations WHERE conversation_id=?",
				new String[] { String.valueOf(Contact_ID) });
		while (conv_c.moveToNext())
			dbHelper.updateConversation(conv_c.getLong(0), conv_c.getString(1),
					conv_c.getString(2), conv_c.getString(3),
					conv_c.getString(4), conv_c.getString(5),
					conv_c.getString(6), conv_c.getString(7), "0",
					conv_c.getString(9));
		conv_c.close();
		// list, the adapter and Chat_Map must exist before onResume posts DisplayChat and before
		// any broadcast is handled.
		list = new ArrayList<ChatBAinfo>();
		Chat_AAdap = new ChatBaseAdapter(this, list);

		setListAdapter(Chat_AAdap);
		Chat_Map = new HashMap<String, Integer>();
		Chat_position = 0;
		// Tells the first onResume to refetch dbHelper.
		Loaded = true;
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		View actionBarView = getLayoutInflater().inflate(
				R.layout.chat_action_bar, null);
		// The title font is loaded from a bundled asset and applied to the contact name.
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"helveticaneueltcom_ltex.ttf");
		getSupportActionBar().setCustomView(actionBarView);
		abBack = (ImageView) findViewById(R.id.chat_back);
		abBack.setOnClickListener(this);
		abAttach = (ImageView) findViewById(R.id.chat_attach);
		abAttach.setOnClickListener(this);
		abUserImage = (CircularImageView) findViewById(R.id.chat_user_image);
		abUserImage.setOnClickListener(this);
		abUserName = (TextView) findViewById(R.id.chat_user_name);
		abUserName.setTypeface(tf);
		// A null or blank name leaves the title from the layout; for groups onResume later sets it
		// from rooms.
		if (Contact_NAME != null)
			if (!Contact_NAME.trim().equals(""))
				abUserName.setText(Contact_NAME);

		parentLayout = (LinearLayout) findViewById(R.id.list_parent);
		emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);
		popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);
		// The default height is used for the popup until a real keyboard height has been measured.
		keyboardHeight = (int) getResources().getDimension(
				R.dimen.keyboard_height);
		add_Chat = (ImageView) findViewById(R.id.Frag_sendChat);
		add_Chat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Send_text_Chat();
			}
		});

		emoticonButton = (ImageView) findViewById(R.id.Frag_insertEmo);
		emoticonButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Opening the panel: when the keyboard is up the popup is laid over it and the
				// cover stays hidden; when it is down the cover takes the keyboard height so the
				// list shrinks and the popup sits in that space. A second click closes the popup.
				if (!popupWindow.isShowing()) {
					emoticonButton
							.setImageResource(R.drawable.ic_msg_panel_kb);
					popupWindow.setHeight(keyboardHeight);
					if (isKeyBoardVisible) {
						emoticonsCover.setVisibility(LinearLayout.GONE);
					} else {
						emoticonButton
								.setImageResource(R.drawable.ic_msg_panel_hide);
						emoticonsCover.setVisibility(LinearLayout.VISIBLE);
					}

					// Shown at the bottom of parentLayout with no offset.
					popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0,
							0);

				} else {
					emoticonButton
							.setImageResource(R.drawable.ic_msg_panel_smiles);
					popupWindow.dismiss();
				}
			}
		});
		// enablePopUpView must run before checkKeyboardHeight and before any click handler, since
		// all of them use popupWindow.
		enablePopUpView();
		checkKeyboardHeight(parentLayout);

		MyChat = (EditText) findViewById(R.id.Frag_ChatField);
		MyChat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the text field closes the emoji panel and restores the smiley icon,
				// leaving room for the keyboard.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					emoticonButton
							.setImageResource(R.drawable.ic_msg_panel_smiles);
				}
			}
		});
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Defaults to true when the preference was never set. Only a real Enter key event sends;
		// editor actions that arrive with a null event return false and keep the field's default
		// behaviour.
		boolean Enter_Is_Send = sharedPrefs.getBoolean("Enter_Is_Send", true);
		if (Enter_Is_Send) {
			MyChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if ((event != null)
							&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						Send_text_Chat();
						return true;
					}
					return false;
				}
			});
		}

		// The attach grid is built only for one-to-one chats whose device flag is true; in every
		// other case the attach button is hidden, so onShowGrid is never reached without a grid.
		if ((!group) && (ODP)) {
			prepareQuickActionGrid();
		} else {
			Device_TYPE = "0";
			abAttach.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The image link is not saved; after recreation it is read again from the intent.
		outState.putString(KEY_ID, Contact_ID);
		outState.putString(KEY_SERVER, Contact_SERVER);
		outState.putString(KEY_NAME, Contact_NAME);
		outState.putBoolean(KEY_ODP, ODP);
		outState.putBoolean(KEY_GROUP, group);
	}

	@Override
	public void onClick(View v) {
		// Any click first closes the emoji panel and restores its icon.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			emoticonButton.setImageResource(R.drawable.ic_msg_panel_smiles);
		}
		if (v == add_Chat) {
		} else if (v == abBack) {
			// The keyboard is hidden before finishing so it does not stay open over the previous
			// screen.
			if (isKeyBoardVisible) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(MyChat.getWindowToken(), 0);
			}
			finish();
		} else if (v == abAttach) {
			// A contact listed in TABLE_BLOCKED_CONTACT cannot open the attach grid; a toast
			// explains why.
			Cursor c = chatDbAdapter.database.rawQuery(
					"SELECT * FROM TABLE_BLOCKED_CONTACT WHERE user_id =?",
					new String[] { String.valueOf(Contact_ID) });
			if (c.moveToNext()) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.Cblocked),
						Toast.LENGTH_LONG).show();
			} else
				onShowGrid(v);
			c.close();
		} else if (v == abUserImage) {
			// The avatar opens group info with the room id for a group, or the contact profile
			// otherwise.
			if (group) {
				Intent g_i = new Intent(this, GroupInfoActivity.class);
				Bundle b = new Bundle();
				b.putString(GroupInfoActivity.BUNDLE_GROUP_INFO_JID, Contact_ID);
				g_i.putExtras(b);
				startActivity(g_i);
			} else {
				// The favourite and block flags are read from the database so the profile screen
				// can show the current state.
				int isFavorite = 0;
				if (dbHelper.ifFavoriteExistinDb(Contact_ID)) {
					isFavorite = 1;
				}
				int isBlocked = 0;
				if (dbHelper.isBlocked(Contact_ID)) {
					isBlocked = 1;
				}
				Intent PROFILE_INTENT = new Intent(
						Chat.this,
						ProfileFragmentActivity.class);
				// The User is built from Contact_ID plus the block and favourite flags; every
				// other field is a fixed string. BUNDLE_CALL_DATA is set to true alongside it.
				User favorite = new User(Contact_ID, "userNickName",
						"userName", "userAge", "userGender", "userStatus",
						"userPhoneNumber", "userInterestId",
						"userInterestEn", "userInterestAr",
						"userInterestUr", "userEducationId",
						"userEducationEn", "userEducationAr",
						"userEducationUr", "99", "userServerName",
						"userPersonalMessage", "userSmallImage",
						"userLargeImage", "userMobileName", "userFlagId",
						"userLastDayOfVisit", "userNumberOfVisits",
						"isOldNew", "userRowNumber", isBlocked,
						isFavorite, "favoriteType", "Longitude",
						"Lattitude", "PlaceName", "commonFriends",
						"xmppID", "coverThumbUrl", "coverUrl");
				Bundle bundle = new Bundle();
				bundle.putParcelable(
						ProfileFragmentActivity.BUNDLE_USERINFO,
						favorite);
				bundle.putBoolean(
						ProfileFragmentActivity.BUNDLE_CALL_DATA,
						true);
				PROFILE_INTENT.putExtras(bundle);
				Chat.this.startActivity(PROFILE_INTENT);
			}
		}

	}

	private void onItemClickMAnage(final int position) {
		// Only rows with status 5 react to a tap; they offer Resend and Delete.
		if (list.get(position).getChat_status() == 5) {
			try {
				String[] ChatNoptions = { getResources().getString(R.string.Resend),
						getResources().getString(R.string.delete_theChat) };

				AlertDialog.Builder dateBuilder = new AlertDialog.Builder(Chat.this);
				dateBuilder.setItems(ChatNoptions,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									// The clock value is made non-negative and formatted as
									// yyyy-MM-dd HH:mm:ss; splitting at the space leaves HH:mm:ss
									// in time[1], which becomes the row's shown date.
									long Date_MilliS = System
											.currentTimeMillis();
									if (Date_MilliS < 0L)
										Date_MilliS *= (-1L);
									String Datetime = Methods.getDate(
											Date_MilliS,
											"yyyy-MM-dd HH:mm:ss");
									String[] time = Spliter.split(Datetime, " ");

									// The row is found by contact and exchange id; nothing is
									// resent if it is missing.
									Cursor u = chatDbAdapter.database
											.rawQuery(
													"SELECT * FROM chat WHERE personid=? AND exchangeid =?",
													new String[] {
															String.valueOf(Contact_ID),
															String.valueOf(list
																	.get(position)
																	.getId()) });
									if (u.moveToNext()) {
										// Back to 1 before sending: a send that can't go out
										// marks it never-sent (5) again, as a first send.
										dbHelper.updateChat(
												u.getLong(0),
												u.getString(1),
												u.getString(2),
												u.getInt(3),
												u.getInt(4),
												u.getString(5),
												u.getString(6),
												1,
												Date_MilliS + "",
												u.getString(9),
												u.getString(10),
												u.getString(11),
												u.getString(12),
												u.getString(13),
												u.getString(14));
										// A sender column containing @conference means a room and
										// goes through SendGroupChat; a non-zero type column means
										// a file; anything else is resent as text with its
										// real-chat value.
										if (u.getString(1).contains(
												"@conference"))
											xmpp_service
													.SendGroupChat(
															Contact_ID,
															list.get(position)
																	.getReal_Chat(),
															list.get(position)
																	.getId());
										else if (!u.getString(10)
												.equals("0")) {
											// A file is resent only when its stored status is
											// FILE_DONE, using the content in column 13; otherwise
											// a toast says it cannot be resent.
											if (u.getString(11)
													.equals(Config.FILE_DONE
															+ ""))
												xmpp_service
														.Send_File_Chat(
																Contact_ID,
																Contact_SERVER,
																u.getString(13),
																list.get(
																		position)
																		.getId());
											else
												Toast.makeText(
														getApplicationContext(),
														"file not available to resend",
														Toast.LENGTH_SHORT)
														.show();
										} else
											xmpp_service.SendChat(
													Contact_ID,
													Contact_SERVER,
													list.get(position)
															.getReal_Chat(),
													list.get(position).getId());
										// The row shows status 1 and the new time immediately,
										// matching the database update above.
										list.get(position).setDate(time[1]);
										list.get(position).setChat_status(1);
										Chat_AAdap.notifyDataSetChanged();
									}
									u.close();
								} else if (which == 1)
									try {

										// Removing row k shifts every later row down one place:
										// with five rows and k = 2, the ids at indexes 3 and 4 are
										// remapped to 2 and 3, and Chat_position falls from 5 to
										// 4.
										Chat_Map.remove(list.get(position)
												.getId());
										for (int i = position + 1; i < list
												.size(); i++) {
											int value = Chat_Map.get(list
													.get(i).getId()) - 1;
											Chat_Map.put(list.get(i).getId(),
													value);
										}
										Chat_position--;
										// The database query reads the row's id, so it must run
										// before list.remove drops that row.
										Cursor udC = chatDbAdapter.database
												.rawQuery(
														"SELECT * FROM chat WHERE personid=? AND exchangeid =?",
														new String[] {
																String.valueOf(Contact_ID),
																String.valueOf(list
																		.get(position)
																		.getId()) });
										while (udC.moveToNext())
											dbHelper.deleteChat(udC.getLong(0));

										list.remove(position);
										Chat_AAdap.notifyDataSetChanged();
										udC.close();
									} catch (Exception x) {
										x.getMessage();
									}
								// The dialog closes after either option, including when the delete
								// threw.
								Chat_Dialog.dismiss();
							}

						});

				Chat_Dialog = dateBuilder.create();
				// Tapping outside the dialog cancels it without acting.
				Chat_Dialog.setCanceledOnTouchOutside(true);
				Chat_Dialog.show();
			} catch (Exception x) {
				x.getMessage();
			} catch (Error e) {
				e.getMessage();
			}
		}
	}

	private void onLongItemClickMAnage(final int position) {

		// Text rows (01 and 02) get Copy and Delete, nudges (51, 52) get no menu, and every other
		// type gets Delete through Delete_Chat.
		if (list.get(position).getType().equals("01")
				|| list.get(position).getType().equals("02")) {

			// Rows whose text equals one of these five fixed strings get no menu at all.
			if ((list.get(position).getText()
					.equals("MY_new_ROOM_Obmeza"))
					|| (list.get(position).getText()
							.equals("_baba_Part_Left_The_ROOM_Obmeza"))
					|| (list.get(position).getText()
							.equals("_baba_Part_Joined_The_ROOM_Obmeza"))
					|| (list.get(position).getText()
							.equals("_baba_Changed_Subject_The_ROOM_Obmeza"))
					|| (list.get(position).getText()
							.equals("_baba_Changed_Image_The_ROOM_Obmeza")))
				{
				// do nothing
				} else {
				try {
					String[] ChatNoptions = {getResources().getString(R.string.Copy),
	                    getResources().getString(R.string.delete_theChat)};

					AlertDialog.Builder dateBuilder = new AlertDialog.Builder(Chat.this);
					dateBuilder.setItems(ChatNoptions,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										// Send_text_Chat stores real chat as text plus
										// Config.Chat_Spliter plus the user name, so the first
										// split part is the message alone; it is copied with
										// emoticon images applied.
										String[] chat = Spliter.split(list
												.get(position).getReal_Chat(),
												Config.Chat_Spliter);
										ClipboardManager myClip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
										myClip.setText(getSmiledText(
												getApplicationContext(),
												chat[0]));
										Toast.makeText(getApplicationContext(),
												"text copied",
												Toast.LENGTH_SHORT).show();
									} else if (which == 1)
										try {
											// Same index shifting as the tap-to-delete path, done
											// before the row leaves list.
											Chat_Map.remove(list.get(position)
													.getId());
											for (int i = position + 1; i < list
													.size(); i++) {
												int value = Chat_Map.get(list
														.get(i).getId()) - 1;
												Chat_Map.put(list.get(i).getId(), value);
											}
											Chat_position--;
											// Only deleting the last row changes the conversation
											// preview; deleting any other row leaves it as it is.
											if (position + 1 == list.size()) {
												Cursor conv_c = chatDbAdapter.database
														.rawQuery(
																"SELECT * FROM conversations WHERE conversation_id=?",
																new String[] { String
																		.valueOf(Contact_ID) });
												while (conv_c.moveToNext()) {
													// When the deleted row was the only one, the preview
													// becomes a single space.
													if (position == 0)
														dbHelper.updateConversation(
																conv_c.getLong(0),
																conv_c
																		.getString(1),
																conv_c
																		.getString(2),
																conv_c
																		.getString(3),
																conv_c
																		.getString(4),
																conv_c
																		.getString(5),
																" ",
																conv_c
																		.getString(7),
																"0",
																conv_c
																		.getString(9));
													else {
														// Otherwise the preview becomes the previous row's
														// text, or a "* " label for image, audio, video,
														// location and voice rows; for example, a previous
														// row of type 21 gives "* " plus the audio string.
														String chatToDisplay = " ";
														if (position + 1 == list
																.size()) {
															chatToDisplay = list
																	.get(position - 1)
																	.getText();
															if ((!list
																	.get(
																			position - 1)
																	.getType()
																	.equals(
																			FILE_IMAGE_SENT))
																	&& (!list
																			.get(
																					position - 1)
																			.getType()
																			.equals(
																					FILE_IMAGE_RECEIVED))) {
																if ((list
																		.get(
																				position - 1)
																		.getType()
																		.equals(FILE_AUDIO_SENT))
																		|| (list
																				.get(
																						position - 1)
																				.getType()
																				.equals(FILE_AUDIO_RECEIVED)))
																	chatToDisplay = "* "
																			+ getResources()
																					.getString(
																							R.string.audio);
																else if ((list
																		.get(
																				position - 1)
																		.getType()
																		.equals(FILE_VIDEO_SENT))
																		|| (list
																				.get(
																						position - 1)
																				.getType()
																				.equals(FILE_VIDEO_RECEICED)))
																	chatToDisplay = "* "
																			+ getResources()
																					.getString(
																							R.string.video);
																else if ((list
																		.get(
																				position - 1)
																		.getType()
																		.equals(LOCATION_SENT))
																		|| (list
																				.get(
																						position - 1)
																				.getType()
																				.equals(LOCATION_RECEIVED)))
																	chatToDisplay = "* "
																			+ getResources()
																					.getString(
																							R.string.location);
																else if ((list
																		.get(
																				position - 1)
																		.getType()
																		.equals(VOICE_SENT))
																		|| (list
																				.get(
																						position - 1)
																				.getType()
																				.equals(VOICE_RECEIVED)))
																	chatToDisplay = "* "
																			+ getResources()
																					.getString(
																							R.string.voice);

															} else {
																chatToDisplay = "* "
																		+ getResources()
																				.getString(
																						R.string.image);
															}
														}
														// Column 6 receives the new preview and column 8
														// becomes "0"; the other columns are written back as
														// read.
														dbHelper.updateConversation(
																conv_c.getLong(0),
																conv_c
																		.getString(1),
																conv_c
																		.getString(2),
																conv_c
																		.getString(3),
																conv_c
																		.getString(4),
																conv_c
																		.getString(5),
																chatToDisplay,
																conv_c
																		.getString(7),
																"0",
																conv_c
																		.getString(9));
													}
												}
												conv_c.close();
											}
											Cursor udC = chatDbAdapter.database
													.rawQuery(
															"SELECT * FROM chat WHERE personid=? AND exchangeid =?",
															new String[] {
																	String.valueOf(Contact_ID),
																	String.valueOf(list
																			.get(position)
																			.getId()) });
											while (udC.moveToNext())
												dbHelper.deleteChat(udC
														.getLong(0));

											// The row leaves list after the database delete that
											// needed its id.
											list.remove(position);
											Chat_AAdap.notifyDataSetChanged();
											udC.close();
										} catch (Exception x) {
											x.getMessage();
										}
									Chat_Dialog.dismiss();
								}

							});

					Chat_Dialog = dateBuilder.create();
					Chat_Dialog.setCanceledOnTouchOutside(true);
					Chat_Dialog.show();

				} catch (Exception x) {
					x.getMessage();
				} catch (Error e) {
					e.getMessage();
				}
			}
		} else if (list.get(position).getType().equals("51")
				|| list.get(position).getType().equals("52")) {

		} else {
			// Non-text rows get a titled dialog with Delete as the only option.
			try {
				String[] ChatNoptions = {
						getResources().getString(R.string.delete_theChat) };
				AlertDialog.Builder dateBuilder = new AlertDialog.Builder(Chat.this);
				dateBuilder.setTitle(getResources().getString(R.string.app_name));
				dateBuilder.setItems(ChatNoptions,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0)
									try {
										// Any exception from Delete_Chat is swallowed and the
										// dialog is still dismissed.
										Delete_Chat(position);
									} catch (Exception x) {
										x.getMessage();
									}
								Chat_Dialog.dismiss();
							}

						});
				Chat_Dialog = dateBuilder.create();
				Chat_Dialog.setCanceledOnTouchOutside(true);
				Chat_Dialog.show();
			} catch (Exception x) {
			} catch (Error e) {
			}
		}

	}

	/*-------------------------------region Emoticon--------------------------------------*/

	/*
	 * Tracks the soft keyboard height from layout changes and keeps the
	 * emoticon popup in sync with it.
	 */
	private void checkKeyboardHeight(final View parentLayout) {
		// Runs on every layout pass of parentLayout, so keyboard open and close are seen as
		// changes in the visible frame.
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);

						int screenHeight = parentLayout.getRootView()
								.getHeight();

						// The keyboard height is the root view height minus the visible frame
						// bottom: a 1920 px root with a visible bottom of 1100 gives 820, which
						// counts as a keyboard and becomes the new popup height.
						int heightDifference = screenHeight - (r.bottom);
						// When the gap shrinks by more than 50 px since the last pass, the
						// keyboard is taken as closing and the emoji popup is dismissed with it.
						if (previousHeightDiffrence - heightDifference > 50) {
							popupWindow.dismiss();
						}
						previousHeightDiffrence = heightDifference;
						// Gaps of 100 px or less are treated as no keyboard; the smiley icon is
						// restored unless the popup is still open.
						if (heightDifference > 100) {
							isKeyBoardVisible = true;
							changeKeyboardHeight(heightDifference);
						} else {
							if (!popupWindow.isShowing())
								emoticonButton
										.setImageResource(R.drawable.ic_msg_panel_smiles);
							isKeyBoardVisible = false;
						}

					}
				});

	}

	private void changeKeyboardHeight(int height) {
		// Heights of 100 px or less are ignored, so keyboardHeight keeps its last usable value.
		if (height > 100) {
			keyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
			emoticonsCover.setLayoutParams(params);
		}
	}

	private void enablePopUpView() {

		// The emoji pager and its tab indicator live inside the popup view, not the activity
		// layout.
		pager = (ViewPager) popUpView
				.findViewById(R.id.emoticons_pager);
		// One page on each side is kept in memory.
		pager.setOffscreenPageLimit(1);
		EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(this, this);
		pager.setAdapter(adapter);
		emojiIndicator = (TabPageIndicator) popUpView
				.findViewById(R.id.emoticons_indicator);
		emojiIndicator.setViewPager(pager, 0);

		// The popup is created with the current keyboardHeight and as not focusable, so MyChat
		// keeps input focus while emojis are picked.
		popupWindow = new PopupWindow(popUpView,
				LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight, false);
		TextView backSpace = (TextView) popUpView.findViewById(R.id.back);
		backSpace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A key-down of KEYCODE_DEL sent to MyChat deletes like the keyboard's own delete
				// key, including a selection.
				KeyEvent event1 = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL,
						0, 0, 0, 0, 6);
				MyChat.dispatchKeyEvent(event1);
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Hiding the cover on dismiss gives the space back to the list whichever way the
				// popup closed.
				emoticonsCover.setVisibility(LinearLayout.GONE);
			}
		});

	}

	@Override
	public void keyClickedIndex(final int id, final String unicode) {
		// Posted to the main thread's queue so the database work and text edit run after the click
		// handler returns.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Keeps one recent_emoji row per emoji id: an existing row gets the new timestamp,
				// otherwise a row is created.
				Cursor emoji_C = chatDbAdapter.database.rawQuery(
						"SELECT * FROM recent_emoji WHERE emoji_id = '" + id
								+ "'", null);
				if (emoji_C.moveToNext())
					dbHelper.update_recent_emoji(emoji_C.getLong(0), id,
							unicode, System.currentTimeMillis() + "");
				else
					dbHelper.create_recent_emoji(id, unicode,
							System.currentTimeMillis() + "");
				emoji_C.close();
				// The emoticon is inserted at the cursor and the cursor moves forward by one
				// character.
				int t = MyChat.getSelectionStart();
				MyChat.setText(MyChat.getText().insert(t,
						EditText_getSmiledText(getApplicationContext(), unicode)));
				MyChat.setSelection(t + 1);
			}
		});
	}

	public static Spannable EditText_getSmiledText(Context context,
			String text) {
		// Walks the text once; at each index the emoticon keys are tried in the map's iteration
		// order and the first matching key wins.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		for (int index = 0; index < builder.length(); index++) {
			for (Map.Entry<String, Integer> entry : EmoticonsKeyClick.emoticons
					.entrySet()) {
				int length = entry.getKey().length();
				// Keys that would run past the end of the text are skipped at this index.
				if (index + length > builder.length())
					continue;
				if (builder.subSequence(index, index + length).toString()
						.equals(entry.getKey())) {

					final float scale = context.getResources()
							.getDisplayMetrics().density;
					// Each emoticon is drawn 28 dp square, rounded to pixels: density 2.0 gives 56
					// px, density 1.5 gives 42 px.
					int maxpixels = (int) (28 * scale + 0.5f);
					Bitmap BitmapOrg = BitmapFactory.decodeResource(
							context.getResources(), entry.getValue());
					BitmapDrawable bmd = new BitmapDrawable(BitmapOrg);
					bmd.setBounds(0, 0, maxpixels, maxpixels);
					builder.setSpan(new ImageSpan(bmd), index, index + length,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// Moving the index past the matched key means no later match can start inside
					// it; with a three-character key at index 4, scanning resumes at index 7.
					index += length - 1;
					break;
				}
			}
		}
		return builder;
	}

	/*------------------------------end region Emoticon--------------------------------------*/

	private void Delete_Chat(int position) {
		// Deletes row position from Chat_Map, the conversation preview, the chat table and list,
		// in that order; the database lookup needs the row's id and must come before list.remove.
		Chat_Map.remove(list.get(position).getId());
		for (int i = position + 1; i < list.size(); i++) {
			int value = Chat_Map.get(list.get(i).getId()) - 1;
			Chat_Map.put(list.get(i).getId(), value);
		}
		Chat_position--;
		// Only deleting the last row updates the preview; a lone row leaves a single space.
		if (position + 1 == list.size()) {
			Cursor conv_c = chatDbAdapter.database.rawQuery(
					"SELECT * FROM conversations WHERE conversation_id=?",
					new String[] { String.valueOf(Contact_ID) });
			while (conv_c.moveToNext()) {
				if (position == 0)
					dbHelper.updateConversation(conv_c.getLong(0),
							conv_c.getString(1), conv_c.getString(2),
							conv_c.getString(3), conv_c.getString(4),
							conv_c.getString(5), " ", conv_c.getString(7), "0",
							conv_c.getString(9));
				else {
					// the previous message becomes the conversation preview
					int tempPos = position - 1;
					// A text row's own text becomes the preview; the media types below replace it
					// with a "* " label.
					String chatToDisplay = list.get(tempPos).getText();
					if ((!list.get(tempPos).getType().equals(FILE_IMAGE_SENT))
							&& (!list.get(tempPos).getType()
									.equals(FILE_IMAGE_RECEIVED))) {
						if ((list.get(tempPos).getType()
								.equals(FILE_AUDIO_SENT))
								|| (list.get(tempPos).getType()
										.equals(FILE_AUDIO_RECEIVED)))
							chatToDisplay = "* "
									+ getResources().getString(R.string.audio);
						else if ((list.get(tempPos).getType()
								.equals(FILE_VIDEO_SENT))
								|| (list.get(tempPos).getType()
										.equals(FILE_VIDEO_RECEICED)))
							chatToDisplay = "* "
									+ getResources().getString(R.string.video);
						else if ((list.get(tempPos).getType()
								.equals(LOCATION_SENT))
								|| (list.get(tempPos).getType()
										.equals(LOCATION_RECEIVED)))
							chatToDisplay = "* "
									+ getResources().getString(R.string.location);
						else if ((list.get(tempPos).getType()
								.equals(VOICE_SENT))
								|| (list.get(tempPos).getType()
										.equals(VOICE_RECEIVED)))
							chatToDisplay = "* "
									+ getResources().getString(R.string.voice);
					} else {
						chatToDisplay = "* "
								+ getResources().getString(R.string.image);
					}
					dbHelper.updateConversation(conv_c.getLong(0),
							conv_c.getString(1), conv_c.getString(2),
							conv_c.getString(3), conv_c.getString(4),
							conv_c.getString(5), chatToDisplay,
							conv_c.getString(7), "0", conv_c.getString(9));
				}
			}
			conv_c.close();
		}
		// Every chat row of this contact with the deleted id is removed.
		Cursor udC = chatDbAdapter.database.rawQuery(
				"SELECT * FROM chat WHERE personid=? AND exchangeid =?",
				new String[] { String.valueOf(Contact_ID),
						String.valueOf(list.get(position).getId()) });
		while (udC.moveToNext())
			dbHelper.deleteChat(udC.getLong(0));

		// After removal the adapter is notified so the list redraws without the row.
		list.remove(position);
		Chat_AAdap.notifyDataSetChanged();
		udC.close();
	}

	/*----------------------------------region Get Location----------------------------------*/
	class Get_Location extends AsyncTask<Void, Void, Void> implements
			Thread.UncaughtExceptionHandler {
		ProgressDialog dialog;
		MyLocation myLocation;
		MyLocation.LocationResult locationResult;
		JSONObject json;
		/**
		 * Set by the location callback, by the progress dialog's cancel listener or by
		 * onCancelled; doInBackground polls it every 150 ms and continues only once it is true.
		 */
		boolean Got_loc = false;
		/**
		 * Lets onPostExecute show the cancel message instead of the error message when no places
		 * were fetched.
		 */
		boolean canceled = false;
		String DataFromWeb = "", longitude, latitude;

		@Override
		protected void onCancelled() {
			// Both onCancelled variants also release the polling loop in doInBackground.
			Got_loc = true;
			Toast.makeText(getApplicationContext(), "CANCELED 1",
					Toast.LENGTH_LONG).show();
			super.onCancelled();
		}

		@Override
		protected void onCancelled(Void result) {
			Got_loc = true;
			Toast.makeText(getApplicationContext(), "CANCELED 2",
					Toast.LENGTH_LONG).show();
			super.onCancelled(result);
		}

		@Override
		protected void onPreExecute() {
			// Clearing both stored coordinates to "0" means a fix from an earlier run cannot be
			// mistaken for a new one; doInBackground treats "0" as no fix.
			Methods.savePre(getApplicationContext(), "0", "LATITUDE");
			Methods.savePre(getApplicationContext(), "0", "LONGITUDE");
			Loc_list = new ArrayList<Location_Property>();
			dialog = new ProgressDialog(Chat.this);
			dialog.setMessage(getResources().getString(R.string.retrieving_location));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			// Cancelling the dialog ends the wait and drops the location request objects.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					locationResult = null;
					myLocation = null;
					Got_loc = true;
					canceled = true;
				}
			});
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// The MyLocation object is created on the worker thread, but getLocation runs on the
			// main looper through the posted runnable.
			myLocation = new MyLocation();
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					locationResult = new MyLocation.LocationResult() {
						@Override
						public void gotLocation(Location location) {
							try {
								Methods.savePre(getApplicationContext(), location
										.getLatitude() + "", "LATITUDE");
								Methods.savePre(getApplicationContext(), location
										.getLongitude() + "", "LONGITUDE");

							} catch (Exception x) {
								x.getMessage();
							}
							Got_loc = true;
						}
					};
					myLocation.getLocation(getApplicationContext(), locationResult);

				}
			});
			// Busy-waits on the worker thread until a fix or a cancel sets Got_loc.
			while (!Got_loc)
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
				}

			// The fix is read back from preferences, where the callback stored it as strings.
			longitude = Methods.getPref(getApplicationContext(),
					"LONGITUDE");
			latitude = Methods.getPref(getApplicationContext(), "LATITUDE");
			// Places within 500 m of the fix are requested from the Google Places search service;
			// when either coordinate is still "0", json stays null.
			if ((!longitude.equals("0")) && (!latitude.equals("0"))) {
				String link = "https://maps.googleapis.com/maps/api/place/search/json?location="
						+ latitude
						+ ","
						+ longitude
						+ "&radius=500&sensor=false&key=" + Methods.GoogleMapApiKey;
				json = JSONFunction.getJSONfromURL(link);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// A null json means no fix, a cancel or a failed request; a toast shows which.
			if (json != null) {
				try {
					// The device's own position is always the first choice, stored as
					// latitude%%longitude like the parsed places.
					Loc_list.add(new Location_Property("My location",
							"Current", latitude + "%%" + longitude));
					// The chooser opens only when the results parsed and this conversation is
					// still the open one.
					if ((Google_API_JSON(json, Loc_list)))
						if (Config.lastId.equals(Contact_ID))
							Show_Location(Loc_list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The cancel toast uses the Cancel string; any other missing result shows the
				// Error string.
				if (canceled)
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Cancel),
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error),
							Toast.LENGTH_SHORT).show();
			}
			// The progress dialog is dismissed in every outcome.
			dialog.dismiss();
		}

		public void uncaughtException(Thread a, Throwable e) {
		}
	}

	/*---------------------------END Get Location----------------------------------*/

	/*---------------------------region Send Read----------------------------------*/
	class SendRead extends AsyncTask<Void, Void, Void> implements
			Thread.UncaughtExceptionHandler {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// Reports every pending message of this contact as read, in message-id order, and
			// deletes each pending row after its status is sent.
			Cursor r = chatDbAdapter.database.rawQuery(
					"SELECT * FROM pending WHERE personid =? ORDER BY messageid",
					new String[] { String.valueOf(Contact_ID) });
			// Column 5 of a pending row is the message id passed to Send_Chat_status.
			while (r.moveToNext()) {
				xmpp_service.Send_Chat_status(r.getString(5),
						Contact_ID, Contact_SERVER, "read");
				dbHelper.deletePending(r.getLong(0));
			}
			r.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

		}

		public void uncaughtException(Thread a, Throwable e) {
		}
	}

	/*-------------------------------------region Quick Action Bar-------------------------------*/

	private static class MyQuickAction extends com.alhneiti.QuickAction.QuickAction {
		/**
		 * A LightingColorFilter multiplies each colour channel by the first colour and adds the
		 * second; with black for both, every icon pixel becomes black while its alpha stays.
		 */
		private static final ColorFilter BLACK_CF = new LightingColorFilter(
				Color.BLACK, Color.BLACK);

		public MyQuickAction(Context ctx, int drawableId, int titleId) {
			super(ctx, buildDrawable(ctx, drawableId), titleId);
		}

		private static Drawable buildDrawable(Context ctx, int drawableId) {
			// The drawable is tinted before the QuickAction constructor receives it.
			Drawable d = ctx.getResources().getDrawable(drawableId);
			d.setColorFilter(BLACK_CF);
			return d;
		}

	}

	/**
	 * mGrid is created only by prepareQuickActionGrid.
	 */
	private QuickActionWidget mBar, mGrid;
	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			// Positions follow the order prepareQuickActionGrid adds items: camera, gallery,
			// video, audio, voice, location; changing either list requires changing the other.
			switch (position) {
			case 0:
				// camera
				TakePhotoAction();
				break;
			case 1:
				// gallery
				pick_gallery();
				break;
			case 2:
				// video
				pick_video();
				break;
			case 3:
				// audio
				pick_audio();
				break;
			case 4:
				// voice
				send_voice();
				break;
			case 5:
				// location
				send_location();
				break;
			default:
				break;
			}
		}
	};

	public void onShowGrid(View v) {
		// Requires prepareQuickActionGrid to have run; onCreate does that for every conversation
		// where the attach button stays visible.
		mGrid.show(v);
	}

	public void onShowBar(View v) {
		mBar.show(v);
	}

	private void prepareQuickActionBar() {
		mBar = new QuickActionBar(this);
		mBar.addQuickAction(new MyQuickAction(this,
				R.drawable.gd_action_bar_compose, R.string.send));
		mBar.addQuickAction(new MyQuickAction(this,
				R.drawable.gd_action_bar_compose, R.string.send));
		mBar.addQuickAction(new MyQuickAction(this,
				R.drawable.gd_action_bar_compose, R.string.send));
		mBar.setOnQuickActionClickListener(mActionListener);
	}

	private void prepareQuickActionBarList3D() {
		ActionItem nextItem = new ActionItem(
				QUICK_ACTION_PROFILE,
				getResources().getString(R.string.Profile),
				getResources().getDrawable(R.drawable.leftmenu_profile));
		ActionItem prevItem = new ActionItem(QUICK_ACTION_BLOCK,
				getResources().getString(R.string.Block), getResources()
						.getDrawable(R.drawable.leftmenu_block));
		quickAction = new QuickAction(this, 5);
		quickAction.addActionItem(nextItem);
		quickAction.addActionItem(prevItem);
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						ActionItem actionItem = quickAction
								.getActionItem(pos);
						if (actionId == QUICK_ACTION_PROFILE) {
							Toast.makeText(getApplicationContext(),
									"Let's see the profile",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									getApplicationContext(),
									actionItem.getTitle() + " selected",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			public void onDismiss() {
				Toast.makeText(getApplicationContext(), "Dismissed",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void prepareQuickActionGrid() {
		// Six items, added in the order the switch in mActionListener expects.
		mGrid = new QuickActionGrid(this);
		mGrid.addQuickAction(new MyQuickAction(this,
				R.drawable.attach_camera, R.string.camera));
		mGrid.addQuickAction(new MyQuickAction(this,
				R.drawable.attach_gallery, R.string.gallery));
		mGrid.addQuickAction(new MyQuickAction(this,
				R.drawable.attach_video, R.string.video));
		mGrid.addQuickAction(new MyQuickAction(this,
				R.drawable.attach_audio, R.string.audio));
		mGrid.addQuickAction(new MyQuickAction(this,
				R.drawable.attach_voice, R.string.voice));
		mGrid.addQuickAction(new MyQuickAction(this,
				R.drawable.attach_location, R.string.location));
		mGrid.setOnQuickActionClickListener(mActionListener);
	}

	/* ----------------------------------- region Chats ----------------------------------*/

	/*----------------------------------region Display Chat----------------------------------*/
	void DisplayChat() {
		// Rebuilds list and Chat_Map from the chat table: counters, map and list are cleared
		// first, then one page or all of the contact's messages are read in messageid order,
		// decoded and converted into rows.
		Global_count = 0;
		Chat_Count = 0;
		Global_count_interation = 0;
		Chat_position = 0;
		Chat_Map.clear();
		list.clear();
		Chat_AAdap.notifyDataSetChanged();
		// COUNT() returns one row, so Global_count is the number of stored messages for this
		// contact.
		Cursor ccount = chatDbAdapter.database.rawQuery(
				"SELECT COUNT() FROM chat WHERE personid =?",
				new String[] { String.valueOf(Contact_ID) });
		if (ccount.moveToNext()) {
			Global_count = ccount.getInt(0);
			Chat_Count = Global_count;
		}
		Cursor c;
		String Chat_Type = null;
		// With more than 20 messages only the newest page is shown, after a header row of type 99
		// that is mapped like any message.
		if (Global_count > Chat_Nb_to_Load) {
			// The header row's id and time come from the low 32 bits of the clock, made
			// non-negative.
			int chati = Math.abs((int) System.currentTimeMillis());
			list.add(new ChatBAinfo(Contact_ID, "" + chati, "99", "",
					Config.NOT_FILE, "", chati, 4, "", 0, 0, 0, "", ""));
			Chat_Map.put("" + chati, Chat_position++);
			Global_count_interation++;
			// The LIMIT clause is offset, count: with 50 messages and one page taken it is LIMIT
			// (50-(1*20)),20, so 20 rows are read starting at offset 30, the newest 20.
			c = chatDbAdapter.database.rawQuery(
					"SELECT * FROM chat WHERE personid =? ORDER BY messageid LIMIT ("
							+ Chat_Count + "-(" + Global_count_interation + "*"
							+ Chat_Nb_to_Load + ")" + ")," + Chat_Nb_to_Load,
					new String[] { String.valueOf(Contact_ID) });
			// Global_count drops by one page, here from 50 to 30.
			Global_count = Global_count - Chat_Nb_to_Load;
		} else
			c = chatDbAdapter.database.rawQuery(
					"SELECT * FROM chat WHERE personid =? ORDER BY messageid",
					new String[] { String.valueOf(Contact_ID) });
		int CType;
		while (c.moveToNext()) {
			// Reverses the entity escaping done when a text is stored, turning &stars; back into
			// ** and so on, so the adapter receives the original markers and characters.
			String chatmessage = c.getString(6)
					.replace("&stars;", "**").replace("&head;", "^^")
					.replace("&dollars;", "$$").replace("&dollar;", "$")
					.replace("&percentage;", "%%").replace("&sharp;", "##")
					.replace("&apos;", "'").replace("&quote;", "\"")
					.replace("&quot;", "\"").replace("&gt;", ">")
					.replace("&lt;", "<");
			// Column 8 holds the send time in milliseconds as text and must parse as a long.
			String ttt = c.getString(8);
			long time_milliS = Long.parseLong(ttt);
			int ChatStatus = c.getInt(7);
			String the_chatId = c.getString(5) + "";
			Chat_Map.put(the_chatId, Chat_position++);
			// Column 10 is the message type: "0" text, "5" nudge, any other value a file type.
			// Column 3 is the direction, "0" for sent and "1" for received.
			if (c.getString(10).equals("0")) {
				if (c.getString(3).equals("0")) {
					Chat_Type = "02";
					list.add(new ChatBAinfo(Contact_ID, the_chatId, Chat_Type,
							chatmessage, Config.NOT_FILE, "", time_milliS,
							ChatStatus, "", 0, 0, 0, c
									.getString(13), c
									.getString(9)));

				} else {
					Chat_Type = "01";
					list.add(new ChatBAinfo(Contact_ID, the_chatId, Chat_Type,
							chatmessage, Config.NOT_FILE, "", time_milliS,
							ChatStatus, "", 0, 0, 0, c
									.getString(13), c
									.getString(9)));
				}
			} else if (c.getString(10).equals("5")) {
				if (c.getString(3).equals("0")) {
					Chat_Type = "52";// OUT
					list.add(new ChatBAinfo(Contact_ID, the_chatId, Chat_Type,
							"", Config.NOT_FILE, "", time_milliS, ChatStatus,
							"", 0, 0, 0, c
									.getString(13), c
									.getString(9)));

				} else {
					Chat_Type = "51";// IN
					list.add(new ChatBAinfo(Contact_ID, the_chatId, Chat_Type,
							"", Config.NOT_FILE, "", time_milliS, ChatStatus,
							"", 0, 0, 0, c
									.getString(13), c
									.getString(9)));
				}
			} else {
				// Stored file status 1, 2 and 3 map to not downloaded or sent, in progress and
				// done; any other value is passed through unchanged.
				CType = Integer
						.parseInt(c.getString(10));
				int FileStatus = Integer
						.parseInt(c.getString(11));
				if (FileStatus == 1)
					FileStatus = Config.FILE_NOT_DOWNLOADED_OR_NOT_SENT;
				else if (FileStatus == 2)
					FileStatus = Config.FILE_DOWNLOADING_OR_SENDING;
				else if (FileStatus == 3)
					FileStatus = Config.FILE_DONE;
				// A received file of stored type 2 becomes code 21 and a sent one 22; column 12
				// must parse as an int.
				if (c.getString(3).equals("1")) {
					if (CType == 1)
						Chat_Type = "11";// IMG
					else if (CType == 2)
						Chat_Type = "21";// AUD
					else if (CType == 3)
						Chat_Type = "31";// VID
					else if (CType == 4)
						Chat_Type = "41";// LOC
					else if (CType == 6)
						Chat_Type = "61";// WINK
					else if (CType == 7)
						Chat_Type = "71";// VOICE
					list.add(new ChatBAinfo(
							Contact_ID,
							the_chatId,
							Chat_Type,
							chatmessage,
							FileStatus,
							"",
							time_milliS,
							ChatStatus,
							"",
							0,
							Integer.parseInt(c
									.getString(12)),
							0, c.getString(13), c
									.getString(9)));

				} else {
					if (CType == 1)
						Chat_Type = "12";// IMG
					else if (CType == 2)
						Chat_Type = "22";// AUD
					else if (CType == 3)
						Chat_Type = "32";// VID
					else if (CType == 4)
						Chat_Type = "42";// LOC
					else if (CType == 6)
						Chat_Type = "62";// WINK
					else if (CType == 7)
						Chat_Type = "72";// VOICE
					list.add(new ChatBAinfo(
							Contact_ID,
							the_chatId,
							Chat_Type,
							chatmessage,
							FileStatus,
							"",
							time_milliS,
							ChatStatus,
							"",
							0,
							Integer.parseInt(c
									.getString(12)),
							0, c.getString(13), c
									.getString(9)));
				}
			}
		}
		Chat_AAdap.notifyDataSetChanged();
		c.close();
	}

	/*----------------------------------endregion Display Chat----------------------------------*/
	public void update_to_Delivered(int position) {
		// Status 2 is set on the row and the list redrawn; the index must be valid in list.
		list.get(position).setChat_status(2);
		Chat_AAdap.notifyDataSetChanged();
	}

	public void update_to_Read(int position) {
		list.get(position).setChat_status(3);
		Chat_AAdap.notifyDataSetChanged();
	}

	public void update_to_Server_D(int position) {
		try {
			list.get(position).setChat_status(4);
			Chat_AAdap.notifyDataSetChanged();
		} catch (Exception x) {
			x.getMessage();
		}
	}

	public void update_to_Never_Out(int position) {
		list.get(position).setChat_status(5);
		Chat_AAdap.notifyDataSetChanged();
	}

	public void DisplayChat_info(String Contact_ID, String Chat_id,
			String Chat_Message, String Server_or_name) {
		// Group info lines get the current time and code 02, and their text doubles as real chat.
		long Date_MilliS = Math.abs(System.currentTimeMillis());
		list.add(new ChatBAinfo(Contact_ID, Chat_id, "02", Chat_Message,
				Config.NOT_FILE, "", Date_MilliS, 0, "", 0, 0, 0, Chat_Message,Server_or_name));
		Chat_Map.put("" + Chat_id, Chat_position++);
		Chat_AAdap.notifyDataSetChanged();
		set_list_selection();
	}

	public void DisplayChat_IN(String Contact_ID, String Chat_id,
			String Chat_Message, String ServerOrName) {
		// Incoming text gets the time of arrival on this device and status 0, and its id goes into
		// Chat_Map at the next index.
		long Date_MilliS = Math.abs(System.currentTimeMillis());
		list.add(new ChatBAinfo(Contact_ID, Chat_id, "01", Chat_Message,
				Config.NOT_FILE, "", Date_MilliS, 0, "", 0, 0, 0, Chat_Message, ServerOrName));
		Chat_Map.put("" + Chat_id, Chat_position++);
		Chat_AAdap.notifyDataSetChanged();
		set_list_selection();
	}

	public void DisplayLocationIN(String loc, String SenderId, String ChatId,
			String ServerOrName) {
		// Received locations are stored with the sender id, their text as given, and real chat
		// framed as 50** ... ^^$$.
		long Date_MilliS = Math.abs(System.currentTimeMillis());
		list.add(new ChatBAinfo(SenderId, ChatId + "", LOCATION_RECEIVED, loc,
				Config.FILE_DONE, "", Date_MilliS, 0, "", 0, 0, 0,
				"50**" + loc + "^^$$", ServerOrName));
		Chat_Map.put(ChatId + "", Chat_position++);
		Chat_AAdap.notifyDataSetChanged();
		set_list_selection();

	}

	public void DisplayFILEchatIN(int Type, String Link, String ContactID,
			String ChatId, String Lenght, String R_chat, String SeverOrName) {
		// The numeric file type becomes the received code: 1 gives 11, 2 gives 21, 3 gives 31, 6
		// gives 61, 7 gives 71; any other type leaves an empty code.
		String chat_type = "";
		if (Type == 1)
			chat_type = "11";// IMG
		else if (Type == 2)
			chat_type = "21";// AUD
		else if (Type == 3)
			chat_type = "31";// VID
		else if (Type == 6)
			chat_type = "61";// WINK
		else if (Type == 7)
			chat_type = "71";// VOICE
		long Date_MilliS = Math.abs(System.currentTimeMillis());
		// A wink is marked done when its gif, named by the first ** part of the link, already
		// exists in the wink folder; otherwise it waits for download like other files.
		if (Type == 6) {
			String[] l = Spliter.split(Link, "**");
			if (new File(
					Environment.getExternalStorageDirectory(),
					Config.MainFolder + "/" + Config.WinkFolder + "/" + l[0]
							+ ".gif").exists()) {
				list.add(new ChatBAinfo(Contact_ID, ChatId + "", chat_type,
						Link, Config.FILE_DONE, "", Date_MilliS, 4, "", 0,
						Integer.parseInt(Lenght), 0, R_chat, SeverOrName));

			} else {
				list.add(new ChatBAinfo(Contact_ID, ChatId + "", chat_type,
						Link, Config.FILE_NOT_DOWNLOADED_OR_NOT_SENT, "",
						Date_MilliS, 4, "", 0, Integer.parseInt(Lenght), 0,
						R_chat, SeverOrName));
			}
		} else
			list.add(new ChatBAinfo(Contact_ID, ChatId + "", chat_type, Link,
					Config.FILE_NOT_DOWNLOADED_OR_NOT_SENT, "", Date_MilliS,
					4, "", 0, Integer.parseInt(Lenght), 0, R_chat, SeverOrName));
		Chat_Map.put(ChatId + "", Chat_position++);
		Chat_AAdap.notifyDataSetChanged();
		set_list_selection();
	}

	public void NudgeChat(String Contact_ID, String Chat_id,
			String SeverOrName) {
		// Incoming nudges use code 51 with status 0.
		long Date_MilliS = Math.abs(System.currentTimeMillis());
		// 51
		list.add(new ChatBAinfo(Contact_ID, Chat_id, "51", "", Config.NOT_FILE,
				"", Date_MilliS, 0, "", 0, 0, 0, "", SeverOrName));
		Chat_Map.put("" + Chat_id, Chat_position++);
		Chat_AAdap.notifyDataSetChanged();
		set_list_selection();
	}

	void set_list_selection() {
		// When the last row is in view the list jumps to the end; otherwise it moves to the first
		// visible row plus one.
		if (Chat_ListView.getLastVisiblePosition() == Chat_AAdap.getCount() - 1)
			Chat_ListView.setSelection(Chat_AAdap.getCount() - 1);
		else
			Chat_ListView.setSelection(Chat_ListView.getFirstVisiblePosition() + 1);
	}

	private void SendFileChat(int Type, Uri Filedata, int Is_Voice_Recorder) {
		// The next message id is the contact's highest stored messageid plus one: a highest value
		// of 7 gives 8. When no row exists it stays 0, and a first lookup that finds 0 gives 1.
		int messageID = 0;
		Cursor c1 = chatDbAdapter.database.rawQuery(
				"SELECT * FROM chat WHERE (messageid = ( SELECT MAX(messageid) FROM chat WHERE personid =?))",
				new String[] { String.valueOf(Contact_ID) });
		if (c1.moveToNext()) {
			messageID = c1.getInt(4);
			if ((firstmessage == 0) && (messageID == 0)) {
				messageID = 1;
				firstmessage = 1;
			} else
				messageID++;
		}
		c1.close();
		// The chat id is the clock's low 32 bits made non-negative; the send time is the full
		// millisecond value.
		int ChatId = (int) System.currentTimeMillis();
		if (ChatId < 0)
			ChatId = ChatId * (-1);
		long Date_MilliS = System.currentTimeMillis();
		if (Date_MilliS < 0L)
			Date_MilliS = Date_MilliS * (-1L);

		// Saves the file message with its Uri string as text, status 1, the given type and
		// Config.FILE_START; no row is added to list in this method.
		dbHelper.createChat(Contact_ID, Contact_NAME, 0, messageID, ChatId
				+ "", Filedata.toString(), 1, Date_MilliS + "", Contact_SERVER,
				Type + "", Config.FILE_START + "", "0", "0", "ANDROID");
		String Contact_Device;
		// The device label is ANDROID or SMS from the device flag; groups always use SMS.
		if (ODP)
			Contact_Device = "ANDROID";
		else
			Contact_Device = "SMS";
		String Source;
		String server_or_name;
		// A group stores its name where a one-to-one conversation stores the server.
		if (group) {
			Contact_Device = "SMS";
			Source = "group";
			server_or_name = Contact_NAME;
		} else {
			Source = "chat_contact";
			server_or_name = Contact_SERVER;
		}
		// The conversation preview is the label Methods.Chat_Type gives for the file type.
		String text = Methods.Chat_Type(Type);

		// Updates the contact's conversation row or creates one, so the conversation list shows
		// this send.
		Cursor c_conv = chatDbAdapter.database.rawQuery(
				"select * from conversations where conversation_id = ?",
				new String[] { String.valueOf(Contact_ID) });
		if (c_conv.moveToNext())
			dbHelper.updateConversation(c_conv.getLong(0), Contact_ID,
					Contact_NAME, Contact_Device, Contact_image_Link,
					server_or_name, text, Date_MilliS + "", "0", Source);
		else
			dbHelper.createConversation(Contact_ID, Contact_NAME,
					Contact_Device, Contact_image_Link, server_or_name, text,
					Date_MilliS + "", "0", Source);
		c_conv.close();
	}

	private void Send_text_Chat() {
		// Blank input, including whitespace only, sends nothing.
		if (!MyChat.getText().toString().trim().equals("")) {
			// A blocked contact gets a toast and nothing is stored or sent.
			Cursor c = chatDbAdapter.database.rawQuery(
					"SELECT * FROM TABLE_BLOCKED_CONTACT WHERE user_id =?",
					new String[] { String.valueOf(Contact_ID) });
			if (c.moveToNext()) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.Cblocked),
						Toast.LENGTH_LONG).show();
				c.close();
			} else {
				// Same next-message-id rule as SendFileChat.
				int messageId = 0;
				Cursor c1 = chatDbAdapter.database.rawQuery(
						"SELECT * FROM chat WHERE (messageid = ( SELECT MAX(messageid) FROM chat WHERE personid =?))",
						new String[] { String.valueOf(Contact_ID) });
				if (c1.moveToNext()) {
					messageId = c1.getInt(4);
					if ((firstmessage == 0) && (messageId == 0)) {
						messageId = 1;
						firstmessage = 1;
					} else
						messageId++;
				}
				c1.close();

				// Real_Chat keeps the typed text unchanged; it is what goes over the network.
				String Real_Chat, Chat1 = MyChat.getText().toString();
				Real_Chat = Chat1;
				int ChatId = (int) System.currentTimeMillis();
				if (ChatId < 0)
					ChatId = ChatId * (-1);
				long Date_MilliS = System.currentTimeMillis();
				if (Date_MilliS < 0L)
					Date_MilliS = Date_MilliS * (-1L);

				// The display copy turns line breaks into <br/> and emoticons into img tags.
				Chat1 = Chat1.replace("\n", "<br/>");
				Chat1 = get_html_SmiledText(Chat1);
				// The row is added before the escaping below, so list shows the unescaped text.
				list.add(new ChatBAinfo(Contact_ID, ChatId + "", "02", Chat1,
						Config.NOT_FILE, "", Date_MilliS, 1, "", 0, 0, 0,
						Real_Chat + Config.Chat_Spliter + Config.userName,
						Contact_SERVER));
				// The map entry pairs with the add above, before the send.
				Chat_Map.put(ChatId + "", Chat_position++);

				// For storage the markers and quote characters become entities such as &stars; and
				// &gt;; DisplayChat reverses them on load.
				Chat1 = Chat1.replace("**", "&stars;").replace("^^", "&head;")
						.replace("$$", "&dollars;")
						.replace("%%", "&percentage;").replace("##", "&sharp;")
						.replace("'", "&apos;").replace("\"", "&quote;")
						.replace(">", "&gt;").replace("<", "&lt;");
				String Contact_Device;
				// Device label rule as in SendFileChat.
				if (ODP)
					Contact_Device = "ANDROID";
				else
					Contact_Device = "SMS";
				String Source;
				// In a group the sender column stores the user name and the room gets the plain
				// text; a one-to-one chat stores the server and sends text plus
				// Config.Chat_Spliter plus the user name.
				if (group) {
					Contact_Device = "SMS";
					Source = "group";
					dbHelper.createChat(Contact_ID, Contact_NAME, 0, messageId,
							ChatId + "", Chat1, 1, Date_MilliS + "",
							Config.userName, "0", Config.NOT_FILE + "", "0",
							Real_Chat, "0");
					xmpp_service.SendGroupChat(Contact_ID, Real_Chat,
							ChatId + "");
					Chat_AAdap.notifyDataSetChanged();
				} else {
					Source = "chat_contact";

					dbHelper.createChat(Contact_ID, Contact_NAME, 0, messageId,
							ChatId + "", Chat1, 1, Date_MilliS + "",
							Contact_SERVER, "0", Config.NOT_FILE + "", "0",
							Real_Chat + Config.Chat_Spliter + Config.userName,
							Device_TYPE);
					Chat_AAdap.notifyDataSetChanged();
					// The same id is sent that was stored and mapped, so later status broadcasts
					// find the row.
					xmpp_service.SendChat(Contact_ID, Contact_SERVER, Real_Chat
							+ Config.Chat_Spliter + Config.userName, ChatId
							+ "");
				}
				// Preview and time of the conversation row become the escaped text and this send.
				Cursor c_conv = chatDbAdapter.database
						.rawQuery(
								"select * from conversations where conversation_id = ?",
								new String[] { String.valueOf(Contact_ID) });
				if (c_conv.moveToNext())
					dbHelper.updateConversation(c_conv.getLong(0), Contact_ID,
							Contact_NAME, Contact_Device, Contact_image_Link,
							Contact_SERVER, Chat1, Date_MilliS + "", "0",
							Source);
				else
					dbHelper.createConversation(Contact_ID, Contact_NAME,
							Contact_Device, Contact_image_Link, Contact_SERVER,
							Chat1, Date_MilliS + "", "0", Source);

				// The field is cleared and the list moved to the new last row.
				MyChat.setText("");
				Chat_ListView.setSelection((Chat_AAdap.getCount() - 1));

			}
		}
	}

	private void Send_Location(String loc) {
		// Same next-message-id rule as the other send paths.
		int messageId = 0;
		Cursor c1 = chatDbAdapter.database.rawQuery(
				"SELECT * FROM chat WHERE (messageid = ( SELECT MAX(messageid) FROM chat WHERE personid =?))",
				new String[] { String.valueOf(Contact_ID) });
		if (c1.moveToNext()) {
			messageId = c1.getInt(4);
			if ((firstmessage == 0) && (messageId == 0)) {
				messageId = 1;
				firstmessage = 1;
			} else
				messageId++;
		}
		c1.close();
		int ChatId = (int) System.currentTimeMillis();
		if (ChatId < 0)
			ChatId = ChatId * (-1);
		long Date_MilliS = System.currentTimeMillis();
		if (Date_MilliS < 0L)
			Date_MilliS = Date_MilliS * (-1L);
		// A location is stored as file type "4", already done, with real chat framed as
		// 50**location**user name^^$$.
		dbHelper.createChat(Contact_ID, Contact_NAME, 0, messageId, ChatId
				+ "", loc, 1, Date_MilliS + "", Contact_SERVER, "4",
				Config.FILE_DONE + "", "0", "50**" + loc + "**"
						+ Config.userName + "^^$$", "ANDROID");
		// The row shows empty text and carries Config.Server as its server.
		list.add(new ChatBAinfo(Contact_ID, ChatId + "", LOCATION_SENT, "",
				Config.FILE_DONE, "", Date_MilliS, 1, "", 0, 0, 0, "50**" + loc
						+ "**" + Config.userName + "^^$$", Config.Server));

		// Sent through the file-chat path with the same framed text that was stored.
		xmpp_service.Send_File_Chat(Contact_ID, Contact_SERVER, "50**" + loc
				+ "**" + Config.userName + "^^$$", ChatId + "");
		String Contact_Device;
		if (ODP)
			Contact_Device = "ANDROID";
		else
			Contact_Device = "SMS";
		String Source;
		String server_or_name;
		if (group) {
			Contact_Device = "SMS";
			Source = "group";
			server_or_name = Contact_NAME;
		} else {
			Source = "chat_contact";
			server_or_name = Contact_SERVER;
		}
		// The conversation preview is the fixed text * Location.
		Cursor c_conv = chatDbAdapter.database.rawQuery(
				"select * from conversations where conversation_id = ?",
				new String[] { String.valueOf(Contact_ID) });
		if (c_conv.moveToNext())
			dbHelper.updateConversation(c_conv.getLong(0), Contact_ID,
					Contact_NAME, Contact_Device, Contact_image_Link,
					server_or_name, "* Location", Date_MilliS + "", "0", Source);
		else
			dbHelper.createConversation(Contact_ID, Contact_NAME,
					Contact_Device, Contact_image_Link, server_or_name,
					"* Location", Date_MilliS + "", "0", Source);
		c_conv.close();
		// The id is mapped last; the row was appended earlier, so its index is still the value
		// Chat_position holds here.
		Chat_Map.put(ChatId + "", Chat_position++);
		Chat_AAdap.notifyDataSetChanged();
		Chat_ListView.setSelection((Chat_AAdap.getCount() - 1));
	}

	public String get_html_SmiledText(String text) {
		// Builds a copy of the text in which each emoticon key becomes an img tag whose src is the
		// emoticon's resource id; other characters are copied one by one.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			boolean Replaced = false;
			for (Map.Entry<String, Integer> entry : EmoticonsKeyClick.emoticons
					.entrySet()) {
				// Keys are tried in the map's iteration order and the first match wins.
				int length = entry.getKey().length();
				if (i + length > text.length())
					continue;
				if (text.subSequence(i, i + length).toString()
						.equals(entry.getKey())) {
					// After a two-character key at index i, i advances past both characters.
					builder.append("<img src=\"" + entry.getValue() + "\"/>");
					i += length - 1;
					Replaced = true;
					break;
				}
			}
			if (!Replaced) {
				builder.append(text.charAt(i));
			}
		}
		return builder.toString();
	}

	public static Spannable getSmiledText(Context context, String text) {
		// Same matching as EditText_getSmiledText: each emoticon key is covered by a 28 dp image
		// span.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		for (int i = 0; i < builder.length(); i++) {
			for (Map.Entry<String, Integer> entry : EmoticonsKeyClick.emoticons
					.entrySet()) {
				int length = entry.getKey().length();
				if (i + length > builder.length())
					continue;
				if (builder.subSequence(i, i + length).toString()
						.equals(entry.getKey())) {
					final float scale = context.getResources()
							.getDisplayMetrics().density;
					// Density 3.0 gives 84 px.
					int maxpixels = (int) (28 * scale + 0.5f);
					Bitmap BitmapOrg = BitmapFactory.decodeResource(
							context.getResources(), entry.getValue());
					BitmapDrawable bmd = new BitmapDrawable(BitmapOrg);
					bmd.setBounds(0, 0, maxpixels, maxpixels);
					builder.setSpan(new ImageSpan(bmd), i, i + length,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					i += length - 1;
					break;
				}
			}
		}
		return builder;
	}

	/*--------------------------------------- endregion Chats -------------------------*/

	/*---------------------------------region Get Location------------------------------*/
	private boolean Google_API_JSON(JSONObject json, List<Location_Property> loc_list2)
			throws JSONException {
		// Appends one entry per place in results, with name, cleaned types and
		// latitude%%longitude.
		boolean x = false;

		try {
			if (json != null) {
				// Returns true after all results are parsed; any exception is logged and returns
				// false, leaving entries already added in loc_list2.
				JSONArray JArray = json.getJSONArray("results");
				for (int i = 0; i < JArray.length(); i++) {
					JSONObject e = JArray.getJSONObject(i);
					JSONObject Location = e.getJSONObject("geometry")
							.getJSONObject("location");
					String longitude = Location.getString("lng");
					String Latitude = Location.getString("lat");
					// Types are cleaned from the JSON array text: ["cafe","food"] loses quotes and
					// brackets to give cafe,food, then a space is added after each comma to give
					// cafe, food; underscores become spaces.
					loc_list2.add(new Location_Property(e.getString("name"), e
							.getString("types").replaceAll("\"|\\[|\\]", "")
							.replaceAll("_", " ").replaceAll(",", ", "),
							Latitude + "%%" + longitude));
				}
				return true;
			}
		} catch (Exception e) {
			x = false;
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
		return x;

	}

	void Show_Location(final List<Location_Property> list) {
		// Shows the places in a dialog; choosing one sends it and closes the dialog.
		AlertDialog.Builder WinkBuilder = new AlertDialog.Builder(
				Chat.this);
		LayoutInflater inflater = (LayoutInflater) (getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View layout = inflater.inflate(R.layout.location_dialog, null);

		ListView lv = (ListView) layout.findViewById(R.id.location_list);

		LocBA = new Location_Adapter(Chat.this, list);
		lv.setAdapter(LocBA);

		// The tapped place's latitude%%longitude goes to Send_Location.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				Send_Location(list.get(position).getLocation());
				alertDialog_Location.dismiss();
			}
		});
		WinkBuilder.setView(layout);
		WinkBuilder.setCancelable(true);
		WinkBuilder.setTitle("Choose Location");
		alertDialog_Location = WinkBuilder.create();
		alertDialog_Location.setCanceledOnTouchOutside(true);
		alertDialog_Location.show();

	}

	void send_location() {
		try {
			// Thread-pool execution from API 11, plain execute before it.
			if (Build.VERSION.SDK_INT < 11)
				new Get_Location().execute();
			else
				new Get_Location().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
		}
	}

	void send_voice() {
		// The recorder's result comes back to onActivityResult as SOUND_PATH.
		Intent i = new Intent(this, VoiceRecorderActivity.class);
		startActivityForResult(i, VOICE_REQUEST_CODE);

	}

	void pick_gallery() {
		// Picks one image; the result goes through SendPreviewImageActivity before it is sent.
		Intent intent = new Intent();

		intent.setType("image/*");

		intent.setAction(Intent.ACTION_PICK);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.gallery)),
				GALLERY_REQUEST_CODE);
	}

	void pick_video() {
		// Picks one video; it is sent only when it passes the size check in onActivityResult.
		Intent intent = new Intent();

		intent.setType("video/*");

		intent.setAction(Intent.ACTION_PICK);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		startActivityForResult(
				Intent.createChooser(intent, "Select Video"),
				VIDEO_REQUEST_CODE);
	}

	private void TakePhotoAction() {

		// The camera writes to IMG_ plus the current milliseconds .png in the app's image folder;
		// mUri keeps that path for the result.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), Config.MainFolder + "/"
				+ Config.ImageFolder + "/IMG_"
				+ Math.abs(System.currentTimeMillis()) + ".png"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, CAMERA_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	void pick_audio() {

		// Picks a track from external audio media; the result is read and size checked in
		// onActivityResult.
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI),
				AUDIO_REQUEST_CODE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; cancelled or failed picks send nothing.
		if (resultCode == -1) {
			try {
				if (requestCode == GALLERY_REQUEST_CODE) {

					// The picked image's file path is read from the MediaStore DATA column and
					// handed to the preview screen.
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					// Get the cursor
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);

					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();

					Intent i = new Intent(this, SendPreviewImageActivity.class);
					Bundle b = new Bundle();
					b.putString("GALLERY_IMAGE_PATH", picturePath);
					i.putExtras(b);
					startActivityForResult(i, PREVIEW_REQUEST_CODE_1);

				} else if (requestCode == CAMERA_REQUEST_CODE) {
					// The camera result uses the saved mUri path; nothing is sent when mUri is
					// null.
					Uri myUri = null;
					if (mUri != null) {
						myUri = Uri.fromFile(new File(mUri.getPath().toString()));
						SendFileChat(1, myUri, 0);
					}

				} else if (requestCode == PREVIEW_REQUEST_CODE_1) {
					// The preview's returned path is parsed as a Uri string.
					String result = data.getStringExtra("Image_path_to_send");
					Uri myUri = Uri.parse(result);
					SendFileChat(1, myUri, 0);

				} else if (requestCode == PREVIEW_REQUEST_CODE_2) {
					// This preview code treats the returned path as a plain file path.
					String result = data.getStringExtra("Image_path_to_send");
					Uri myUri = Uri.fromFile(new File(result));
					SendFileChat(1, myUri, 0);
				} else if (requestCode == VIDEO_REQUEST_CODE) {
					// Reading and checking the video is posted to run after this callback returns.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							try {
								byte[] b = Methods.getBytesFromUri(
										data.getData(), getApplicationContext());
								// The size check uses whole KiB by integer division: 5,119,999
								// bytes give 4999 and are sent, while 5,120,000 bytes give 5000
								// and are refused.
								if (b.length / 1024 < 5000)
									SendFileChat(3, data.getData(), 0);
								else
									Toast.makeText(getApplicationContext(),
											"big file", Toast.LENGTH_SHORT)
											.show();
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					});

				} else if (requestCode == VOICE_REQUEST_CODE) {
					// Voice recordings go out as type 2 with the recorder flag set to 1, under the
					// same size limit.
					if (data.hasExtra("SOUND_PATH")) {
						String path = data.getExtras().getString("SOUND_PATH");
						Uri myUri = Uri.parse(path);
						byte[] b = Methods.getBytesFromUri_V_Rec(myUri,
								getApplicationContext());
						if (b.length / 1024 < 5000)
							SendFileChat(2, myUri, 1);

						else
							Toast.makeText(getApplicationContext(),
									"file too big to send", Toast.LENGTH_SHORT)
									.show();

					}
				} else if (requestCode == AUDIO_REQUEST_CODE) {
					// Picked audio is sent as type 2 with the recorder flag 0 when it is under the
					// limit.
					byte[] b = Methods.getBytesFromUri(data.getData(),
							getApplicationContext());
					if (b.length / 1024 < 5000)
						SendFileChat(2, data.getData(), 0);
					else
						Toast.makeText(getApplicationContext(),
								"file too big to send", Toast.LENGTH_SHORT)
								.show();

				}
			} catch (Exception x) {
				x.getMessage();
			}

		}
		// super.onActivityResult runs for every result, whether or not it was handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
