/*
 * Wraps one writable SQLite database behind a single shared adapter: the class creates its own
 * instance when it is loaded, stores the opened handle in a static field, and every method reads
 * or writes through that handle. The public constants name the tables and columns that the insert,
 * update, delete and query methods put into ContentValues and SQL text. Most writes either insert
 * a new row or update and delete by the _id row id, often after a query has found that id from a
 * business key such as a user id or a channel service id. Query methods return live cursors that
 * the caller must close, while the existence checks and counts close their own. Phone contacts are
 * synchronised by filling a temporary snapshot table and comparing it with the stored table
 * through joins on the number column.
 */
package com.Zalsabex.Messenger.DataBase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Zalsabex.Messenger.ApplicationContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state of its own. The database handle is static, so every instance, including
 * the singleton, works on whatever database the most recent constructor call opened.
 */
public class chatDbAdapter {
    
    /**
     * Row-id column used in every by-row where clause in this class. Those clauses are built by
     * concatenation: "_id" + '=' + 42 yields _id=42, because once a String comes first the char is
     * appended as a character.
     */
    public static final String KEY_ROWID="_id";
    /**
     * Holds the same text as KEY_PERSONID. fetchChat selects this key, so it reads the same
     * personid column that createContentValues writes.
     */
    public static final String KEY_PERSONMAXID="personid";
    public static final String KEY_PERSONID="personid";
    public static final String KEY_EXCHANGEID="exchangeid";
    public static final String KEY_MESSAGEID="messageid";
    public static final String KEY_MESSAGE="message";
    public static final String KEY_FROMTO="fromto";
    public static final String KEY_NAME="name";
    public static final String KEY_STATUS="status";
    public static final String KEY_MAXCHATID="chatid";
    public static final String KEY_CHAT_TYPE = "chattype" ;
    public static final String KEY_TYPE_STATUS="tstatus";
    public static final String KEY_DATETIME="dttm";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_DISTANCE="distance";
    public static final String KEY_AGE="age";
    public static final String KEY_GENDER="gender";
    public static final String KEY_DESCRIPTION="description";
    public static final String KEY_LONGITUDE="longitude";
    public static final String KEY_LATITUDE="latitude";
    public static final String KEY_MODEL="model";
    public static final String KEY_FLAG="flag";
    public static final String KEY_SERVER="server";
    public static final String KEY_USER_COVER_URL="user_cover_url" ;
    public static final String KEY_USER_COVER_THUMB_URL="user_cover_thumb" ;
    public static final String KEY_TYPE_CONTACT="contact";
    public static final String KEY_FILE_LENGHT="file_lenght";
    public static final String KEY_IMAGEBASE64="imageBase64";
    public static final String KEY_USER_PHONE_MODEL = "user_phone_model" ;
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_AGE = "user_age";
    public static final String KEY_USER_GENDER = "userGender";
    public static final String KEY_USER_DESCRIPTION = "user_description";
    public static final String KEY_CLIENT_TYPE = "clientType";
    public static final String KEY_XMPP_SERVER_NAME = "XMPP_Server_Name";
    public static final String KEY_MOBILE_NAME = "mobileName";
    public static final String KEY_FLAG_ID = "flagId";
    
    /**
     * Columns of the stored phone contacts. The number column is the join key that getNewContacts,
     * getDeletedContacts, removeDeltedContacts and CopyNewTempToFavorite compare against the
     * temporary table.
     */
    public static final String KEY_PHONE_CONTACTS_NAME = "PHONE_CONTACTS_NAME";
    public static final String KEY_PHONE_CONTACTS_NUMBER = "PHONE_CONTACTS_NUMBER";
    public static final String KEY_PHONE_CONTACTS_ID = "PHONE_CONTACTS_ID";
    
    /**
     * Columns of the temporary snapshot table that insertTempContact fills. Its number, name and
     * id are matched against the stored phone contacts to find new, renamed and removed entries.
     */
    public static final String KEY_TEMP_CONTACTS_NAME = "TEMP_CONTACTS_NAME";
    public static final String KEY_TEMP_CONTACTS_NUMBER = "TEMP_CONTACTS_NUMBER";
    public static final String KEY_TEMP_CONTACTS_ID = "TEMP_CONTACTS_ID";
    
    public static final String TABLE_PHONE_CONTACTS = "PHONE_CONTACTS";
    public static final String TABLE_TEMP_CONTACTS = "TEMP_CONTACTS";
    
    public static final String KEY_EMOJI_ID ="emoji_id";
    public static final String KEY_EMOJI_UNICODE ="emoji_unicode";
    public static final String KEY_EMOJI_DATE ="emoji_date";
    
    /**
     * Columns of TABLE_MY_CHANNELS, most of them in Arabic and English pairs. unsubsribeChannelAR,
     * unsubsribeChannelEN and selectChannel match on the per-language service ids, while
     * KEY_MY_CHANNELS_ID_SERV identifies the channel for selectMyChannel and
     * deleteDesactivatedChannel.
     */
    public static final String KEY_MY_CHANNELS_SIM_ID_AR = "MY_CHANNELS_SIM_ID_AR";
    public static final String KEY_MY_CHANNELS_SIM_ID_EN = "MY_CHANNELS_SIM_ID_EN";
    public static final String KEY_MY_CHANNELS_USER_BILLED_AR = "MY_CHANNELS_USER_BILLED_AR";
    public static final String KEY_MY_CHANNELS_USER_BILLED_EN = "MY_CHANNELS_USER_BILLED_EN";
    public static final String KEY_MY_CHANNELS_IS_ACTIVE_AR = "KEY_MY_CHANNELS_IS_ACTIVE_AR";
    public static final String KEY_MY_CHANNELS_IS_ACTIVE_EN = "KEY_MY_CHANNELS_IS_ACTIVE_EN";
    public static final String KEY_MY_CHANNELS_ID_SERV_LANG_AR = "MY_CHANNELS_ID_SERV_LANG_AR";
    public static final String KEY_MY_CHANNELS_ID_SERV_LANG_EN = "MY_CHANNELS_ID_SERV_LANG_EN";
    public static final String KEY_MY_CHANNELS_ID_LANG_AR = "MY_CHANNELS_ID_LANG_AR";
    public static final String KEY_MY_CHANNELS_ID_LANG_EN = "MY_CHANNELS_ID_LANG_EN";
    public static final String KEY_MY_CHANNELS_LANGAR_AR = "KEY_MY_CHANNELS_LANGAR_AR";
    public static final String KEY_MY_CHANNELS_LANGEN_AR = "KEY_MY_CHANNELS_LANGEN_AR";
    public static final String KEY_MY_CHANNELS_LANGAR_EN = "KEY_MY_CHANNELS_LANGAR_EN";
    public static final String KEY_MY_CHANNELS_LANGEN_EN = "KEY_MY_CHANNELS_LANGEN_EN";
    public static final String KEY_MY_CHANNELS_XMPP_SERVER = "KEY_MY_CHANNELS_XMPP_SERVER";
    public static final String KEY_MY_CHANNELS_IS_FREE = "KEY_MY_CHANNELS_IS_FREE";
    public static final String KEY_MY_CHANNELS_ID_SERV = "KEY_MY_CHANNELS_ID_SERV";
    public static final String KEY_MY_CHANNELS_CAT_ID = "KEY_MY_CHANNELS_CAT_ID";
    public static final String KEY_MY_CHANNELS_SUB_ID = "KEY_MY_CHANNELS_SUB_ID";
    public static final String KEY_MY_CHANNELS_MAIN_ID = "KEY_MY_CHANNELS_MAIN_ID";
    public static final String KEY_MY_CHANNELS_VERSMAIN = "KEY_MY_CHANNELS_VERSMAIN";
    public static final String KEY_MY_CHANNELS_VERSCAT = "KEY_MY_CHANNELS_VERSCAT";
    public static final String KEY_MY_CHANNELS_VERSSUB = "KEY_MY_CHANNELS_VERSSUB";
    public static final String KEY_MY_CHANNELS_MSGCREDITSEN = "KEY_MY_CHANNELS_MSGCREDITSEN";
    public static final String KEY_MY_CHANNELS_MSGCREDITSAR = "KEY_MY_CHANNELS_MSGCREDITSAR";
    public static final String KEY_MY_CHANNELS_NBOFSUBSCRIBERS = "KEY_MY_CHANNELS_NBOFSUBSCRIBERS";
    public static final String KEY_MY_CHANNELS_IMAGE_SQUARE = "KEY_MY_CHANNELS_IMAGE_SQUARE";
    public static final String KEY_MY_CHANNELS_IMAGE_LAND = "KEY_MY_CHANNELS_IMAGE_LAND";
    public static final String KEY_MY_CHANNELS_SERVDESCEN = "KEY_MY_CHANNELS_SERVDESCEN";
    public static final String KEY_MY_CHANNELS_SERVDESCAR = "KEY_MY_CHANNELS_SERVDESCAR";
    public static final String KEY_MY_CHANNELS_SERVERNAME = "KEY_MY_CHANNELS_SERVERNAME";
    public static final String KEY_MY_CHANNELS_CHANNELEN = "KEY_MY_CHANNELS_CHANNELEN";
    public static final String KEY_MY_CHANNELS_CHANNELAR = "KEY_MY_CHANNELS_CHANNELAR";
    public static final String KEY_MY_CHANNELS_FEESEN = "KEY_MY_CHANNELS_FEESEN";
    public static final String KEY_MY_CHANNELS_FEESAR = "KEY_MY_CHANNELS_FEESAR";
    /**
     * Integer counter kept for each subscribed channel. insertMyChannel and
     * updateMychannelfeedCount derive it from the stored value instead of storing the caller's
     * number as given.
     */
    public static final String KEY_MY_CHANNELS_FEED_COUNT = "KEY_MY_CHANNELS_FEED_COUNT";
    
    /**
     * Columns of MAIN_CHANNELS. KEY_MAIN_CHANNEL_ID is the business key that updateMainChannel and
     * deleteMainChannel look up before they act on row ids.
     */
    public static final String KEY_MAIN_CHANNEL_ID = "MAIN_CHANNEL_ID";
    public static final String KEY_MAIN_CHANNEL_NAME_AR = "MAIN_CHANNEL_NAME_AR";
    public static final String KEY_MAIN_CHANNEL_NAME_EN = "MAIN_CHANNEL_NAME_EN";
    public static final String KEY_MAIN_CHANNEL_NAME_UR = "MAIN_CHANNEL_NAME_UR";
    public static final String KEY_MAIN_CHANNEL_IMAGE_LINK_SQUARE = "MAIN_CHANNEL_IMAGE_LINK_SQUARE";
    public static final String KEY_MAIN_CHANNEL_IMAGE_LINK_LANDSCAPE = "MAIN_CHANNEL_IMAGE_LINK_LANDSCAPE";
    public static final String KEY_MAIN_CHANNEL_IS_CHANNEL_NEXT = "MAIN_CHANNEL_IS_CHANNEL_NEXT";
    public static final String KEY_MAIN_CHANNEL_VERSION = "VERSION";
    
         
    /**
     * Columns of CATEGORIES_CHANNELS. Rows are grouped under a parent through
     * KEY_CATEGORY_CHANNEL_PARENT_ID, which ifThereIsCategoryChannels and getAllCategoryChannels
     * filter on.
     */
    public static final String KEY_CATEGORY_CHANNEL_ID = "CATEGORY_CHANNEL_ID";
    public static final String KEY_CATEGORY_CHANNEL_IDSENT = "CATEGORY_CHANNEL_IDSENT";
    public static final String KEY_CATEGORY_CHANNEL_NAME_AR = "CATEGORY_CHANNEL_NAME_AR";
    public static final String KEY_CATEGORY_CHANNEL_NAME_UR = "CATEGORY_CHANNEL_NAME_UR";
    public static final String KEY_CATEGORY_CHANNEL_NAME_EN = "CATEGORY_CHANNEL_NAME_EN";
    public static final String KEY_CATEGORY_CHANNEL_IMAGE_LINK_SQUARE = "KEY_CATEGORY_CHANNEL_IMAGE_LINK_SQUARE";
    public static final String KEY_CATEGORY_CHANNEL_IMAGE_LINK_LANDSCAPE = "KEY_CATEGORY_CHANNEL_IMAGE_LINK_LANDSCAPE";
    public static final String KEY_CATEGORY_CHANNEL_IS_CHANNEL = "KEY_CATEGORY_CHANNEL_IS_CHANNEL";
    public static final String KEY_CATEGORY_CHANNEL_ID_SERV = "KEY_CATEGORY_CHANNEL_ID_SERV";
    public static final String KEY_CATEGORY_CHANNEL_VERSION = "KEY_CATEGORY_CHANNEL_VERSION";
    public static final String KEY_CATEGORY_CHANNEL_PARENT_ID = "KEY_CATEGORY_CHANNEL_PARENT_ID";
    
    /**
     * Columns of SUB_CATEGORIES_CHANNELS, laid out like the category columns. Rows are grouped by
     * KEY_SUB_CATEGORIES_CHANNEL_PARENT_ID for listing, and matched on
     * KEY_SUB_CATEGORIES_CHANNEL_ID for update and delete.
     */
    public static final String KEY_SUB_CATEGORIES_CHANNEL_ID = "SUB_CATEGORIES_CHANNEL_ID";
    public static final String KEY_SUB_CATEGORIES_CHANNEL_IDSENT = "SUB_CATEGORIES_CHANNEL_IDSENT";
    public static final String KEY_SUB_CATEGORIES_CHANNEL_NAME_AR = "SUB_CATEGORIES_CHANNEL_NAME_AR";
    public static final String KEY_SUB_CATEGORIES_CHANNEL_NAME_UR = "SUB_CATEGORIES_CHANNEL_NAME_UR";
    public static final String KEY_SUB_CATEGORIES_CHANNEL_NAME_EN = "SUB_CATEGORIES_CHANNEL_NAME_EN";
    public static final String KEY_SUB_CATEGORIES_CHANNEL_IMAGE_LINK_SQUARE = "KEY_SUB_CATEGORIES_CHANNEL_IMAGE_LINK_SQUARE";
    public static final String KEY_SUB_CATEGORIES_CHANNEL_IMAGE_LINK_LANDSCAPE = "KEY_SUB_CATEGORIES_CHANNEL_IMAGE_LINK_LANDSCAPE";
    public static final String KEY_SUB_CATEGORIES_CHANNEL_IS_CHANNEL = "KEY_SUB_CATEGORIES_CHANNEL_IS_CHANNEL";
    public static final String KEY_SUB_CATEGORIES_CHANNEL_ID_SERV = "KEY_SUB_CATEGORIES_CHANNEL_ID_SERV";
    public static final String KEY_SUB_CATEGORIES_CHANNEL_VERSION = "KEY_SUB_CATEGORIES_CHANNEL_VERSION";
    public static final String KEY_SUB_CATEGORIES_CHANNEL_PARENT_ID = "KEY_SUB_CATEGORIES_CHANNEL_PARENT_ID";
    
    
    
    
    /**
     * Profile columns shared by users_profiles and TABLE_PEOPLE_YOU_MAY_KNOW. A few of them, such
     * as KEY_USER_ID and KEY_USER_NAME, are also used by the blocked-contact table.
     */
    public static final String KEY_USER_BB_PIN = "user_bb_pin" ;
    public static final String KEY_SECTION = "section";
    public static final String KEY_USER_INTEREST_ID="user_interest_id" ;
    public static final String KEY_USER_INTEREST_AR="user_interest_ar" ;
    public static final String KEY_USER_INTEREST_EN="user_interest_en" ;
    public static final String KEY_USER_INTEREST_UR="user_interest_ur" ;
    public static final String KEY_USER_EDUCATION_ID ="user_education_id" ;
    public static final String KEY_USER_EDUCATION_AR ="user_education_ar" ;
    public static final String KEY_USER_EDUCATION_EN ="user_education_en" ;
    public static final String KEY_USER_EDUCATION_UR ="user_education_ur" ;
    public static final String KEY_USER_CASE = "user_case";
    public static final String KEY_USER_FLAG_ID= "user_flag_id";
    public static final String KEY_USER_FLAG_NAME_EN= "user_flag_name_en";
    public static final String KEY_USER_FLAG_NAME_AR= "user_flag_name_ar";
    public static final String KEY_USER_FLAG_NAME_UR= "user_flag_name_ur" ;
    public static final String KEY_USER_IMAGE_COUNT = "user_image_count";
    public static final String KEY_USER_THUMBNAIL_LINK = "user_thumbnail_link";
    public static final String KEY_USER_FAVORATE = "user_favorate";
    public static final String KEY_USER_IS_XMPP = "user_is_xmpp";
    public static final String KEY_USER_XMPP_NAME = "user_xmpp_name";
    public static final String KEY_USER_COMMON_FRIENDS = "USER_COMMON_FRIENDS";
    public static final String KEY_USER_ROW_NUMBER = "USER_ROW_NUMBER";
    public static final String KEY_DDL_NAME_AR = "name_ar" ;
    public static final String KEY_USER_ID = "user_id";
    public static final String  KEY_DDL_NAME_EN = "name_en" ;
    public static final String  KEY_DDL_NAME_UR = "name_ur" ;
    public static final String  KEY_DDL_ID = "ddl_id" ;
    public static final String  KEY_DDL_TYPE = "type" ;
    public static final String  KEY_USER_STATUS= "user_status" ;
    /**
     * Profile writes store the sex value under this key, whose column is user_gender.
     * insertBlockedContact uses KEY_USER_GENDER instead, which is the different column userGender.
     */
    public static final String  KEY_USER_SEX = "user_gender";
    public static final String  KEY_USER_PERSONAL_MESSAGE= "user_personal_message" ;
    public static final String KEY_USER_IMAGE_SMALL = "user_image_small";
    public static final String KEY_USER_IMAGE_NAME_0 = "user_image_name_0";
    public static final String KEY_USER_IMAGE_NAME_1 = "user_image_name_1"; 
    public static final String KEY_USER_IMAGE_NAME_2 = "user_image_name_2";
    public static final String KEY_USER_MOBILE_NAME = "user_mobile_name" ;
    
    
    
