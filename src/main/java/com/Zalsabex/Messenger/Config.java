/*
 * Holds the app's shared constants and process-wide mutable settings in one class of static
 * fields. It contains lookup key strings, base server addresses, session fields, folder names,
 * role and access codes, and file-state integers. Many fields are static but not final, so every
 * class reads and writes one shared copy, and a change made anywhere is seen everywhere. Nothing
 * here sets the session fields, the multi-user-chat map or the spinner lists, so they keep their
 * defaults until other code assigns them.
 */
package com.Zalsabex.Messenger;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class Config
{

	/**
	 * Being static final and set from a literal, this is a compile-time constant, so blocks
	 * guarded by it are dropped from the compiled class while it is false.
	 */
	public static final boolean DEBUG_KEY	 = false;

	public static String app				 ="2";
	public static String GCM_SENDER_ID		 ="YOUR_GCM_SENDER_ID";
	
	public static String Vid 				 ="15";

	public static String LogentriesToken	 = "YOUR_LOGENTRIES_TOKEN";
	public static String Http_Link			 = "https://api-one.example";

	/**
	 * Base address for the terms pages that DisclaimerActivity builds by appending a path; since
	 * the field is not final, assigning it at runtime changes every URL built afterwards.
	 */
	public static String Http_Link_Old		 = "https://api-two.example";

	/**
	 * The session fields start empty, or 0 for Port, and nothing in this class fills them, so
	 * readers must allow for these defaults.
	 */
	public static String userId          	 = "";
	public static String Password        	 = "";
	public static String Server          	 = "";
	public static int    Port            	 = 0;
	public static String userName        	 = "";
	public static String PhoneModel		 	 = "4";
	public static String connectionError	 = "CONNECTION_ERROR";

	public static String Chat_Spliter		 = "**$%#!#^^$$";

	public final static String PREFS_NAME            = "SaudiChatMyPrefsFile"; 
	public final static String PREF_VALUE_REGISTERED = "REGISTERED";

	/**
	 * The Key_ and KEY_ strings are lookup keys, as in Methods.getPref(context,
	 * Config.key_selected_language) in DisclaimerActivity; changing a key's text stops it matching
	 * values already saved under the old text.
	 */
	public final static String Key_REGISTERED       = "Key_REGISTERED";

	public final static String Key_userId           = "userId";
	public final static String Key_userName         = "userName";
	public final static String Key_server            = "Server";
	public final static String Key_port              = "Port";
	public final static String Key_user_imageLink	 ="imageLink";
	public final static String Key_userRoom			 ="userRoom";
	public final static String Key_userAge			 ="userAge";
	public final static String Key_userEducation	 ="userEducation";
	public final static String Key_userStatus		 ="userStatus";
	public final static String Key_userGender		 ="userGender";
	public final static String Key_userDescription	 ="userDescription";
	public final static String Key_userInterest		 ="userInterest";

	public final static String Key_Nb_Visitors   	 ="Nb_Of_Visitors";

	public final static String Key_NEW_ROOM_IDS      ="NEW_ROOM_IDS";
	public final static String Key_OLD_ROOM_IDS      ="OLD_ROOM_IDS";

	public final static String Key_NEW_FORUM_IDS     ="NEW_FORUM_IDS";
	public final static String Key_OLD_FORUM_IDS     ="OLD_FORUM_IDS";

	public final static String KEY_NB_VISITED_UR_PROFILE="KEY_NB_VISITED_UR_PROFILE";

	public final static String Key_SEND_SMS_TEXT     ="SEND_SMS_TEXT";

	public final static String Key_have_profile     ="HAVE_PROFILE"; 

	public final static String LOCATION_MAX_DISTANCE     ="LOCATION_MAX_DISTANCE";


	public final static String KEY_LIST_FONT_SIZE 	 ="Chat_Font_Size";
	public final static String KEY_ENTER_IS_SEND  	 ="Enter_Is_Send";
	public final static String KEY_RINGTONE			 ="ring_tone_pref";
	public final static String KEY_CHAT_TONE		 ="Chat_Tone";
	public final static String KEY_CHECKBOX_NOTIFICATION_SOUND	   ="Perform_Sound_Notification";
	public final static String KEY_CHECKBOX_CHAT_TONE	   ="perform_Tone_in_Chat";
	public final static String KEY_CHECKBOX_NOTIFICATION_VIBRATE   ="perform_Vibrate_in_Chat";


	public final static String Key_gcm_pushId       ="pushId";	

	public static String MainFolder        = "SAUDI";
	public static String ImageFolder       = "SAUDI_Images";
	public static String VideoFolder      = "SAUDI_Video";
	public static String AudioFolder       = "SAUDI_Audio";
	public static String RecorderFolder    = "SAUDI_Recorder";
	public static String TempFolder        = "SAUDI_Temp";
	public static String CacheFolder       = "SAUDI_Cache";
	public static String WinkFolder        = "SAUDI_Winks";


	public static String WHATLOGOUT="WHATLOGOUT";
	public static String RUNNING="RUNNING";

	/**
	 * Declared without an initializer, so it is null until some code assigns a map, and callers
	 * must check or create it first.
	 */
	public static HashMap<String, MultiUserChat> My_MUC;

	public static String lastId           ="99999";

	/**
	 * The array reference is final but its elements can still be reassigned. Index 0 is January,
	 * so a month number such as 3 maps to MONTHS[2], March.
	 */
	public final static String [] MONTHS		 ={"January","February","March","April","May","June","July","August","September","October","November","December"};

	/**
	 * All four lists start as null and are shared by every class that touches them.
	 */
	public static ArrayList<MyProfileActivity.SpinnerItem> ROOMS_ARRAY, EDUCATION_ARRAY, STATUS_ARRAY, INTERESTS_ARRAY;

	/**
	 * Role codes are strings, so they must be compared with equals rather than ==.
	 */
	public static String Room_Moderator="1";
	public static String Room_Participant="2";

	/**
	 * These are plain mutable ints: NOT_FILE through FILE_DONE run 0 to 3, while FILE_START is 10,
	 * outside that run.
	 */
	public static int NOT_FILE=0;
	public static int FILE_NOT_DOWNLOADED_OR_NOT_SENT=1;
	public static int FILE_DOWNLOADING_OR_SENDING=2;
	public static int FILE_DONE=3;
	public static int FILE_START=10;
	// profiling
	public static String GLOBAL_PROFILING="GLOBAL_PROFILING";
	public static String GLOBAL_PROFILING_MODELS_VERSION ="GLOBAL_PROFILING_MODELS_VERSION";
	public static String GLOBAL_PROFILING_EDUCATION_VERSION="GLOBAL_PROFILING_EDUCATION_VERSION";
	public static String GLOBAL_PROFILING_STATUS_VERSION="GLOBAL_PROFILING_STATUS_VERSION";
	public static String GLOBAL_PROFILING_SEX_VERSION="GLOBAL_PROFILING_SEX_VERSION";

	// ************************** tab *************************************
	public static String KEY_TAB_IMSI                	= "tab_ismi";
	/**
	 * Access levels are numeric strings, "2" for full and "1" for half, so a check must compare
	 * the stored string with equals.
	 */
	public static final String FULL_ACCESS           	 = "2";
	public static final String HALF_ACCESS             = "1";

	/**
	 * key imsi
	 */
	public static final String Key_IMSI                	= "reg_imsi";


	//profile pic
	public static final String key_profile_pic              ="profile_pic_";
	public static final String key_cover_pic                ="cover_photo_";
	//language
	public final static String key_selected_language ="LANGUAGE";

	public static final String Key_is_full_access 	="Is_full_Access";
	/**
	 * Profile presence is likewise a string flag, "1" for yes and "0" for no.
	 */
	public static final String HAVE_PROFILE 	 ="1";
	public static final String DONT_HAVE_PROFILE ="0";


}
