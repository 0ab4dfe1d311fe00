/*
 * Shows one multi-user chat room. onCreate reads the forum id and title from the launching intent,
 * normalizes the id, and builds the custom action bar and the list. It then joins the room on a
 * background AsyncTask, asking for up to 50 history stanzas. Posts arrive as DISPLAY_POST
 * broadcasts, which are heard only between onResume and onPause, and each is appended to the
 * static list under SyncObj. Typed text goes out through xmpp_service and the field is cleared,
 * and long-pressing a row offers to copy its text. onDestroy sends unavailable presence to the
 * room and clears the adapter.
 */
package com.Zalsabex.Messenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.service.xmpp_service;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

@SuppressLint("NewApi")
public class Forum_Room extends SherlockListActivity implements View.OnClickListener{
	
	private ProgressBar progressBar;
	private ImageView post;
	/**
	 * Static and replaced in every onCreate, so the adapter must be built after that assignment;
	 * onDestroy clears this room's own list through its adapter.
	 */
	public static List<Forum_text_info> list;
	ArrayAdapter<Forum_text_info> Forum_A_Adapter;
	private EditText TextDATA;
	/**
	 * Static, so all instances share it: onCreate and onStart set it true and onStop sets it
	 * false.
	 */
	static public boolean active = false;
	private String fid,name;
	/**
	 * Per-instance lock that the receiver holds while appending, even though the list it appends
	 * to is static.
	 */
	Object SyncObj=new Object();
	ListView FrorumListView;
	private Dialog F_Dialog;
	
	@Override
	protected void onStop() {
        active    = false;
        
        super.onStop();
    }
	
	@Override
	protected void onStart() {
		active    = true;
		
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		 // Unavailable presence addressed to the normalized room id is what leaves the room.
		 // Clearing the adapter empties the list it wraps.
		 xmpp_service.SendPresence(fid,Presence.Type.unavailable);
		 if(Forum_A_Adapter!=null)
			 Forum_A_Adapter.clear();
	     super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		 // Pairs with the registration in onResume, so broadcasts sent while the screen is paused
		 // are never added to the list.
		 this.unregisterReceiver(this.mIntentReceiver);
		 super.onPause();
	}
	
	@Override
	protected void onResume() {
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction(DISPLAY_POST);
		 this.registerReceiver(this.mIntentReceiver, intentFilter);
		 super.onResume();
	}
	
