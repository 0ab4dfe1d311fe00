/*
 * Shows a swipeable list of suggested users. The list is filled from the local database cursor
 * when it has rows, and otherwise by a TaskGetPeopleYouMayKnow run in the background.
 * Pull-to-refresh, the action-bar refresh button, the retry button and the show-more footer each
 * build a new task that is handed the same mList and mAdapter, so the adapter and every fetch
 * share one backing list. Before a row opens or the long-press dialog appears, its favorite and
 * block flags are reloaded from chatDbAdapter. The tap, block, favorite and profile actions then
 * read those flags from the User in mList.
 */
package com.Zalsabex.contacts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Messenger.UserProfileActivity;
import com.Zalsabex.Tasks.BlockUserTask;
import com.Zalsabex.Tasks.UnBlockUserTask;
import com.Zalsabex.adapters.UsersListAdapter;
import com.Zalsabex.beans.User;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

@SuppressLint("NewApi")
public class PeopleYouMayKnowActivity extends SherlockActivity implements
        PullToRefreshAttacher.OnRefreshListener {
    /**
     * Passed to UsersListAdapter as its third argument and to UnBlockUserTask as a literal of the
     * same text.
     */
    public static final String TAG = "PeopleYouMayKnowActivity";
    private SwipeListView mListview;
    private ProgressBar mProgressBar;
    private ImageView mRetryButton;

    /**
     * Shared database helper from chatDbAdapter.getInstance(), queried for favorites, block state
     * and cached suggestions.
     */
    private chatDbAdapter mDbAdapter;
    /**
     * Backing list of the adapter; it is the same object handed to every TaskGetPeopleYouMayKnow,
     * so rows added anywhere show after notifyDataSetChanged.
     */
    private ArrayList<User> mList;

    private UsersListAdapter mAdapter;
    private TextView mEmptyView;
    private TextView mShowMoreButton;
    private ProgressBar mShowMoreProgressBar;
    private ImageView mAbRefreshBtn;
    /**
     * The ActionBarSherlock attacher, a different type from the library PullToRefreshAttacher
     * whose listener interface this class implements.
     */
    private uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher mPullToRefreshAttacher;

    /**
     * Most recently started fetch; each refresh path replaces it, and getPeopleYouMayKnow reads
     * its status.
     */
    private TaskGetPeopleYouMayKnow task;
    /**
     * Block and unblock tasks are kept in fields and replaced on each block toggle in
     * RunBlockTast.
     */
    private BlockUserTask blockTask;
    private UnBlockUserTask unblockTask;

    /**
     * Package-private accessor for the attacher assigned in onCreate; null before onCreate runs.
     */
    uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher getPullToRefreshAttacher() {
        return mPullToRefreshAttacher;
    }

    /**
     * Reapplies the same swipe settings that onCreate sets at its end and sets the adapter again,
     * so the list keeps its left-reveal behaviour after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // mListview is null only if this runs before onCreate has found the view, so the guard
        // skips the setup then.
        if (mListview != null) {
            mListview.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT); // there are
            // five swiping modes
            mListview.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL); // there
            // are four swipe actions
            mListview.setOffsetLeft(convertDpToPixel(98)); // left side offset
            // Offsets go through convertDpToPixel, so they are recomputed from the current display
            // density on each configuration change.
            mListview.setOffsetRight(convertDpToPixel(0)); // right side offset

            // Zero animation time makes rows snap open and closed.
            mListview.setAnimationTime(0); // Animation time
            mListview.setSwipeCloseAllItemsWhenMoveList(true);
            mListview.setSwipeOpenOnLongPress(false); // enable or disable
            // SwipeOpenOnLongPress

            mListview.setAdapter(mAdapter);

        }

    }

    /**
     * Pull gesture callback registered through addRefreshableView in onCreate.
     */
    @Override
    @SuppressLint("NewApi")
    public void onRefreshStarted(View view) {
        // With no connection the task is never built, so the indicator must be closed by hand in
        // the else branch.
        if (GetInternetConnectionStatus.haveNetworkConnection(this)) {
            int SDK_VERSION = android.os.Build.VERSION.SDK_INT;



            // Unlike the first load, this passes no main progress bar but does pass the attacher;
            // "1" is the same row marker the first load and retry use, while show-more passes the
            // last row's UserRowNumber.
            task = new TaskGetPeopleYouMayKnow(PeopleYouMayKnowActivity.this,
                    mListview, null, mEmptyView, mList, mAdapter,
                    mShowMoreButton, null, mAbRefreshBtn,
                    mPullToRefreshAttacher, "1");


            // From API 11, plain execute() runs AsyncTasks one at a time on a shared serial
            // thread, so the thread pool lets this fetch run alongside block or favorite tasks;
            // older versions only have execute().
            if (SDK_VERSION >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Void[0]);
            } else {
                task.execute(new Void[0]);
            }
        } else {
            // Ends the pull indicator the gesture started, otherwise it would keep spinning with
            // nothing to stop it.
            mPullToRefreshAttacher.setRefreshComplete();
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.no_internet),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the custom action bar, wires the list and its listeners, then loads from the database
     * or the network. super.onCreate is called as the last step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_people_you_may_know);


        // Custom display is enabled before setCustomView so the inflated bar replaces the default
        // title.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM);

		/* Make the custom action bar and add it into the ActionBar */
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the view is given to the action bar through
        // setCustomView.
        View v = inflater.inflate(R.layout.action_bar_peopleumayknow,
                null);

		/* Typeface activity Title */
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "helveticaneueltcom_ltex.ttf");

		/* Activity Title */
        TextView abTitle = (TextView) v.findViewById(R.id.titletxt);
		/* Back Button */
        ImageView btnBack = (ImageView) v.findViewById(R.id.btnBack);

		/* Refresh Button */
        mAbRefreshBtn = (ImageView) v.findViewById(R.id.abRefresh);

		/* Click Listener */
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

		/* Click Listener */
        mAbRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The indicator is started before the network check, so the no-network branch
                // below must complete it again.
                mPullToRefreshAttacher.setRefreshing(true);

                // This repeats the onRefreshStarted logic for the button. mPullToRefreshAttacher
                // is only assigned further down in onCreate, but a click cannot happen until
                // onCreate has returned.
                if (GetInternetConnectionStatus
                        .haveNetworkConnection(PeopleYouMayKnowActivity.this)) {
                    int SDK_VERSION = android.os.Build.VERSION.SDK_INT;



                    // Same arguments as onRefreshStarted: no main progress bar, the attacher, and
                    // start marker "1".
                    task = new TaskGetPeopleYouMayKnow(
                            PeopleYouMayKnowActivity.this, mListview, null,
                            mEmptyView, mList, mAdapter, mShowMoreButton,
                            null, mAbRefreshBtn, mPullToRefreshAttacher, "1");


                    if (SDK_VERSION >= 11) {
                        task.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        task.execute(new Void[0]);
                    }
                } else {
                    // Undoes the setRefreshing(true) above when there is no connection.
                    mPullToRefreshAttacher.setRefreshComplete();
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        abTitle.setTypeface(tf);

        getSupportActionBar().setCustomView(v);

        // Must be created before addRefreshableView below, which registers this activity as the
        // refresh listener for the list.
        mPullToRefreshAttacher = uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher
                .get(this);

        // Singleton helper, so the flags it returns match those seen by other screens that use
        // getInstance.
        mDbAdapter = chatDbAdapter.getInstance();

        mListview = (SwipeListView) findViewById(R.id.listview);
        // Pulling on the list now calls onRefreshStarted.
        mPullToRefreshAttacher.addRefreshableView(mListview, this);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mEmptyView = (TextView) findViewById(R.id.emptyView);
        mRetryButton = (ImageView) findViewById(R.id.retryBtn);

        // A fresh empty list; onCreate does not restore any rows from savedInstanceState.
        mList = new ArrayList<User>();

        // The adapter holds this same list instance, which is why later code only adds to mList
        // and calls notifyDataSetChanged.
        mAdapter = new UsersListAdapter(this, mList, TAG);

        // Below API 11 swiping is turned off by onChangeSwipeMode, so a long press opening
        // show_Dialog gives the same profile, favorite and block actions.
        if (android.os.Build.VERSION.SDK_INT < 11) {

            mListview.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

            mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                               int position, long arg3) {

                    show_Dialog(position);
                    // Returning true consumes the long press so no other long-click handling runs.
                    return true;
                }
            });
        }

        // API 11 and up use the modal multi-choice mode with the listener below; older versions
        // also disable swipe-open on long press.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            mListview.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        } else {
            mListview.setSwipeOpenOnLongPress(false);
        }

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            mListview
                    .setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

                        @Override
                        public void onItemCheckedStateChanged(ActionMode mode,
                                                              int position, long id, boolean checked) {

                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            // Clears the swipe list's record of checked rows when the action mode
                            // ends.
                            mListview.unselectedChoiceStates();
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode,
                                                           MenuItem item) {
                            return false;
                        }

                        // Returning false from onCreateActionMode aborts the action mode, so a
                        // long press never enters a selection mode with these callbacks.
                        @Override
                        public boolean onCreateActionMode(ActionMode mode,
                                                          Menu menu) {

                            return false;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode,
                                                           Menu menu) {
                            return false;
                        }
                    });
        }

        mListview.setSwipeListViewListener(new BaseSwipeListViewListener() {

            // Chosen per row. API 11 and up return the default mode, which defers to the list-wide
            // SWIPE_MODE_LEFT set in onCreate, while older versions get no swiping at all.
            @Override
            public int onChangeSwipeMode(int position) {
                // position is ignored
                if (android.os.Build.VERSION.SDK_INT >= 11) {
                    return SwipeListView.SWIPE_MODE_DEFAULT;
                } else {
                    return SwipeListView.SWIPE_MODE_NONE;
                }
            }

            @Override
            public void onOpened(int position, boolean toRight) {
                // position is ignored
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
                // position is ignored
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {

                        if (mAdapter != null) {

                            try {
                                // Any exception from the refresh is swallowed, so a failed redraw
                                // leaves the list as it was without crashing.
                                mAdapter.notifyDataSetChanged();
                            } catch (Exception e) {

                            }
                        }
                    }
                });
            }

            @Override
            public void onListChanged() {

            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                // refresh favorite/block state of the row before it opens

                if (mDbAdapter.ifFavoriteExistinDb(mList.get(position).UserID)) {
                    // The favorite and block flags come from the database rather than the server
                    // data, so changes made elsewhere show on the revealed row.
                    mList.get(position).setIsFavorite(1);
                } else {
                    mList.get(position).setIsFavorite(0);
                }

                if (mDbAdapter.isBlocked(mList.get(position).UserID)) {
                    mList.get(position).setIsBlocked(1);
                } else {
                    mList.get(position).setIsBlocked(0);
                }

                // A missing favorite row gives type "0", the star favorites' type, which
                // RunFavoriteTask toggles.
                Cursor c = mDbAdapter.getFavoritebyId(mList.get(position).UserID);
                // When a favorite row exists, its FAVORITE_TYPE text is copied onto the user;
                // RunFavoriteTask only allows toggling when that type is "0".
                if (c.getCount() > 0) {
                    String type = c
                            .getString(c
                                    .getColumnIndex("FAVORITE_TYPE"));
                    mList.get(position).setFavoriteType(type);
                } else {
                    mList.get(position).setFavoriteType("0");
                }
                c.close();

                // Redraws the row so the back view shows the flags just loaded.
                mAdapter.notifyDataSetChanged();
            }

            // Closes every opened row, not just the one at position, so at most one row is open
            // after a swipe.
            @Override
            public void onStartClose(int position, boolean right) {
                // position is ignored
                mListview.closeOpenedItems();
            }

            // Tap on the visible part of a row opens a one-to-one Chat, if the access preference
            // or the favorites table allows it.
            @Override
            public void onClickFrontView(int position) {

                String userID = mList.get(position).UserID;

                // With preference Is_full_Access equal to "2", chat opens for any listed user;
                // with any other value, it opens only for users in the local favorites.
                if (Methods.getPref(PeopleYouMayKnowActivity.this,
                        "Is_full_Access").equals("2")) {

                    Intent i = new Intent(PeopleYouMayKnowActivity.this,
                            Chat.class);
                    // REORDER_TO_FRONT brings an existing Chat activity in the task to the front
                    // instead of stacking a second one.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Bundle b = new Bundle();

                    b.putString(Chat.BUNDLE_CONTACTID, mList.get(position).UserID);
                    b.putString(Chat.BUNDLE_Contact_SERVER,
                            mList.get(position).UserServerName);
                    b.putString(Chat.BUNDLE_Contact_NAME, mList.get(position).UserName);
                    b.putString(Chat.BUNDLE_Contact_Img_Link,
                            mList.get(position).UserSmallImage);

                    // The device flag is false only when UserMobileName is exactly "SMS" or "WAP";
                    // any other name, such as "Android", gives true.
                    if (mList.get(position).UserMobileName.equals("SMS")
                            || mList.get(position).UserMobileName.equals("WAP")) {
                        b.putBoolean(Chat.BUNDLE_Contact_DEVICE, false);
                    } else {
                        b.putBoolean(Chat.BUNDLE_Contact_DEVICE, true);
                    }
                    b.putBoolean(Chat.BUNDLE_Conv_TYPE, false);

                    i.putExtras(b);
                    startActivity(i);


                } else {
                    // Without full access, the same Chat extras are built, but only after the
                    // favorites check passes.
                    if (mDbAdapter.ifFavoriteExistinDb(userID)) {
                        Intent i = new Intent(PeopleYouMayKnowActivity.this,
                                Chat.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        Bundle b = new Bundle();

                        b.putString(Chat.BUNDLE_CONTACTID, mList.get(position).UserID);
                        b.putString(Chat.BUNDLE_Contact_SERVER,
                                mList.get(position).UserServerName);
                        b.putString(Chat.BUNDLE_Contact_NAME, mList.get(position).UserName);
                        b.putString(Chat.BUNDLE_Contact_Img_Link,
                                mList.get(position).UserSmallImage);

                        if (mList.get(position).UserMobileName.equals("SMS")
                                || mList.get(position).UserMobileName.equals("WAP")) {
                            b.putBoolean(Chat.BUNDLE_Contact_DEVICE, false);
                        } else {
                            b.putBoolean(Chat.BUNDLE_Contact_DEVICE, true);
                        }
                        b.putBoolean(Chat.BUNDLE_Conv_TYPE, false);

                        i.putExtras(b);
                        startActivity(i);

                    } else {
                        // No chat is started here; the toast explains why.
                        Toast.makeText(
                                PeopleYouMayKnowActivity.this,
                                getResources().getString(R.string.no_full_access),
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onClickBackView(int position) {
                // position is ignored
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {

            }
        });

        // The footer holds the show-more button and its own progress bar, both kept in fields for
        // the paging task.
        LayoutInflater infalInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View footerView = infalInflater.inflate(R.layout.new_user_show_more,
                null, false);

        mShowMoreButton = (TextView) footerView.findViewById(R.id.showmore_btn);

        mShowMoreProgressBar = (ProgressBar) footerView
                .findViewById(R.id.progressBar);
        // The footer is added before setAdapter further down, which older ListView versions
        // require.
        mListview.addFooterView(footerView);

        // Cached suggestions are read first, so the screen can fill without a network round trip.
        final Cursor cursor = mDbAdapter.getPeopleUMayKnow();

        // Loading is posted to run after onCreate returns; the cursor stays open until
        // getPeopleYouMayKnow closes it.
        if (cursor.getCount() > 0) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    getPeopleYouMayKnow(cursor);
                }
            });

        } else {
            // The cursor is closed right away here because no code reads it on this path.
            cursor.close();

            if (GetInternetConnectionStatus
                    .haveNetworkConnection(this)) {
                int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

                // First network load passes mProgressBar for the full-screen spinner and a null
                // attacher because no pull is in progress.
                task = new TaskGetPeopleYouMayKnow(this, mListview,
                        mProgressBar, mEmptyView, mList, mAdapter,
                        mShowMoreButton, null, mAbRefreshBtn, null, "1");

                if (SDK_VERSION >= 11) {
                    task.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    task.execute(new Void[0]);
                }

            } else {
                // Offline with an empty cache: the list is hidden and only the retry button is
                // shown.
                mListview.setVisibility(View.GONE);
                mRetryButton.setVisibility(View.VISIBLE);
            }

        }

        // The adapter is set after the footer exists; the swipe settings that follow match
        // onConfigurationChanged.
        mListview.setAdapter(mAdapter);
        mListview.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        mListview.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
        // On a 320 dpi screen, 98 dp converts to 196 px; on 240 dpi, to 147 px.
        mListview.setOffsetLeft(convertDpToPixel(98));
        mListview.setOffsetRight(convertDpToPixel(0));
        mListview.setAnimationTime(0);
        mListview.setSwipeCloseAllItemsWhenMoveList(true);
        mListview.setSwipeOpenOnLongPress(false);

        // Pages further by starting a task from the last loaded row.
        mShowMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (GetInternetConnectionStatus
                        .haveNetworkConnection(PeopleYouMayKnowActivity.this)) {
                    int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

                    // The start marker is the UserRowNumber of the last item in mList.
                    // mShowMoreProgressBar is passed instead of mProgressBar so only the footer
                    // shows progress.
                    task = new TaskGetPeopleYouMayKnow(
                            PeopleYouMayKnowActivity.this, mListview, null,
                            mEmptyView, mList, mAdapter, mShowMoreButton,
                            mShowMoreProgressBar, mAbRefreshBtn, null,
                            mList.get(mList.size() - 1).UserRowNumber);

                    if (SDK_VERSION >= 11) {
                        task.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        task.execute(new Void[0]);
                    }
                } else {

                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Retry repeats the first network load after the view was switched to the retry state.
        mRetryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (GetInternetConnectionStatus
                        .haveNetworkConnection(PeopleYouMayKnowActivity.this)) {

                    // The list is shown again before the task starts, so rows the task adds are
                    // visible.
                    mRetryButton.setVisibility(View.GONE);
                    mListview.setVisibility(View.VISIBLE);

                    int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

                    task = new TaskGetPeopleYouMayKnow(
                            PeopleYouMayKnowActivity.this, mListview,
                            mProgressBar, mEmptyView, mList, mAdapter,
                            mShowMoreButton, null, mAbRefreshBtn, null, "1");

                    if (SDK_VERSION >= 11) {
                        task.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        task.execute(new Void[0]);
                    }

                } else {
                    // Still offline: the retry state stays as it was.
                    mListview.setVisibility(View.GONE);
                    mRetryButton.setVisibility(View.VISIBLE);
                }

            }
        });

        super.onCreate(savedInstanceState);
    }

    /**
     * Reads every remaining cursor row into a User and appends it to mList. It consumes and closes
     * the cursor, so callers must not use it afterwards.
     */
    public void getPeopleYouMayKnow(Cursor cursor) {
        while (cursor.moveToNext()) {
            // Columns are found by name on each row; a missing column would give index -1 to
            // getString.
            String UserID = cursor
                    .getString(cursor
                            .getColumnIndex("user_id"));
            // Nickname and name both read the user_name column, so the two fields hold the same
            // value.
            String UserNickName = cursor
                    .getString(cursor
                            .getColumnIndex("user_name"));
            String UserName = cursor
                    .getString(cursor
                            .getColumnIndex("user_name"));
            String UserAge = cursor
                    .getString(cursor
                            .getColumnIndex("user_age"));
            String UserGender = cursor
                    .getString(cursor
                            .getColumnIndex("user_gender"));
            String UserStatus = cursor
                    .getString(cursor
                            .getColumnIndex("user_status"));
            String UserInterestId = cursor
                    .getString(cursor
                            .getColumnIndex("user_interest_id"));
            String UserInterestEn = cursor
                    .getString(cursor
                            .getColumnIndex("user_interest_en"));
            String UserInterestAr = cursor
                    .getString(cursor
                            .getColumnIndex("user_interest_ar"));
            String UserInterestUr = cursor
                    .getString(cursor
                            .getColumnIndex("user_interest_ur"));
            String UserEducationId = cursor
                    .getString(cursor
                            .getColumnIndex("user_education_id"));
            String UserEducationEn = cursor
                    .getString(cursor
                            .getColumnIndex("user_education_en"));
            String UserEducationAr = cursor
                    .getString(cursor
                            .getColumnIndex("user_education_ar"));
            String UserEducationUr = cursor
                    .getString(cursor
                            .getColumnIndex("user_education_ur"));
            String UserPhoneModel = cursor
                    .getString(cursor
                            .getColumnIndex("user_phone_model"));
            String UserServerName = cursor
                    .getString(cursor
                            .getColumnIndex("user_xmpp_name"));
            String UserPersonalMessage = cursor
                    .getString(cursor
                            .getColumnIndex("user_personal_message"));
            String UserSmallImage = cursor
                    .getString(cursor
                            .getColumnIndex("user_image_small"));
            // The large image is taken from user_image_name_0, the first named image column.
            String UserLargeImage = cursor
                    .getString(cursor
                            .getColumnIndex("user_image_name_0"));
            String UserMobileName = cursor
                    .getString(cursor
                            .getColumnIndex("user_mobile_name"));
            String UserFlagId = cursor
                    .getString(cursor
                            .getColumnIndex("user_flag_id"));
            // Kept on each User because show-more passes the last item's value as the next start
            // marker.
            String UserRowNumber = cursor
                    .getString(cursor
                            .getColumnIndex("USER_ROW_NUMBER"));
            String commonFriends = cursor
                    .getString(cursor
                            .getColumnIndex("USER_COMMON_FRIENDS"));
            String isXmpp = cursor
                    .getString(cursor
                            .getColumnIndex("user_is_xmpp"));
            String coverThumbUrl = cursor
                    .getString(cursor
                            .getColumnIndex("user_cover_thumb"));
            String coverUrl = cursor
                    .getString(cursor
                            .getColumnIndex("user_cover_url"));

            // Positional constructor: the empty strings and the two zeros fill fields that the
            // cursor does not supply.
            mList.add(new User(UserID, UserNickName, UserName, UserAge,
                    UserGender, UserStatus, "", UserInterestId, UserInterestEn,
                    UserInterestAr, UserInterestUr, UserEducationId,
                    UserEducationEn, UserEducationAr, UserEducationUr,
                    UserPhoneModel, UserServerName, UserPersonalMessage,
                    UserSmallImage, UserLargeImage, UserMobileName, UserFlagId,
                    "", "", "", UserRowNumber, 0, 0, "", "", "", "",
                    commonFriends, isXmpp, coverThumbUrl, coverUrl));

        }

        // The empty view appears only when no rows were loaded and the current task is not
        // running, so a fetch in progress can still fill the list.
        if (mList.size() == 0) {
            if (task.getStatus() != AsyncTask.Status.RUNNING) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }

        mAdapter.notifyDataSetChanged();

        // Closed after the rows are copied, since the User objects hold plain strings.
        cursor.close();

    }

    /**
     * Converts density-independent pixels to whole pixels, using 160 dpi as the baseline where 1
     * dp equals 1 px.
     */
    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For example, 98 dp at densityDpi 480 gives 98 × 3 = 294.
        float px = dp * (metrics.densityDpi / 160f);
        // The cast truncates, so 98 dp at 213 dpi gives 130.4725 and returns 130.
        return (int) px;
    }

    /**
     * Long-press menu for pre-API-11 devices. It first refreshes the row's favorite, block and
     * favorite-type flags from the database, exactly as onStartOpen does, so the actions below see
     * current state.
     */
    void show_Dialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);

        final User roomuser = mList.get(position);

        View pro_dialog = getLayoutInflater().inflate(
                R.layout.menu_users_dialog, null);

        TextView dialogtitle = (TextView) pro_dialog
                .findViewById(R.id.dialogtitle);
        dialogtitle.setText(roomuser.getUserName());

        TextView profile = (TextView) pro_dialog
                .findViewById(R.id.menu_dialog_profile);
        TextView favorite = (TextView) pro_dialog
                .findViewById(R.id.menu_dialog_favorite);
        TextView block = (TextView) pro_dialog
                .findViewById(R.id.menu_dialog_block);

        // The favorite and block labels are changed only for the true case; otherwise the texts
        // from the menu layout are kept.
        if (mDbAdapter.ifFavoriteExistinDb(mList.get(position).UserID)) {
            mList.get(position).setIsFavorite(1);
            favorite.setText(this.getResources().getString(R.string.Remv_fav));
        } else {
            mList.get(position).setIsFavorite(0);
        }

        if (mDbAdapter.isBlocked(mList.get(position).UserID)) {
            mList.get(position).setIsBlocked(1);
            block.setText(this.getResources().getString(R.string.Unblock));
        } else {
            mList.get(position).setIsBlocked(0);
        }

        // A missing favorite row falls back to type "0", like onStartOpen.
        Cursor c = mDbAdapter.getFavoritebyId(mList.get(position).UserID);
        if (c.getCount() > 0) {
            String type = c.getString(c
                    .getColumnIndex("FAVORITE_TYPE"));
            mList.get(position).setFavoriteType(type);
        } else {
            mList.get(position).setFavoriteType("0");
        }
        c.close();

        // Redraws the list so the row behind the dialog also shows the refreshed flags.
        mAdapter.notifyDataSetChanged();

        profile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                OpenProfile(position);
                dialog.dismiss();
            }
        });

        favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                RunFavoriteTask(position);
                dialog.dismiss();
            }
        });

        block.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                RunBlockTast(position);
                dialog.dismiss();
            }
        });

        // Touching outside cancels the dialog; each item listener performs its action and then
        // dismisses it.
        dialog.setContentView(pro_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Toggles block state for the row, after checking the access preference and the connection.
     * isBlocked on the User is flipped before the task starts, so the list changes right away.
     */
    private void RunBlockTast(int position) {
        if (Methods.getPref(this, "Is_full_Access").equals("2")) {
            if (GetInternetConnectionStatus.haveNetworkConnection(this)) {
                // The direction comes from isBlocked on the User, which show_Dialog has just
                // reloaded from the database.
                if (mList.get(position).isBlocked == 0) {

                    // Sets the flag before passing the same User object to BlockUserTask.
                    mList.get(position).setIsBlocked(1);
                    final User roomuser = mList.get(position);

                    blockTask = new BlockUserTask(this, roomuser.UserID, null,
                            roomuser);

                    int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
                    if (blockTask.getStatus() != AsyncTask.Status.RUNNING) {
                        if (SDK_VERSION >= 11) {
                            blockTask.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    new Void[0]);
                        } else {
                            blockTask.execute(new Void[0]);
                        }
                    }

                } else {

                    mList.get(position).setIsBlocked(0);
                    final User roomuser = mList.get(position);

                    // The unblock task also gets this activity's name and the row position, which
                    // BlockUserTask does not take.
                    unblockTask = new UnBlockUserTask(this, roomuser.UserID,
                            null, roomuser, "PeopleYouMayKnowActivity", null,
                            position);

                    int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
                    if (unblockTask.getStatus() != AsyncTask.Status.RUNNING) {
                        if (SDK_VERSION >= 11) {
                            unblockTask.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    new Void[0]);
                        } else {
                            unblockTask.execute(new Void[0]);
                        }
                    }
                }
                // Redraws the list with the flipped block flag; the no-network and no-access
                // branches change nothing and only show a toast.
                mAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this,
                        getResources().getString(R.string.no_internet),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.no_full_access),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs full access "2" and a network connection. Only star favorites ("0") can be toggled here,
     * with isFavorite flipped before the task runs. Any other type shows cannot_delete_fav.
     */
    private void RunFavoriteTask(int position) {

        if (Methods.getPref(this, "Is_full_Access").equals("2")) {

            if (GetInternetConnectionStatus.haveNetworkConnection(this)) {

                // FavoriteType was filled by show_Dialog or onStartOpen, with "0" used when no
                // favorite row exists.
                if (mList.get(position).getFavoriteType().equals("0")) {

                    if (mList.get(position).getIsFavorite() == 0) {

                        mList.get(position).setIsFavorite(1);
                        final User favorite = mList.get(position);

                        // This local task shadows the task field, so show-more status checks in
                        // getPeopleYouMayKnow never see it.
                        TaskAddStarFavorite task = new TaskAddStarFavorite(this,
                                favorite.UserID, null, favorite);

                        int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
                        if (SDK_VERSION >= 11) {
                            task.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    new Void[0]);
                        } else {
                            task.execute(new Void[0]);
                        }

                    } else {

                        mList.get(position).setIsFavorite(0);
                        final User favorite = mList.get(position);

                        // Deletion is passed only the user ID, while adding also gets the User
                        // object.
                        TaskDeleteStarFavorite task = new TaskDeleteStarFavorite(
                                this, favorite.UserID, null);

                        int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
                        if (SDK_VERSION >= 11) {
                            task.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    new Void[0]);
                        } else {
                            task.execute(new Void[0]);
                        }

                    }

                    // Redraws after either toggle, so the new isFavorite shows before its task
                    // finishes.
                    mAdapter.notifyDataSetChanged();

                } else {

                    Toast.makeText(this,
                            getResources().getString(R.string.cannot_delete_fav),
                            Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(this,
                        getResources().getString(R.string.no_internet),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.no_full_access),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens UserProfileActivity with the row's user data as string extras.
     */
    private void OpenProfile(int position) {

        Intent PROFILE_INTENT = new Intent(this, UserProfileActivity.class);
        Bundle bundlep = new Bundle();
        // The profile screen is told this request comes from "MAIN".
        bundlep.putString("FROM_WHERE", "MAIN");

        final User favorite = mList.get(position);

        bundlep.putString("user_id", favorite.UserID);
        bundlep.putString("username", favorite.UserName);
        bundlep.putString("age", favorite.getUserAge());
        bundlep.putString("gender", favorite.getUserGender());
        bundlep.putString("mobilename", favorite.UserMobileName);

        bundlep.putString("xmppserver", favorite.UserServerName);
        bundlep.putString("userdesc",
                favorite.UserPersonalMessage);
        bundlep.putString("image", favorite.UserSmallImage);
        bundlep.putString("mobilename", favorite.UserMobileName);
        bundlep.putString("flagid", favorite.UserFlagId);

        // Flags go as strings of their int values, e.g. "1" or "0"; they reflect the last database
        // refresh of this row.
        bundlep.putString("favorite", "" + mList.get(position).isFavorite);
        bundlep.putString("block", "" + mList.get(position).isBlocked);

        PROFILE_INTENT.putExtras(bundlep);
        PROFILE_INTENT.putExtras(bundlep);
        // Closes any swiped-open rows so the list is back in its resting state on return.
        mListview.closeOpenedItems();

        startActivity(PROFILE_INTENT);

    }


}
