/*
 * Shows the stored conversations as a list, newest first, by running a raw query on the
 * conversations table and binding the resulting cursor to an adapter. Tapping a row opens the chat
 * screen, with values from that row's columns packed into a bundle. A long press opens a four-item
 * dialog for profile or group info, deleting one conversation or leaving a group, adding a
 * home-screen shortcut, and deleting all contact conversations. Deletions run in AsyncTasks that
 * remove chat, pending and conversation rows, plus room and participant rows for groups, and then
 * put a fresh cursor into the adapter on the UI thread. A broadcast with the
 * UPDATE_CONVERSATION_LIST action reloads the list; the receiver is registered in onResume and
 * unregistered in onPause, and mReceiverRegistered tracks which state it is in.
 */
package com.Zalsabex.conversation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.GroupInfoActivity;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.beans.User;
import com.Zalsabex.profiles.ProfileFragmentActivity;
import com.Zalsabex.service.GroupChat;
import com.Zalsabex.service.xmpp_service;
import com.Zalsabex.utilities.Methods;
import com.logentries.android.AndroidLogger;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class ConversationListFragment extends ListFragment {
    /**
     * Adapter over the current conversations cursor. It is null until the first posted reload in
     * onResume creates it, and later reloads either replace it or give it a new cursor.
     */
    private Conversations_Cursor_Adpater cursorAdapter;
    /**
     * Database helper from the shared instance, set in onCreate. It is used for the per-row
     * deletes and for the favorite and block lookups.
     */
    private chatDbAdapter dbHelper;
    /**
     * Holds the long-press dialog so its item listener can dismiss it. It is reassigned on every
     * long press.
     */
    private Dialog Action_Dialog;
    /**
     * Broadcast action that makes this list reload. It is the only action added to the filters
     * this fragment registers.
     */
    public static final String UPDATE_CONVERSATION_LIST = "UPDATE_CONVERSATION_LIST";
    /**
     * Gates the remote warnings; while true, onCreate tries to build the logger.
     */
    boolean logged = true;
    /**
     * Set true after each registerReceiver call and false after unregistering in onPause. onResume
     * checks it so the same receiver is not registered twice.
     */
    private boolean mReceiverRegistered = false;

    /**
     * Remote logger. It stays null if its creation in onCreate throws, because that exception is
     * swallowed there.
     */
    private AndroidLogger logger;

    /**
     * Registers the receiver when the fragment resumes, unless it is registered already, then posts
     * the adapter reload so it runs after this callback returns.
     */
    @Override
    public void onResume() {
        // Registration errors are caught and logged here, so the list reload posted below is still
        // scheduled.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(UPDATE_CONVERSATION_LIST);
            // The field initializer assigns mIntentReceiver, so this branch is the usual one; the
            // flag then keeps a repeated resume from registering it again.
            if (mIntentReceiver != null) {
                if (!mReceiverRegistered) {
                    getActivity().registerReceiver(mIntentReceiver, filter);
                    mReceiverRegistered = true;
                }
            } else { // it's not possible but just check
                // initIntentReceiver both builds and registers a receiver and sets the flag
                // itself.
                initIntentReceiver();
            }

        } catch (Exception c) {
            if (logged) {
                // Placeholder text for exceptions whose message is null.
                String exception = "__";
                if (c.getMessage() != null)
                    exception = c.getMessage().toString();
                logger.warn("userid :: " + Config.userId + " :: mIntentReceiver :: ConversationListFragment :: exception = " + exception);
            }
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {

                    // Three cases: an adapter that exists but is empty, an adapter that has rows,
                    // or no adapter yet on the first resume. The middle case uses changeCursor,
                    // which swaps in the new query and closes the previous cursor.
                    if (cursorAdapter != null) {
                        // An empty adapter is rebuilt instead of re-cursored. The new adapter is
                        // created on a fresh query and attached first, and only then is the old
                        // cursor closed, so the list is not left bound to a closed cursor.
                        if (cursorAdapter.getCount() == 0) {
                            Cursor oldCursor = cursorAdapter.getCursor();
                            cursorAdapter = new Conversations_Cursor_Adpater(getActivity(), fetch_All_Conversations(), true);
                            setListAdapter(cursorAdapter);
                            if (oldCursor != null)
                                oldCursor.close();
                        } else
                            cursorAdapter.changeCursor(fetch_All_Conversations());
                    } else {

                        // First reload after creation: build the adapter from the conversations
                        // query and attach it to the list.
                        cursorAdapter = new Conversations_Cursor_Adpater(getActivity(), fetch_All_Conversations(), true);
                        setListAdapter(cursorAdapter);
                    }

                } catch (Exception c) {
                    if (logged) {
                        String exception = "__";
                        if (c.getMessage() != null)
                            exception = c.getMessage().toString();
                        logger.warn("userid :: " + Config.userId + " :: cursorAdapter :: ConversationListFragment :: exception = " + exception);
                    }
                }
            }
        });

        super.onResume();
    }

    @Override
    public void onPause() {
        // Unregisters only when registered, since unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        if (mReceiverRegistered) {
            getActivity().unregisterReceiver(mIntentReceiver);
            mReceiverRegistered = false;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIntentReceiver != null) {
            IntentFilter filter = new IntentFilter();
            getActivity().registerReceiver(mIntentReceiver, filter);
            getActivity().unregisterReceiver(mIntentReceiver);
        }
    }

    /**
     * Builds a receiver with the same reload steps as the field initializer and registers it at
     * once for UPDATE_CONVERSATION_LIST, setting the flag. onResume calls this only when
     * mIntentReceiver is null, and the fragment must be attached because it uses getActivity.
     */
    void initIntentReceiver() {
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // onResume is reused to reload the list. After that, an adapter
                // that is still empty triggers one more onResume, and a non-empty one gets a fresh
                // cursor.
                if (intent.getAction().equals(UPDATE_CONVERSATION_LIST)) {
                    // Posting moves the reload to a later pass of the main looper instead of
                    // running it inside onReceive.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ConversationListFragment.this.onResume();
                            if (cursorAdapter != null) {
                                if (cursorAdapter.getCount() == 0)
                                    ConversationListFragment.this.onResume();
                                else
                                    cursorAdapter.changeCursor(fetch_All_Conversations());
                            }
                        }
                    });
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_CONVERSATION_LIST);
        getActivity().registerReceiver(mIntentReceiver, filter);
        mReceiverRegistered = true;

    }

    /**
     * Default receiver, created with the fragment. onResume registers it and onPause unregisters
     * it.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored.
            if (intent.getAction().equals(UPDATE_CONVERSATION_LIST)) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Calling onResume directly repeats its registration check, which does
                        // nothing while registered, and posts another adapter reload. So the
                        // changeCursor below and that posted reload each query the conversations
                        // table again.
                        ConversationListFragment.this.onResume();
                        if (cursorAdapter != null) {
                            if (cursorAdapter.getCount() == 0)
                                ConversationListFragment.this.onResume();
                            else
                                cursorAdapter.changeCursor(fetch_All_Conversations());
                        }
                    }
                });
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fetch_All_Conversations and the delete tasks read the helper's static database field
        // directly, so the database must already be open when these run.
        dbHelper = chatDbAdapter.getInstance();
        if (logged) {
            try {
                // A failure here is swallowed and leaves logger null.
                logger = AndroidLogger.getLogger(ApplicationContext.getContext(), Config.LogentriesToken, false);
            } catch (Exception e) {
            }
        }
    }

    // constants and variables that hold the information needed for starting a contact chat activity
    public static final String CHAT_BROADCAST = "chat_broadcast";
    /**
     * Values stored in column 9 of a conversations row. CHAT_GROUP marks a group conversation and
     * CHAT_CONTACT a one-to-one one; delete-all removes only the CHAT_CONTACT rows.
     */
    public static final String CHAT_CONTACT = "chat_contact";
    public static final String CHAT_GROUP = "group";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold a ListView with the android list id, because
        // ListFragment.getListView is called in onActivityCreated.
        View RightMenuFragmentView = inflater.inflate(R.layout.fragment_converstation, container, false);
        return RightMenuFragmentView;
    }

    ListView list;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The long-press listener is attached here because the list view exists only after
        // onCreateView has returned.
        list = getListView();
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View view, int pos,
                                           long id) {
                open_actions(pos);
                // Returning true consumes the long press, so a normal item click does not also
                // fire.
                return true;
            }
        });

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        openChat(position);
        super.onListItemClick(l, v, position, id);
    }

    private void openChat(int position) {
        // getItem on the cursor adapter returns its cursor moved to that position, so the reads
        // below come from the tapped row.
        Cursor cursor = (Cursor) cursorAdapter.getItem(position);
        Intent startChating = new Intent(this.getActivity(), Chat.class);

        // NEW_TASK allows the start from a context outside an activity task. REORDER_TO_FRONT
        // brings an existing Chat activity forward instead of stacking a second one.
        startChating.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle bundle = new Bundle();

        // Column 1 is sent as the contact id, column 2 as the name and column 5 as the server. The
        // image link is read from the conversation_status column, looked up by name.
        bundle.putString(Chat.BUNDLE_CONTACTID, cursor.getString(1));
        bundle.putString(Chat.BUNDLE_Contact_NAME, cursor.getString(2));
        bundle.putString(Chat.BUNDLE_Contact_SERVER, cursor.getString(5));
        bundle.putString(Chat.BUNDLE_Contact_Img_Link, cursor.getString(cursor.getColumnIndex("conversation_status")));
        // Column 9 chooses the conversation type: a row holding "group" there sends true, and any
        // other value sends false.
        if (cursor.getString(9).equals(CHAT_GROUP))
            bundle.putBoolean(Chat.BUNDLE_Conv_TYPE, true);
        else
            bundle.putBoolean(Chat.BUNDLE_Conv_TYPE, false);
        // Column 3 holding SMS or WAP sends false for the device flag; every other value sends
        // true.
        if (cursor.getString(3).equals("SMS") || cursor.getString(3).equals("WAP"))
            bundle.putBoolean(Chat.BUNDLE_Contact_DEVICE, false);
        else
            bundle.putBoolean(Chat.BUNDLE_Contact_DEVICE, true);

        startChating.putExtras(bundle);
        startActivity(startChating);

    }

    /********************************************************************************************************************************/

    //
    //	            D E L E T E   C O N V E R S A T I O N   A N D   O P T I O N S
    //
    /********************************************************************************************************************************/
    void open_actions(int position) {

        // Any exception while reading the row or building the dialog is caught, and then no dialog
        // is shown.
        try {
            // The cursor is captured for the listener, which runs later. By then a reload may have
            // swapped and closed it, which is why onClick checks isClosed first.
            final Cursor cursor = (Cursor) cursorAdapter.getItem(position);

            // Item order fixes what which means in onClick: 0 opens profile or group info, 1
            // deletes, 2 adds a shortcut, 3 deletes all.
            final String[] ChatNoptions = new String[4];
            if (cursor.getString(9).equals(CHAT_GROUP)) {
                ChatNoptions[0] = getResources().getString(R.string.GroupInfo);

                ChatNoptions[1] = getResources().getString(R.string.delete_exit_group);
            } else {
                ChatNoptions[0] = getResources().getString(R.string.View_Profile);
                ChatNoptions[1] = getResources().getString(R.string.Delete_Conversation);
            }
            ChatNoptions[2] = getResources().getString(R.string.Add_Conversation_Shortcut);
            ChatNoptions[3] = getResources().getString(R.string.Delete_All_Conversations);


            // Position is copied into a final local so the anonymous listener can pass it to the
            // delete tasks.
            final int witch_position = position;
            final AlertDialog.Builder DATBuilder;
            DATBuilder = new AlertDialog.Builder(getActivity());
            DATBuilder.setItems(ChatNoptions,
                    new DialogInterface.OnClickListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Dismisses through the field, which holds the dialog created by this
                            // long press.
                            Action_Dialog.dismiss();

                            if (!cursor.isClosed()) {
                                if (which == 0) {
                                    // Groups open the group info screen keyed by the row's column
                                    // 1 jid; contacts open the profile screen.
                                    if (cursor.getString(9).equals(CHAT_GROUP)) {

                                        Intent g_i = new Intent(getActivity(),
                                                GroupInfoActivity.class);
                                        Bundle b = new Bundle();
                                        b.putString(GroupInfoActivity.BUNDLE_GROUP_INFO_JID,
                                                cursor.getString(1));
                                        g_i.putExtras(b);
                                        startActivity(g_i);
                                    } else {
                                        Intent PROFILE_INTENT = new Intent(getActivity(), ProfileFragmentActivity.class);

                                        // favorite and block are 0 or 1 flags looked up by the
                                        // contact id in column 1. Only that id and these two flags
                                        // come from data; the other User arguments are literal
                                        // strings.
                                        int favorite = 0;
                                        int block = 0;
                                        if (dbHelper.ifFavoriteExistinDb(cursor.getString(1)))
                                            favorite = 1;
                                        if (dbHelper.isBlocked(cursor.getString(1))) {
                                            block = 1;
                                        }
                                        User fav = new User(cursor.getString(1), "userNickName", "userName", "userAge",
                                                "userGender", "userStatus", "userPhoneNumber", "userInterestId",
                                                "userInterestEn", "userInterestAr", "userInterestUr", "userEducationId",
                                                "userEducationEn", "userEducationAr", "userEducationUr", "99",
                                                "userServerName", "userPersonalMessage", "userSmallImage", "userLargeImage",
                                                "userMobileName", "userFlagId", "userLastDayOfVisit", "userNumberOfVisits", "isOldNew",
                                                "userRowNumber", block, favorite, "favoriteType", "Longitude", "Lattitude", "PlaceName",
                                                "commonFriends", "xmppID", "coverThumbUrl", "coverUrl");

                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable(ProfileFragmentActivity.BUNDLE_USERINFO, fav);
                                        bundle.putBoolean(ProfileFragmentActivity.BUNDLE_CALL_DATA, true);
                                        PROFILE_INTENT.putExtras(bundle);
                                        startActivity(PROFILE_INTENT);

                                    }

                                } else if (which == 1) {

                                    try {

                                        if (cursor.getString(9).equals(CHAT_GROUP)) {
                                            // Below API 11 plain execute is used. From API 11 on,
                                            // executeOnExecutor with the thread pool lets the task
                                            // run alongside other AsyncTasks instead of waiting in
                                            // the default serial queue.
                                            if (Build.VERSION.SDK_INT < 11)
                                                new Delete_exit_group(cursor.getString(1), witch_position).execute();
                                            else
                                                new Delete_exit_group(cursor.getString(1), witch_position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            // Mode 0 deletes one contact conversation, keyed by
                                            // column 1.
                                            if (Build.VERSION.SDK_INT < 11)
                                                new DeleteConversation(0, cursor.getString(1), witch_position).execute();
                                            else
                                                new DeleteConversation(0, cursor.getString(1), witch_position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }

                                    } catch (Exception e) {

                                        e.getMessage();
                                    }

                                } else if (which == 2) {

                                    try {
                                        // Passes column 1 and column 2 of the row to the shortcut
                                        // installer; any failure is swallowed.
                                        Methods.Instal_shortcut(getActivity(), cursor.getString(1), cursor.getString(2));
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }

                                } else if (which == 3) {

                                    try {
                                        // Mode 1 is delete-all; the id "1" and position 1 are
                                        // never read in that mode.
                                        if (Build.VERSION.SDK_INT < 11)
                                            new DeleteConversation(1, "1", 1).execute();
                                        else
                                            new DeleteConversation(1, "1", 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                    } catch (Exception ew) {
                                    }
                                }

                            }
                        }
                    });

            Action_Dialog = DATBuilder.create();
            // Tapping outside the dialog closes it without running any action.
            Action_Dialog.setCanceledOnTouchOutside(true);
            Action_Dialog.show();

        } catch (Exception x) {

            x.getMessage();
        }

    }

    /**
     * Returns a new cursor over every conversation row, newest conversation_time first. The caller
     * owns it, and handing it to changeCursor or to a new adapter passes ownership to the adapter.
     */
    Cursor fetch_All_Conversations() {
        Cursor Conversation = null;
        Conversation = chatDbAdapter.database.rawQuery("SELECT * FROM conversations ORDER BY conversation_time DESC", null);

        return Conversation;
    }


    /**
     * Behind a modal progress dialog, mode 0 deletes one contact's messages, pending rows and
     * conversation. Any other mode deletes every chat row except group room events, all pending
     * rows and all contact conversations. The list is reloaded afterwards.
     */
    class DeleteConversation extends AsyncTask<Void, Void, Void> implements Thread.UncaughtExceptionHandler {
        ProgressDialog cdialog;
        /**
         * Set only after every delete step completes without throwing; while false, onPostExecute
         * shows an error toast.
         */
        boolean done = false;
        int All_Or_One;
        String uId;
        int position;

        DeleteConversation(int witch, String Id, int p) {

            this.All_Or_One = witch;
            this.uId = Id;
            this.position = p;
        }

        @Override
        protected void onPreExecute() {

            // Not cancelable, so the list cannot be used while rows are being removed.
            cdialog = new ProgressDialog(ConversationListFragment.this.getActivity());
            cdialog.setMessage(getResources().getString(R.string.Please_wait));
            cdialog.setIndeterminate(true);
            cdialog.setCancelable(false);
            cdialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                if (All_Or_One == 0) {

                    // The same id filters chat and pending rows by personid and conversation rows
                    // by conversation_id.
                    String[] idArgs = new String[]{String.valueOf(uId)};
                    Cursor udC = chatDbAdapter.database.rawQuery("SELECT * FROM chat WHERE personid=?", idArgs);
                    while (udC.moveToNext()) {
                        // Column 0 of each row is passed to the helper as the row id to delete.
                        dbHelper.deleteChat(udC.getLong(0));
                    }
                    udC.close();

                    Cursor udP = chatDbAdapter.database.rawQuery("SELECT * FROM pending WHERE personid=?", idArgs);
                    while (udP.moveToNext()) {

                        dbHelper.deletePending(udP.getLong(0));
                    }
                    udP.close();

                    Cursor conv_c = chatDbAdapter.database.rawQuery("SELECT * FROM conversations WHERE conversation_id=?", idArgs);
                    while (conv_c.moveToNext()) {
                        dbHelper.deleteConversation(conv_c.getLong(0));
                    }
                    conv_c.close();

                } else {

                    Cursor udC = chatDbAdapter.database.rawQuery("SELECT * FROM chat", null);
                    while (udC.moveToNext()) {

                        // Column 6 is compared against the room event markers below; a matching
                        // row is skipped, and every other row is deleted.
                        String Clastchat = udC.getString(6);

                        // group room event messages are kept
                        if (Clastchat.equals("MY_new_ROOM_Obmeza") || Clastchat.equals(GroupChat.PART_LEFT_ROOM)
                                || Clastchat.equals(GroupChat.PART_JOINED_ROOM) || Clastchat.equals(GroupChat.PART_SUBJECT_ROOM)
                                || Clastchat.equals(GroupChat.PART_IMAGE_ROOM) || Clastchat.equals(GroupChat.PART_KICKED_ROOM)) {


                        } else
                            dbHelper.deleteChat(udC.getLong(0));

                    }
                    udC.close();

                    Cursor udP = chatDbAdapter.database.rawQuery("SELECT * FROM pending", null);
                    while (udP.moveToNext()) {

                        dbHelper.deletePending(udP.getLong(0));
                    }
                    udP.close();

                    Cursor conv_c = chatDbAdapter.database.rawQuery("SELECT * FROM conversations", null);

                    while (conv_c.moveToNext()) {
                        // Only rows whose column 9 equals CHAT_CONTACT are removed, so group
                        // conversations stay listed after delete-all.
                        if (conv_c.getString(9).equals(CHAT_CONTACT)) {
                            dbHelper.deleteConversation(conv_c.getLong(0));
                        }
                    }
                    conv_c.close();

                }
                done = true;
            } catch (Exception ex) {
                ex.getMessage();
            } catch (Error r) {
                r.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                if (!done)
                    Toast.makeText(
                            ConversationListFragment.this.getActivity(),
                            getActivity().getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                // The list is reloaded even after a failure, because some rows may already be
                // gone.
                cursorAdapter.changeCursor(fetch_All_Conversations());

            } catch (Exception e) {
                Toast.makeText(
                        ConversationListFragment.this.getActivity(),
                        getActivity().getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
            }
            // Dismissed outside the try, so the dialog closes whether or not the reload threw.
            cdialog.dismiss();

        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {

        }
    }


    /**
     * Leaves a group. It runs only while the XMPP connection is authenticated and the room jid is
     * in GroupChat.My_MUC. It removes the group's chat, pending, room, conversation and
     * participant rows, then destroys the room or passes ownership to the first stored
     * participant. Finally it sends an unavailable presence with a delete extension and drops the
     * room from My_MUC.
     */
    class Delete_exit_group extends AsyncTask<Void, Void, Void> implements Thread.UncaughtExceptionHandler {
        public ProgressDialog cdialog;
        boolean done = false;
        /**
         * Becomes true if any rooms row for this jid holds ROOM_MODERATOR in column 4.
         */
        boolean owner = false;
        String Jid;
        int position;

        Delete_exit_group(String jid, int Position) {
            this.Jid = jid;
            this.position = Position;
        }

        @Override
        protected void onPreExecute() {
            cdialog = new ProgressDialog(ConversationListFragment.this.getActivity());
            cdialog.setMessage(ConversationListFragment.this.getActivity().getResources().getString(R.string.Please_wait));
            cdialog.setIndeterminate(true);
            cdialog.setCancelable(false);
            cdialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {

                // Without an authenticated connection nothing is deleted and done stays false, so
                // onPostExecute takes its failure path.
                if (xmpp_service.xmpp != null && xmpp_service.xmpp.isAuthenticated()) {
                    MultiUserChat muc;

                    muc = GroupChat.My_MUC.get(Jid);

                    // A jid missing from My_MUC also leaves done false with no rows removed.
                    if (muc != null) {

                        String[] jidArgs = new String[]{String.valueOf(Jid)};
                        Cursor udC = chatDbAdapter.database.rawQuery("SELECT * FROM chat WHERE personid=?", jidArgs);
                        while (udC.moveToNext()) {
                            dbHelper.deleteChat(udC.getLong(0));
                        }
                        udC.close();

                        Cursor udP = chatDbAdapter.database.rawQuery("SELECT * FROM pending WHERE personid=?", jidArgs);
                        while (udP.moveToNext()) {

                            dbHelper.deletePending(udP.getLong(0));
                        }
                        udP.close();
                        Cursor udR = chatDbAdapter.database.rawQuery("SELECT * FROM rooms WHERE room_jid=?", jidArgs);
                        while (udR.moveToNext()) {

                            if (udR.getString(4).equals(GroupChat.ROOM_MODERATOR)) {
                                owner = true;
                            }

                            dbHelper.deleteROOM(udR.getLong(0));
                        }
                        udR.close();


                        Cursor conv_c = chatDbAdapter.database.rawQuery("SELECT * FROM conversations WHERE conversation_id=?", jidArgs);
                        while (conv_c.moveToNext()) {
                            dbHelper.deleteConversation(conv_c.getLong(0));
                        }
                        conv_c.close();
                        Cursor udPr = chatDbAdapter.database.rawQuery("SELECT * FROM room_particitants WHERE part_room=?", jidArgs);

                        // With no participant rows stored for this room, the room is destroyed
                        // with a null reason and an alternate jid built from the connection's
                        // service name.
                        if (udPr.getCount() == 0) {
                            if (muc != null) {
                                muc.destroy(null, "conference@" + xmpp_service.xmpp.getServiceName());
                            }
                        }
                        // the first remaining participant becomes the new owner
                        int c = 0;
                        while (udPr.moveToNext()) {

                            // c stays 0 until the first grant, so only the first participant row
                            // gets ownership. For example, with three stored participants and
                            // owner true, the first one is granted ownership and all three rows
                            // are deleted.
                            if (owner && c == 0) {
                                if (muc != null) {
                                    // Column 1 of the participant row is passed as the jid to
                                    // receive ownership.
                                    muc.grantOwnership(udPr.getString(1));
                                }
                                c++;
                            }
                            dbHelper.deleteROOM_participant(udPr.getLong(0));

                        }
                        udPr.close();

                        // An unavailable presence sent to the room jid leaves the room. The
                        // attached extension has element name delete and namespace deleteandexit.
                        Presence response = new Presence(org.jivesoftware.smack.packet.Presence.Type.unavailable);
                        response.setTo(Jid);
                        response.addExtension(new DefaultPacketExtension("delete", "deleteandexit"));

                        xmpp_service.xmpp.sendPacket(response);

                        // The room is removed from My_MUC only after everything above has
                        // succeeded, so a failure earlier leaves it there.
                        GroupChat.My_MUC.remove(Jid);
                        done = true;

                    }

                } else {
                    done = false;

                }

            } catch (Exception e) {
                // Any exception, including one from a server call, leaves done false even if some
                // rows were already deleted.
                done = false;

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                // On failure, a room row that still exists shows a connection error. If the room
                // row is already gone, leftover conversation rows for this jid are removed and the
                // list is reloaded.
                if (!done) {

                    String[] jidArgs = new String[]{String.valueOf(Jid)};
                    Cursor udR = chatDbAdapter.database.rawQuery("SELECT * FROM rooms WHERE room_jid=?", jidArgs);
                    if (udR.moveToNext()) {

                        Toast.makeText(
                                ConversationListFragment.this.getActivity(),
                                getResources().getString(R.string.connection_error),
                                Toast.LENGTH_SHORT).show();

                    } else {

                        // For example, if the rooms row was deleted before sendPacket threw, this
                        // branch clears the leftover conversation rows and refreshes the list.
                        Cursor conv_c = chatDbAdapter.database.rawQuery("SELECT * FROM conversations WHERE conversation_id=?", jidArgs);
                        while (conv_c.moveToNext()) {
                            dbHelper.deleteConversation(conv_c.getLong(0));

                        }
                        conv_c.close();
                        cursorAdapter.changeCursor(fetch_All_Conversations());
                    }
                    udR.close();
                } else {
                    cursorAdapter.changeCursor(fetch_All_Conversations());
                }

            } catch (Exception x) {
                x.getMessage();
            }

            // Dismissed after the try, so the dialog closes on every path through this method.
            cdialog.dismiss();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            cdialog.dismiss();
        }
    }

}