    /**
     * Columns of TABlE_FEEDS. KEY_FEED_ID is what ifFeedExist checks, and getFeedsByServLanId
     * filters on the pair of service id and service-language id.
     */
    public static final String KEY_FEED_TITLE = "FEED_TITLE";
    public static final String KEY_FEED_DESCRIPTION = "FEED_DESCRIPTION";
    public static final String KEY_FEED_FILE_SIZE = "FEED_FILE_SIZE";
    public static final String KEY_FEED_ID = "FEED_ID";
    public static final String KEY_FEED_ID_SERV = "FEED_ID_SERV";
    public static final String KEY_FEED_ID_SERV_LANG = "FEED_ID_SERV_LANG";
    public static final String KEY_FEED_TYPE = "FEED_TYPE";
    public static final String KEY_FEED_FILE_NAME = "FEED_FILE_NAME";
    public static final String KEY_FEED_FILE_URL = "FEED_FILE_URL";
    public static final String KEY_FEED_DATE = "FEED_DATE";
    public static final String KEY_FEED_LINK = "FEED_LINK";
    public static final String KEY_FEED_TO = "FEED_TO";
    public static final String KEY_FEED_FROM = "FEED_FROM";
    public static final String KEY_FEED_FILE_THUMB_URL = "FEED_FILE_THUMB_URL";
    public static final String KEY_FEED_CHANNEL_NAME_AR = "KEY_FEED_CHANNEL_NAME_AR";
    public static final String KEY_FEED_CHANNEL_NAME_EN = "KEY_FEED_CHANNEL_NAME_EN";
    
     
    /**
     * Lookup table written by insertDDLSettings. Each entry carries Arabic, English and Urdu
     * labels and a type, stored under the KEY_DDL_* column names.
     */
    public static final String TABLE_DDL_SETTINGS = "ddl_settings"; 
    
    
    /**
     * Table names used by the profile, blocked, feed and channel methods. The main and category
     * channel methods write their table names as string literals equal to TABLE_MAIN_CHANNELS and
     * TABLE_CATEGORIES_CHANNELS, so renaming either constant does not change those methods.
     */
    public static final String TABLE_USERS_PROFILES = "users_profiles";
    public static final  String TABLE_BLOCKED_CONTACT = "TABLE_BLOCKED_CONTACT";
    public static final String TABLE_FEEDS = "TABlE_FEEDS";
    public static final String TABLE_MAIN_CHANNELS = "MAIN_CHANNELS";
    public static final String TABLE_CATEGORIES_CHANNELS = "CATEGORIES_CHANNELS";
    public static final String TABLE_SUB_CATEGORIES_CHANNELS = "SUB_CATEGORIES_CHANNELS";
    public static final String TABLE_MY_CHANNELS = "TABLE_MY_CHANNELS";
    
    
    /**
     * Conversation table, private to this class. KEY_CONVERSATION_ID is the lookup key for
     * ifUserExistinConversationTable, and the not-read count is stored under the short column name
     * conversation_nrc.
     */
    private static final String DATABASE_CONVERSATIONS = "conversations";
    public static final String KEY_CONVERSATION_ID = "conversation_id";
    public static final String KEY_CONVERSATION_NAME = "conversation_name";
    public static final String KEY_CONVERSATION_DEVICE = "conversation_device";
    public static final String KEY_CONVERSATION_STATUS = "conversation_status";
    public static final String KEY_CONVERSATION_SERVER = "conversation_server";
    public static final String KEY_CONVERSATION_CHAT = "conversation_chat";
    public static final String KEY_CONVERSATION_TIME = "conversation_time";
    public static final String KEY_CONVERSATION_CHAT_NOT_READ_COUNT = "conversation_nrc";
    public static final String KEY_CONVERSATION_TYPE = "conversation_type";
    
    /**
     * Recent-emoji table, private to this class. Its rows are updated one at a time by _id and
     * cleared all at once by delete_all_recent_emoji.
     */
    private static final String DATABASE_RECENT_EMOJI = "recent_emoji";
    
    /**Database table*/
    public static final String DATABASE_TABLE="chat";
    /**
     * Pending rows use the chat table's column set, because createPending and updatePending build
     * their values with the same createContentValues as the chat methods.
     */
    private static final String DATABASE_TABLE1="pending";
    /**
     * Rows in this table and in visitors are both built by createContentValues1, so the two tables
     * share one column layout.
     */
    private static final String DATABASE_TABLE2="favorite";
    private static final String DATABASE_TABLE4="visitors";
    
    /**
     * Holds only a person id, written by createBlocked. The fuller blocked-contact records are
     * kept in TABLE_BLOCKED_CONTACT, which has its own insert, delete and query methods.
     */
    private static final String DATABASE_TABLE5="blocked";
    /**
     * Rooms are identified by room_jid. Rows of room_particitants point to their room through
     * part_room, which deleteROOM_NOLONGER_participant filters on.
     */
    private static final String DATABASE_TABLE6="rooms";
    private static final String DATABASE_TABLE7="room_particitants";
    public static final String KEY_ROOM_JID = "room_jid";
    public static final String KEY_ROOM_NAME = "room_name";
    public static final String KEY_ROOM_DESC = "room_descreption";
    
    public static final String KEY_ROOM_USER_ROLE= "room_user_role";
    
    public static final String KEY_ROOM_PAR_ID = "part_id";
    public static final String KEY_ROOM_PAR_NAME = "part_name";
    public static final String KEY_ROOM_PAR_ROLE = "part_role";
    public static final String KEY_ROOM_PAR_ROOM = "part_room";
    
    public static final String KEY_TIME = "time";
    /**
     * Additional chat columns that createContentValues writes alongside the message text.
     * fetchAllChats and fetchChat do not select them.
     */
    public static final String KEY_REAL_TEXT="real_text";
    public static final String KEY_DEVICE_TYPE="device_type";
    
    
    public static final String KEY_ROOM_TEXT_AR="roomTextAr";
    public static final String KEY_ROOM_TEXT="roomText";
    
    /**
     * Shared handle used by every method. It is static and public, and each constructor call
     * overwrites it with a newly opened writable database.
     */
    public static SQLiteDatabase database ;
    /**
     * Runs during class initialisation through the instance field below.
     * ApplicationContext.getContext() is therefore called when the class is first used, and the
     * helper is built from whatever context it returns at that moment.
     */
    public chatDbAdapter() {
        // Open the writable database
        DataBaseHelper dbHelper = new DataBaseHelper(ApplicationContext.getContext());
        database = dbHelper.getWritableDatabase();
        
    }
    /**
     * Eager singleton, created when the class is initialised and before getInstance can be called.
     * Its creation therefore needs no locking.
     */
    private static final chatDbAdapter instance = new chatDbAdapter();
    
    // Static Singleton Instance Accessor
    public static chatDbAdapter getInstance() {
        return instance;
    }
    
          
    /**
    * check if 
    * xmpp user is in conversation table or not
    */
       public boolean ifUserExistinConversationTable(final String conversationId){
           // COUNT(*) with no GROUP BY returns exactly one row, so moveToFirst succeeds and the
           // count alone decides. A null id becomes the text "null" through String.valueOf and is
           // searched for literally.
           boolean exist=false;
        final Cursor user = database.rawQuery("SELECT COUNT(*) FROM "+DATABASE_CONVERSATIONS+" WHERE "
                +KEY_CONVERSATION_ID+"=?", new String[]{String.valueOf(conversationId)});
        if (user.moveToFirst() && user.getInt(0) > 0)
           exist = true;
        user.close();
        return exist;
      }
    
    /**
     * Inserts one chat row and returns the new row id, or -1 when SQLite rejects the insert. It
     * does not look for an existing row with the same message id or exchange id.
     */
    public long createChat(String personid,String name,int fromto,final int messageid,
            final String exchangeid,final String message,final int status,final  String dttm,final  String SERVER,
            final String ChatType,final String TypeStatus,final String File_lenght,final String Real_Text,final String Device_type) {
        final ContentValues initialValues= createContentValues(personid, name, fromto,
                messageid, exchangeid, message, status,dttm,SERVER,ChatType, TypeStatus, File_lenght, Real_Text, Device_type);
        return database.insert(DATABASE_TABLE, null,initialValues);
    }
    /**
     * Writes the same fourteen values as createChat, built by createContentValues, into the
     * pending table instead of the chat table.
     */
    public long createPending(String personid,String name,int fromto,final int messageid,
            final String exchangeid,final String message,final int status,final  String dttm,final  String SERVER,final String ChatType,
            final String TypeStatus,final String File_lenght,final String Real_Text,final String Device_type) {
        final ContentValues initialValues= createContentValues(personid, name, fromto,
                messageid, exchangeid, message, status,dttm,SERVER,ChatType, TypeStatus, File_lenght, Real_Text, Device_type);
        return database.insert(DATABASE_TABLE1, null,initialValues);
    }
    
    
    /**
     * Inserts a conversation without checking for an existing one with the same id;
     * ifUserExistinConversationTable is the separate check for that. The not-read count arrives as
     * a String and is stored as given.
     */
    public long createConversation(String conv_id , String conv_name, String conv_device,final String conv_status,final  String conv_server,
            final String conv_chat,final String conv_time,final String conv_cnr,final String conv_type) {
        
        final ContentValues converstaion = create_converstaion(conv_id, conv_name, conv_device, conv_status, conv_server, conv_chat,conv_time,conv_cnr,conv_type);
        return database.insert(DATABASE_CONVERSATIONS, null,converstaion);
    }
    
    /**
     * Adds one recent-emoji row and returns its row id. update_recent_emoji rewrites an existing
     * row by its row id, and delete_all_recent_emoji removes every row.
     */
    public long create_recent_emoji(final int id,final String unicode,final String date ){
        final ContentValues initialValues = recent_emoji(id, unicode, date);
        return database.insert(DATABASE_RECENT_EMOJI, null,initialValues);
    }

    
    /**
     * Builds a row from 34 string values and inserts it without a duplicate check, so calling it
     * twice for one user id leaves two rows. CheckIfUserProfileExist reports whether a row for the
     * user is already stored.
     */
    public long insertUserProfile(String user_id,String user_phone_model,String user_name,String user_sex,
            String user_age,String user_status,String user_description,String user_personalmessage,String user_interest_id,String user_interest_ar,String user_interest_en,
            String user_interest_ur,String user_education_id,String user_education_ar,String user_education_en,String user_education_ur,String user_case,
            String user_favorate,String user_isxmpp,String user_xmpp_name,String user_bb_pin,String user_image_count,String user_thumbnail_link,String user_image_name_0,
            String user_image_name_1,String user_image_name_2,String user_image_base_64,String user_mobile_name,String user_flag_id,String user_flag_name_en,
            String user_flag_name_ar,String user_flag_name_ur,String coverthumbURL,String coverURL) {
        final ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_USER_ID, user_id);
        initialValues.put(KEY_USER_PHONE_MODEL, user_phone_model);
        initialValues.put(KEY_USER_NAME, user_name);
        initialValues.put(KEY_USER_SEX, user_sex);
        initialValues.put(KEY_USER_AGE, user_age);
        initialValues.put(KEY_USER_STATUS, user_status);
        initialValues.put(KEY_USER_DESCRIPTION, user_description);
        initialValues.put(KEY_USER_PERSONAL_MESSAGE, user_personalmessage);
        
        initialValues.put(KEY_USER_INTEREST_ID, user_interest_id);
        initialValues.put(KEY_USER_INTEREST_EN, user_interest_en);
        initialValues.put(KEY_USER_INTEREST_AR, user_interest_ar);
        initialValues.put(KEY_USER_INTEREST_UR, user_interest_ur);
        initialValues.put(KEY_USER_EDUCATION_ID, user_education_id);
        initialValues.put(KEY_USER_EDUCATION_EN, user_education_en);
        initialValues.put(KEY_USER_EDUCATION_AR, user_education_ar);
        initialValues.put(KEY_USER_EDUCATION_UR, user_education_ur);
        
        initialValues.put(KEY_USER_CASE , user_case);
        initialValues.put(KEY_USER_FAVORATE , user_favorate);
        initialValues.put(KEY_USER_IS_XMPP , user_isxmpp);
        initialValues.put(KEY_USER_XMPP_NAME , user_xmpp_name);
        initialValues.put(KEY_USER_BB_PIN , user_bb_pin);
        initialValues.put(KEY_USER_IMAGE_COUNT , user_image_count);
        initialValues.put(KEY_USER_THUMBNAIL_LINK , user_thumbnail_link);
        initialValues.put(KEY_USER_IMAGE_NAME_0 , user_image_name_0);
        initialValues.put(KEY_USER_IMAGE_NAME_1 , user_image_name_1);
        initialValues.put(KEY_USER_IMAGE_NAME_2 , user_image_name_2);
        // The base64 image argument is stored under KEY_USER_IMAGE_SMALL, in the column
        // user_image_small.
        initialValues.put(KEY_USER_IMAGE_SMALL , user_image_base_64);
        initialValues.put(KEY_USER_MOBILE_NAME , user_mobile_name);
        initialValues.put(KEY_USER_FLAG_ID , user_flag_id);
        initialValues.put(KEY_USER_FLAG_NAME_EN , user_flag_name_en);
        initialValues.put(KEY_USER_FLAG_NAME_AR , user_flag_name_ar);
        initialValues.put(KEY_USER_FLAG_NAME_UR , user_flag_name_ur);
        
