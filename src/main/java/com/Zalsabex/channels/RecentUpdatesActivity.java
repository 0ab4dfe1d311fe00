package com.Zalsabex.channels;

import android.app.NotificationManager;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.MyNotification;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Lists every stored feed item under sticky headers and adds items pushed by broadcast while the
 * screen exists. Opening it also clears feed notifications and sets the unread count of every
 * subscribed channel back to zero.
 */
public class RecentUpdatesActivity extends SherlockActivity {


    /**
     * Broadcast action for one new feed item. The receiver ignores every other action.
     */
    public static final String ACTION_ADD_FEED = "ACTION_ADD_FEED";
    /**
     * Extra key under which the broadcast carries a single FeedContentBean parcel.
     */
    public static final String BUNDLE_CHANNEL_CONTENT = "BUNDLE_CHANNEL_CONTENT";
    /**
     * Type values are compared case-insensitively against FeedContentBean.type. Only video and
     * audio items react to a tap.
     */
    public static final String TEXT_FEED = "text";
    public static final String IMAGE_FEED = "image";
    public static final String VIDEO_FEED = "video";
    public static final String AUDIO_FEED = "audio";
    private AdapterFeedRecentUpdates mAdapter;
    private StickyListHeadersListView mListview;
    /**
     * Filled by getFeeds and by the broadcast receiver. Each change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<FeedContentBean> mList;
    private chatDbAdapter mDbAdapter ;
    private ProgressBar mProgressbar;
    private TextView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_updates);

         mDbAdapter = chatDbAdapter.getInstance();
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View view = getLayoutInflater().inflate(R.layout.actionbar_category_channel, null);
        Typeface tf = Typeface.createFromAsset(getAssets(),  "helveticaneueltcom_ltex.ttf");
        TextView tv = (TextView) view.findViewById(R.id.title);
        ImageView btnBack = (ImageView) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecentUpdatesActivity.this.onBackPressed();
				
			}
		});
        tv.setTypeface(tf);
        tv.setText(getResources().getString(R.string.recent_updates));
        getSupportActionBar().setCustomView(view);
        mList = new ArrayList<FeedContentBean>();
        mAdapter = new AdapterFeedRecentUpdates(this, mList);

        mListview = (StickyListHeadersListView) findViewById(R.id.listview);

        mProgressbar = (ProgressBar) findViewById(R.id.progressBar);

        mEmptyView = (TextView) findViewById(R.id.emptyView);

        mListview.setAdapter(mAdapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ADD_FEED);
        // Listens for new feed items. This is paired with unregisterReceiver in onDestroy.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mIntentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mIntentReceiver,filter);
        }
        
        // A failure here is logged and ignored so the screen still opens.
        try{
        	MyNotification.clearArray();
        }catch( Exception e) { 
			e.printStackTrace();
		} 
		 
		try {
			// Removes only the notification posted under id 111170 with no tag. Any other id
			// leaves the notification in place.
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
			notificationManager.cancel(111170);
		} catch (Exception e) {
			e.printStackTrace();
		}
		   // Defers loading and listener setup to a later main-thread message after onCreate
		   // returns. The database read still runs on the UI thread.
		   new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				getFeeds();
				mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			        @Override
			        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 
			            // position indexes mList directly. Text and image items fall through with
			            // no action.
			            if(mList.get(position).type.equalsIgnoreCase(VIDEO_FEED)) {
			            	
			            	  Intent intent = new Intent(Intent.ACTION_VIEW);
			            	  // Marks the viewer so it is cleared from this task when the task is
			            	  // reset.
			            	  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);	
			            	  Uri data = Uri.parse(mList.get(position).url);
			            	
			            	  // setDataAndType is needed because setData alone clears the type and
			            	  // setType alone clears the data.
			            	  intent.setDataAndType(data, "video/*");
			            	   startActivity(intent);
			            }
			            else if (mList.get(position).type.equalsIgnoreCase(AUDIO_FEED)){
			            	  Intent intent = new Intent(Intent.ACTION_VIEW);
			            	  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);	
			            	  Uri data = Uri.parse(mList.get(position).url);
			            	  intent.setDataAndType(data, "audio/*");
			            	   startActivity(intent);
			            	    
			            }
			            
			        }
			    });
				
				
				String IdServz = ""; 
 				 
				Cursor ch = mDbAdapter.getMyChannels();
				 String[] IdServ = new String[ch.getCount()];
				int i =0;  
				while (ch.moveToNext()) { 
					if (ch.getInt(ch.getColumnIndex("KEY_MY_CHANNELS_FEED_COUNT")) > 0 ) {
						IdServ[i] = ch.getString(ch.getColumnIndex("KEY_MY_CHANNELS_ID_SERV")) ;
						i++;
					} 	
				} 
				if (!IdServz.equals("")) {
					IdServz = IdServz.substring(0,IdServz.length()-2);
				 	 
				  
					if(Build.VERSION.SDK_INT < 11){
						new Task_ChannelsStatistics(IdServ).execute();
					} else{
						Task_ChannelsStatistics task = new Task_ChannelsStatistics(IdServ);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					
				}
			}
		});
    }

    /**
     * Appends every row from getAlLFeeds to mList in cursor order. The list is not cleared first,
     * so a second call would duplicate every entry.
     */
    private void getFeeds() {
        mProgressbar.setVisibility(View.VISIBLE);
        Cursor cursor = mDbAdapter.getAlLFeeds();
        // The first row is read after moveToFirst and the rest in the while loop. An empty cursor
        // adds nothing and leads to the empty view.
        if(cursor.moveToFirst()) {
            String FEED_ID = cursor.getString(cursor.getColumnIndex("FEED_ID"));
            String FEED_TO = cursor.getString(cursor.getColumnIndex("FEED_TO"));
            String FEED_FROM = cursor.getString(cursor.getColumnIndex("FEED_FROM"));
            String FEED_TYPE = cursor.getString(cursor.getColumnIndex("FEED_TYPE"));
            String FEED_FILE_NAME = cursor.getString(cursor.getColumnIndex("FEED_FILE_NAME"));
            String FEED_FILE_URL = cursor.getString(cursor.getColumnIndex("FEED_FILE_URL"));
            String FEED_FILE_SIZE = cursor.getString(cursor.getColumnIndex("FEED_FILE_SIZE"));
            String FEED_TITLE = cursor.getString(cursor.getColumnIndex("FEED_TITLE"));
            String FEED_DESCRIPTION = cursor.getString(cursor.getColumnIndex("FEED_DESCRIPTION"));
            String FEED_LINK = cursor.getString(cursor.getColumnIndex("FEED_LINK"));
            String FEED_DATE = cursor.getString(cursor.getColumnIndex("FEED_DATE"));
            String FEED_FILE_THUMB_URL = cursor.getString(cursor.getColumnIndex("FEED_FILE_THUMB_URL"));
            String FEED_ID_SERV_LANG = cursor.getString(cursor.getColumnIndex("FEED_ID_SERV_LANG"));
            String FEED_ID_SERV = cursor.getString(cursor.getColumnIndex("FEED_ID_SERV"));
            String FEED_CHANNEL_NAME_EN = cursor.getString(cursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_EN"));
            String FEED_CHANNEL_NAME_AR = cursor.getString(cursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_AR"));

            // Arguments are positional. FEED_ID_SERV comes before FEED_ID_SERV_LANG here, the
            // reverse of the read order above, so this order must follow the FeedContentBean
            // constructor.
            mList.add(new FeedContentBean(FEED_ID, FEED_TO, FEED_FROM, FEED_TYPE, FEED_FILE_NAME, FEED_FILE_URL, FEED_FILE_SIZE, FEED_TITLE, FEED_DESCRIPTION, FEED_LINK, FEED_DATE, FEED_ID_SERV, FEED_ID_SERV_LANG, FEED_FILE_THUMB_URL,FEED_CHANNEL_NAME_EN,FEED_CHANNEL_NAME_AR));
            while(cursor.moveToNext()) {
                FEED_ID = cursor.getString(cursor.getColumnIndex("FEED_ID"));
                FEED_TO = cursor.getString(cursor.getColumnIndex("FEED_TO"));
                FEED_FROM = cursor.getString(cursor.getColumnIndex("FEED_FROM"));
                FEED_TYPE = cursor.getString(cursor.getColumnIndex("FEED_TYPE"));
                FEED_FILE_NAME = cursor.getString(cursor.getColumnIndex("FEED_FILE_NAME"));
                FEED_FILE_URL = cursor.getString(cursor.getColumnIndex("FEED_FILE_URL"));
                FEED_FILE_SIZE = cursor.getString(cursor.getColumnIndex("FEED_FILE_SIZE"));
                FEED_TITLE = cursor.getString(cursor.getColumnIndex("FEED_TITLE"));
                FEED_DESCRIPTION = cursor.getString(cursor.getColumnIndex("FEED_DESCRIPTION"));
                FEED_LINK = cursor.getString(cursor.getColumnIndex("FEED_LINK"));
                FEED_DATE = cursor.getString(cursor.getColumnIndex("FEED_DATE"));
                FEED_FILE_THUMB_URL = cursor.getString(cursor.getColumnIndex("FEED_FILE_THUMB_URL"));
                FEED_ID_SERV_LANG = cursor.getString(cursor.getColumnIndex("FEED_ID_SERV_LANG"));
                FEED_ID_SERV = cursor.getString(cursor.getColumnIndex("FEED_ID_SERV"));
                FEED_CHANNEL_NAME_EN = cursor.getString(cursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_EN"));
                FEED_CHANNEL_NAME_AR = cursor.getString(cursor.getColumnIndex("KEY_FEED_CHANNEL_NAME_AR"));

                mList.add(new FeedContentBean(FEED_ID, FEED_TO, FEED_FROM, FEED_TYPE, FEED_FILE_NAME, FEED_FILE_URL, FEED_FILE_SIZE, FEED_TITLE, FEED_DESCRIPTION, FEED_LINK, FEED_DATE, FEED_ID_SERV, FEED_ID_SERV_LANG, FEED_FILE_THUMB_URL,FEED_CHANNEL_NAME_EN,FEED_CHANNEL_NAME_AR));
            }
        }
        mProgressbar.setVisibility(View.GONE);
        // The empty view shows only when this load produced no items.
        if(mList.size()==0) mEmptyView.setVisibility(View.VISIBLE);
        else mEmptyView.setVisibility(View.GONE);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Broadcast items go in at index 0 so the newest one appears at the top.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_ADD_FEED)) {


                 Bundle extras = intent.getExtras();
                 // A missing extras bundle or an unreadable parcel is swallowed. The adapter is
                 // still notified with the list unchanged.
                 try {
                     FeedContentBean content = extras.getParcelable(BUNDLE_CHANNEL_CONTENT);
                     mList.add(0,content);
                 } catch (Exception e) {

                 }
                mAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void onResume() {
        // The zeroing runs in a posted main-thread message after onResume returns.
        new Handler().post(new Runnable() {
		
			@Override
			public void run() {
				
				
				// Reset the unread feed counter of every subscribed channel
				Cursor cursor = mDbAdapter.getMyChannels();
		        while(cursor.moveToNext()) {
		            mDbAdapter.updateMychannelfeedCount(cursor.getString(cursor.getColumnIndex("KEY_MY_CHANNELS_ID_SERV")),0);
		        }
		        cursor.close();
			}
		});
        
        
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Must mirror the registerReceiver call in onCreate, or the receiver stays registered
        // after the activity is gone.
        unregisterReceiver(mIntentReceiver);
        super.onDestroy();
    }
}
