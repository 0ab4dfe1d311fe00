/*
 * Shows forums as a grid of image-and-title cells and opens a Forum_Room activity when a cell is
 * tapped while the XMPP connection is authenticated. The grid is backed by the static forumsList,
 * which onCreateView creates empty. A ForumsTask is then started from three places: the retry
 * button, the pull-to-refresh gesture, or an ACTION_CHECK_FORUMS broadcast while the list is
 * empty. The list, adapter, last task and retry button are static, so every instance and any other
 * class share them. The broadcast receiver only listens between onResume and onPause, and
 * onCreateView must have run before any handler touches the grid or retry button.
 */
package com.Zalsabex.Messenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Tasks.ForumsTask;
import com.Zalsabex.service.xmpp_service;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.Locale;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

@SuppressLint("NewApi") public class ForumFragment extends SherlockFragment implements PullToRefreshAttacher.OnRefreshListener {


    public static final String TAG = "FRAGMENT_FORUM";
    /**
     * Intent action strings handled by mIntentReceiver; onResume registers the receiver for both.
     */
    public static String ACTION_INVISIBLE_RETRY_BUTTON = "ACTION_INVISIBLE_RETRY_BUTTON";
    public static String ACTION_CHECK_FORUMS = "ACTION_CHECK_FORUMS";
    public static ForumsTask forumsTask;
    public static ForumsGridAdapter forumsGridAdapter;
    /**
     * Created empty in onCreateView and backs forumsGridAdapter, so whatever changes this list
     * changes what the grid can show.
     */
    public static ArrayList<Forum> forumsList;
    /**
     * Static, so it is cleared in onDestroyView to avoid holding a destroyed view; the receiver's
     * hide branch checks it for null for that reason.
     */
    static ImageView retryButton;
    GridView forumsGridView;
    ProgressBar forumsProgressBar;
    private uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher mPullToRefreshAttacher;

