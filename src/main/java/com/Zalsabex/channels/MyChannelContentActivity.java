/*
 * Shows the stored feed items of one subscribed channel in a sticky-header list and lets the user
 * add or drop its Arabic and English language versions. onCreate reads the channel object and its
 * language list from the launching intent and derives typeOfSub from the channel's active flags.
 * It then builds a custom action bar and posts a database load of feed rows filtered by that
 * choice. A receiver registered in onResume appends new feeds that match the same channel and
 * versions, and refreshes the active flags when a subscription result arrives. Subscribe and
 * unsubscribe work runs in background tasks, and finishActivity hands the channel's final flags
 * and language list back to the caller as the activity result.
 */
package com.Zalsabex.channels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * MyChannelContentActivity: In this activity user display the feeds for particular subscribed channel
 * user also has option to Subscribe/Unsubscribe the channel's feed
 */

@SuppressLint("NewApi")
public class MyChannelContentActivity extends SherlockActivity {
    /**
     * The item click handler compares FeedContentBean.type case-insensitively against VIDEO_FEED
     * and AUDIO_FEED only, so text and image items do nothing when tapped.
     */
    public static final String TEXT_FEED = "Text";     //Type Text Feed
    public static final String IMAGE_FEED = "Image";   //Type Image Feed
    public static final String AUDIO_FEED = "Audio";   //Type Audio Feed
    public static final String VIDEO_FEED = "Video";   //Type Video Feed

    private StickyListHeadersListView mListview;
    private TextView mEmptyView;
    private AdapterFeedContent mAdapter;
    /**
     * Backing list shared with mAdapter and handed to the unsubscribe task. The posted load and
     * the receiver both append to it, so it must exist before either runs; onCreate creates it
     * before posting the load, and the receiver is registered only later in onResume.
     */
    private ArrayList<FeedContentBean> mList;
    private ProgressBar mProgressbar;
    private chatDbAdapter mDbAdapter;
    public static final String ACTION_FILL_CHANNEL_DETAILS = "ACTION_FILL_CHANNEL_DETAILS";

    /**
     * Language entries of the channel, read by position for LANGEN, ISACTIVE and IDSERVLANG. Its
     * size picks the behaviour of both action buttons: 0 hides them, 1 starts a task directly for
     * entry 0, and more than 1 opens a checkbox dialog.
     */
    ArrayList<BeanLanguageSubscription> arrayLanguage;

    /**
     * ACTION_GET_FEED carries one FeedContentBean under BUNDLE_CHANNEL_CONTENT;
     * ACTION_LANGUAGE_SUBSCRIBED carries a replacement language list under
     * "BUNDLE_CHANNEL_LANGUAGES".
     */
    public static final String ACTION_GET_FEED = "ACTION_GET_FEED";
    public static final String ACTION_LANGUAGE_SUBSCRIBED = "ACTION_LANGUAGE_SUBSCRIBED";

    public static final String BUNDLE_CHANNEL_CONTENT = "BUNDLE_CHANNEL_CONTENT";
    /**
     * Possible values of typeOfSub, naming which versions are active; onCreate chooses one from
     * mychannel's isActiveAr and isActiveEn flags, and both the initial load and the receiver's
     * filter branch on it.
     */
    public static final String BUNDLE_BOTH_VERSION = "BUNDLE_BOTH_VERSION";
    public static final String BUNDLE_ENGLISH_VERSION = "BUNDLE_ENGLISH_VERSION";
    public static final String BUNDLE_ARABIC_VERSION = "BUNDLE_ARABIC_VERSION";

    /**
     * Positions in arrayLanguage of the English and Arabic entries. The plain pair is set while
     * building the subscribe dialog, the Un pair while building the unsubscribe dialog, and each
     * is passed to its task to say which entry to update. An index keeps its previous value (0 at
     * first) if no entry of that language is found.
     */
    int englishIndex, englishIndexUn;
    int arabicIndex, arabicIndexUn;
    /**
     * Position of this channel in the caller's grid, read from the intent, passed to both tasks
     * and returned as "position" in finishActivity.
     */
    int gridPosition;

    /**
     * titleAr and titleEn are copies of titleAR and titleEN made in onCreate; the copies are what
     * the subscribe task receives.
     */
    private	String		titleAr;
    private	String		titleEn;
    private	String		titleAR;
    private	String		titleEN;

    private String idServLang;
    private RelativeLayout subscribeLang;

    /**
     * idServ identifies the channel, idServLangEn and idServLangAr its two versions, and typeOfSub
     * holds one of the BUNDLE_*_VERSION values.
     */
    private String idServLangEn, idServLangAr, idServ, typeOfSub;
    /**
     * The most recently created dialog, replaced each time a dialog opens and passed to the tasks;
     * the direct single-language paths pass whatever it holds, null if no dialog has been created
     * yet.
     */
    private Dialog dialog;