	 /**
	  * Intents without extras are ignored. For DISPLAY_POST, the name, text, uid and time strings
	  * are handed to Forum_Display_Text.
	  */
	 private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		 @Override
		 public void onReceive(Context context, Intent intent) {
			 synchronized(SyncObj) {
               
               String action = intent.getAction();
               Bundle b=intent.getExtras();
              
               if(b!=null) {
            	   if(action.equals(DISPLAY_POST))
            		   Forum_Display_Text(b.getString(BUNDLE_NAME),b.getString(BUNDLE_TEXT),b.getString(BUNDLE_UID),b.getString(BUNDLE_TIME));
               }
            }
          }
     };
     
	 /**
	  * Action and extra keys that the receiver matches and reads; a broadcaster must use these
	  * same strings.
	  */
	 public static String DISPLAY_POST="DISPLAY_POST";
	 public static String BUNDLE_TEXT="BUNDLE_TEXT";
	 public static String BUNDLE_UID="BUNDLE_UID";
	 public static String BUNDLE_TIME="BUNDLE_TIME";
	 public static String BUNDLE_NAME="BUNDLE_NAME";
	
	 
	 
	 
	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active    = true;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// The launching intent must carry fID and Fname extras; if the bundle or fID is missing,
		// the calls below throw.
		Bundle b=getIntent().getExtras();
		fid=b.getString("fID");
		name=b.getString("Fname");
		// Normalize the forum id into a room name
		fid = fid.toLowerCase();
		// Example: "My Forum & Co" becomes "my forum & co", then "my_forum_&_co", then
		// "my_forum__co". The double underscore appears because the ampersand sat between two
		// spaces.
		fid = fid.replace(" ","_");
		fid = fid.replace("&","");
		
		list = new ArrayList<Forum_text_info>();
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		View actionBarView=getLayoutInflater().inflate(R.layout.action_bar_visitors, null);
		Typeface tf = Typeface.createFromAsset(getAssets(),"helveticaneueltcom_ltex.ttf");
		
		TextView actionBarTitle=(TextView)actionBarView.findViewById(R.id.actionBarTitle);
		progressBar=(ProgressBar)actionBarView.findViewById(R.id.progressBar);
		ImageView btnBack=(ImageView)actionBarView.findViewById(R.id.btnBack);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
				
			}
		});
		actionBarTitle.setText(name);
		actionBarTitle.setTypeface(tf);
		getSupportActionBar().setCustomView(actionBarView);
		setContentView(R.layout.activity_forum_room);
		
		post=(ImageView)findViewById(R.id.Forum_sendPost);
		post.setOnClickListener(this);
		TextDATA=(EditText)findViewById(R.id.Forum_PostField);
		TextDATA.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only a real Enter key event posts. Editor actions that arrive with a null event
				// return false, so the default handling applies.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
					Post_forum_text();
					return true;
				} else {
					return false;
				}
			  }
		});
		FrorumListView = getListView();
		
		FrorumListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, final int position, long id) {
				 
				// The dialog has a single Copy item at index 0. The final position indexes the
				// static list, and F_Dialog is kept in a field so the item listener can dismiss
				// it. Any failure is swallowed and the long press still counts as consumed.
				try { 
					String[] ChatNoptions = { getResources().getString(R.string.Copy)};
					AlertDialog.Builder F_Builder = new AlertDialog.Builder(Forum_Room.this);
					F_Builder.setTitle(name);
					F_Builder.setItems(ChatNoptions,new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							
							if(which==0) {
								 ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								 clipboard.setText(list.get(position).getText());
								 Toast.makeText(getApplicationContext(), getResources().getString(R.string.Done), Toast.LENGTH_SHORT).show();
							}
							F_Dialog.dismiss();
						}
					});
					F_Dialog=F_Builder.create();
					F_Dialog.setCanceledOnTouchOutside(true);
					F_Dialog.show();	
				}catch(Exception x) {
					x.getMessage();
				}catch (Error e) {
					e.getMessage();
				}
				return true;
			}
	    });
		
		 
		
		Forum_A_Adapter = new Forum__Room_ArrayAdapter(this,list);
		setListAdapter(Forum_A_Adapter);	
		
		// From API 11 on, AsyncTask runs tasks one at a time by default. The thread-pool executor
		// lets the join run alongside other tasks instead of waiting behind them.
		if (Build.VERSION.SDK_INT < 11) {
			new Join_Room().execute();
		} else {
			new Join_Room().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		if(v==post)
			Post_forum_text();
	}
   
	/**
	 * Trims the field and ignores empty input. The post is not added locally; it only scrolls to
	 * the current last row.
	 */
	private void Post_forum_text() {
		
		String data = TextDATA.getText().toString().trim();
		
		if(!data.equals("")){
			// The cast keeps only the low 32 bits of the millisecond clock, so the result can be
			// negative. For example, a cast giving -12345 is sent as the id "12345".
			int chatId = (int) System.currentTimeMillis();
			xmpp_service.SendForumChat(fid,data,""+Math.abs(chatId));
			TextDATA.setText("");
			FrorumListView.setSelection(Forum_A_Adapter.getCount() - 1);
		}
	}
	
	/**
	 * Appends one post. The row name is the decoded user, a space and the id, so "Ann" with id "7"
	 * shows as "Ann 7".
	 */
	void Forum_Display_Text(String user,String text,String id,String time) {
		
		boolean Scroll_to_Bottom = false;
		String date="";
		
		// Checked before adding, so the list follows new posts only if the user was already at the
		// bottom. With an empty list both sides are -1, so the first post scrolls.
		if (FrorumListView.getLastVisiblePosition() == Forum_A_Adapter.getCount() - 1 )
			Scroll_to_Bottom = true;
		
		try {
			// The time is parsed as epoch milliseconds; if parsing fails, date stays empty and the
			// row shows no time.
			date = Methods.getDate(Long.parseLong(time),"dd/MM/yyyy HH:mm:ss");
			
		} catch (Exception x) {}
		
		list.add(new Forum_text_info(Methods.decode_special_characters(user) +" "+id,Methods.decode_special_characters(text),date));
		
		if(Forum_A_Adapter!=null)
			Forum_A_Adapter.notifyDataSetChanged();
		
		if(Scroll_to_Bottom)
			FrorumListView.setSelection(Forum_A_Adapter.getCount() - 1); 

	}
	
	/**
	 * Binds each row with the view-holder pattern. A new row is inflated only when there is no
	 * recycled view; otherwise the holder is read back from the view's tag.
	 */
	public class Forum__Room_ArrayAdapter extends ArrayAdapter<Forum_text_info> {
	    private final Activity context;
	    private final List<Forum_text_info> list;
	    public Forum__Room_ArrayAdapter(Activity context, List<Forum_text_info> list) {
	        super(context, R.layout.forum_room_list_row, list);
	        this.context = context;
	        this.list = list;
	    }

	    class ViewHolder {
	    	TextView Name;
	    	TextView Text;
	    	TextView Time;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = convertView;
	        
	        if (convertView == null) {
	            LayoutInflater inflator = context.getLayoutInflater();
	            view = inflator.inflate(R.layout.forum_room_list_row, null);
	            final ViewHolder viewHolder = new ViewHolder();
	            viewHolder.Name = (TextView) view.findViewById(R.id.Forum_Room_UserName);
	            viewHolder.Text = (TextView) view.findViewById(R.id.Forum_Room_Text);
	            viewHolder.Time = (TextView) view.findViewById(R.id.Forum_Room_Time);
	            view.setTag(viewHolder);
	        } 
	         
	        ViewHolder holder = (ViewHolder) view.getTag();
	        
	        try {
	        	// The whole name is underlined. If binding throws partway, the recycled row keeps
	        	// whatever text it last showed in the fields not yet set.
	        	SpannableString content = new SpannableString(list.get(position).getName());
	        	content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
	        	holder.Name.setText(content);
	        	holder.Text.setText(list.get(position).getText());
	        	holder.Time.setText(list.get(position).getTime());      	           	            
	        } catch(Exception x) {
	        	x.getMessage();
	        }
	        return view;
	    }
}
	
	
    /**
     * Holds one row's display strings: the name already joined with the id, the decoded text, and
     * the formatted time, which may be empty.
     */
    public class Forum_text_info {
    	
        String Name; 
        String Text;
        String Time;
        
        public Forum_text_info(String name,String text,String time) {
            
            Name = name;
           
            Text = text;
            Time = time;
        }

        public String getTime() {
			return Time;
		}

		public void setTime(String time) {
			Time = time;
		}

		public String getName() {
            return Name;
        }

        public void setName(String name) { 
            Name = name;
        }

        public String getText() {
            return Text;
        }

        public void setText(String text) {
            Text = text;
        }      
    }
    
    /**
     * Shows the action bar's progress bar, joins the room off the UI thread, and on failure closes
     * the screen with a toast.
     */
    class Join_Room extends AsyncTask<Void,Void,Void> implements Thread.UncaughtExceptionHandler {
    	
		ProgressDialog cdialog;
		/**
		 * Starts true, and only an XMPPException from the join clears it; other exceptions are not
		 * caught here.
		 */
		boolean joined = true;
		@Override
		protected void onPreExecute() {
			
			if(progressBar!=null)
				progressBar.setVisibility(View.VISIBLE);
			
		}

		@Override
		protected Void doInBackground(Void... unused) {
			try {
				MultiUserChat muc = new MultiUserChat(xmpp_service.xmpp, fid);
				DiscussionHistory history = new DiscussionHistory();
				
				history.setMaxStanzas(50);
				// Joins with the nickname "User" plus Config.userId and an empty password. It
				// waits up to Smack's packet reply timeout and replays at most 50 earlier stanzas.
				muc.join("User"+Config.userId, "", history, SmackConfiguration.getPacketReplyTimeout());
			} catch (XMPPException e) {
				joined = false;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if(!joined) {
				finish();
				// A duration of 1 equals Toast.LENGTH_LONG. The application context is used
				// because the activity has just been finished.
				Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.Forums_not_avaible),1).show();
			}
			if(progressBar!=null)
				progressBar.setVisibility(View.GONE);
		}

		@Override
		public void uncaughtException(Thread arg0, Throwable arg1) {
			if(progressBar!=null)
				progressBar.setVisibility(View.GONE);
			
		}
	}

}