        initialValues.put(KEY_USER_COVER_THUMB_URL , coverthumbURL);
        initialValues.put(KEY_USER_COVER_URL , coverURL);
        
        
        return database.insert(TABLE_USERS_PROFILES, null, initialValues);
    }
    
    /**
     * Writes the full set of 34 values, so every profile column is replaced, and a null argument
     * puts NULL into its column. It never inserts a row.
     */
    public void UpdateUserProfile(String user_id,String user_phone_model,String user_name,String user_sex,
            String user_age,String user_status,String user_description,String user_personalmessage,String user_interest_id,String user_interest_ar,String user_interest_en,
            String user_interest_ur,String user_education_id,String user_education_ar,String user_education_en,String user_education_ur,String user_case,
            String user_favorate,String user_isxmpp,String user_xmpp_name,String user_bb_pin,String user_image_count,String user_thumbnail_link,String user_image_name_0,
            String user_image_name_1,String user_image_name_2,String user_image_base_64,String user_mobile_name,String user_flag_id,String user_flag_name_en,
            String user_flag_name_ar,String user_flag_name_ur,String coverthumbURL,String coverURL) {
        final ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_USER_ID, user_id);
        initialValues.put(KEY_USER_PHONE_MODEL, user_phone_model);
        initialValues.put(KEY_USER_NAME, user_name);
        initialValues.put(KEY_USER_SEX, user_sex);
        initialValues.put(KEY_USER_AGE, user_age);
        initialValues.put(KEY_USER_STATUS, user_status);
        initialValues.put(KEY_USER_DESCRIPTION, user_description);
        initialValues.put(KEY_USER_PERSONAL_MESSAGE, user_personalmessage);
        
        initialValues.put(KEY_USER_INTEREST_ID, user_interest_id);
        initialValues.put(KEY_USER_INTEREST_EN, user_interest_en);
        initialValues.put(KEY_USER_INTEREST_AR, user_interest_ar);
        initialValues.put(KEY_USER_INTEREST_UR, user_interest_ur);
        initialValues.put(KEY_USER_EDUCATION_ID, user_education_id);
        initialValues.put(KEY_USER_EDUCATION_EN, user_education_en);
        initialValues.put(KEY_USER_EDUCATION_AR, user_education_ar);
        initialValues.put(KEY_USER_EDUCATION_UR, user_education_ur);
        
        initialValues.put(KEY_USER_CASE , user_case);
        initialValues.put(KEY_USER_FAVORATE , user_favorate);
        initialValues.put(KEY_USER_IS_XMPP , user_isxmpp);
        initialValues.put(KEY_USER_XMPP_NAME , user_xmpp_name);
        initialValues.put(KEY_USER_BB_PIN , user_bb_pin);
        initialValues.put(KEY_USER_IMAGE_COUNT , user_image_count);
        initialValues.put(KEY_USER_THUMBNAIL_LINK , user_thumbnail_link);
        initialValues.put(KEY_USER_IMAGE_NAME_0 , user_image_name_0);
        initialValues.put(KEY_USER_IMAGE_NAME_1 , user_image_name_1);
        initialValues.put(KEY_USER_IMAGE_NAME_2 , user_image_name_2);
        initialValues.put(KEY_USER_IMAGE_SMALL , user_image_base_64);
        initialValues.put(KEY_USER_MOBILE_NAME , user_mobile_name);
        initialValues.put(KEY_USER_FLAG_ID , user_flag_id);
        initialValues.put(KEY_USER_FLAG_NAME_EN , user_flag_name_en);
        initialValues.put(KEY_USER_FLAG_NAME_AR , user_flag_name_ar);
        initialValues.put(KEY_USER_FLAG_NAME_UR , user_flag_name_ur);
        
        initialValues.put(KEY_USER_COVER_THUMB_URL , coverthumbURL);
        initialValues.put(KEY_USER_COVER_URL , coverURL);
        
       // Selects every row for the user id and updates each one by its _id. Duplicate profile rows
       // for one user therefore all receive the same values, and with no match the loop body never
       // runs.
       Cursor c= database.rawQuery("SELECT * FROM "+TABLE_USERS_PROFILES+" WHERE "+KEY_USER_ID+"=?", new String[]{String.valueOf(user_id)});
       
       while(c.moveToNext())
       {
           long id = c.getLong(c.getColumnIndex(KEY_ROWID));
           database.update(TABLE_USERS_PROFILES, initialValues, KEY_ROWID + '=' + id, null);
       }
       c.close();
        
    }
    
    
    
    /**
     * Returns true only when a row with this _id existed and was rewritten. The emoji id, the
     * unicode text and the date are all replaced.
     */
    public boolean update_recent_emoji(final long rowId,final int id,final String unicode,final String date) {
        final ContentValues updateValues = recent_emoji(id, unicode, date);
        return database.update(DATABASE_RECENT_EMOJI, updateValues, KEY_ROWID + '=' + rowId, null) > 0;
    }
    
    /**
     * Removes every profile row: a null where clause makes SQLiteDatabase.delete act on the whole
     * table.
     */
    public void deleteAllUsersProfiles() {
        database.delete(TABLE_USERS_PROFILES,null,null);
    }
    
    
    /**
     * Stores one lookup entry with its id, Arabic, English and Urdu names and a type, without a
     * duplicate check. deleteAllDDlSettings removes every entry.
     */
    public long insertDDLSettings(String Id,String nameAr,String nameEn,String nameUr,String type) {
        final ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DDL_ID, Id);
        initialValues.put(KEY_DDL_NAME_AR, nameAr);
        initialValues.put(KEY_DDL_NAME_EN, nameEn);
        initialValues.put(KEY_DDL_NAME_UR, nameUr);
        initialValues.put(KEY_DDL_TYPE, type);
        
        return database.insert(TABLE_DDL_SETTINGS, null, initialValues);
    }
    
    public void deleteAllDDlSettings() {
        database.delete(TABLE_DDL_SETTINGS,null,null);
    }
    
    

    
    
    /**
     * Returns false when the table was already empty, because delete then reports zero rows
     * removed.
     */
    public boolean delete_all_recent_emoji() {
        return database.delete(DATABASE_RECENT_EMOJI, null, null) > 0;
    }
    
   
    
    
    
   
    /**
     * Returns an unpositioned cursor over every visitor row. The caller must move it before
     * reading and must close it.
     */
    public Cursor getAllVisitors() {

        Cursor mCursor = database.rawQuery("SELECT * FROM "+DATABASE_TABLE4 , null);
                
        return mCursor;

    }
    /**
     * Despite its question-like name, returns the matching visitor rows as an open cursor rather
     * than a boolean. ifVisitorExistInDB is the counting form of the same check.
     */
    public Cursor VisitorExistInDB(final String userID) {

        final String USERID = userID;
        Cursor mCursor = database.rawQuery("SELECT * FROM "+DATABASE_TABLE4+" WHERE "+KEY_PERSONID+"=?", new String[]{String.valueOf(USERID)});
               
        
        return mCursor;

    }
    public boolean ifVisitorExistInDB(final String userID) {
        boolean exist=false;
        final String USERID = userID;
        
        // Counts rows whose personid equals userID. On a fresh cursor, moveToNext lands on the
        // single COUNT row, the same as moveToFirst would.
        Cursor mCursor = database.rawQuery("SELECT COUNT(*) FROM "+DATABASE_TABLE4+" WHERE "+KEY_PERSONID+"=?", new String[]{String.valueOf(USERID)});
        
        if (mCursor.moveToNext() && mCursor.getInt(0) > 0)
            exist = true;
        mCursor.close();
        return exist;
    }
    
    public boolean CheckIfUserProfileExist(final String user_id)
    {
        boolean exist=false;
        final String USERID = user_id;
        // Same count pattern as ifVisitorExistInDB, applied to the user_id column of the profiles
        // table. The cursor is closed before the result is returned.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM "+TABLE_USERS_PROFILES+" WHERE "+KEY_USER_ID+"=?", new String[]{String.valueOf(USERID)});
               
        if (cursor.moveToNext() && cursor.getInt(0) > 0)
            exist = true;
        cursor.close();
        return exist;

    }
    
    
    
    public Cursor getUserProfile(final String user_id)
    {
        // Returns every profile row for the user id, unpositioned. If duplicate rows exist, the
        // caller sees all of them.
        Cursor cursor = database.rawQuery("SELECT * FROM "+TABLE_USERS_PROFILES+" WHERE "+KEY_USER_ID+"=?", new String[]{String.valueOf(user_id)});
        return cursor;
    }
    
    
    
    /**
     * Inserts into the favorite table using the same fourteen-value row as createVisitor. Nothing
     * here stops two favorites with the same contact id from being stored.
     */
    public long createFav(String image,String CONTACTID,String NAME ,String DISTANCE,String AGE,String GENDER,String DESCRIPTION,
            String LONGITUDE,String LATITUDE ,String MODEL, String Server,String Flag,String coverThumb,String coverURL) {
        final ContentValues initialValues1= createContentValues1(image, CONTACTID, NAME, DISTANCE,
                AGE,GENDER,DESCRIPTION ,LONGITUDE,LATITUDE,MODEL,Server,Flag,coverThumb,coverURL);
        return database.insert(DATABASE_TABLE2, null,initialValues1);
    }
    
    /**
     * Adds a new visitor row on every call. ifVisitorExistInDB can be used first to avoid a second
     * row for the same contact id.
     */
    public long createVisitor(String image,String CONTACTID,String NAME ,String DISTANCE,String AGE,String GENDER,String DESCRIPTION,
            String LONGITUDE,String LATITUDE ,String MODEL,String Server,String Flag,String coverThumb,String coverURL) {
        final ContentValues initialValues1= createContentValues1(image, CONTACTID, NAME, DISTANCE,
                AGE,GENDER,DESCRIPTION ,LONGITUDE,LATITUDE,MODEL,Server,Flag,coverThumb,coverURL);
        return database.insert(DATABASE_TABLE4, null,initialValues1);
    }
    
    /**
     * Writes only the person id into the blocked table. The row's other columns, if it has any,
     * are left to the table's defaults.
     */
    public long createBlocked(String personid) {
        final ContentValues initialValues2= createContentValues2( personid);
        return database.insert(DATABASE_TABLE5, null,initialValues2);
    }
    /**
     * Stores the room JID, name and description, with the role argument in room_user_role, as one
     * new row per call.
     */
    public long createROOM(String Room_id,String Room_name,String Room_desc,String room_role) {
        final ContentValues initialValues= create_Room_ContentValues(Room_id, Room_name, Room_desc,room_role);
        return database.insert(DATABASE_TABLE6, null,initialValues);
    }
    
    
    /**
     * Adds one participant row, linked to its room through part_room.
     */
    public long create_room_participant(String participant_id,String participant_name,String participant_role, String participant_room) {
        final ContentValues initialValues= create_Room_Participants(participant_id, participant_name, participant_role, participant_room );
        return database.insert(DATABASE_TABLE7, null,initialValues);
    }
    /**
     * Replaces all four participant fields of the row with this _id, and returns false when no row
     * has that id.
     */
    public boolean updateROOM_Part(final long rowId,String participant_id,String participant_name,String participant_role, String participant_room) {
        final ContentValues updateValues = create_Room_Participants(participant_id, participant_name, participant_role, participant_room );
        return database.update(DATABASE_TABLE7, updateValues, KEY_ROWID + '=' + rowId, null) > 0;
    }
    
    /**
     * Replaces the JID, name, description and role of the room row with this _id. Returns false
     * when no such row exists.
     */
    public boolean updateROOM(final long rowId,String Room_id,String Room_name,String Room_desc,String room_role) {
        final ContentValues updateValues= create_Room_ContentValues(Room_id, Room_name, Room_desc,room_role);
        return database.update(DATABASE_TABLE6, updateValues, KEY_ROWID + '=' + rowId, null) > 0;
    }
    
    
    /**
     * Rewrites every chat column of the row with this _id. Fields that should not change must be
     * passed with their current values, because createContentValues puts all fourteen.
     */
    public boolean updateChat(final long rowId,String personid,String name,int fromto,final int messageid,
            final String exchangeid,final String message,final int status,final  String dttm,String Server,final String ChatType,
            final String TypeStatus,final String File_lenght,final String Real_Text,final String Device_type) {
        final ContentValues updateValues = createContentValues(personid, name, fromto, messageid, exchangeid,
                message, status,dttm,Server,ChatType, TypeStatus,File_lenght, Real_Text, Device_type);
        return database.update(DATABASE_TABLE, updateValues, KEY_ROWID + '=' + rowId, null) > 0;
    }
    /**
     * Same full-row rewrite as updateChat, applied to the pending table.
     */
    public boolean updatePending(final long rowId,String personid,String name,int fromto,final int messageid,
            final String exchangeid,final String message,final int status,final  String dttm,final  String Server,final String ChatType,final String TypeStatus,
            final String File_lenght,final String Real_Text,final String Device_type) {
        final ContentValues updateValues = createContentValues(personid, name, fromto, messageid, exchangeid,
                message, status,dttm,Server, ChatType, TypeStatus, File_lenght, Real_Text, Device_type );
        return database.update(DATABASE_TABLE1, updateValues, KEY_ROWID + '=' + rowId, null) > 0;
    }
    
    /**
     * Rewrites all nine conversation columns of one row. The row is found by _id, not by
     * conversation id, so the caller needs the row id from an earlier query.
     */
    public boolean updateConversation(final long rowId,String conv_id , String conv_name, String conv_device,final String conv_status,final  String conv_server,
            final String conv_chat,final String conv_time,final String conv_cnr,final String conv_type) {
        
        final ContentValues Update_converstaion = create_converstaion(conv_id, conv_name, conv_device, conv_status, conv_server, conv_chat, conv_time,conv_cnr,conv_type);
        return database.update(DATABASE_CONVERSATIONS, Update_converstaion, KEY_ROWID + '=' + rowId, null) > 0;
    }
    
    /**
     * Despite its name, updates the favorite table, the same table that createFav and deleteChat2
     * use.
     */
    public boolean updateChat2(long rowId,String image,String CONTACTID,String NAME ,String DISTANCE,String AGE,String GENDER,String DESCRIPTION,
            String LONGITUDE,String LATITUDE ,String MODEL,String Server,String Flag,String coverThumb,String coverURL) {
        final ContentValues updateValues = createContentValues1(image, CONTACTID, NAME, DISTANCE, AGE,
                GENDER,DESCRIPTION ,LONGITUDE,LATITUDE,MODEL,Server,Flag,coverThumb,coverURL);
        return database.update(DATABASE_TABLE2, updateValues, KEY_ROWID + '=' + rowId, null) > 0;
    }
    
    
    /**
     * Rewrites all fourteen visitor columns of the row with this _id, using the same layout as the
     * favorite table.
     */
    public boolean updateVisitor(long rowId,String image,String CONTACTID,String NAME ,String DISTANCE,String AGE,String GENDER,String DESCRIPTION,
            String LONGITUDE,String LATITUDE ,String MODEL, String Server,String Flag,String coverThumb,String coverURL) {
        final ContentValues updateValues = createContentValues1(image, CONTACTID, NAME, DISTANCE, AGE,
               GENDER,DESCRIPTION ,LONGITUDE,LATITUDE,MODEL,Server,Flag,coverThumb,coverURL);
        return database.update(DATABASE_TABLE4, updateValues, KEY_ROWID + '=' + rowId, null) > 0;
    }
    
    

    /**
     * Each delete-by-id method in this group returns true only when a row with that _id existed in
     * its own table.
     */
    public boolean deleteChat(long rowId) {
        return database.delete(DATABASE_TABLE, KEY_ROWID + '=' + rowId, null) > 0;
    }
    
    public boolean deletePending(final long rowId) {
        return database.delete(DATABASE_TABLE1, KEY_ROWID + '=' + rowId, null) > 0;
    }
    
    /**
     * Removes a row from the favorite table, not from the chat table.
     */
    public boolean deleteChat2(long rowId) {
        return database.delete(DATABASE_TABLE2, KEY_ROWID + '=' + rowId, null) > 0;
    }
    public boolean deleteVisitor(long rowId) {
        return database.delete(DATABASE_TABLE4, KEY_ROWID + '=' + rowId, null) > 0;
    }
    /**
     * Targets the blocked table that createBlocked fills. deleteBlockedContact is the counterpart
     * for TABLE_BLOCKED_CONTACT.
     */
    public boolean deleteBlocked(long rowId) {
        return database.delete(DATABASE_TABLE5, KEY_ROWID + '=' + rowId, null) > 0;
    }
    public boolean deleteROOM(final long rowId) {
        return database.delete(DATABASE_TABLE6, KEY_ROWID + '=' + rowId, null) > 0;
    }
    
    
    public boolean deleteROOM_participant(final long rowId) {
        return database.delete(DATABASE_TABLE7, KEY_ROWID + '=' + rowId, null) > 0;
    }
    
    
    /**
     * Removes a conversation by row id. To delete by conversation id, the caller must first look
     * up the row id.
     */
    public boolean deleteConversation(final long rowId) {
        return database.delete(DATABASE_CONVERSATIONS, KEY_ROWID + '=' + rowId, null) > 0;
    }
    
    
    
    
    /**
     * Removes from one room every participant whose id is not in the keep-list IDZ, given as plain
     * or quoted comma-separated values. For RoomID "r1" and IDZ "'u1','u2'" the clause becomes
     * part_room=? AND part_id NOT IN (?,?) with arguments r1, u1, u2, so only the other
     * participants of r1 are deleted.
     */
    public boolean deleteROOM_NOLONGER_participant(final String RoomID,final String IDZ) {
        final List<String> args = new ArrayList<String>();
        // Only the first parsed value is used as the room. A RoomID that parses to nothing, such
        // as a blank string, is bound as the empty string, and String.valueOf turns a null RoomID
        // into the word null, which parses as that word.
        final List<String> room = parseSqlValues(String.valueOf(RoomID));
        args.add(room.isEmpty() ? "" : room.get(0));
        final List<String> ids = parseSqlValues(IDZ);
        // Builds one ? per parsed id, separated by commas, so each id is bound as an argument
        // instead of being written into the SQL text. Three ids give ?,?,?.
        final StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0)
                placeholders.append(',');
            placeholders.append('?');
        }
        // The argument order must match the placeholder order: the room value first, for
        // part_room=?, then the ids in the order they were parsed.
        args.addAll(ids);
        return database.delete(DATABASE_TABLE7, KEY_ROOM_PAR_ROOM + "=? AND " + KEY_ROOM_PAR_ID + " NOT IN (" + placeholders + ")",
                args.toArray(new String[args.size()])) > 0;
    }
    
    /**
     * Splits a comma-separated list into values. An item may be wrapped in single or double
     * quotes; inside the quotes, a doubled quote stands for one quote and commas are kept.
     * Unquoted items are trimmed, and a null or blank list gives an empty result.
     */
    private static List<String> parseSqlValues(final String list) {
        final List<String> values = new ArrayList<String>();
        if (list == null)
            return values;
        final int n = list.length();
        int i = 0;
        while (i < n) {
            // Skips leading whitespace before each item. Reaching the end here means the list
            // ended after a comma or held only spaces, so no empty trailing item is added: "a, "
            // gives just a.
            while (i < n && Character.isWhitespace(list.charAt(i)))
                i++;
            if (i >= n)
                break;
            final StringBuilder value = new StringBuilder();
            final char quote = list.charAt(i);
            // For the input 'a''b', c ,"d" the loop yields a'b, c and d. The doubled quote inside
            // the first item becomes one quote, the unquoted c is trimmed, and the double quotes
            // around d are dropped.
            if (quote == '\'' || quote == '"') {
                i++;
                while (i < n) {
                    final char ch = list.charAt(i++);
                    if (ch == quote) {
                        // Two quote characters in a row inside a quoted item are an escaped quote:
                        // one is kept and both are consumed. A single quote closes the item. An
                        // unclosed quote runs to the end of the input and keeps commas, so 'a,b
                        // gives the single value a,b.
                        if (i < n && list.charAt(i) == quote) {
                            value.append(quote);
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        value.append(ch);
                    }
                }
                // Anything between the closing quote and the next comma is skipped, so 'x'junk,y
                // yields x and y.
                while (i < n && list.charAt(i) != ',')
                    i++;
                values.add(value.toString());
            } else {
                // An unquoted item runs up to the next comma and is then trimmed. Two commas in a
                // row produce an empty string, so a,,b gives a, the empty string and b.
                while (i < n && list.charAt(i) != ',')
                    value.append(list.charAt(i++));
                values.add(value.toString().trim());
            }
            // Steps over the comma that ended the item, or past the end when the item was the last
            // one.
            i++;
        }
        return values;
    }
    
    
    
   public boolean deleteALlConversation() {
    
     // Returns false when there were no conversations to remove.
     return database.delete(DATABASE_CONVERSATIONS, null, null) > 0;
    }
   
    public boolean deleteALLChat() {
        
        return database.delete(DATABASE_TABLE, null, null) > 0;
    }
    
    public boolean deleteALLPending() {
        
        return database.delete(DATABASE_TABLE1, null, null) > 0;
    }
    
    public boolean deleteALLChat2() {
        
        return database.delete(DATABASE_TABLE2, null, null) > 0;
    }
    
    public boolean deleteALLVisitor() {
        
        return database.delete(DATABASE_TABLE4, null, null) > 0;
    }
    
    /**
     * Empties TABLE_BLOCKED_CONTACT, the table that insertBlockedContact fills. Rows that
     * createBlocked wrote to the blocked table are left in place.
     */
    public boolean deleteALLBlocked() {
        
        return database.delete(TABLE_BLOCKED_CONTACT, null, null) > 0;
    }
    public boolean deleteALLROOM() {
        
        return database.delete(DATABASE_TABLE6, null, null) > 0;
    }
    public boolean deleteALLROOM_participant() {
        
        return database.delete(DATABASE_TABLE7, null, null) > 0;
    }

    /**
     * Selects eight of the chat columns for all rows. The date, server, type, type-status,
     * file-length, real-text and device columns that createContentValues also writes are not in
     * this cursor.
     */
    public Cursor fetchAllChats() {   
        return database.query(DATABASE_TABLE, new String[] {
            KEY_ROWID, KEY_PERSONID,KEY_NAME, KEY_FROMTO,KEY_MESSAGEID,KEY_EXCHANGEID,KEY_MESSAGE,KEY_STATUS}, null, null, null, null, null, null);
    } 
    
    
    
  /**
   * Returns the chat row with this _id, already moved to its first row so the caller can read it
   * directly. With no match the cursor is empty, and the caller must check getCount before
   * reading.
   */
  public Cursor fetchChat(long rowId) throws SQLException {
        Cursor mCursor =
                database.query(true, DATABASE_TABLE, new String[] {
                        KEY_ROWID, KEY_PERSONMAXID,KEY_NAME, KEY_FROMTO,KEY_MESSAGEID,KEY_EXCHANGEID,KEY_MESSAGE,KEY_STATUS}, KEY_ROWID + '=' + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Maps the chat arguments onto column names. fromto, messageid and status are stored as
     * integers and the rest as strings, and a null string argument becomes NULL in its column.
     */
    private ContentValues createContentValues(String personid, String name, int fromto,
            int messageid, String exchangeid, String message, int status,String dttm,String SERVER,final String ChatType,final String TypeStatus,String FileLght,String Real_Text ,String Device_type) {
        final ContentValues values = new ContentValues();
        values.put(KEY_PERSONID, personid);
        values.put(KEY_NAME, name);
        values.put(KEY_FROMTO, fromto);
        values.put(KEY_MESSAGEID, messageid);
        values.put(KEY_EXCHANGEID, exchangeid);
        values.put(KEY_MESSAGE, message);
        values.put(KEY_STATUS,status);
        values.put(KEY_DATETIME,dttm);
        values.put(KEY_SERVER,SERVER);
        values.put(KEY_CHAT_TYPE,ChatType);
        values.put(KEY_TYPE_STATUS,TypeStatus);
        values.put(KEY_FILE_LENGHT, FileLght);
        values.put(KEY_REAL_TEXT, Real_Text);
        values.put(KEY_DEVICE_TYPE, Device_type);
        
        return values;
    }
    
    
    /**
     * Column layout shared by the favorite and visitors tables. CONTACTID is stored in the
     * personid column, which is the column that ifVisitorExistInDB and VisitorExistInDB search.
     */
    private ContentValues createContentValues1(String image,String CONTACTID,String NAME ,
            String DISTANCE,String AGE,String GENDER,String DESCRIPTION,String LONGITUDE,String LATITUDE ,String MODEL,
            String SERVER,String Flag,String coverthumbURL,String coverURL) {
        final ContentValues values1 = new ContentValues();
        values1.put(KEY_IMAGE, image);
        values1.put(KEY_PERSONID, CONTACTID);
        values1.put(KEY_NAME, NAME);
        values1.put(KEY_DISTANCE, DISTANCE);
        values1.put(KEY_AGE, AGE);
        values1.put(KEY_GENDER, GENDER);
        
        values1.put(KEY_DESCRIPTION, DESCRIPTION);
        values1.put(KEY_LONGITUDE,LONGITUDE);
        values1.put(KEY_LATITUDE, LATITUDE);
        values1.put(KEY_MODEL, MODEL);
        values1.put(KEY_SERVER, SERVER);
        values1.put(KEY_FLAG, Flag);
        
        values1.put(KEY_USER_COVER_THUMB_URL, coverthumbURL);
        values1.put(KEY_USER_COVER_URL, coverURL);
        
        
        
        
        return values1;
    }
    
    private ContentValues createContentValues2(String personid) {
        final ContentValues values2 = new ContentValues();
        values2.put(KEY_PERSONID, personid);
        return values2;
    }
    
    
    /**
     * Room_id is stored under room_jid and the role argument under room_user_role. Both createROOM
     * and updateROOM use this builder.
     */
    private ContentValues create_Room_ContentValues(String Room_id,String Room_name,String Room_desc,String room_role) {
        final ContentValues values = new ContentValues();
        values.put(KEY_ROOM_JID, Room_id);
        values.put(KEY_ROOM_NAME, Room_name);
        values.put(KEY_ROOM_DESC, Room_desc);
        values.put(KEY_ROOM_USER_ROLE, room_role);
        
        return values;
    }
    
    private ContentValues create_Room_Participants(String participant_id,String participant_name,String participant_role, String participant_room) {
        final ContentValues values = new ContentValues();
        values.put(KEY_ROOM_PAR_ID, participant_id);
        values.put(KEY_ROOM_PAR_NAME, participant_name);
        values.put(KEY_ROOM_PAR_ROLE, participant_role);
        values.put(KEY_ROOM_PAR_ROOM,participant_room);
        
        return values;
    }
    
    
    /**
     * Builds all nine conversation columns, so createConversation and updateConversation always
     * write the complete set.
     */
    private ContentValues create_converstaion(String conv_id , String conv_name, String conv_device,final String conv_status,final  String conv_server,
            final String conv_chat,final String conv_time,final String conv_cnr,final String conv_type) {
        final ContentValues values = new ContentValues();
        values.put(KEY_CONVERSATION_ID, conv_id);
        values.put(KEY_CONVERSATION_NAME, conv_name);
        values.put(KEY_CONVERSATION_DEVICE, conv_device);
        values.put(KEY_CONVERSATION_STATUS,conv_status);
        values.put(KEY_CONVERSATION_SERVER, conv_server);
        values.put(KEY_CONVERSATION_CHAT, conv_chat);
        values.put(KEY_CONVERSATION_TIME, conv_time);
        values.put(KEY_CONVERSATION_CHAT_NOT_READ_COUNT, conv_cnr);
        values.put(KEY_CONVERSATION_TYPE, conv_type);
        return values;
    }
    
    /**
     * emoji_id is stored as an integer, while the unicode text and the date are stored as strings.
     */
    private ContentValues recent_emoji(final int emoji_id,final String emoji_unicode,final String emoji_date) {
        final ContentValues values = new ContentValues();
        values.put(KEY_EMOJI_ID, emoji_id);
        values.put(KEY_EMOJI_UNICODE, emoji_unicode);
        values.put(KEY_EMOJI_DATE, emoji_date);
       
        return values;
    }
    
    
    
    
    /**
     *
     * BEGIN BLOCKED CONTACTS QUERIES
     *
     */
    public long insertBlockedContact(String imageBase64, String userId,String userName,String userAge, String userGender, String userDescription, 
    		String clientType,String XMPP_Server_Name,String mobileName,String flagId,String coverthumbURL,String coverURL){
    	// Inserts a blocked-contact record without calling isBlocked first, so blocking the same
    	// user twice leaves two rows. deleteBlockedContact removes only the first of them per
    	// call.
    	final ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_IMAGEBASE64, imageBase64);
        initialValues.put(KEY_USER_ID, userId);
        initialValues.put(KEY_USER_NAME, userName);
        initialValues.put(KEY_USER_AGE, userAge);
        // Gender goes to the userGender column here. The profile tables use user_gender instead,
        // through KEY_USER_SEX.
        initialValues.put(KEY_USER_GENDER, userGender);
        initialValues.put(KEY_USER_DESCRIPTION, userDescription);
        initialValues.put(KEY_CLIENT_TYPE, clientType);
        initialValues.put(KEY_XMPP_SERVER_NAME, XMPP_Server_Name);
        initialValues.put(KEY_MOBILE_NAME, mobileName);
        initialValues.put(KEY_FLAG_ID, flagId);
        
        initialValues.put(KEY_USER_COVER_THUMB_URL ,coverthumbURL);
        initialValues.put(KEY_USER_COVER_URL ,coverURL);
        
        
        return database.insert(TABLE_BLOCKED_CONTACT, null, initialValues);
    }
    
    /**
     * Finds the first row for this user id and deletes it by _id. With no match, rowId stays null
     * and the clause becomes _id = null, which SQL never treats as true, so nothing is deleted and
     * false is returned. The method is synchronized on this adapter; methods without the keyword
     * do not wait for it.
     */
    public synchronized boolean deleteBlockedContact(String userdId){
        
        String rowId = null;
        final Cursor c = database.rawQuery("select * from "+TABLE_BLOCKED_CONTACT+
                " where "+KEY_USER_ID+" =?", new String[]{String.valueOf(userdId)});
        if (c.moveToFirst()){
            rowId = c.getString(c.getColumnIndex(chatDbAdapter.KEY_ROWID));
            
        }
        c.close();
        
        return database.delete(TABLE_BLOCKED_CONTACT, KEY_ROWID + " = " +rowId, null) > 0;
    }
    
    /**
     * Counts by loading every row and calling getCount, rather than with COUNT(*). The cursor is
     * closed before the count is returned.
     */
    public synchronized int getBlockedCount(){
        final Cursor c = database.rawQuery("select * from "+TABLE_BLOCKED_CONTACT, null);
        final int count = c.getCount();
        c.close();
        return count;
    }
    
    /**
     * Returns an open, unpositioned cursor. The synchronized lock is released when the method
     * returns, so reading the cursor later does not hold it.
     */
    public synchronized Cursor getAllBlockedContact(){
        final Cursor c = database.rawQuery("select * from "+TABLE_BLOCKED_CONTACT, null);
        return c;
    }
    
    public synchronized boolean isBlocked(String userId){
    	boolean blocked = false;
        // Counts rows for the user id. Because COUNT(*) always yields one row, the count alone
        // decides the result.
        final Cursor c = database.rawQuery("select COUNT(*) from "+TABLE_BLOCKED_CONTACT+
                " where "+KEY_USER_ID+" =?", new String[]{String.valueOf(userId)});
        
        if (c.moveToNext() && c.getInt(0) > 0){
            blocked = true;
        }
        
        c.close();
        return blocked;
    }
    
    /**
     *
     * END BLOCKED CONTACTS QUERIES
     *
     */
    
    
    
    
    /**
     *
     * BEGIN CHANNELS QUERIES
     *
     */
    
    public long insertMainChannel(String iD,
    String imageLinkSquare , String imageLinkLandScape,String titleAr,String titleEn,String titleUr,String isChannelNext,String version){
        
        // Inserts without checking for an existing row with this channel id. updateMainChannel
        // changes matching rows and never inserts.
        final ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MAIN_CHANNEL_ID, iD);
        initialValues.put(KEY_MAIN_CHANNEL_NAME_AR, titleAr);
        initialValues.put(KEY_MAIN_CHANNEL_NAME_EN, titleEn);
        initialValues.put(KEY_MAIN_CHANNEL_NAME_UR, titleUr);
        initialValues.put(KEY_MAIN_CHANNEL_IMAGE_LINK_SQUARE, imageLinkSquare);
        initialValues.put(KEY_MAIN_CHANNEL_IMAGE_LINK_LANDSCAPE, imageLinkLandScape);
        initialValues.put(KEY_MAIN_CHANNEL_IS_CHANNEL_NEXT, isChannelNext);
        initialValues.put(KEY_MAIN_CHANNEL_VERSION, version);

        return database.insert("MAIN_CHANNELS", null, initialValues);
    }
    
    
    public void updateMainChannel(String iD,
            String imageLinkSquare , String imageLinkLandScape,String titleAr,String titleEn,String titleUr,String isChannelNext,String version){
            
            final ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_MAIN_CHANNEL_ID, iD);
            initialValues.put(KEY_MAIN_CHANNEL_NAME_AR, titleAr);
            initialValues.put(KEY_MAIN_CHANNEL_NAME_EN, titleEn);
            initialValues.put(KEY_MAIN_CHANNEL_NAME_UR, titleUr);
            initialValues.put(KEY_MAIN_CHANNEL_IMAGE_LINK_SQUARE, imageLinkSquare);
            initialValues.put(KEY_MAIN_CHANNEL_IMAGE_LINK_LANDSCAPE, imageLinkLandScape);
            initialValues.put(KEY_MAIN_CHANNEL_IS_CHANNEL_NEXT, isChannelNext);
            initialValues.put(KEY_MAIN_CHANNEL_VERSION, version);
            
         // Updates each row whose channel id matches, by its _id. When nothing matches, nothing is
         // written, so a caller that needs the row to exist must insert it.
         Cursor cursor= database.rawQuery("SELECT * FROM "+"MAIN_CHANNELS"+" WHERE "+ KEY_MAIN_CHANNEL_ID +"= ?", new String[]{String.valueOf(iD)});
           
           while(cursor.moveToNext())
           {
               long id = cursor.getLong(cursor.getColumnIndex(KEY_ROWID));
               database.update("MAIN_CHANNELS", initialValues, KEY_ROWID + '=' + id, null);
           }
           cursor.close();
    }
    
    
    /**
     * Deletes every row with this channel id, one at a time by _id. Any exception during the query
     * or a delete is printed and swallowed, so the caller gets no sign of failure.
     */
    public void deleteMainChannel(String iD) {
        
        try{
        Cursor cursor= database.rawQuery("SELECT * FROM "+"MAIN_CHANNELS"+" WHERE "+KEY_MAIN_CHANNEL_ID+"= ?", new String[]{String.valueOf(iD)});
        while(cursor.moveToNext())
        {
            long id = cursor.getLong(cursor.getColumnIndex(KEY_ROWID));
            database.delete("MAIN_CHANNELS", KEY_ROWID + '=' + id, null);
        }
        cursor.close();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    
    
    
    
    public boolean ifThereIsMainChannels(){
        boolean exist=false;
        // Counts every row of MAIN_CHANNELS. The result is true as soon as the table holds at
        // least one row.
        final Cursor c = database.rawQuery("SELECT COUNT(*) FROM "+"MAIN_CHANNELS", null);
        if (c.moveToFirst() && c.getInt(0) > 0)
            exist = true;
        c.close();
        return exist;
    }
    
    /**
     * Returns every main channel, unpositioned. The caller must close the cursor.
     */
    public Cursor getAllMainChannels(){
        final String query="SELECT * FROM "+"MAIN_CHANNELS";
         final Cursor  cursor = database.rawQuery(query, null);
        return cursor;
    }
    
    
    /**
     * Each category row records its own id, the id it was sent with, its service id, its version
     * and its parent id. The listing methods select rows by parent id.
     */
    public long insertCategoryChannel(String iD,
    String imageLinkSquare , String imageLinkLandScape,String titleAr,String titleEn,
    String titleUr,String isChannel,String idServ,String version,String parentId,String idSent){
        
        final ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CATEGORY_CHANNEL_ID, iD);
        initialValues.put(KEY_CATEGORY_CHANNEL_NAME_AR, titleAr);
        initialValues.put(KEY_CATEGORY_CHANNEL_NAME_EN, titleEn);
        initialValues.put(KEY_CATEGORY_CHANNEL_NAME_UR, titleUr);
        initialValues.put(KEY_CATEGORY_CHANNEL_IMAGE_LINK_SQUARE, imageLinkSquare);
        initialValues.put(KEY_CATEGORY_CHANNEL_IMAGE_LINK_LANDSCAPE, imageLinkLandScape);
        initialValues.put(KEY_CATEGORY_CHANNEL_IS_CHANNEL, isChannel);
        initialValues.put(KEY_CATEGORY_CHANNEL_ID_SERV, idServ);
        initialValues.put(KEY_CATEGORY_CHANNEL_VERSION, version);
        initialValues.put(KEY_CATEGORY_CHANNEL_PARENT_ID, parentId);
        initialValues.put(KEY_CATEGORY_CHANNEL_IDSENT, idSent);
        
        
        return database.insert("CATEGORIES_CHANNELS", null, initialValues);
    }
    
    
    public void updateCategoryChannel(String iD,
            String imageLinkSquare , String imageLinkLandScape,String titleAr,String titleEn,
            String titleUr,String isChannel,String idServ,String version,String parentId,String idSent){
            
            final ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_CATEGORY_CHANNEL_ID, iD);
            initialValues.put(KEY_CATEGORY_CHANNEL_NAME_AR, titleAr);
            initialValues.put(KEY_CATEGORY_CHANNEL_NAME_EN, titleEn);
            initialValues.put(KEY_CATEGORY_CHANNEL_NAME_UR, titleUr);
            initialValues.put(KEY_CATEGORY_CHANNEL_IMAGE_LINK_SQUARE, imageLinkSquare);
            initialValues.put(KEY_CATEGORY_CHANNEL_IMAGE_LINK_LANDSCAPE, imageLinkLandScape);
            initialValues.put(KEY_CATEGORY_CHANNEL_IS_CHANNEL, isChannel);
            initialValues.put(KEY_CATEGORY_CHANNEL_ID_SERV, idServ);
            initialValues.put(KEY_CATEGORY_CHANNEL_VERSION, version);
            initialValues.put(KEY_CATEGORY_CHANNEL_PARENT_ID, parentId);
            initialValues.put(KEY_CATEGORY_CHANNEL_IDSENT, idSent);
            
         // Same pattern as updateMainChannel: every matching row is updated by its _id, and
         // nothing is inserted when no row has this id.
         Cursor cursor= database.rawQuery("SELECT * FROM "+"CATEGORIES_CHANNELS"+" WHERE "+ KEY_CATEGORY_CHANNEL_ID +"= ?", new String[]{String.valueOf(iD)});
           
           while(cursor.moveToNext())
           {
               long id = cursor.getLong(cursor.getColumnIndex(KEY_ROWID));
               database.update("CATEGORIES_CHANNELS", initialValues, KEY_ROWID + '=' + id, null);
           }
           cursor.close();
    }
    
    
    public void deleteCategoryChannel(String iD) {
        
        try{
        // Any exception from the query or a delete is printed and swallowed, the same way as in
        // deleteMainChannel.
        Cursor cursor= database.rawQuery("SELECT * FROM "+"CATEGORIES_CHANNELS"+" WHERE "+KEY_CATEGORY_CHANNEL_ID+"= ?", new String[]{String.valueOf(iD)});
        while(cursor.moveToNext())
        {
            long id = cursor.getLong(cursor.getColumnIndex(KEY_ROWID));
            database.delete("CATEGORIES_CHANNELS", KEY_ROWID + '=' + id, null);
        }
        cursor.close();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    
    
    /**
     * Counts the rows under the given parent. A null parent is searched as the text null, because
     * of String.valueOf, not as SQL NULL, so rows with a NULL parent are never counted.
     */
    public boolean ifThereIsCategoryChannels(String parentId){
        boolean exist=false;
        final Cursor c = database.rawQuery("SELECT COUNT(*) FROM "+"CATEGORIES_CHANNELS"+
                                            " WHERE "+KEY_CATEGORY_CHANNEL_PARENT_ID+
                                            "=?", new String[]{String.valueOf(parentId)});
        if (c.moveToFirst() && c.getInt(0) > 0)
            exist = true;
        c.close();
        return exist;
    }
    
    /**
     * Unlike getAllSubCategoryChannels, this cursor is already moved to its first row, so a caller
     * that loops with moveToNext from here skips that row. With no rows it stays unpositioned.
     */
    public Cursor getAllCategoryChannels(String parentId){
        final String query="SELECT * FROM "+"CATEGORIES_CHANNELS"+" WHERE "+KEY_CATEGORY_CHANNEL_PARENT_ID+"=?";
         final Cursor  cursor = database.rawQuery(query, new String[]{String.valueOf(parentId)});
        cursor.moveToFirst();
        return cursor;
    }
    
    
    /**
     * Inserts a sub-category row without a duplicate check. The table name is taken from
     * TABLE_SUB_CATEGORIES_CHANNELS rather than written as a literal.
     */
    public long insertSubCategoryChannel(String iD,
    String imageLinkSquare , String imageLinkLandScape,String titleAr,String titleEn,String titleUr,String isChannel,String idServ,String version,String parentId,String idSent){
        
        final ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_ID, iD);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_NAME_AR, titleAr);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_NAME_EN, titleEn);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_NAME_UR, titleUr);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_IMAGE_LINK_SQUARE, imageLinkSquare);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_IMAGE_LINK_LANDSCAPE, imageLinkLandScape);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_IS_CHANNEL, isChannel);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_ID_SERV, idServ);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_VERSION, version);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_PARENT_ID, parentId);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_IDSENT, idSent);
        


        return database.insert(chatDbAdapter.TABLE_SUB_CATEGORIES_CHANNELS, null, initialValues);
    }
    
    
    /**
     * Unlike the main and category updates, this runs one update call with iD bound directly,
     * without String.valueOf, so the id is matched exactly as it is passed.
     */
    public void updateSubCategoryChannel(String iD,
    String imageLinkSquare , String imageLinkLandScape,String titleAr,String titleEn,String titleUr,String isChannel,String idServ,String version,String parentId,String idSent){
        
        final ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_ID, iD);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_NAME_AR, titleAr);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_NAME_EN, titleEn);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_NAME_UR, titleUr);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_IMAGE_LINK_SQUARE, imageLinkSquare);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_IMAGE_LINK_LANDSCAPE, imageLinkLandScape);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_IS_CHANNEL, isChannel);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_ID_SERV, idServ);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_VERSION, version);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_PARENT_ID, parentId);
        initialValues.put(KEY_SUB_CATEGORIES_CHANNEL_IDSENT, idSent);
        
        // Updates every sub-category row with this id; when none exists, nothing is inserted.
        database.update(chatDbAdapter.TABLE_SUB_CATEGORIES_CHANNELS, initialValues, KEY_SUB_CATEGORIES_CHANNEL_ID + "=?", new String[]{iD});
    }
    
    
    /**
     * Removes matching rows in a single delete with no try block, so a database error reaches the
     * caller instead of being printed.
     */
    public void deleteSubCategoryChannel(String iD) {
        // Deletes every sub-category row with this id.
        database.delete(chatDbAdapter.TABLE_SUB_CATEGORIES_CHANNELS, KEY_SUB_CATEGORIES_CHANNEL_ID + "=?", new String[]{iD});
    }
    

    public boolean ifThereIsSubCategoryChannels(String parentId){
        boolean exist=false;
        // Counts the sub-categories under the given parent. The parent is converted with
        // String.valueOf, so null is searched as the text null.
        final Cursor c = database.rawQuery("SELECT COUNT(*) FROM "+chatDbAdapter.TABLE_SUB_CATEGORIES_CHANNELS+
                                            " WHERE "+chatDbAdapter.KEY_SUB_CATEGORIES_CHANNEL_PARENT_ID+
                                            "=?", new String[]{String.valueOf(parentId)});
        if (c.moveToNext() && c.getInt(0) > 0)
            exist = true;
        c.close();
        return exist;
    }
    
    /**
     * Returns the sub-categories of a parent, unpositioned, unlike getAllCategoryChannels. The
     * caller must close the cursor.
     */
    public Cursor getAllSubCategoryChannels(String parentId){
        final String query="SELECT * FROM "+chatDbAdapter.TABLE_SUB_CATEGORIES_CHANNELS+" WHERE "+chatDbAdapter.KEY_SUB_CATEGORIES_CHANNEL_PARENT_ID+"=?";
         final Cursor  cursor = database.rawQuery(query, new String[]{String.valueOf(parentId)});
        return cursor;
    }
    
    
    
    
    
   
    /**
     *
     * END CHANNELS QUERIES
     *
     */
    
  
    /**
     *
     * BEGIN MY CHANNELS QUERIES
     *
     */
    
    public boolean insertMyChannel(String simIdAr,String simIdEn,String userBilledAr,String userBilledEn,String isActiveAr,
    		String isActiveEn,String idServLangAr,String idServLangEn,String idLangAr,String idLangEn, String langAr_Ar,
    		String langAr_En, String langEn_Ar, String langEn_En, String xmppServer, String isFree, String idServ, String catId, 
    		String subId, String mainId, String versMain,String versCat, String verSub, String msgCreditsEn, String msgCreditsAr, 
    		String nbOfSubscribers, String imageSquare, String imageLand, String servDescEn, String servDescAr, String serverName,
    		String channelNameEn, String channelNameAr, String feesEn, String feesAr, int feedsCount){
        
        // Inserts or updates a subscribed channel identified by idServ: when selectMyChannel finds
        // a row, that row is rewritten with all the given values, and otherwise a new row is
        // added. The feed count is never stored straight from feedsCount. Returns true when the
        // update touched a row or the insert returned a row id above zero.
        boolean returned =false;
        final ContentValues initialValues = new ContentValues();
        
        initialValues.put(KEY_MY_CHANNELS_SIM_ID_AR, simIdAr);
        initialValues.put(KEY_MY_CHANNELS_SIM_ID_EN, simIdEn);
        initialValues.put(KEY_MY_CHANNELS_USER_BILLED_AR, userBilledAr);
        initialValues.put(KEY_MY_CHANNELS_USER_BILLED_EN, userBilledEn);
        initialValues.put(KEY_MY_CHANNELS_IS_ACTIVE_AR, isActiveAr);
        initialValues.put(KEY_MY_CHANNELS_IS_ACTIVE_EN, isActiveEn);
        initialValues.put(KEY_MY_CHANNELS_ID_SERV_LANG_AR, idServLangAr);
        initialValues.put(KEY_MY_CHANNELS_ID_SERV_LANG_EN, idServLangEn);
        initialValues.put(KEY_MY_CHANNELS_ID_LANG_AR, idLangAr);
        initialValues.put(KEY_MY_CHANNELS_ID_LANG_EN, idLangEn);
        initialValues.put(KEY_MY_CHANNELS_LANGAR_AR, langAr_Ar);
        initialValues.put(KEY_MY_CHANNELS_LANGEN_AR, langEn_Ar);
        initialValues.put(KEY_MY_CHANNELS_LANGAR_EN, langAr_En);
        initialValues.put(KEY_MY_CHANNELS_LANGEN_EN, langEn_En);
        initialValues.put(KEY_MY_CHANNELS_XMPP_SERVER, xmppServer);
        initialValues.put(KEY_MY_CHANNELS_IS_FREE, isFree);
        initialValues.put(KEY_MY_CHANNELS_ID_SERV, idServ);
        initialValues.put(KEY_MY_CHANNELS_CAT_ID, catId);
        initialValues.put(KEY_MY_CHANNELS_SUB_ID, subId);
        initialValues.put(KEY_MY_CHANNELS_MAIN_ID, mainId);
        initialValues.put(KEY_MY_CHANNELS_VERSMAIN, versMain);
        initialValues.put(KEY_MY_CHANNELS_VERSCAT, versCat);
        initialValues.put(KEY_MY_CHANNELS_VERSSUB, verSub);
        initialValues.put(KEY_MY_CHANNELS_MSGCREDITSEN, msgCreditsEn);
        initialValues.put(KEY_MY_CHANNELS_MSGCREDITSAR, msgCreditsAr);
        initialValues.put(KEY_MY_CHANNELS_NBOFSUBSCRIBERS, nbOfSubscribers);
        initialValues.put(KEY_MY_CHANNELS_IMAGE_SQUARE, imageSquare);
        initialValues.put(KEY_MY_CHANNELS_IMAGE_LAND, imageLand);
        initialValues.put(KEY_MY_CHANNELS_SERVDESCEN, servDescEn);
        initialValues.put(KEY_MY_CHANNELS_SERVDESCAR, servDescAr);
        initialValues.put(KEY_MY_CHANNELS_SERVERNAME, serverName);
        initialValues.put(KEY_MY_CHANNELS_CHANNELEN, channelNameEn);
        initialValues.put(KEY_MY_CHANNELS_CHANNELAR, channelNameAr);
        initialValues.put(KEY_MY_CHANNELS_FEESEN, feesEn);
        initialValues.put(KEY_MY_CHANNELS_FEESAR, feesAr);
        // Provisional value only: both branches below overwrite the feed count before anything is
        // written.
        initialValues.put(KEY_MY_CHANNELS_FEED_COUNT, feedsCount);
        
        Cursor channel =selectMyChannel(idServ);
        if(channel.moveToNext())
        {
            // Column 0 of SELECT * is read as the row id, so this relies on _id being the table's
            // first column.
            long rowId = channel.getLong(0);
            
            int count = 0;
            
            // feedsCount works as a mode. 0 resets the stored count to 0, 2 keeps the stored
            // count, and any other value adds one to it. With a stored count of 5, passing 0
            // stores 0, passing 2 stores 5, and passing 1 or 7 stores 6.
            if(feedsCount == 0) {
                initialValues.put(KEY_MY_CHANNELS_FEED_COUNT, 0);
            }
            else{
                if(feedsCount == 2)
                    count =channel.getInt(channel.getColumnIndex(KEY_MY_CHANNELS_FEED_COUNT));
                else
                    count =channel.getInt(channel.getColumnIndex(KEY_MY_CHANNELS_FEED_COUNT))+1;
              
          
            initialValues.put(KEY_MY_CHANNELS_FEED_COUNT, count);
            }
            
            // Closed only after the stored count has been read, which both the keep branch and the
            // add-one branch need.
            channel.close();
            
            
            boolean result = database.update(TABLE_MY_CHANNELS, initialValues, KEY_ROWID + '=' + rowId, null) > 0;
            
            if(result)
            returned = true;
            else returned = false;
        }
        else
          {
            // A newly inserted channel always starts with a feed count of 0, whatever value
            // feedsCount had.
            initialValues.put(KEY_MY_CHANNELS_FEED_COUNT, 0);
            channel.close();
            
            long result = database.insert(TABLE_MY_CHANNELS, null, initialValues);
            
            // insert returns -1 on failure, so any positive row id counts as success.
            if(result > 0)
            returned = true;
            else returned = false;
        }

        return returned;
    }
    
    
    
    /**
     * Reads the channel by idServ and writes its row back with only the feed count changed. The
     * count argument only chooses the mode: 0 resets the stored count to 0, and any other value
     * adds one to it, so a stored 3 becomes 4 whether count is 1 or 10. Returns false when no
     * channel has this idServ.
     */
    public boolean updateMychannelfeedCount(String idServ,int count){
       
        boolean returned =false;
       Cursor channel = selectMyChannel(idServ);
         
        
        final ContentValues initialValues = new ContentValues();
        if(channel.moveToNext())
          {
              long rowId = channel.getLong(0);
            
         
            // Each column is copied from the stored row and written back with the same value.
            // update only sets the columns present in the values, so any column not listed here
            // also keeps its stored value.
            initialValues.put(KEY_MY_CHANNELS_SIM_ID_AR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_SIM_ID_AR)));
            initialValues.put(KEY_MY_CHANNELS_SIM_ID_EN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_SIM_ID_EN)));
            initialValues.put(KEY_MY_CHANNELS_USER_BILLED_AR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_USER_BILLED_AR)));
            initialValues.put(KEY_MY_CHANNELS_USER_BILLED_EN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_USER_BILLED_EN)));
            initialValues.put(KEY_MY_CHANNELS_IS_ACTIVE_AR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_IS_ACTIVE_AR)));
            initialValues.put(KEY_MY_CHANNELS_IS_ACTIVE_EN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_IS_ACTIVE_EN)));
            initialValues.put(KEY_MY_CHANNELS_ID_SERV_LANG_AR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_ID_SERV_LANG_AR)));
            initialValues.put(KEY_MY_CHANNELS_ID_SERV_LANG_EN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_ID_SERV_LANG_EN)));
            initialValues.put(KEY_MY_CHANNELS_ID_LANG_AR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_ID_LANG_AR)));
            initialValues.put(KEY_MY_CHANNELS_ID_LANG_EN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_ID_LANG_EN)));
            initialValues.put(KEY_MY_CHANNELS_LANGAR_AR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_LANGAR_AR)));
            initialValues.put(KEY_MY_CHANNELS_LANGEN_AR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_LANGEN_AR)));
            initialValues.put(KEY_MY_CHANNELS_LANGAR_EN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_LANGAR_EN)));
            initialValues.put(KEY_MY_CHANNELS_LANGEN_EN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_LANGEN_EN)));
            initialValues.put(KEY_MY_CHANNELS_XMPP_SERVER, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_XMPP_SERVER)));
            initialValues.put(KEY_MY_CHANNELS_IS_FREE, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_IS_FREE)));
            initialValues.put(KEY_MY_CHANNELS_ID_SERV, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_ID_SERV)));
            initialValues.put(KEY_MY_CHANNELS_CAT_ID, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_CAT_ID)));
            initialValues.put(KEY_MY_CHANNELS_SUB_ID, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_SUB_ID)));
            initialValues.put(KEY_MY_CHANNELS_MAIN_ID, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_MAIN_ID)));
            initialValues.put(KEY_MY_CHANNELS_VERSMAIN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_VERSMAIN)));
            initialValues.put(KEY_MY_CHANNELS_VERSCAT, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_VERSCAT)));
            initialValues.put(KEY_MY_CHANNELS_VERSSUB, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_VERSSUB)));
            initialValues.put(KEY_MY_CHANNELS_MSGCREDITSEN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_MSGCREDITSEN)));
            initialValues.put(KEY_MY_CHANNELS_MSGCREDITSAR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_MSGCREDITSAR)));
            initialValues.put(KEY_MY_CHANNELS_NBOFSUBSCRIBERS, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_NBOFSUBSCRIBERS)));
            initialValues.put(KEY_MY_CHANNELS_IMAGE_SQUARE, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_IMAGE_SQUARE)));
            initialValues.put(KEY_MY_CHANNELS_IMAGE_LAND, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_IMAGE_LAND)));
            initialValues.put(KEY_MY_CHANNELS_SERVDESCEN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_SERVDESCEN)));
            initialValues.put(KEY_MY_CHANNELS_SERVDESCAR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_SERVDESCAR)));
            initialValues.put(KEY_MY_CHANNELS_SERVERNAME, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_SERVERNAME)));
            initialValues.put(KEY_MY_CHANNELS_CHANNELEN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_CHANNELEN)));
            initialValues.put(KEY_MY_CHANNELS_CHANNELAR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_CHANNELAR)));
            initialValues.put(KEY_MY_CHANNELS_FEESEN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_FEESEN)));
            initialValues.put(KEY_MY_CHANNELS_FEESAR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_FEESAR)));
            
            // The incremented value is computed first but is stored only when count is not zero.
            int feedCount =channel.getInt(channel.getColumnIndex(KEY_MY_CHANNELS_FEED_COUNT));
            feedCount++;
            
            if(count ==0)
                initialValues.put(KEY_MY_CHANNELS_FEED_COUNT, count);
                else
                 initialValues.put(KEY_MY_CHANNELS_FEED_COUNT, feedCount);
            
            
            
            channel.close();
            
            
            boolean result = database.update(TABLE_MY_CHANNELS, initialValues, KEY_ROWID + '=' + rowId, null) > 0;
            
            if(result)
            returned = true;
            else returned = false;
        }
        else
          {
            channel.close();
        }

        return returned;
        
    }
    
    
    /**
     * Sets one language's active flag of the channel found by idServ to the text true or false.
     * The English flag is set when Language equals English exactly; any other value, including a
     * different case such as english, sets the Arabic flag. All other columns are copied back
     * unchanged, and Language must not be null because equals is called on it.
     */
    public boolean updateMychannelLanguage(String idServ,String Language,boolean isActive){
            
            
            boolean returned =false;
             Cursor channel = selectMyChannel(idServ);
            long rowId = 9999999;
             
            final ContentValues initialValues = new ContentValues();
             if(channel.moveToNext())
             {
                  // Row id read from the first column, as in insertMyChannel.
                  rowId = channel.getLong(0);
            initialValues.put(KEY_MY_CHANNELS_SIM_ID_AR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_SIM_ID_AR)));
            initialValues.put(KEY_MY_CHANNELS_SIM_ID_EN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_SIM_ID_EN)));
            initialValues.put(KEY_MY_CHANNELS_USER_BILLED_AR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_USER_BILLED_AR)));
            initialValues.put(KEY_MY_CHANNELS_USER_BILLED_EN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_USER_BILLED_EN)));
            
            // The flag is stored as the string true or false, not as an integer.
            String active = "false";
            if(isActive)  active = "true";
                 
                if(Language.equals("English")){
                    initialValues.put(KEY_MY_CHANNELS_IS_ACTIVE_EN, active);
                    initialValues.put(KEY_MY_CHANNELS_IS_ACTIVE_AR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_IS_ACTIVE_AR)));
                }
                else{
                    initialValues.put(KEY_MY_CHANNELS_IS_ACTIVE_EN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_IS_ACTIVE_EN)));
                    initialValues.put(KEY_MY_CHANNELS_IS_ACTIVE_AR, active);
                }
                    
                
                initialValues.put(KEY_MY_CHANNELS_ID_SERV_LANG_AR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_ID_SERV_LANG_AR)));
                initialValues.put(KEY_MY_CHANNELS_ID_SERV_LANG_EN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_ID_SERV_LANG_EN)));
                initialValues.put(KEY_MY_CHANNELS_ID_LANG_AR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_ID_LANG_AR)));
                initialValues.put(KEY_MY_CHANNELS_ID_LANG_EN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_ID_LANG_EN)));
                initialValues.put(KEY_MY_CHANNELS_LANGAR_AR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_LANGAR_AR)));
                initialValues.put(KEY_MY_CHANNELS_LANGEN_AR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_LANGEN_AR)));
                initialValues.put(KEY_MY_CHANNELS_LANGAR_EN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_LANGAR_EN)));
                initialValues.put(KEY_MY_CHANNELS_LANGEN_EN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_LANGEN_EN)));
                initialValues.put(KEY_MY_CHANNELS_XMPP_SERVER, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_XMPP_SERVER)));
                initialValues.put(KEY_MY_CHANNELS_IS_FREE, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_IS_FREE)));
                initialValues.put(KEY_MY_CHANNELS_ID_SERV, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_ID_SERV)));
                
                initialValues.put(KEY_MY_CHANNELS_CAT_ID, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_CAT_ID)));
                initialValues.put(KEY_MY_CHANNELS_SUB_ID, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_SUB_ID)));
                initialValues.put(KEY_MY_CHANNELS_MAIN_ID, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_MAIN_ID)));
                initialValues.put(KEY_MY_CHANNELS_VERSMAIN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_VERSMAIN)));
                initialValues.put(KEY_MY_CHANNELS_VERSCAT, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_VERSCAT)));
                initialValues.put(KEY_MY_CHANNELS_VERSSUB, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_VERSSUB)));
                initialValues.put(KEY_MY_CHANNELS_MSGCREDITSEN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_MSGCREDITSEN)));
            
                initialValues.put(KEY_MY_CHANNELS_MSGCREDITSAR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_MSGCREDITSAR)));
                initialValues.put(KEY_MY_CHANNELS_NBOFSUBSCRIBERS, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_NBOFSUBSCRIBERS)));
                initialValues.put(KEY_MY_CHANNELS_IMAGE_SQUARE, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_IMAGE_SQUARE)));
                initialValues.put(KEY_MY_CHANNELS_IMAGE_LAND, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_IMAGE_LAND)));
                initialValues.put(KEY_MY_CHANNELS_SERVDESCEN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_SERVDESCEN)));
                initialValues.put(KEY_MY_CHANNELS_SERVDESCAR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_SERVDESCAR)));
                initialValues.put(KEY_MY_CHANNELS_SERVERNAME, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_SERVERNAME)));
                initialValues.put(KEY_MY_CHANNELS_CHANNELEN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_CHANNELEN)));
                initialValues.put(KEY_MY_CHANNELS_CHANNELAR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_CHANNELAR)));
                initialValues.put(KEY_MY_CHANNELS_FEESEN, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_FEESEN)));
                initialValues.put(KEY_MY_CHANNELS_FEESAR, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_FEESAR)));
                    
                // The feed count is read and written back as text here, while the other feed-count
                // methods read and write it as an integer.
                initialValues.put(KEY_MY_CHANNELS_FEED_COUNT, channel.getString(channel.getColumnIndex(KEY_MY_CHANNELS_FEED_COUNT)));
                    
             }
               channel.close();
             
             // Nothing to update when the channel is not subscribed
             if(initialValues.size() == 0)
                 return false;
             
          // Reached only when a row was found, so rowId holds that row's id.
          boolean   result= database.update(TABLE_MY_CHANNELS, initialValues, KEY_ROWID + '=' + rowId, null) > 0;
            
            if(result)
            returned = true;
            else returned = false;
           

            return returned;
    
    }
    
    /**
     * Returns every subscribed channel, unpositioned. The caller must close the cursor.
     */
    public Cursor getMyChannels(){
        final String query="SELECT * FROM "+TABLE_MY_CHANNELS;
         final Cursor  cursor = database.rawQuery(query, null);
        return cursor;
    }

    public void deleteAllMyChannels(){
       database.delete(TABLE_MY_CHANNELS,null,null);
    }
    
    
    
    
    
    
    /**
     *
     * END MY CHANNELS QUERIES
     *
     */    
   
    /**
     *
     * BEGIN PEOPLE YOU MAY KNOW QUERIES
     *
     */  
     
     public static final String TABLE_PEOPLE_YOU_MAY_KNOW = "TABLE_PEOPLE_YOU_MAY_KNOW";
     
     /**
      * Same profile columns as insertUserProfile plus the common-friends value and a row number,
      * inserted into TABLE_PEOPLE_YOU_MAY_KNOW without a duplicate check.
      * deleteAllPeopleYouMayKnow clears the table.
      */
     public long insertPeopleYouMayKnow(String user_id,String user_phone_model,String user_name,String user_sex,
            String user_age,String user_status,String user_description,String user_personalmessage,String user_interest_id,String user_interest_ar,String user_interest_en,
            String user_interest_ur,String user_education_id,String user_education_ar,String user_education_en,String user_education_ur,String user_case,
            String user_favorate,String user_isxmpp,String user_xmpp_name,String user_bb_pin,String user_image_count,String user_thumbnail_link,String user_image_name_0,
            String user_image_name_1,String user_image_name_2,String user_image_base_64,String user_mobile_name,String user_flag_id,String user_flag_name_en,
            String user_flag_name_ar,String user_flag_name_ur,String commonFriends,String rowNumb,String coverthumbURL,String coverURL) {
        final ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_USER_ID, user_id);
        initialValues.put(KEY_USER_PHONE_MODEL, user_phone_model);
        initialValues.put(KEY_USER_NAME, user_name);
        initialValues.put(KEY_USER_SEX, user_sex);
        initialValues.put(KEY_USER_AGE, user_age);
        initialValues.put(KEY_USER_STATUS, user_status);
        initialValues.put(KEY_USER_DESCRIPTION, user_description);
        initialValues.put(KEY_USER_PERSONAL_MESSAGE, user_personalmessage);
        
        initialValues.put(KEY_USER_INTEREST_ID, user_interest_id);
        initialValues.put(KEY_USER_INTEREST_EN, user_interest_en);
        initialValues.put(KEY_USER_INTEREST_AR, user_interest_ar);
        initialValues.put(KEY_USER_INTEREST_UR, user_interest_ur);
        initialValues.put(KEY_USER_EDUCATION_ID, user_education_id);
        initialValues.put(KEY_USER_EDUCATION_EN, user_education_en);
        initialValues.put(KEY_USER_EDUCATION_AR, user_education_ar);
        initialValues.put(KEY_USER_EDUCATION_UR, user_education_ur);
        
        initialValues.put(KEY_USER_CASE , user_case);
        initialValues.put(KEY_USER_FAVORATE , user_favorate);
        initialValues.put(KEY_USER_IS_XMPP , user_isxmpp);
        initialValues.put(KEY_USER_XMPP_NAME , user_xmpp_name);
        initialValues.put(KEY_USER_BB_PIN , user_bb_pin);
        initialValues.put(KEY_USER_IMAGE_COUNT , user_image_count);
        initialValues.put(KEY_USER_THUMBNAIL_LINK , user_thumbnail_link);
        initialValues.put(KEY_USER_IMAGE_NAME_0 , user_image_name_0);
        initialValues.put(KEY_USER_IMAGE_NAME_1 , user_image_name_1);
        initialValues.put(KEY_USER_IMAGE_NAME_2 , user_image_name_2);
        initialValues.put(KEY_USER_IMAGE_SMALL , user_image_base_64);
        initialValues.put(KEY_USER_MOBILE_NAME , user_mobile_name);
        initialValues.put(KEY_USER_FLAG_ID , user_flag_id);
        initialValues.put(KEY_USER_FLAG_NAME_EN , user_flag_name_en);
        initialValues.put(KEY_USER_FLAG_NAME_AR , user_flag_name_ar);
        initialValues.put(KEY_USER_FLAG_NAME_UR , user_flag_name_ur);
        initialValues.put(KEY_USER_COMMON_FRIENDS, commonFriends);
        initialValues.put(KEY_USER_ROW_NUMBER,rowNumb);
        
        initialValues.put(KEY_USER_COVER_THUMB_URL,coverthumbURL);
        initialValues.put(KEY_USER_COVER_URL,coverURL);
        
        
        return database.insert(TABLE_PEOPLE_YOU_MAY_KNOW, null, initialValues);
    }
      
    public void deleteAllPeopleYouMayKnow() {
        database.delete(TABLE_PEOPLE_YOU_MAY_KNOW,null,null);
    }
    public Cursor getPeopleUMayKnow(){
        final String query="SELECT * FROM "+TABLE_PEOPLE_YOU_MAY_KNOW;
         // Returns every suggested person, unpositioned. The caller must close the cursor.
         final Cursor  cursor = database.rawQuery(query, null);
        return cursor;
    }
     
    /**
     *
     * END PEOPLE YOU MAY KNOW QUERIES
     *
     */  
     
     
     
     
     
     /***
      *START PHONE CONTACTS 
      * 
      */
        
        public long insertPhoneContact(String favoritename, String favoritenumber, String contact_id) {
            
            // Adds a stored phone contact without checking its number. ifPhoneContactExist reports
            // beforehand whether the number is already stored.
            final ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_PHONE_CONTACTS_NAME, favoritename);
            initialValues.put(KEY_PHONE_CONTACTS_NUMBER, favoritenumber);
            initialValues.put(KEY_PHONE_CONTACTS_ID,contact_id);
            return database.insert(TABLE_PHONE_CONTACTS, null, initialValues);
        }
        
        /**
         * Returns every stored contact as a cursor rather than a boolean. Emptiness is read from
         * its count, and the caller must close it.
         */
        public Cursor isPhoneContactsTableIsEmpty() {
            final Cursor check =  database.rawQuery("SELECT * FROM "+TABLE_PHONE_CONTACTS, null);
            return check;
        }
        
          /**
           * Returns true when no stored contact has this number and false when one does, so true
           * means the number is absent. The cursor is closed on both paths.
           */
          public boolean ifPhoneContactExist(String number)
          {
              
               Cursor c= database.rawQuery("SELECT * FROM "+TABLE_PHONE_CONTACTS+" WHERE "+KEY_PHONE_CONTACTS_NUMBER+"= ?", new String[]{String.valueOf(number)});
              
              if (c.moveToFirst()) 
              {
                c.close();
                return false;
              }
              else
              {
                c.close();
                return true;
              }
              
          }
     
        
        /**
         * Positioned on the first row before it is returned, and limited to the row id, name,
         * number and contact id columns.
         */
        public Cursor fetchAllPhoneContacts() {
            final Cursor mCursor = database.query(TABLE_PHONE_CONTACTS, new String[] {
                KEY_ROWID,KEY_PHONE_CONTACTS_NAME,KEY_PHONE_CONTACTS_NUMBER,KEY_PHONE_CONTACTS_ID }, null, null, null, null, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
            return mCursor;
        }
        
        /**
         * Deletes every stored contact with this number in one statement. Errors are printed and
         * swallowed.
         */
        public void deletePhoneContactbyNumber(String number) {
            
            try{
                database.delete(TABLE_PHONE_CONTACTS, KEY_PHONE_CONTACTS_NUMBER+ "=?", new String[]{String.valueOf(number)});
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        
        /**
         * Deletes one stored contact by row id. Errors are printed and swallowed, as in the
         * by-number form.
         */
        public void deletePhoneContactbyRowID(int rowid) {
            
            try{
                database.delete(TABLE_PHONE_CONTACTS, KEY_ROWID+ '=' + rowid, null);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        
        
        
        
        
        public boolean clearPhoneContactsTable() {
         return database.delete(TABLE_PHONE_CONTACTS, null, null) > 0;
        }
       
        
        
        /**
         * Fills the temporary snapshot table that the comparison queries check against the stored
         * contacts. The snapshot keeps growing until clearTempContactsTable empties it, so
         * building a new snapshot needs that clear first, or old entries stay in the comparison.
         */
        public long insertTempContact(String favoritename, String favoritenumber,String contact_id) {
            
            final ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_TEMP_CONTACTS_NAME, favoritename);
            initialValues.put(KEY_TEMP_CONTACTS_NUMBER, favoritenumber);
            initialValues.put(KEY_TEMP_CONTACTS_ID, contact_id);
            return database.insert(TABLE_TEMP_CONTACTS, null, initialValues);
        }
        
        
        /**
         * Left-joins each snapshot row to the stored contacts on the number and keeps the rows
         * with no match, which are the numbers in the snapshot that are not yet stored. A snapshot
         * number 555 with no stored 555 is returned; a stored 555 hides it, whatever the names
         * are.
         */
        public Cursor getNewContacts()     {
            final Cursor newContacts = database.rawQuery("SELECT * FROM "+TABLE_TEMP_CONTACTS+" AS T "+
                                                   "LEFT JOIN "+TABLE_PHONE_CONTACTS+
                                                   " AS M on M."+KEY_PHONE_CONTACTS_NUMBER+
                                                   "=T."+KEY_TEMP_CONTACTS_NUMBER+
                                                   " where M."+KEY_PHONE_CONTACTS_NUMBER+" is NULL", null);
                
                return newContacts;
            }
        
        /**
         * Returns snapshot rows whose number and contact id both match a stored contact but whose
         * name differs. Renames are found this way, while a number that moved to another contact
         * id is not reported, and rows with a NULL name on either side are never returned because
         * <> with NULL is never true.
         */
        public Cursor getModifiedContacts()     {
            final Cursor newContacts = database.rawQuery("SELECT * FROM "+TABLE_TEMP_CONTACTS+" AS T "+
                                                   "LEFT JOIN "+TABLE_PHONE_CONTACTS+
                                                   " AS M on M."+KEY_PHONE_CONTACTS_NUMBER+
                                                   "=T."+KEY_TEMP_CONTACTS_NUMBER+
                                                   " where M."+KEY_PHONE_CONTACTS_NAME+" <> T."+KEY_TEMP_CONTACTS_NAME
                                                   +" and T." +KEY_TEMP_CONTACTS_ID+ " = M." +KEY_PHONE_CONTACTS_ID, null);
                
                return newContacts;
            }
        
        
        /**
         * Walks the renamed contacts from getModifiedContacts and writes the snapshot name and
         * number onto every stored row with that number, by row id. Any exception is printed and
         * swallowed, and the finally block closes the outer cursor in every case.
         */
        public void updateModified() {
            
            final Cursor difference = getModifiedContacts();
           try
           {
               
            while(difference.moveToNext()) {
                //get the new contact info
                difference.getString(0);
                // Positions 1 and 2 of the joined row are read as the new name and number. With
                // SELECT * the snapshot table's columns come first in the join, so these positions
                // follow that table's column order.
                String newName = difference.getString(1);
                String newNumber = difference.getString(2);
                final Cursor tbl_favorites =database.rawQuery("SELECT * FROM "+TABLE_PHONE_CONTACTS+" WHERE "+KEY_PHONE_CONTACTS_NUMBER+"= ?", new String[]{String.valueOf(newNumber)});
                
                while(tbl_favorites.moveToNext()){
               
                    
               
                // Column 0 of each stored row with this number is used as its row id for the
                // update.
                String rowId = tbl_favorites.getString(0);
               
                ContentValues updateValues = new ContentValues();
                
                updateValues.put(KEY_PHONE_CONTACTS_NAME, newName);
                updateValues.put(KEY_PHONE_CONTACTS_NUMBER, newNumber);
                database.update(TABLE_PHONE_CONTACTS, updateValues, KEY_ROWID + '=' + rowId, null);
               
                 }
                tbl_favorites.close();
                
            }
            
            }
            catch(Exception ex){
               ex.printStackTrace();
            }
            finally{
                difference.close();
         
            }
        }
        
        /**
         * Finds the stored contacts with this number, keeps the row id of the last one the loop
         * reaches, and rewrites that single row's name, number and contact id. Other rows with the
         * same number are not changed.
         */
        public void updatedModifiedName(String name, String phoneNumber, String ID){
            
            
            String rowID = "";
            final Cursor getContactsRowID =database.rawQuery("SELECT * FROM "+TABLE_PHONE_CONTACTS+" WHERE "
                                                                                                    +KEY_PHONE_CONTACTS_NUMBER
                                                                                                    +" = ?", new String[]{String.valueOf(phoneNumber)});
            while(getContactsRowID.moveToNext())
            {
                rowID = getContactsRowID.getString(0);
            }
            getContactsRowID.close();
           
            
            final ContentValues updateValues = new ContentValues();
            
            updateValues.put(KEY_PHONE_CONTACTS_NAME, name);
            updateValues.put(KEY_PHONE_CONTACTS_NUMBER, phoneNumber);
            updateValues.put(KEY_PHONE_CONTACTS_ID, ID);

            database.update(TABLE_PHONE_CONTACTS, updateValues, KEY_ROWID + '=' + rowID, null);
        }
                
        /**
         * Despite its name, returns every row of the temporary snapshot table, not the stored
         * contacts.
         */
        public Cursor getOldContactsDB()     {
            final Cursor newContacts = database.rawQuery("SELECT * FROM "+TABLE_TEMP_CONTACTS, null);
            return newContacts;
        }
                
        /**
         * Mirror of getNewContacts: returns the stored contacts whose number does not appear in
         * the snapshot. With an empty snapshot table every stored contact is returned, so the
         * result only means something once the snapshot has been filled.
         */
        public Cursor getDeletedContacts(){
            final Cursor deletedContacts = database.rawQuery("SELECT * FROM "+TABLE_PHONE_CONTACTS+" AS T "+
                                                             "LEFT JOIN "+TABLE_TEMP_CONTACTS+" AS M "+
                                                             "on M."+KEY_TEMP_CONTACTS_NUMBER+
                                                             "=T."+KEY_PHONE_CONTACTS_NUMBER+
                                                             " where M."+KEY_TEMP_CONTACTS_NUMBER+" is NULL ", null);
            return deletedContacts;
        }
                
        
        /**
         * Deletes the same set that getDeletedContacts lists, by number, in one statement. An
         * empty snapshot table therefore removes every stored contact.
         */
        public void removeDeltedContacts(){
            database.execSQL("delete from "+TABLE_PHONE_CONTACTS
                             +" where "+KEY_PHONE_CONTACTS_NUMBER
                             +" IN(SELECT T."+KEY_PHONE_CONTACTS_NUMBER+" "
                             +"FROM " +TABLE_PHONE_CONTACTS+" AS T LEFT JOIN "+TABLE_TEMP_CONTACTS+" AS M "
                             +"on M."+KEY_TEMP_CONTACTS_NUMBER+"= T."+KEY_PHONE_CONTACTS_NUMBER+" "
                             +"where M."+KEY_TEMP_CONTACTS_NUMBER+" is NULL)");
        }  
        
         
        
        /**
         * Empties the snapshot table. After this, getDeletedContacts reports every stored contact
         * until new temporary rows are inserted.
         */
        public boolean clearTempContactsTable() {
            return database.delete(TABLE_TEMP_CONTACTS, null, null) > 0;
        }
        
        
        
        
        
        
        
     
     
       
        /***
         *FINISH PHONE CONTACTS 
         * 
         */
     
   
    
        /***
         *START FAVORITES 
         * 
         */    
    
         
         public static final String  KEY_FAVORITE_COUNTRY_FLAG= "COUNTRY_FLAG" ;
         /**
          * Column names of FAVORITES_CONTACTS. USER_ID is the lookup key for ifFavoriteExistinDb,
          * getFavoritebyId, getFavorite and deleteFavoriteById.
          */
         public static final String  KEY_FAVORITE_NB_OF_COMMON_FRIENDS= "NB_OF_COMMON_FRIENDS" ;
         public static final String  KEY_FAVORITE_FINAL_PERSONAL_MSG= "PERSONAL_MSG" ;
         public static final String  KEY_FAVORITE_EDUCATION_ID= "EDUCATION_ID" ;
         public static final String  KEY_FAVORITE_PHONE_MODEL= "PHONE_MODEL" ;
         public static final String  KEY_FAVORITE_ROW_NUMBER= "ROW_NUMBER" ;
         public static final String  KEY_FAVORITE_IMAGE_THUMB= "IMAGE_THUMB" ;
         public static final String  KEY_FAVORITE_IMAGE_LARGE= "IMAGE_URL" ;
         public static final String KEY_FAVORITE_STATUS= "STATUS" ;
         public static final String KEY_FAVORITE_AGE = "AGE";   
         public static final String KEY_FAVORITE_XMPP_SERVER = "XMPP_SERVER" ;
         public static final String KEY_FAVORITE_XMPP = "XMPP";
         public static final String KEY_FAVORITE_USER_ID = "USER_ID";
         public static final String KEY_FAVORITE_NICKNAME = "NICKNAME";
         public static final String KEY_FAVORITE_MOBILE_NAME = "MOBILE_NAME";
         public static final String KEY_FAVORITE_NUMBER ="NUMBER";
         public static final String KEY_FAVORITE_SEX ="SEX";
         public static final String KEY_FAVORITE_TYPE ="FAVORITE_TYPE";
         
         public static final String TABLE_FAVORITES_CONTACTS = "FAVORITES_CONTACTS";
        
        public long insertFavorite(final String phoneNumber, final String nbOfCommonNumber,final String nickName,
                final String userId, final String sex,final String age, final String status,final String personalMsg,
                final String xmpp,final String xmppServer, final String phoneModel,final String rowNumber,final String imageThumb,
                final String imageLarge,final String countryFlag,final String educationId,final String mobileName,
                final String favoritType,final String coverthumbURL,final String coverURL ) {
            
            // Inserts a favorite without a duplicate check; ifFavoriteExistinDb tells whether one
            // with this user id already exists. The cover URLs are stored under the shared user
            // cover column names.
            final ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_FAVORITE_NUMBER, phoneNumber);
            initialValues.put(KEY_FAVORITE_NB_OF_COMMON_FRIENDS, nbOfCommonNumber);
            initialValues.put(KEY_FAVORITE_NICKNAME,nickName);
            initialValues.put(KEY_FAVORITE_USER_ID,userId);
            initialValues.put(KEY_FAVORITE_SEX,sex);
            initialValues.put(KEY_FAVORITE_AGE,age);
            initialValues.put(KEY_FAVORITE_STATUS,status);
            initialValues.put(KEY_FAVORITE_FINAL_PERSONAL_MSG, personalMsg);
            initialValues.put(KEY_FAVORITE_XMPP,xmpp);
            initialValues.put(KEY_FAVORITE_XMPP_SERVER,xmppServer);
            initialValues.put(KEY_FAVORITE_PHONE_MODEL,phoneModel);
            initialValues.put(KEY_FAVORITE_ROW_NUMBER,rowNumber);
            initialValues.put(KEY_FAVORITE_IMAGE_THUMB,imageThumb);
            initialValues.put(KEY_FAVORITE_IMAGE_LARGE,imageLarge);
            initialValues.put(KEY_FAVORITE_COUNTRY_FLAG,countryFlag);
            initialValues.put(KEY_FAVORITE_EDUCATION_ID,educationId);
            initialValues.put(KEY_FAVORITE_MOBILE_NAME,mobileName);
            initialValues.put(KEY_FAVORITE_TYPE,favoritType);
            
            initialValues.put(KEY_USER_COVER_THUMB_URL,coverthumbURL);
            initialValues.put(KEY_USER_COVER_URL,coverURL);
            
             
            
            return database.insert(TABLE_FAVORITES_CONTACTS, null, initialValues);
        }
    
    
          
          public boolean clearFavoritesTable() {
              return database.delete(TABLE_FAVORITES_CONTACTS, null, null) > 0;
          }
          
          public boolean ifFavoriteExistinDb(final String id) {
              boolean exist=false;
              // Counts favorites with this user id. A null id is searched as the text null.
              final Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM "+TABLE_FAVORITES_CONTACTS+
                                                      " WHERE "+KEY_FAVORITE_USER_ID+
                                                      "=?", new String[]{String.valueOf(id)});
            if (cursor.moveToFirst() && cursor.getInt(0) > 0)
                exist = true;
            cursor.close();
            return exist;
          }
          
          
          public Cursor getFavoritebyId(final String id)     {
              
                // Returns the favorites with this user id, positioned on the first match, or
                // unpositioned when there is none.
                Cursor cursor = database.rawQuery("SELECT * FROM "+TABLE_FAVORITES_CONTACTS+" WHERE "+chatDbAdapter.KEY_FAVORITE_USER_ID+"=?", new String[]{String.valueOf(id)});
                cursor.moveToFirst();
                
                
                return cursor;
            }
          
          public Cursor getFavorite(final String id)     {
             
                // Runs the same query as getFavoritebyId and likewise returns the cursor
                // positioned on the first match.
                Cursor cursor = database.rawQuery("SELECT * FROM "+TABLE_FAVORITES_CONTACTS+" WHERE "+chatDbAdapter.KEY_FAVORITE_USER_ID+"=?", new String[]{String.valueOf(id)});
                cursor.moveToFirst();
                
                return cursor;
            }
          
          
          
          public Cursor fetchAllFavorites() {
              
              // Returns every favorite, unpositioned. The caller must close the cursor.
              final Cursor mCursor =  database.rawQuery("SELECT * FROM "+TABLE_FAVORITES_CONTACTS, null);
              return mCursor;
          }
          
          public Cursor fetchCountAllFavorites() {
              
              // Returns the COUNT(*) result as a one-row cursor. The caller reads column 0 after
              // moving to the first row, and must close the cursor.
              final Cursor mCursor =  database.rawQuery("SELECT count(*) FROM "+TABLE_FAVORITES_CONTACTS, null);
              return mCursor;
          }
          
          
          
          
          
          /**
           * Deletes every favorite with this user id. The first match is handled after
           * moveToFirst, and the loop continues from there with moveToNext, so each row in the
           * query result is deleted once, by its _id.
           */
          public void deleteFavoriteById(final String userId) {
              final Cursor cursor= database.rawQuery("SELECT * FROM "+TABLE_FAVORITES_CONTACTS+" WHERE "+KEY_FAVORITE_USER_ID+"=?", new String[]{String.valueOf(userId)});
              if (cursor.moveToFirst()) {
            	
                 long id = cursor.getLong(cursor.getColumnIndex(KEY_ROWID));
                  database.delete(TABLE_FAVORITES_CONTACTS, KEY_ROWID + '=' + id, null);
              }
              
              while(cursor.moveToNext())
              {
                  long id = cursor.getLong(cursor.getColumnIndex(KEY_ROWID));
                  database.delete(TABLE_FAVORITES_CONTACTS, KEY_ROWID + '=' + id, null);
              }
              cursor.close();
          }
          
          
          /**
           * Despite its name, writes into the phone contacts table: every snapshot row whose
           * number is not yet stored is copied over with its name, number and contact id. This is
           * the same set that getNewContacts returns, and a second run adds nothing because the
           * first run makes those numbers match.
           */
          public void CopyNewTempToFavorite(){
              database.execSQL("insert into "+TABLE_PHONE_CONTACTS
                               +"("+KEY_PHONE_CONTACTS_NAME+", "+KEY_PHONE_CONTACTS_NUMBER+", "+KEY_PHONE_CONTACTS_ID+")"
                               + " SELECT T."
                               +KEY_TEMP_CONTACTS_NAME+", T."
                               +KEY_TEMP_CONTACTS_NUMBER+", T."
                               +KEY_TEMP_CONTACTS_ID
                               +" FROM "
                               +TABLE_TEMP_CONTACTS+" AS T LEFT JOIN "
                               +TABLE_PHONE_CONTACTS+" AS M on M."
                               +KEY_PHONE_CONTACTS_NUMBER+"= T."
                               +KEY_TEMP_CONTACTS_NUMBER+" "
                               +"where M."
                               +KEY_PHONE_CONTACTS_NUMBER+" is NULL");
          }
          
          
          
            
     
           
            
         /***
         *FINISH FAVORITES 
         * 
         */        
            
     
     
                
     
                
      public long insertFeed(String id ,String to ,String from,String type, String name,String url,String size,String title,
                     String description,String link, String date,String iDserv ,String iDlang ,String fileThumbUrl,
                     String channelNameAR,
             String channelNameEN){
                    
                    // Stores one feed item identified by KEY_FEED_ID, with its service id,
                    // service-language id and both channel names. The insert does not look for an
                    // existing id; ifFeedExist can be checked first.
                    final ContentValues initialValues = new ContentValues();
                    initialValues.put(KEY_FEED_ID, id);
                    initialValues.put(KEY_FEED_TO, to);
                    initialValues.put(KEY_FEED_FROM, from);
                    initialValues.put(KEY_FEED_TYPE, type);
                    initialValues.put(KEY_FEED_FILE_NAME, name);
                    initialValues.put(KEY_FEED_FILE_URL, url);
                    initialValues.put(KEY_FEED_FILE_SIZE, size);
                    initialValues.put(KEY_FEED_TITLE, title);
                    initialValues.put(KEY_FEED_DESCRIPTION, description);
                    initialValues.put(KEY_FEED_LINK, link);
                    initialValues.put(KEY_FEED_DATE, date);
                    initialValues.put(KEY_FEED_ID_SERV, iDserv);
                    initialValues.put(KEY_FEED_ID_SERV_LANG, iDlang);                    
                    initialValues.put(KEY_FEED_FILE_THUMB_URL, fileThumbUrl);                     
                    initialValues.put(KEY_FEED_CHANNEL_NAME_AR, channelNameAR);
                    initialValues.put(KEY_FEED_CHANNEL_NAME_EN, channelNameEN);
                              
                    return database.insert(TABLE_FEEDS, null, initialValues);
                }
                
                
                public boolean ifFeedExist(final String id)     {
                          // Selects only the feed id column and reports whether any row matched.
                          // The cursor is closed on both paths.
                          Cursor cursor = database.rawQuery("SELECT " +chatDbAdapter.KEY_FEED_ID+ " FROM "+TABLE_FEEDS+" WHERE "+chatDbAdapter.KEY_FEED_ID+"=?", new String[]{String.valueOf(id)});
                         if (cursor.moveToFirst()) {
                             cursor.close();
                             return true;
                         }
                         else {
                           cursor.close();
                           return false;
                         }
                }
                
                
               /**
                * The parameters arrive as idServLang and then idServ, but the arguments are bound
                * in the order of the where clause, idServ first, so each value lands on its own
                * column.
                */
               public Cursor getFeedsByServLanId(final String idServLang,final String idServ)     {
                        Cursor cursor = database.rawQuery("SELECT * FROM "+TABLE_FEEDS+" WHERE "
                                                          +chatDbAdapter.KEY_FEED_ID_SERV+"=?"
                                                          +" AND "
                                                          +chatDbAdapter.KEY_FEED_ID_SERV_LANG+"=?",
                                                          new String[]{String.valueOf(idServ), String.valueOf(idServLang)});
                        return cursor;
                }
                    
            /**
             * Returns the feeds of a service for every language id, because only the service id is
             * filtered on.
             */
            public Cursor getFeedsForBothLangByIdServ(final String idServ)     {
                            Cursor cursor = database.rawQuery("SELECT * FROM "+TABLE_FEEDS+" WHERE "
                                                          +chatDbAdapter.KEY_FEED_ID_SERV+"=?", new String[]{String.valueOf(idServ)});
                return cursor;
            }
                            
             /**
              * Sorted by FEED_DATE descending, so the order follows the stored date values as
              * SQLite compares them.
              */
             public Cursor getAlLFeeds()     {
                 Cursor cursor = database.rawQuery("SELECT * FROM "+TABLE_FEEDS
                                                   +" ORDER BY "+KEY_FEED_DATE+" DESC" , null);
                 return cursor;
            }
    
   
    
          /**
           * Deletes the first subscribed-channel row with this idServ, using column 0 as its row
           * id. With no match, rowId stays null, the clause reads _id = null, no row qualifies and
           * false is returned.
           */
          public synchronized boolean deleteDesactivatedChannel(String idServ){
        
            boolean returneddata = false;
        
               final Cursor c = database.rawQuery("select * from "+TABLE_MY_CHANNELS+
                                            " where "+KEY_MY_CHANNELS_ID_SERV+" =?", new String[]{String.valueOf(idServ)});
       
        
                Long rowId = null;
                if (c.moveToNext()){
                    rowId = c.getLong(0);
                }
                c.close();
    
                returneddata = database.delete(chatDbAdapter.TABLE_MY_CHANNELS, KEY_ROWID + " = " +rowId, null) > 0;
       
                return returneddata;
            }
    
    /**
     * An idServLang of 0 removes the channel row for idServ directly. Otherwise the Arabic and
     * then the English service-language ids are each tried, and success of either gives true.
     * idServLang must not be null, because equals is called on it, and calling the synchronized
     * helpers from here re-enters the same lock, which Java allows.
     */
    public synchronized boolean unsubsribeChannel(String idServ,String idServLang){
            
            
            boolean returneddata = false;
            if(idServLang.equals("0"))
                returneddata = deleteDesactivatedChannel(idServ);
            else{
        // Both removals run in turn. If one row matched on both languages, the Arabic pass deletes
        // it and the English pass then finds no matching row.
        final boolean unsubsribeChannelAR = unsubsribeChannelAR(idServ, idServLang);
                
        final boolean   unsubsribeChannelEN =   unsubsribeChannelEN(idServ, idServLang);
                
                
                if(unsubsribeChannelAR || unsubsribeChannelEN)
            returneddata = true;
            }
            
        
            return returneddata;
        }
    
         public synchronized boolean unsubsribeChannelAR(String idServ,String idServLang){
        
         // Matches a row on idServ together with the Arabic service-language id, deletes the first
         // such row by its _id, and returns false when none matched, for the same null row-id
         // reason as deleteDesactivatedChannel.
         final Cursor c = database.rawQuery("select * from "+TABLE_MY_CHANNELS+
                                            " where "+KEY_MY_CHANNELS_ID_SERV+" =? AND "
                                            +KEY_MY_CHANNELS_ID_SERV_LANG_AR+" =?",
                                            new String[]{String.valueOf(idServ), String.valueOf(idServLang)});
        boolean returneddata = false;
        Long rowId = null;
        if (c.moveToNext()){
            rowId = c.getLong(0);
        }
        c.close();
    
        returneddata = database.delete(chatDbAdapter.TABLE_MY_CHANNELS, KEY_ROWID + " = " +rowId, null) > 0;
       
        return returneddata;
    }
    
    public synchronized boolean unsubsribeChannelEN(String idServ,String idServLang){
        
        // Same as unsubsribeChannelAR, but matches on the English service-language id column.
        final Cursor c = database.rawQuery("select * from "+TABLE_MY_CHANNELS+
                                           " where "+KEY_MY_CHANNELS_ID_SERV+" =? AND "
                                           +KEY_MY_CHANNELS_ID_SERV_LANG_EN+" =?",
                                           new String[]{String.valueOf(idServ), String.valueOf(idServLang)});
       boolean returneddata = false;
        Long rowId = null;
        if (c.moveToNext()){
            rowId = c.getLong(0);
        }
        c.close();
    
        returneddata = database.delete(chatDbAdapter.TABLE_MY_CHANNELS, KEY_ROWID + " = " +rowId, null) > 0;
       
        
        return returneddata;
    }
    
    
    
    public boolean ifSubscribedMainChannel(final String servId) {
        
        // Reports whether any subscribed channel has this service id, using the row count of the
        // full select. moveToFirst does not change that count.
        final Cursor cursor = database.rawQuery("SELECT * FROM "+TABLE_MY_CHANNELS+
                                                " WHERE "+chatDbAdapter.KEY_MY_CHANNELS_ID_SERV+
                                                "=?", new String[]{String.valueOf(servId)});
        boolean returneddata = false;
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            returneddata = true;
        }
        cursor.close();
        
        return returneddata;
    }
    
   public synchronized Cursor selectChannel(String idServLang){
        
        // The same idServLang is bound twice so that it matches either the Arabic or the English
        // service-language column.
        final Cursor channel = database.rawQuery("select * from "+TABLE_MY_CHANNELS+
                                                 " where "+KEY_MY_CHANNELS_ID_SERV_LANG_AR+" =?"
                                                + " OR "+KEY_MY_CHANNELS_ID_SERV_LANG_EN+" =?",
                                                 new String[]{String.valueOf(idServLang), String.valueOf(idServLang)});
        
        return channel;
    }
    
   public synchronized Cursor selectMyChannel(String idServ){
        
        // Shared lookup used by insertMyChannel, updateMychannelfeedCount and
        // updateMychannelLanguage, which read only the first row and close the cursor themselves.
        // Any other caller must close it too.
        final Cursor channel = database.rawQuery("select * from "+TABLE_MY_CHANNELS+
                                                 " where "+KEY_MY_CHANNELS_ID_SERV+" =?", new String[]{String.valueOf(idServ)});
        
        return channel;
    }

}
