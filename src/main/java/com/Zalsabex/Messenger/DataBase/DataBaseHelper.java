/*
 * Defines the SQLite schema for the messenger's local store, as one SQL CREATE string per table,
 * and hands it to Android's SQLiteOpenHelper. When the database is first opened, onCreate runs
 * every string in turn to build the 21 tables. When the stored schema version is lower than
 * DATABASE_VERSION, onUpgrade drops all 21 tables and rebuilds them through onCreate, so no stored
 * rows survive a version change. Any table added here needs both a CREATE call in onCreate and a
 * matching DROP in onUpgrade, or an upgrade will stop with a "table already exists" error or leave
 * stale data behind.
 */
package com.Zalsabex.Messenger.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens nothing itself: SQLiteOpenHelper opens or creates the database on the first
 * getReadableDatabase or getWritableDatabase call, then decides between onCreate and onUpgrade by
 * comparing the file's stored version with DATABASE_VERSION.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	
	/**
	 * File name under which SQLiteOpenHelper creates and reopens the database in the app's private
	 * database directory; changing it starts a new, empty database and leaves the old file in
	 * place.
	 */
	private static final String DATABASE_NAME = "saudidatabase";
	/**
	 * Compared with the version stored in the file: no file leads to onCreate, a lower stored
	 * value such as 46 leads to onUpgrade(db, 46, 47), and a higher one leads to the default
	 * onDowngrade, which throws because it is not overridden here.
	 */
	private static final int 	DATABASE_VERSION = 47;

	/**
	 * Plain "create table" without "if not exists", so running it against a database that already
	 * has chat fails; onCreate is only reached on an empty file or after the drops in onUpgrade.
	 * Inserts that leave personid, name, exchangeid, message or dttm null are rejected by the NOT
	 * NULL constraints.
	 */
	private static final String DATABASE_CREATE = 
	        "create table chat (_id integer primary key autoincrement, personid text not null, name text not null,fromto integer, messageid integer, exchangeid text not null, " +
	        "message text not null, status integer, dttm text not null, server text, chattype text, tstatus text, file_lenght text, real_text text, device_type text);";
	
	/**
	 * Same column list as chat, column for column, so a row can be copied between the two tables
	 * by name; a column added to one needs adding to the other to keep that true.
	 */
	private static final String DATABASE_CREATE1 = 
	        "create table pending (_id integer primary key autoincrement, personid text not null, name text not null,fromto integer, messageid integer, exchangeid text not null, " +
	        "message text not null, status integer, dttm text not null, server text, chattype text, tstatus text, file_lenght text, real_text text, device_type text);";
	
	/**
	 * Every column except server and flag is NOT NULL, so a favorite row needs all eleven of those
	 * values when it is inserted.
	 */
	private static final String DATABASE_CREATE2 = 
	        "create table favorite (_id integer primary key autoincrement, image text not null, personid text not null, name text not null," +
	        "distance text not null, age text not null, gender text not null, description text not null, longitude text not null, latitude text not null, model text not null, server text, flag text);";

	/**
	 * Holds one chatid number for each personid; nothing in the schema makes personid unique, so
	 * duplicate rows for one person are possible.
	 */
	private static final String DATABASE_CREATE3 = 
	        "create table maxchat (_id integer primary key autoincrement, personid text not null, chatid integer);";
	
	/**
	 * user_cover_thumb and user_cover_url are declared with no type, so SQLite gives them no
	 * affinity and stores each value in whatever type it is bound with.
	 */
	private static final String DATABASE_CREATE4 = 
	        "create table visitors (_id integer primary key autoincrement, image text not null, personid text not null, name text not null," +
	        "distance text not null, age text not null, gender text not null, description text not null, longitude text not null, latitude text not null, " +
	        "model text not null, server text, flag text ,user_cover_thumb,user_cover_url);";
	
	/**
	 * Only room_jid is required; name, description and role may be null.
	 */
	private static final String DATABASE_CREATE6 = 
	        "create table rooms (_id integer primary key autoincrement, room_jid text not null, room_name text, room_descreption text, room_user_role text);";

	private static final String DATABASE_CREATE7 = 
	        "create table room_particitants (_id integer primary key autoincrement, part_id text not null, part_name text, part_role text, part_room text);";

	/**
	 * All ten data columns are NOT NULL, so code that writes a conversation must supply every one,
	 * even as an empty string.
	 */
	private static final String DATABASE_CONVERSATION = 
	        "create table conversations (_id integer primary key autoincrement, conversation_id text not null, conversation_name text not null, " +
	        "conversation_device text not null, conversation_status text not null, conversation_server text not null, conversation_chat text not null, " +
	        "conversation_time text not null, conversation_nrc text not null, conversation_type text not null);";
	
	/**
	 * emoji_date is optional text, and ordering by it depends on how the text is written.
	 */
	private static final String DATABASE_RECENT_EMOJI = 
	        "create table recent_emoji (_id integer primary key autoincrement, emoji_id integer, emoji_unicode text not null, emoji_date text);";
	
	/**
	 * Like every QUERY_ string below, it uses "if not exists" and leaves its columns untyped; only
	 * _id is typed, as the autoincrement key, so values are kept exactly as bound.
	 */
	private static final String QUERY_CREATE_TABLE_USERS_PROFILES =
            "CREATE TABLE if not exists users_profiles ("
                    + "_id integer PRIMARY KEY autoincrement,"

                    + "user_id,user_phone_model,user_name,user_gender,user_age,user_status,"
                             + "user_description,user_personal_message,user_interest_id"
                             + ",user_interest_en,user_interest_ar,user_interest_ur,"
                             + "user_education_id,user_education_en,user_education_ar,"
                             + "user_education_ur,user_case,user_favorate,user_bb_pin,"
                             + "user_is_xmpp,user_xmpp_name,user_image_count,"
                             + "user_thumbnail_link,"
                             + "user_image_name_0,user_image_name_1,user_image_name_2,"
                             + "user_image_small,user_mobile_name,user_flag_id,"
                             + "user_flag_name_en,user_flag_name_ar,user_flag_name_ur,"
            				 + "user_cover_thumb,user_cover_url);";
	/**
	 * Column names are upper case, but SQLite matches identifiers without regard to case, so
	 * queries may spell them in either case.
	 */
	private static final String QUERY_CREATE_TABLE_FAVORITES_CONTACTS =
            "CREATE TABLE if not exists FAVORITES_CONTACTS ("
                    + "_id integer PRIMARY KEY autoincrement,"

                    + "NUMBER,NB_OF_COMMON_FRIENDS,NICKNAME,USER_ID,SEX,AGE,STATUS,"
                             + "PERSONAL_MSG,XMPP,XMPP_SERVER,PHONE_MODEL,"
                             + "ROW_NUMBER,IMAGE_THUMB,IMAGE_URL,COUNTRY_FLAG,"
                             + "EDUCATION_ID,MOBILE_NAME,FAVORITE_TYPE,user_cover_thumb,user_cover_url);";

	private static final String QUERY_CREATE_TABLE_TEMP_CONTACTS =
            "CREATE TABLE if not exists TEMP_CONTACTS ("
                    + "_id integer PRIMARY KEY autoincrement,"

                    + "TEMP_CONTACTS_NAME,TEMP_CONTACTS_NUMBER,TEMP_CONTACTS_ID);";

	private static final String QUERY_CREATE_TABLE_PHONE_CONTACTS =
            "CREATE TABLE if not exists PHONE_CONTACTS ("
                    + "_id integer PRIMARY KEY autoincrement,"

                    + "PHONE_CONTACTS_NAME,PHONE_CONTACTS_NUMBER,PHONE_CONTACTS_ID);";

	/**
	 * Public, unlike the DATABASE_ strings, so code outside this class can read the statement.
	 */
	public static final 	String QUERY_CREATE_TABLE_BLOCKED_CONTACT =
            "CREATE TABLE if not exists TABLE_BLOCKED_CONTACT ("
                    + "_id integer PRIMARY KEY autoincrement,"

                    + "imageBase64,user_id,user_name,user_age,userGender,user_description"
                             + ",roomText,roomTextAr,clientType,XMPP_Server_Name,mobileName"
                             + ",flagId,user_cover_thumb,user_cover_url);";
	
	
	/**
	 * The name_ar, name_en and name_ur columns hold one label per language for each ddl_id.
	 */
	public static final 	String QUERY_CREATE_TABLE_DDL_SETTINGS =
            "CREATE TABLE if not exists ddl_settings ("
                    + "_id integer PRIMARY KEY autoincrement,"

                    + "ddl_id,name_ar,name_en,name_ur,type);";

	public static final 	String QUERY_CREATE_TABLE_MAIN_CHANNELS =
            "CREATE TABLE if not exists MAIN_CHANNELS ("
                    + "_id integer PRIMARY KEY autoincrement,"

                    + "MAIN_CHANNEL_ID,MAIN_CHANNEL_NAME_AR,MAIN_CHANNEL_NAME_EN,"
                             + "MAIN_CHANNEL_NAME_UR,MAIN_CHANNEL_IMAGE_LINK_SQUARE,"
                             + "MAIN_CHANNEL_IMAGE_LINK_LANDSCAPE,MAIN_CHANNEL_IS_CHANNEL_NEXT"
                             + ",VERSION);";
	
	
	/**
	 * Holds the same kind of columns as MAIN_CHANNELS plus KEY_CATEGORY_CHANNEL_PARENT_ID, which
	 * the schema leaves unconstrained; no foreign key ties it to another table.
	 */
	public static final 	String QUERY_CREATE_TABLE_CATEGORIES_CHANNELS =
            "CREATE TABLE if not exists CATEGORIES_CHANNELS ("
                    + "_id integer PRIMARY KEY autoincrement,"

                    + "CATEGORY_CHANNEL_ID,CATEGORY_CHANNEL_NAME_AR,"
                             + "CATEGORY_CHANNEL_NAME_EN,CATEGORY_CHANNEL_NAME_UR,"
                             + "KEY_CATEGORY_CHANNEL_IMAGE_LINK_SQUARE"
                             + ",KEY_CATEGORY_CHANNEL_IMAGE_LINK_LANDSCAPE,"
                             + "KEY_CATEGORY_CHANNEL_IS_CHANNEL,KEY_CATEGORY_CHANNEL_ID_SERV"
                             + ",CATEGORY_CHANNEL_IDSENT,KEY_CATEGORY_CHANNEL_VERSION,KEY_CATEGORY_CHANNEL_PARENT_ID);";
	
	
	public static final 	String QUERY_CREATE_TABLE_SUB_CATEGORIES_CHANNELS =
            "CREATE TABLE if not exists SUB_CATEGORIES_CHANNELS ("
                    + "_id integer PRIMARY KEY autoincrement,"

                    + "SUB_CATEGORIES_CHANNEL_ID,SUB_CATEGORIES_CHANNEL_NAME_AR,"
                             + "SUB_CATEGORIES_CHANNEL_NAME_EN,SUB_CATEGORIES_CHANNEL_NAME_UR,"
                             + "KEY_SUB_CATEGORIES_CHANNEL_IMAGE_LINK_SQUARE"
                             + ",KEY_SUB_CATEGORIES_CHANNEL_IMAGE_LINK_LANDSCAPE,"
                             + "KEY_SUB_CATEGORIES_CHANNEL_IS_CHANNEL,KEY_SUB_CATEGORIES_CHANNEL_ID_SERV"
                             + ",SUB_CATEGORIES_CHANNEL_IDSENT,KEY_SUB_CATEGORIES_CHANNEL_VERSION,KEY_SUB_CATEGORIES_CHANNEL_PARENT_ID);";
	
	/**
	 * KEY_MY_CHANNELS_FEED_COUNT is the only column with a declared type; its integer affinity
	 * turns numeric text such as "5" into the integer 5 on insert.
	 */
	public static final 	String QUERY_CREATE_TABLE_MY_CHANNELS =
            "CREATE TABLE if not exists TABLE_MY_CHANNELS ("
                    + "_id integer PRIMARY KEY autoincrement,"

                    + "MY_CHANNELS_SIM_ID_AR,MY_CHANNELS_SIM_ID_EN,MY_CHANNELS_USER_BILLED_AR,"
                             + "MY_CHANNELS_USER_BILLED_EN,KEY_MY_CHANNELS_IS_ACTIVE_AR,KEY_MY_CHANNELS_IS_ACTIVE_EN"
                             + ",MY_CHANNELS_ID_SERV_LANG_AR,MY_CHANNELS_ID_SERV_LANG_EN,MY_CHANNELS_ID_LANG_AR"
                             + ",MY_CHANNELS_ID_LANG_EN,KEY_MY_CHANNELS_LANGAR_AR,KEY_MY_CHANNELS_LANGEN_AR"
                             + ",KEY_MY_CHANNELS_LANGAR_EN,KEY_MY_CHANNELS_LANGEN_EN"
                             + ",KEY_MY_CHANNELS_XMPP_SERVER,KEY_MY_CHANNELS_IS_FREE,KEY_MY_CHANNELS_ID_SERV,"
                             + "KEY_MY_CHANNELS_CAT_ID"
                             + ",KEY_MY_CHANNELS_SUB_ID,KEY_MY_CHANNELS_MAIN_ID,KEY_MY_CHANNELS_VERSMAIN,KEY_MY_CHANNELS_VERSCAT"
                             + ",KEY_MY_CHANNELS_VERSSUB,KEY_MY_CHANNELS_MSGCREDITSEN,KEY_MY_CHANNELS_MSGCREDITSAR"
                             + ",KEY_MY_CHANNELS_NBOFSUBSCRIBERS,KEY_MY_CHANNELS_IMAGE_SQUARE"
                             + ",KEY_MY_CHANNELS_IMAGE_LAND,KEY_MY_CHANNELS_SERVDESCEN"
                             + ",KEY_MY_CHANNELS_SERVDESCAR,KEY_MY_CHANNELS_SERVERNAME,KEY_MY_CHANNELS_CHANNELEN"
                             + ",KEY_MY_CHANNELS_CHANNELAR,KEY_MY_CHANNELS_FEESEN,KEY_MY_CHANNELS_FEESAR,"
                             + "KEY_MY_CHANNELS_FEED_COUNT integer);";
	
	/**
	 * Repeats the users_profiles columns and adds USER_COMMON_FRIENDS and USER_ROW_NUMBER before
	 * the two cover columns.
	 */
	public static final 	String QUERY_CREATE_TABLE_PEOPLE_YOU_MAY_KNOW =
            "CREATE TABLE if not exists TABLE_PEOPLE_YOU_MAY_KNOW ("
                    + "_id integer PRIMARY KEY autoincrement,"

                    + "user_id,user_phone_model,user_name,user_gender,user_age,user_status"
                             + ",user_description,user_personal_message,user_interest_id"
                             + ",user_interest_en,user_interest_ar,user_interest_ur"
                             + ",user_education_id,user_education_en,user_education_ar"
                             + ",user_education_ur,user_case,user_favorate,user_bb_pin"
                             + ",user_is_xmpp,user_xmpp_name,user_image_count"
                             + ",user_thumbnail_link,user_image_name_0,user_image_name_1"
                             + ",user_image_name_2,user_image_small,user_mobile_name"
                             + ",user_flag_id,user_flag_name_en,user_flag_name_ar"
                             + ",user_flag_name_ur,USER_COMMON_FRIENDS"
                             + ",USER_ROW_NUMBER,user_cover_thumb,user_cover_url);";

	
	/**
	 * The table name TABlE_FEEDS matches TABLE_FEEDS in SQL because identifiers are compared
	 * without regard to case, and onUpgrade drops it under this same spelling.
	 */
	public static final String QUERY_CREATE_TABLE_FEEDS =
            "CREATE TABLE if not exists TABlE_FEEDS ("
                    + "_id integer PRIMARY KEY autoincrement,FEED_ID,FEED_TO,FEED_FROM"
                             + ",FEED_TYPE,FEED_FILE_NAME,FEED_FILE_URL,FEED_FILE_SIZE"
                             + ",FEED_TITLE,FEED_DESCRIPTION,FEED_LINK,FEED_DATE,FEED_ID_SERV"
                             + ",FEED_ID_SERV_LANG,FEED_FILE_THUMB_URL,KEY_FEED_CHANNEL_NAME_AR"
                             + ",KEY_FEED_CHANNEL_NAME_EN);";

	
	
	
	/**
	 * Creating the helper does no disk work; the database opens on the first call that needs it.
	 */
	public DataBaseHelper (Context context) {
		
		// The null factory makes the framework use its default cursor type for queries.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction, so if any statement throws, none of the
	 * tables remain and the version stays unset; the next open tries again. No table refers to
	 * another, so the order of the calls does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// The nine DATABASE_ statements fail if their table already exists, while the twelve
		// QUERY_ statements that follow skip it; on a fresh file both kinds simply create the
		// table.
		db.execSQL(DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE1);
		db.execSQL(DATABASE_CREATE2);
		db.execSQL(DATABASE_CREATE3);
		db.execSQL(DATABASE_CREATE4);
		db.execSQL(DATABASE_CREATE6);
		db.execSQL(DATABASE_CREATE7);
		db.execSQL(DATABASE_CONVERSATION);
		db.execSQL(DATABASE_RECENT_EMOJI);
		db.execSQL(QUERY_CREATE_TABLE_USERS_PROFILES);
		db.execSQL(QUERY_CREATE_TABLE_FAVORITES_CONTACTS);
		db.execSQL(QUERY_CREATE_TABLE_TEMP_CONTACTS);
		db.execSQL(QUERY_CREATE_TABLE_PHONE_CONTACTS);
		db.execSQL(QUERY_CREATE_TABLE_BLOCKED_CONTACT);
		db.execSQL(QUERY_CREATE_TABLE_DDL_SETTINGS);
		db.execSQL(QUERY_CREATE_TABLE_MAIN_CHANNELS);
		db.execSQL(QUERY_CREATE_TABLE_CATEGORIES_CHANNELS);
		db.execSQL(QUERY_CREATE_TABLE_SUB_CATEGORIES_CHANNELS);
		db.execSQL(QUERY_CREATE_TABLE_MY_CHANNELS);
		db.execSQL(QUERY_CREATE_TABLE_PEOPLE_YOU_MAY_KNOW);
		db.execSQL(QUERY_CREATE_TABLE_FEEDS);

	}

	/**
	 * Ignores oldVersion and newVersion: any upgrade, whether from 1 or from 46, gives the same
	 * result, 21 empty tables at the new version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// IF EXISTS keeps the upgrade going when an older schema never had one of these tables;
		// without it the first missing table would throw and roll back the whole upgrade.
		db.execSQL("DROP TABLE IF EXISTS chat");
		db.execSQL("DROP TABLE IF EXISTS pending");
		db.execSQL("DROP TABLE IF EXISTS favorite");
		db.execSQL("DROP TABLE IF EXISTS maxchat");
		db.execSQL("DROP TABLE IF EXISTS visitors");
		db.execSQL("DROP TABLE IF EXISTS rooms");
		db.execSQL("DROP TABLE IF EXISTS room_particitants");
		db.execSQL("DROP TABLE IF EXISTS conversations");
		db.execSQL("DROP TABLE IF EXISTS recent_emoji");
		db.execSQL("DROP TABLE IF EXISTS users_profiles");
		db.execSQL("DROP TABLE IF EXISTS FAVORITES_CONTACTS");
		db.execSQL("DROP TABLE IF EXISTS TEMP_CONTACTS");
		db.execSQL("DROP TABLE IF EXISTS PHONE_CONTACTS");
        db.execSQL("DROP TABLE IF EXISTS TABLE_BLOCKED_CONTACT");
        db.execSQL("DROP TABLE IF EXISTS ddl_settings");
        db.execSQL("DROP TABLE IF EXISTS MAIN_CHANNELS");
        db.execSQL("DROP TABLE IF EXISTS CATEGORIES_CHANNELS");
        db.execSQL("DROP TABLE IF EXISTS SUB_CATEGORIES_CHANNELS");
        db.execSQL("DROP TABLE IF EXISTS TABLE_MY_CHANNELS");
        db.execSQL("DROP TABLE IF EXISTS TABLE_PEOPLE_YOU_MAY_KNOW");
        db.execSQL("DROP TABLE IF EXISTS TABlE_FEEDS");
		// Runs in the same upgrade transaction as the drops, so the new version number is stored
		// only when every table has been rebuilt.
		onCreate(db);
	}
}