    public static ForumFragment newInstance() {
        ForumFragment fragment = new ForumFragment();
        return fragment;
    }

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Hides the retry button only when at least one forum is already in the list, so an
            // empty grid keeps its retry option.
            if (action.equals(ACTION_INVISIBLE_RETRY_BUTTON)) {
                if (forumsList != null && forumsList.size() > 0) {
                    if (retryButton != null) {
                        retryButton.setVisibility(View.GONE);
                    }
                }
            } else if (action.equals(ACTION_CHECK_FORUMS)) {
                // Runs only for a list that exists and is empty; a list with forums ignores the
                // broadcast, and a null list (before onCreateView) does nothing.
                if (forumsList != null && forumsList.size() == 0) {
                    if (GetInternetConnectionStatus.haveNetworkConnection(getActivity())) {
                        int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
                        // This task gets null for the retry button and is held in a local
                        // variable, so the static forumsTask keeps pointing to the last task
                        // started by retry or refresh.
                        ForumsTask forumsTask = new ForumsTask(getActivity(), forumsProgressBar, mPullToRefreshAttacher, null);
                        // Above API 11 the task runs on the shared thread pool, so it can overlap
                        // other AsyncTasks. At 11 and below, execute() uses the platform's default
                        // ordering.
                        if (SDK_VERSION > 11) {
                            forumsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            forumsTask.execute();
                        }
                    } else {
                        retryButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        IntentFilter Progfilter = new IntentFilter();
        Progfilter.addAction(ACTION_INVISIBLE_RETRY_BUTTON);
        Progfilter.addAction(ACTION_CHECK_FORUMS);
        // Registration must stay paired with the unregister in onPause; unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(mIntentReceiver, Progfilter);
        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mIntentReceiver);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View forumsFragmentView = inflater.inflate(R.layout.fragment_forum, container, false);
        forumsGridView = (GridView) forumsFragmentView.findViewById(R.id.forumsGridView);
        forumsProgressBar = (ProgressBar) forumsFragmentView.findViewById(R.id.forumsProgressBar);

        retryButton = (ImageView) forumsFragmentView.findViewById(R.id.retryBtn);

        // A new list and adapter replace the static ones each time the view is created, so any
        // earlier list contents are dropped.
        forumsList = new ArrayList<Forum>();
        forumsGridAdapter = new ForumsGridAdapter(getActivity(), forumsList);
        forumsGridView.setAdapter(forumsGridAdapter);
        forumsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without an authenticated XMPP connection the room is not opened and the same
                // "not available" toast is shown as for a failure inside the try.
                if (xmpp_service.xmpp != null && xmpp_service.xmpp.isAuthenticated()) {
                    try{
                        Intent i = new Intent(getActivity(), Forum_Room.class);
                    Bundle b = new Bundle();
                    b.putString("uID", Config.userId);
                    // The forum's ID_XMPP, not forumID, is passed as "fID".
                    b.putString("fID", forumsGridAdapter.getItem(position).getID_XMPP());
                    // Picks the forum name by the device locale's display language. "Arabic" or
                    // the second fixed string gives the Arabic name, and "Urdu" gives the Urdu
                    // name. Any other value falls through to English.
                    String Local=Locale.getDefault().getDisplayLanguage();
                    if(Local.equals("Arabic")||Local.equals("\u0627\u0644\u0639\u0631\u0628\u064a\u0629")){
                        b.putString("Fname", forumsGridAdapter.getItem(position).getForumNameAr());
                    }else if(Local.equals("Urdu")){
                        b.putString("Fname", forumsGridAdapter.getItem(position).getForumNameUr());
                    }else{
                        b.putString("Fname", forumsGridAdapter.getItem(position).getForumNameEn());
                    }
                    i.putExtras(b);

                    startActivity(i);
                    }catch (Exception e){
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.Forums_not_avaible), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.Forums_not_avaible), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Assumes the host activity is MainActivity; any other host makes this cast throw
        // ClassCastException.
        mPullToRefreshAttacher = ((MainActivity) getActivity()).getPullToRefreshAttacher();
        mPullToRefreshAttacher.addRefreshableView(forumsGridView, this);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a connection, a new task replaces the static forumsTask and receives the
                // retry button. Without one, the grid is hidden and the retry button is shown
                // again.
                if (GetInternetConnectionStatus.haveNetworkConnection(getActivity())) {
                    if (Build.VERSION.SDK_INT > 11) {
                        forumsTask = new ForumsTask(getActivity(), forumsProgressBar, mPullToRefreshAttacher, retryButton);
                        forumsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        forumsTask = new ForumsTask(getActivity(), forumsProgressBar, mPullToRefreshAttacher, retryButton);
                        forumsTask.execute();
                    }
                } else {
                    retryButton.setVisibility(View.VISIBLE);
                    forumsGridView.setVisibility(View.GONE);
                }
            }
        });

        forumsGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Guards against an empty grid, where there is no last child to measure.
                if (totalItemCount > 0) {
                    // Extra bottom padding once the last cell is fully visible
                    if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1 && view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getHeight()) {
                        // Adds 115 px of bottom padding below the fully shown last row.
                        forumsGridView.setPadding(0, 0, 0, 115);
                    } else {
                        forumsGridView.setPadding(0, 0, 0, 0);
                    }
                }
            }
        });
        return forumsFragmentView;
    }

    @Override
    public void onDestroyView() {
        retryButton = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefreshStarted(View view) {
        // Same start logic as the retry button. Without a connection, setRefreshComplete stops the
        // pull-to-refresh indicator, which would otherwise keep spinning because no task is
        // started to end it.
        if (GetInternetConnectionStatus.haveNetworkConnection(getActivity())) {
            if (Build.VERSION.SDK_INT > 11) {
                forumsTask = new ForumsTask(getActivity(), forumsProgressBar, mPullToRefreshAttacher, retryButton);
                forumsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                forumsTask = new ForumsTask(getActivity(), forumsProgressBar, mPullToRefreshAttacher, retryButton);
                forumsTask.execute();
            }
        } else {
            if (mPullToRefreshAttacher != null) {
                mPullToRefreshAttacher.setRefreshComplete();
            }
            retryButton.setVisibility(View.VISIBLE);
            forumsGridView.setVisibility(View.GONE);
        }
    }

    // Custom Forum Class
    public static class Forum {
        /**
         * Plain holder for one forum. The image is a Base64 string, and there is a name in each of
         * three languages.
         */
        String forumID;
        String forumImageBase64;
        String forumNameEn;
        String forumNameAr;
        String forumNameUr;
        String ID_XMPP;

        /**
         * Arguments are positional, all Strings: ID, Base64 image, English, Arabic and Urdu names,
         * then the XMPP ID. Swapping two of them compiles without error.
         */
        public Forum(String forumID, String forumImageBase64, String forumNameEn, String forumNameAr, String forumNameUr, String ID_XMPP) {
            this.forumID = forumID;
            this.forumImageBase64 = forumImageBase64;
            this.forumNameEn = forumNameEn;
            this.forumNameAr = forumNameAr;
            this.forumNameUr = forumNameUr;
            this.ID_XMPP = ID_XMPP;
        }

        public String getForumID() {
            return forumID;
        }

        public void setForumID(String forumID) {
            this.forumID = forumID;
        }

        public String getForumImageBase64() {
            return forumImageBase64;
        }

        public void setForumImageBase64(String forumImageBase64) {
            this.forumImageBase64 = forumImageBase64;
        }

        public String getForumNameEn() {
            return forumNameEn;
        }

        public void setForumNameEn(String forumNameEn) {
            this.forumNameEn = forumNameEn;
        }

        public String getForumNameAr() {
            return forumNameAr;
        }

        public void setForumNameAr(String forumNameAr) {
            this.forumNameAr = forumNameAr;
        }

        public String getForumNameUr() {
            return forumNameUr;
        }

        public void setForumNameUr(String forumNameUr) {
            this.forumNameUr = forumNameUr;
        }

        public String getID_XMPP() {
            return ID_XMPP;
        }

        public void setID_XMPP(String ID_XMPP) {
            this.ID_XMPP = ID_XMPP;
        }
    }

    // Custom Forums Grid View Adapter
    public class ForumsGridAdapter extends ArrayAdapter<Forum> {
        private Activity context;
        /**
         * Holds the same list object passed to the ArrayAdapter constructor, so forumsList.get and
         * getItem return the same entries.
         */
        private ArrayList<Forum> forumsList;

        public ForumsGridAdapter(Activity context, ArrayList<Forum> forumsList) {
            super(context, R.layout.forum_cell, forumsList);
            this.forumsList = forumsList;
            this.context = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View row = convertView;

            // A new cell is inflated only when no recycled view is given. Recycled rows reuse the
            // ViewHolder stored in their tag and skip the findViewById calls.
            if (row == null) {
                row = context.getLayoutInflater().inflate(R.layout.forum_cell, parent, false);
                holder = new ViewHolder();
                holder.forumImage = (ImageView) row.findViewById(R.id.forumImage);
                holder.forumTitle = (TextView) row.findViewById(R.id.forumTitle);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            try {
                String base64Image = forumsList.get(position).getForumImageBase64();
                // A value of "0", even with surrounding spaces, selects the built-in forums_
                // drawable instead of decoding.
                if (base64Image.trim().equals("0")) {
                    holder.forumImage.setImageResource(R.drawable.forums_);
                } else {
                    byte[] ImageBytes = Base64.decode(base64Image, Base64.DEFAULT);

                    // decodeByteArray returns null for bytes that are not an image, which leaves
                    // the cell blank. Invalid Base64 or a null string throws instead; that is
                    // caught below.
                    Bitmap forumImageBitmap = BitmapFactory.decodeByteArray(ImageBytes, 0, ImageBytes.length);
                    holder.forumImage.setImageBitmap(forumImageBitmap);
                }
            } catch (Exception ex) {
                // When decoding fails the exception is only printed, so a recycled row keeps the
                // image of the forum it showed before.
                ex.printStackTrace();
            }
            // The title follows the app's LANGUAGE preference, not the device locale used by the
            // click handler. Only "EN" gives English; every other value shows the Arabic name.
            if (Methods.getPref(context, "LANGUAGE").equals("EN")) {
                holder.forumTitle.setText(forumsList.get(position).getForumNameEn());
            } else {
                holder.forumTitle.setText(forumsList.get(position).getForumNameAr());
            }

            return row;
        }

        /**
         * Caches a cell's image and title views in the row's tag.
         */
        class ViewHolder {
            ImageView forumImage;
            TextView forumTitle;

        }

    }
}