    /**
     * Mode passed to the unsubscribe task: "0" at start, "2" when both versions are dropped from
     * the dialog, "3" when only one is; the single-language path passes its current value.
     */
    private String flag = "0";

    public static final String UNSUB_TASK_DONE = "UNSUB_TASK_DONE";

    /**
     * Makes onResume register the receiver only on the first resume, so repeated resumes don't
     * register it again.
     */
    private boolean mReceiverRegistered = false;

    /**
     * Initiate broadcast receiver
     */

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Feeds for other channels are ignored. A matching feed is appended only if its
            // idServLang equals an id that typeOfSub marks active. Example: with typeOfSub
            // BUNDLE_ARABIC_VERSION, a feed whose idServLang equals idServLangAr is added, while
            // one carrying the English id is dropped. Only the stored ids are trimmed before
            // comparing, not the feed's value.
            String action = intent.getAction();
            if (action.equals(ACTION_GET_FEED)) {
                Bundle extras = intent.getExtras();
                FeedContentBean feed = extras.getParcelable(BUNDLE_CHANNEL_CONTENT);
                if (idServ.trim().equals(feed.idServ)) {
                    if (typeOfSub.equals(BUNDLE_BOTH_VERSION)) {
                        if (idServLangAr.trim().equals(feed.idServLang) || idServLangEn.trim().equals(feed.idServLang)) {
                            mList.add(feed);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if (typeOfSub.equals(BUNDLE_ARABIC_VERSION)) {
                        if (idServLangAr.trim().equals(feed.idServLang)) {
                            mList.add(feed);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if (typeOfSub.equals(BUNDLE_ENGLISH_VERSION)) {
                        if (idServLangEn.trim().equals(feed.idServLang)) {
                            mList.add(feed);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Hides the empty view once the list holds at least one item; this path never
                // shows it again.
                if (mList.size() > 0) {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
            if (action.equals(ACTION_LANGUAGE_SUBSCRIBED)) {
                // The broadcast list replaces arrayLanguage, so later button clicks and
                // finishActivity use it. The flags on mychannel are only ever set to "true" here,
                // never cleared.
                arrayLanguage = (ArrayList<BeanLanguageSubscription>) intent
                        .getSerializableExtra("BUNDLE_CHANNEL_LANGUAGES");
                // A single-version channel counts as fully subscribed: both flags go to "true" and
                // the subscribe button is hidden.
                if (arrayLanguage.size() == 1) {
                    subscribeLang.setVisibility(View.GONE);
                    mychannel.setIsActiveAr("true");
                    mychannel.setIsActiveEn("true");
                } else {
                    // Only entries 0 and 1 are inspected. If both are active the button is hidden;
                    // otherwise it stays visible and each active entry sets the flag of its
                    // language, English when LANGEN lowercases to "english" and Arabic for
                    // anything else.
                    if (arrayLanguage.get(0).ISACTIVE.equals("true") && arrayLanguage.get(1).ISACTIVE.equals("true")) {
                        subscribeLang.setVisibility(View.GONE);
                        mychannel.setIsActiveAr("true");
                        mychannel.setIsActiveEn("true");
                    } else {
                        subscribeLang.setVisibility(View.VISIBLE);
                        if (arrayLanguage.get(0).ISACTIVE.equals("true")) {
                            if (arrayLanguage.get(0).getLANGEN().toLowerCase().equals("english")) {
                                mychannel.setIsActiveEn("true");
                            } else {
                                mychannel.setIsActiveAr("true");
                            }
                        }
                        if (arrayLanguage.get(1).ISACTIVE.equals("true")) {
                            if (arrayLanguage.get(1).getLANGEN().toLowerCase().equals("english")) {
                                mychannel.setIsActiveEn("true");
                            } else {
                                mychannel.setIsActiveAr("true");
                            }

                        }

                    }
                }

            }
        }
    };
    /**
     * The channel being shown, from the "CHANNEL_OBJET" parcelable. Its isActiveAr and isActiveEn
     * strings, "true" when active, drive typeOfSub and the button visibility, and are returned by
     * finishActivity.
     */
    MyChannel mychannel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_channel_content);
        subscribeLang = (RelativeLayout) findViewById(R.id.subscribeLang);

        Intent incomingIntent = getIntent();
        mDbAdapter = chatDbAdapter.getInstance();
        if (incomingIntent != null) {

            // Reads the channel ids, titles, version choice, channel object, grid position and
            // language list from the extras.
            Bundle extrass = incomingIntent.getExtras();
            idServLangEn = extrass.getString("BUNDLE_CHANNEL_ID_SERVLANG_EN");
            idServLangAr = extrass.getString("BUNDLE_CHANNEL_ID_SERVLANG_AR");
            titleAR = extrass.getString("BUNDLE_CHANNEL_TITLE_AR");
            titleEN = extrass.getString("BUNDLE_CHANNEL_TITLE_EN");
            idServ = extrass.getString("BUNDLE_CHANNEL_ID_SERV");
            typeOfSub = extrass.getString("BUNDLE_CHANNEL_SUBSCRIBED_VERSION");

            mychannel = extrass.getParcelable("CHANNEL_OBJET");
            gridPosition = extrass.getInt("BUNDLE_CHANNEL_POSITION");
            arrayLanguage = (ArrayList<BeanLanguageSubscription>) incomingIntent
                    .getSerializableExtra("BUNDLE_CHANNEL_LANGUAGES");

            // Starts Task_ChannelsStatistics for this channel only when its stored row has a
            // positive feed count. On API 11 and later it goes to the thread pool executor so it
            // does not queue behind other AsyncTasks in the default serial executor.
            Cursor mycursor = chatDbAdapter.getInstance().selectMyChannel(idServ);
            if (mycursor.moveToNext()) {
                String[] IdServ = {idServ};
                int feed_count = mycursor.getInt(mycursor.getColumnIndex("KEY_MY_CHANNELS_FEED_COUNT"));
                if (feed_count > 0) {
                    if (Build.VERSION.SDK_INT < 11) {

                        new Task_ChannelsStatistics(IdServ)
                                .execute();

                    } else {


                        new Task_ChannelsStatistics(IdServ).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                }
            }
            // The cursor is closed whether or not a row was found.
            mycursor.close();
        }

        // Ids and titles are taken from mychannel, overriding the values just read from the
        // extras. typeOfSub follows its flags: both "true" gives BUNDLE_BOTH_VERSION, only Arabic
        // gives BUNDLE_ARABIC_VERSION, only English gives BUNDLE_ENGLISH_VERSION; with neither
        // set, the value from the extras stays.
        idServLangEn = mychannel.getIdServLangEn();
        idServLangAr = mychannel.getIdServLangAr();
        titleAR = mychannel.getChannelNameAr();
        titleEN = mychannel.getChannelNameEn();
        titleAr = titleAR;
        titleEn = titleEN;
        idServ = mychannel.getIdServ();
        if (mychannel.isActiveAr.equals("true") && mychannel.isActiveEn.equals("true")) {
            typeOfSub = BUNDLE_BOTH_VERSION;
        } else if (mychannel.isActiveAr.equals("true")) {
            typeOfSub = BUNDLE_ARABIC_VERSION;
        } else if (mychannel.isActiveEn.equals("true")) {

            typeOfSub = BUNDLE_ENGLISH_VERSION;
        }


        // Replaces the standard action bar content with a custom view holding the title and the
        // back and deactivate buttons.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_channel_content_activity, null);
        Typeface tf = Typeface.createFromAsset(getAssets(), "helveticaneueltcom_ltex.ttf");
        TextView mTitleTextView = (TextView) mActionBarView.findViewById(R.id.title);
        ImageView mBackImageView = (ImageView) mActionBarView.findViewById(R.id.btnBack);
        ImageView mDesactivateImageView = (ImageView) mActionBarView.findViewById(R.id.btnDesactivate);


        // Deactivate: with more than one language entry a dialog lets the user choose which
        // versions to drop. With exactly one, the unsubscribe task starts at once for that entry's
        // IDSERVLANG, with index 0 and an empty language tag. With none, an error toast is shown.
        mDesactivateImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (arrayLanguage.size() > 1) {
                    launchUnsubscribedDialog();
                } else if (arrayLanguage.size() == 1) {
                    String idservlang = arrayLanguage.get(0).getIDSERVLANG();
                    int SDK_VERSION = Build.VERSION.SDK_INT;

                    TaskUnsubscribeToMyChannelNabz aSync = new TaskUnsubscribeToMyChannelNabz(
                            MyChannelContentActivity.this, mList, idServ, idservlang, flag, mDbAdapter,
                            mAdapter, dialog, gridPosition, mychannel, "",
                            arrayLanguage, 0);
                    if (SDK_VERSION >= 11) {
                        aSync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        aSync.execute();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        /**
         * Call onBackpressed if user click on backbutton
         */
        mBackImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleTextView.setTypeface(tf);
        // The title follows the saved "LANGUAGE" preference: "EN" in any letter case shows the
        // English name, any other value the Arabic one.
        if (Methods.getPref(this, "LANGUAGE").equalsIgnoreCase("EN")) {
            mTitleTextView.setText(titleEN);
        } else {
            mTitleTextView.setText(titleAR);
        }
        getSupportActionBar().setCustomView(mActionBarView);

        // The list, adapter and views must be ready here, before the posted load and before the
        // receiver can append items.
        mList = new ArrayList<FeedContentBean>();
        mAdapter = new AdapterFeedContent(this, mList);
        mListview = (StickyListHeadersListView) findViewById(R.id.listview);
        mProgressbar = (ProgressBar) findViewById(R.id.progressBar);
        mEmptyView = (TextView) findViewById(R.id.emptyView);
        mListview.setAdapter(mAdapter);

        /**
         * Fetch channel's feed according to type of subscribed version , i.e from this subscribed version user can be
         * see the feed of particular channel
         */
        Handler handler = new Handler();
        // The load is posted to the main thread's queue, so it runs after onCreate has returned,
        // still on the UI thread. If typeOfSub matches no known value, nothing is loaded; an
        // exception is printed and leaves the list as it was.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {


                    if (typeOfSub.equals(BUNDLE_BOTH_VERSION)) {
                        getFeedForBothLang(idServ);
                    } else if (typeOfSub.equals(BUNDLE_ARABIC_VERSION)) {
                        getFeed(idServ, idServLangAr);
                    } else if (typeOfSub.equals(BUNDLE_ENGLISH_VERSION)) {
                        getFeed(idServ, idServLangEn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // With one entry, the subscribe button is shown only while that entry is inactive. With
        // several, it is shown unless both flags are "true". Example: two entries with isActiveAr
        // "true" and isActiveEn "false" leave it visible so English can still be added.
        try {
            if (arrayLanguage.size() == 1) {

                if (arrayLanguage.get(0).getISACTIVE().equals("true")) {
                    subscribeLang.setVisibility(View.GONE);
                } else {
                    subscribeLang.setVisibility(View.VISIBLE);
                }
            } else if (arrayLanguage.size() > 1) {
                if (mychannel.isActiveAr.equals("true") && mychannel.isActiveEn.equals("true")) {
                    subscribeLang.setVisibility(View.GONE);
                } else {
                    subscribeLang.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Subscribe: several entries open the checkbox dialog. One entry starts the subscribe task
        // directly for its IDSERVLANG, as BUNDLE_BOTH_VERSION with index 0; the channel id is
        // passed in two argument positions. With none, an error toast is shown.
        subscribeLang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (arrayLanguage.size() > 1) {
                    launchDialogNew();
                } else if (arrayLanguage.size() == 1) {
                    String idservlang = arrayLanguage.get(0).getIDSERVLANG();
                    TaskSubscribeToMyChannelNabz aSync = new TaskSubscribeToMyChannelNabz(
                            MyChannelContentActivity.this, idServ, idservlang, dialog, mychannel, titleAr,
                            titleEn, idServ, gridPosition, BUNDLE_BOTH_VERSION,
                            arrayLanguage, 0);

                    if (Build.VERSION.SDK_INT >= 11) {
                        aSync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        aSync.execute();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // With no language entries there is nothing to subscribe to or drop, so both controls are
        // hidden.
        if (arrayLanguage.size() == 0) {
            subscribeLang.setVisibility(View.GONE);
            mDesactivateImageView.setVisibility(View.GONE);
        }


        // Only video and audio items react. They open an ACTION_VIEW intent on the item's url with
        // a wildcard MIME type, so any installed player for that kind of media can take it.
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET removes the player from this task when the task is
        // reset. The clicked position indexes mList directly.
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mList.get(position).type.equalsIgnoreCase(VIDEO_FEED)) {
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                    videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    Uri data = Uri.parse(mList.get(position).url);
                    videoIntent.setDataAndType(data, "video/*");
                    startActivity(videoIntent);
                } else if (mList.get(position).type.equalsIgnoreCase(AUDIO_FEED)) {
                    Intent audioIntent = new Intent(Intent.ACTION_VIEW);
                    audioIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    Uri data = Uri.parse(mList.get(position).url);
                    audioIntent.setDataAndType(data, "audio/*");
                    startActivity(audioIntent);
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        // finishActivity sets the result before the activity closes, so the caller receives the
        // updated flags and language list on a back press too.
        finishActivity();
        super.onBackPressed();
    }

    /**
     * Appends every stored feed row of one channel version to mList without clearing it first.
     * Each bean gets idServ and idServLang from the parameters, not from the row.
     */
    private void getFeed(String idServ, String idServLang) {
        mProgressbar.setVisibility(View.VISIBLE);
        Cursor mCursor = mDbAdapter.getFeedsByServLanId(idServLang, idServ);
        // moveToFirst returns false on an empty cursor, leaving the list unchanged. Otherwise the
        // first row is read here and the remaining rows in the loop.
        if (mCursor.moveToFirst()) {
            String id = mCursor.getString(mCursor.getColumnIndex("FEED_ID"));
            String to = mCursor.getString(mCursor.getColumnIndex("FEED_TO"));
            String from = mCursor.getString(mCursor.getColumnIndex("FEED_FROM"));
            String type = mCursor.getString(mCursor.getColumnIndex("FEED_TYPE"));
            String fileName = mCursor.getString(mCursor.getColumnIndex("FEED_FILE_NAME"));
            String url = mCursor.getString(mCursor.getColumnIndex("FEED_FILE_URL"));
            String size = mCursor.getString(mCursor.getColumnIndex("FEED_FILE_SIZE"));
            String title = mCursor.getString(mCursor.getColumnIndex("FEED_TITLE"));
            String description = mCursor.getString(mCursor.getColumnIndex("FEED_DESCRIPTION"));
            String link = mCursor.getString(mCursor.getColumnIndex("FEED_LINK"));
            String date = mCursor.getString(mCursor.getColumnIndex("FEED_DATE"));
            String fileThumbUrl = mCursor.getString(mCursor.getColumnIndex("FEED_FILE_THUMB_URL"));
            String channelNameEn = mCursor.getString(mCursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_EN"));
            String channelNameAr = mCursor.getString(mCursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_AR"));
            mList.add(new FeedContentBean(id, to, from, type, fileName, url, size, title, description, link, date,
                    idServ, idServLang, fileThumbUrl, channelNameEn, channelNameAr));
            while (mCursor.moveToNext()) {
                String id1 = mCursor.getString(mCursor.getColumnIndex("FEED_ID"));
                String to1 = mCursor.getString(mCursor.getColumnIndex("FEED_TO"));
                String from1 = mCursor.getString(mCursor.getColumnIndex("FEED_FROM"));
                String type1 = mCursor.getString(mCursor.getColumnIndex("FEED_TYPE"));
                String fileName1 = mCursor.getString(mCursor.getColumnIndex("FEED_FILE_NAME"));
                String url1 = mCursor.getString(mCursor.getColumnIndex("FEED_FILE_URL"));
                String size1 = mCursor.getString(mCursor.getColumnIndex("FEED_FILE_SIZE"));
                String title1 = mCursor.getString(mCursor.getColumnIndex("FEED_TITLE"));
                String description1 = mCursor.getString(mCursor.getColumnIndex("FEED_DESCRIPTION"));
                String link1 = mCursor.getString(mCursor.getColumnIndex("FEED_LINK"));
                String date1 = mCursor.getString(mCursor.getColumnIndex("FEED_DATE"));
                String fileThumbUrl1 = mCursor.getString(mCursor.getColumnIndex("FEED_FILE_THUMB_URL"));
                String channelNameEn1 = mCursor.getString(mCursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_EN"));
                String channelNameAr1 = mCursor.getString(mCursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_AR"));
                mList.add(new FeedContentBean(id1, to1, from1, type1, fileName1, url1, size1, title1, description1,
                        link1, date1, idServ, idServLang, fileThumbUrl1, channelNameEn1, channelNameAr1));
            }
        }
        mCursor.close();
        mProgressbar.setVisibility(View.GONE);
        // The empty view reflects the whole list after the load, including items added before it.
        if (mList.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    /*
    * Fetch feed from database for both type of subscribed version
    */
    public void getFeedForBothLang(String idServ) {
        mProgressbar.setVisibility(View.VISIBLE);
        // Unlike getFeed, each row's own FEED_ID_SERV_LANG is kept, so every item records which
        // version it came from and the adapter can tell versions apart.
        Cursor mCursor = mDbAdapter.getFeedsForBothLangByIdServ(idServ);
        if (mCursor.moveToFirst()) {

            String id = mCursor.getString(mCursor.getColumnIndex("FEED_ID"));
            String to = mCursor.getString(mCursor.getColumnIndex("FEED_TO"));
            String from = mCursor.getString(mCursor.getColumnIndex("FEED_FROM"));
            String type = mCursor.getString(mCursor.getColumnIndex("FEED_TYPE"));
            String fileName = mCursor.getString(mCursor.getColumnIndex("FEED_FILE_NAME"));
            String url = mCursor.getString(mCursor.getColumnIndex("FEED_FILE_URL"));
            String size = mCursor.getString(mCursor.getColumnIndex("FEED_FILE_SIZE"));
            String title = mCursor.getString(mCursor.getColumnIndex("FEED_TITLE"));
            String description = mCursor.getString(mCursor.getColumnIndex("FEED_DESCRIPTION"));
            String link = mCursor.getString(mCursor.getColumnIndex("FEED_LINK"));
            String date = mCursor.getString(mCursor.getColumnIndex("FEED_DATE"));
            String fileThumbUrl = mCursor.getString(mCursor.getColumnIndex("FEED_FILE_THUMB_URL"));
            String idServLang = mCursor.getString(mCursor.getColumnIndex("FEED_ID_SERV_LANG"));
            String channelNameEn = mCursor.getString(mCursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_EN"));
            String channelNameAr = mCursor.getString(mCursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_AR"));
            mList.add(new FeedContentBean(id, to, from, type, fileName, url, size, title, description, link, date,
                    idServ, idServLang, fileThumbUrl, channelNameEn, channelNameAr));
            while (mCursor.moveToNext()) {
                String id1 = mCursor.getString(mCursor.getColumnIndex("FEED_ID"));
                String to1 = mCursor.getString(mCursor.getColumnIndex("FEED_TO"));
                String from1 = mCursor.getString(mCursor.getColumnIndex("FEED_FROM"));
                String type1 = mCursor.getString(mCursor.getColumnIndex("FEED_TYPE"));
                String fileName1 = mCursor.getString(mCursor.getColumnIndex("FEED_FILE_NAME"));
                String url1 = mCursor.getString(mCursor.getColumnIndex("FEED_FILE_URL"));
                String size1 = mCursor.getString(mCursor.getColumnIndex("FEED_FILE_SIZE"));
                String title1 = mCursor.getString(mCursor.getColumnIndex("FEED_TITLE"));
                String description1 = mCursor.getString(mCursor.getColumnIndex("FEED_DESCRIPTION"));
                String link1 = mCursor.getString(mCursor.getColumnIndex("FEED_LINK"));
                String date1 = mCursor.getString(mCursor.getColumnIndex("FEED_DATE"));
                String fileThumbUrl1 = mCursor.getString(mCursor.getColumnIndex("FEED_FILE_THUMB_URL"));
                String idServLang1 = mCursor.getString(mCursor.getColumnIndex("FEED_ID_SERV_LANG"));
                String channelNameEn1 = mCursor.getString(mCursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_EN"));
                String channelNameAr1 = mCursor.getString(mCursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_AR"));
                mList.add(new FeedContentBean(id1, to1, from1, type1, fileName1, url1, size1, title1, description1,
                        link1, date1, idServ, idServLang1, fileThumbUrl1, channelNameEn1, channelNameAr1));
            }
        }
        mCursor.close();
        mProgressbar.setVisibility(View.GONE);
        if (mList.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // Registered once, on the first resume. On API 33+ RECEIVER_NOT_EXPORTED restricts delivery to
        // broadcasts from this app.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GET_FEED);
        filter.addAction(ACTION_LANGUAGE_SUBSCRIBED);
        // Registration is skipped on later resumes; the filter built above is then unused.
        if (!mReceiverRegistered) {
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(mIntentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mIntentReceiver, filter);
            }
            mReceiverRegistered = true;
        }
        // Resets the channel's stored feed count to 0 on every resume. The positive-count check in
        // onCreate therefore passes on a later launch only if the count has been raised again in
        // the meantime.
        mDbAdapter.updateMychannelfeedCount(idServ, 0);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Balances the registration done in onResume.
        unregisterReceiver(mIntentReceiver);
        super.onDestroy();
    }

    /*
     * Get the data from activity and return the original channel data (if
     * user subscribe or desubscribed some features of subscribed channel) in
     * intent by using set result command
     */
    public void finishActivity() {

        try {
            // The result carries "position", "isSubEn" and "isSubAr" from mychannel, plus the
            // current language list. The intent reaches the caller through setResult, not as a
            // broadcast, so its action string only labels it. Any exception, such as a null
            // mychannel, gives RESULT_CANCELED instead, and finish runs in both cases.
            Bundle extras = new Bundle();
            try {
                extras.putInt("position", gridPosition);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            extras.putString("isSubEn", mychannel.getIsActiveEn());
            extras.putString("isSubAr", mychannel.getIsActiveAr());

            Intent mIntent = new Intent("ACTION_LANGUAGE_CHANGED");
            mIntent.putExtras(extras);
            mIntent.putExtra("BUNDLE_CHANNEL_LANGUAGES", arrayLanguage);
            setResult(Activity.RESULT_OK, mIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
            setResult(Activity.RESULT_CANCELED);
        }


        finish();
    }

    /*
    *  Method to Subscribe a channel
    */
    public void launchDialogNew() {
        dialog = new Dialog(MyChannelContentActivity.this, R.style.ThemeDialogCustom);
        View view = getLayoutInflater().inflate(R.layout.dialog_channel_subscribe, null);
        final CheckBox arCheckbox = (CheckBox) view.findViewById(R.id.AR);
        final CheckBox enCheckbox = (CheckBox) view.findViewById(R.id.EN);
        TextView cancel = (TextView) view.findViewById(R.id.cancelBtn);
        TextView subscribeBtn = (TextView) view.findViewById(R.id.subscribeBtn);
        // Each entry fills the English checkbox when LANGEN lowercases to "english" and the Arabic
        // one otherwise, and its position is remembered for the task. A checkbox is shown only
        // while its version is inactive, so only versions not yet subscribed are offered.
        for (int x = 0; x < arrayLanguage.size(); x++) {
            if (arrayLanguage.get(x).getLANGEN().toLowerCase().equals("english")) {
                enCheckbox.setText(arrayLanguage.get(x).getLANGUAGEMSG());
                englishIndex = x;
                if (arrayLanguage.get(x).getISACTIVE().toLowerCase().equals("false") ) {
                    enCheckbox.setVisibility(View.VISIBLE);
                } else {
                    enCheckbox.setVisibility(View.GONE);
                }

            } else {
                arCheckbox.setText(arrayLanguage.get(x).getLANGUAGEMSG());
                arabicIndex = x;
                if (arrayLanguage.get(x).getISACTIVE().toLowerCase().equals("false")) {
                    arCheckbox.setVisibility(View.VISIBLE);
                } else {
                    arCheckbox.setVisibility(View.GONE);
                }
            }

        }

        subscribeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No box checked shows a toast and keeps the dialog open. Both checked subscribe
                // with version id "0", BUNDLE_BOTH_VERSION and index 0, and hide the subscribe
                // button at once.
                if (!arCheckbox.isChecked() && !enCheckbox.isChecked()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_one_option), Toast.LENGTH_SHORT).show();
                } else if (arCheckbox.isChecked()
                        && enCheckbox.isChecked()) {
                    int SDK_VERSION = Build.VERSION.SDK_INT;
                    TaskSubscribeToMyChannelNabz aSync = new TaskSubscribeToMyChannelNabz(
                            MyChannelContentActivity.this,
                            idServ, "0", dialog,
                            mychannel, titleAr, titleEn,
                            idServ,
                            gridPosition, BUNDLE_BOTH_VERSION,
                            arrayLanguage, 0);
                    if (SDK_VERSION >= 11) {
                        aSync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        aSync.execute();
                    }

                    subscribeLang.setVisibility(View.GONE);

                } else if (arCheckbox.isChecked()) {
                    // After adding Arabic the button stays only if English is still inactive. The
                    // task then gets the channel's Arabic version id and arabicIndex.
                    if (mychannel.getIsActiveEn().equals("true")) {
                        subscribeLang.setVisibility(View.GONE);
                    } else {
                        subscribeLang.setVisibility(View.VISIBLE);
                    }
                    int SDK_VERSION = Build.VERSION.SDK_INT;
                    TaskSubscribeToMyChannelNabz aSync = new TaskSubscribeToMyChannelNabz(
                            MyChannelContentActivity.this,
                            idServ, mychannel.idServLangAr,
                            dialog, mychannel, titleAr,
                            titleEn, idServ,
                            gridPosition, BUNDLE_ARABIC_VERSION,
                            arrayLanguage, arabicIndex);
                    if (SDK_VERSION >= 11) {
                        aSync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        aSync.execute();
                    }

                } else if (enCheckbox.isChecked()) {

                    // Mirror of the Arabic branch: the button stays only if Arabic is still
                    // inactive, and the task gets the English version id and englishIndex.
                    if (mychannel.getIsActiveAr().equals("true")) {
                        subscribeLang.setVisibility(View.GONE);
                    } else {
                        subscribeLang.setVisibility(View.VISIBLE);
                    }

                    int SDK_VERSION = Build.VERSION.SDK_INT;
                    TaskSubscribeToMyChannelNabz aSync = new TaskSubscribeToMyChannelNabz(
                            MyChannelContentActivity.this,
                            idServ, mychannel.idServLangEn,
                            dialog, mychannel, titleAr,
                            titleEn, idServ,
                            gridPosition, BUNDLE_ENGLISH_VERSION,
                            arrayLanguage, englishIndex);
                    if (SDK_VERSION >= 11) {
                        aSync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        aSync.execute();
                    }

                }

            }

        });

        // Cancelling only closes the dialog; no task is started.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Android requires window features to be requested before the content view is set, so this
        // order must be kept.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
    }

    /*
     * Method to unsubscribe the channel either it is single or multiple version
     */
    public void launchUnsubscribedDialog() {
        dialog = new Dialog(MyChannelContentActivity.this, R.style.ThemeDialogCustom);
        View view = getLayoutInflater().inflate(R.layout.dialog_channel_desactivate, null);
        final CheckBox arCheckbox = (CheckBox) view.findViewById(R.id.AR);
        final CheckBox enCheckbox = (CheckBox) view.findViewById(R.id.EN);
        TextView cancel = (TextView) view.findViewById(R.id.cancelBtn);
        TextView unsubscribeBtn = (TextView) view.findViewById(R.id.unsubscribeBtn);
        // Inverse of the subscribe dialog: a checkbox is shown only while its version is active,
        // so only subscribed versions can be dropped. englishIndexUn and arabicIndexUn record each
        // entry's position.
        for (int x = 0; x < arrayLanguage.size(); x++) {
            if (arrayLanguage.get(x).getLANGEN().toLowerCase()
                    .equals("english")) {
                enCheckbox.setText(arrayLanguage.get(x).getLANGUAGEMSG());
                englishIndexUn = x;
                if (arrayLanguage.get(x).getISACTIVE().toLowerCase()
                        .equals("false")

                        ) {
                    enCheckbox.setVisibility(View.GONE);
                } else {
                    enCheckbox.setVisibility(View.VISIBLE);
                }

            } else {
                arCheckbox.setText(arrayLanguage.get(x).getLANGUAGEMSG());
                arabicIndexUn = x;
                if (arrayLanguage.get(x).getISACTIVE().toLowerCase()
                        .equals("false")) {
                    arCheckbox.setVisibility(View.GONE);
                } else {
                    arCheckbox.setVisibility(View.VISIBLE);
                }
            }

        }
        unsubscribeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // No box checked shows a toast and keeps the dialog open. Both checked set flag
                // "2" and broadcast it as "flagLang" in an intent naming MyChannelsActivity. The
                // broadcast reaches only receivers holding the "sendingflag" permission. The task
                // then drops the whole channel with version id "0", an empty language tag and
                // index 0.
                if (!arCheckbox.isChecked() && !enCheckbox.isChecked()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_one_option), Toast.LENGTH_SHORT).show();
                } else if (arCheckbox.isChecked()
                        && enCheckbox.isChecked()) {
                    flag = "2";
                    Intent actualIntent = new Intent(MyChannelContentActivity.this,
                            MyChannelsActivity.class);
                    actualIntent.putExtra("flagLang", flag);
                    sendBroadcast(actualIntent, "sendingflag");

                    int SDK_VERSION = Build.VERSION.SDK_INT;

                    TaskUnsubscribeToMyChannelNabz aSync = new TaskUnsubscribeToMyChannelNabz(
                            MyChannelContentActivity.this, mList, idServ, "0", flag,
                            mDbAdapter, mAdapter, dialog, gridPosition, mychannel, "",
                            arrayLanguage, 0);
                    if (SDK_VERSION >= 11) {
                        aSync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        aSync.execute();
                    }

                } else if (arCheckbox.isChecked()) {

                    // Dropping one version sets flag "3". It passes that version's IDSERVLANG,
                    // read through the index recorded while this dialog was built, with the "ar"
                    // tag here and "en" below, so the task knows which entry to clear.
                    int SDK_VERSION = Build.VERSION.SDK_INT;
                    flag = "3";
                    idServLang = arrayLanguage.get(arabicIndexUn)
                            .getIDSERVLANG();

                    TaskUnsubscribeToMyChannelNabz aSync = new TaskUnsubscribeToMyChannelNabz(
                            MyChannelContentActivity.this, mList, idServ,
                            idServLang, flag, mDbAdapter, mAdapter, dialog,
                            gridPosition, mychannel, "ar", arrayLanguage,
                            arabicIndexUn);
                    if (SDK_VERSION >= 11) {
                        aSync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        aSync.execute();
                    }

                } else if (enCheckbox.isChecked()) {

                    int SDK_VERSION = Build.VERSION.SDK_INT;
                    flag = "3";
                    idServLang = arrayLanguage.get(englishIndexUn).getIDSERVLANG();
                    TaskUnsubscribeToMyChannelNabz aSync = new TaskUnsubscribeToMyChannelNabz(
                            MyChannelContentActivity.this, mList, idServ,
                            idServLang, flag, mDbAdapter, mAdapter, dialog,
                            gridPosition, mychannel, "en", arrayLanguage,
                            englishIndexUn);
                    if (SDK_VERSION >= 11) {
                        aSync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        aSync.execute();
                    }

                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // As in the subscribe dialog, the title feature must be removed before the content view is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
    }
}
