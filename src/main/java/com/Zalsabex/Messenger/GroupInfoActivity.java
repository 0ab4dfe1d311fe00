/*
 * Shows a group chat room's details (name, picture, owner label and participant list) and lets a
 * moderator rename the room or set a new picture. onCreate reads the room's row from the local
 * rooms table to set moderator rights, name and stored picture, and onResume then runs Get_Members
 * to fill the owner label and participant list. A rename comes from Change_Subject and a new
 * picture from the gallery picker in onActivityResult. Both start New_Subject, which sends the
 * change over the room's MultiUserChat and then rewrites the rooms, chat and conversations rows.
 * groupJid, groupName, imageB64 and bit are shared by all these steps.
 */
package com.Zalsabex.Messenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.service.GroupChat;
import com.Zalsabex.service.xmpp_service;
import com.Zalsabex.utilities.ImageHelper;
import com.Zalsabex.utilities.ImageUtility;
import com.Zalsabex.utilities.Methods;
import com.Zalsabex.utilities.Spliter;
import com.Zalsabex.utilities.b64;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;

import java.io.ByteArrayOutputStream;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

@SuppressLint("NewApi")
public class GroupInfoActivity extends SherlockListActivity implements OnClickListener {


	/**
	 * Extras when launching this activity.
	 */
	public static String BUNDLE_GROUP_INFO_JID = "BUNDLE_GROUP_INFO_JID";
	public static String BUNDLE_GROUP_INFO_NAME = "BUNDLE_GROUP_INFO_NAME";
	
	/* Additional info*/
	TextView Group_Name;
	ImageView Group_Pic;
	ImageView Edit_subject;
	ListView Participan_ListView;
	/**
	 * Backing list for the participant adapter; Get_Members replaces its contents on the UI thread
	 * and sorts it by name.
	 */
	public List<Group_Participant_Info> list = new ArrayList<Group_Participant_Info>();
	ArrayAdapter<Group_Participant_Info> Participant_Adpater; 
	/**
	 * Default picture from resources, used for any participant whose stored image cannot be read.
	 */
	private Bitmap Dpic;
	TextView Group_Owner;
	private Dialog Subject_Dialog;
	/**
	 * True only when the rooms row gives this user the moderator role; it gates the add button,
	 * the picture picker and renaming.
	 */
	Boolean Owner = false;
	/**
	 * Current group picture: decoded from the stored Base64 in onCreate, replaced by the picked
	 * image in onActivityResult and shown by New_Subject after a successful picture change.
	 */
	private Bitmap bit;
	/**
	 * Participant ids from the last Get_Members run; they are passed with count and the room name
	 * to Add_more_Particitants.
	 */
	ArrayList<String> members = new ArrayList<String>();
	private int count;
	String groupName = "";
	String groupJid = "";
	private TextView actionBarTitle;
	/**
	 * Base64 of the group picture, where the string "0" marks that no picture is stored, as
	 * checked in onCreate.
	 */
	String imageB64 = "0";
	@Override
	protected void onResume()
	{
		
		// Members are reloaded on every resume, so returning from the add screen shows the current
		// rows. groupJid is already set because onCreate runs first. From API 11 on, the thread
		// pool executor is chosen explicitly so the task does not queue behind other AsyncTasks on
		// the default serial executor.
		if(Build.VERSION.SDK_INT < 11){	
		    new Get_Members(groupJid).execute();
		}
		else
		{
			new Get_Members(groupJid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		Bundle bd = getIntent().getExtras();
		// groupJid keys every later query and the MUC lookup; the extras bundle is used without a
		// null check, so the JID extra is required.
		groupJid = bd.getString(BUNDLE_GROUP_INFO_JID);
		Cursor c;

		dbHelper = chatDbAdapter.getInstance();
		// Columns are read by position: 2 is the name, 3 the Base64 picture and 4 this user's
		// role. If no row matches, the name stays empty, Owner stays false and no picture is
		// decoded.
		c = dbHelper.database.rawQuery("SELECT * FROM rooms WHERE room_jid = ?", new String[] { String.valueOf(groupJid) });
		if(c.moveToNext()){
			groupName = c.getString(2);
			String role = c.getString(4);
			if(role.equals(GroupChat.ROOM_MODERATOR))
			{
				Owner = true;
			}
			
			imageB64 = c.getString(3);
			
			// The value "0" means no stored picture, so decoding is skipped and bit stays null.
			if(!imageB64.equals("0"))
			{
				byte[] b = b64.Base64Decode(c.getString(3));				
				bit = BitmapFactory.decodeByteArray(b, 0, b.length);
			}
			
		}
		c.close();
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View actionBarView = this.getLayoutInflater().inflate(
				R.layout.actionbar_group_info, null);
		Typeface tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
		actionBarTitle = (TextView) actionBarView.findViewById(R.id.groupInfotxt);
	
        ImageView acceptButton = (ImageView) actionBarView.findViewById(R.id.btnAdd);
        ImageView backButton = (ImageView) actionBarView.findViewById(R.id.btnBack);
        
        acceptButton.setOnClickListener(new OnClickListener()
        {
        	public void onClick(View v)
        	{
        		// Only a moderator opens the add screen; for other users the button is also hidden
        		// below.
        		if(Owner == true)
        		{
        			Intent AMP = new Intent(GroupInfoActivity.this,Add_more_Particitants.class);
					Bundle b = new Bundle();
					b.putString("PARTICIPANT_ADDDED_ROOM", groupJid);
					b.putInt("PARTICIPANT_ADDDED_COUNT", count);
					b.putStringArrayList("PARTICIPANT_ADDDED_IDZ", members);
					b.putString("PARTICIPANT_ADDDED_ROOM_NAME", groupName);
					AMP.putExtras(b);
					startActivity(AMP);
        		}
        	}
        });
        backButton.setOnClickListener(new OnClickListener()
        {
        	public void onClick(View v)
        	{
        		onBackPressed();
        	}
        });
        
        if(!Owner)
        {
        	acceptButton.setEnabled(false);
        	acceptButton.setVisibility(View.GONE);
        }
        
		actionBarTitle.setText(groupName);
        actionBarTitle.setTypeface(tf);
        getSupportActionBar().setCustomView(actionBarView);
		
       
		
		//Additional Info
		setContentView(R.layout.group_info);
		Group_Name = (TextView)findViewById(R.id.group_info_Group_Name);
		Group_Name.setOnClickListener(this);
		Group_Pic = (ImageView)findViewById(R.id.group_info_ImgButton_pic);
		Edit_subject = (ImageView)findViewById(R.id.group_name_image_button);
		// Non-moderators get no listeners on the picture and edit icon and have all three views
		// disabled, so the Owner checks in onClick act as a second guard.
		if(Owner)
		{
			Group_Pic.setOnClickListener(this);
			Edit_subject.setOnClickListener(this);
		}
		else
		{
			Group_Name.setEnabled(false);
			Group_Pic.setEnabled(false);
			Edit_subject.setVisibility(View.GONE);
			Edit_subject.setEnabled(false);
		}
		// Must be loaded here, before onResume starts Get_Members, which uses it as the fallback
		// image.
		Dpic = BitmapFactory.decodeResource(getResources(), R.drawable.male_profile);
		if(bit != null)
		{
			
			// The stored picture is shown cropped by ImageHelper; without one, the layout's own
			// image stays.
			Group_Pic.setImageBitmap(ImageHelper.getCroppedBitmap(bit));
			Group_Pic.setAdjustViewBounds(true);
		}
		Group_Name.setText(groupName);
		Group_Owner = (TextView)findViewById(R.id.group_info_Group_owner);
	}
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields found in onCreate.
		if(v == Group_Pic)
		{
			//Open picker
			if(Owner)
			{
		    	startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        PICK_IMAGE);
			}
		}
		else if(v == Group_Name)
		{
			//change name
			if(Owner)
				Change_Subject();
		}
		else if(v == Edit_subject)
		{
			if(Owner)
				Change_Subject();
		}
	}
	/**
	 * Asks for a new room name in a dialog. The builder's positive listener is empty, and the real
	 * handler is attached in onShow, because getButton only returns the button once the dialog is
	 * shown. A blank entry shows a toast; a non-blank one starts New_Subject with the current
	 * imageB64 and Newimage false.
	 */
	void Change_Subject()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getApplicationContext().getResources().getString(R.string.group_subject));
		final EditText input = new EditText(this);
		alert.setView(input); 
		alert.setCancelable(true);
		alert.setPositiveButton(getApplicationContext().getResources().getString(R.string.Done), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		  }
		});
		alert.setNegativeButton(getApplicationContext().getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  Subject_Dialog.cancel();
			  }
		});
		Subject_Dialog = alert.create();
		Subject_Dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialog) {
		        Button b = ((AlertDialog)Subject_Dialog).getButton(AlertDialog.BUTTON_POSITIVE);
		        b.setOnClickListener(new OnClickListener() {
		            @SuppressLint("NewApi")
					@Override
		            public void onClick(View view) {
		            	String value =input.getText().toString().trim();
		            	if(value != null && !value.equals(""))
		            	{
		            		// groupName is set before the task runs, so a later picture change
		            		// sends this name.
		            		groupName = value;
		            		if(Build.VERSION.SDK_INT < 11){	
		        			    new New_Subject(groupName,imageB64,false).execute();
		        			}
		        			else
		        			{
		        				new New_Subject(groupName,imageB64,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        			}
		            	}
		            	else
		            		//empty
		            		Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.Group_Name_alter), Toast.LENGTH_SHORT).show();
		            	
		            	// Runs on both branches, so a blank entry shows the toast and also closes
		            	// the dialog.
		            	Subject_Dialog.dismiss();
		            }
		        });
		    }
		});

        Subject_Dialog.show();
		
	}
	/**
	 * Request code that onActivityResult matches for the gallery pick.
	 */
	private int PICK_IMAGE = 1;
	private chatDbAdapter dbHelper;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick with a data Uri is handled. The file path is read from the
		// MediaStore DATA column, the bitmap is loaded and resized to a square, and then the
		// picture is sent.
		if (requestCode == PICK_IMAGE && resultCode != 0 && data != null) {	
			if (data != null && data.getData() != null && resultCode == Activity.RESULT_OK){
			    try {
			    	Uri _uri = data.getData();
			        if (_uri != null) {
			            Cursor cursor = getContentResolver().query(_uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
			            cursor.moveToFirst();
			            String path = cursor.getString(0);
			            cursor.close();
			            bit = ImageUtility.getBitmapFromLocalPath(path, 8);
			            float scale =getBaseContext().getResources().getDisplayMetrics().density;
			            // Converts 56 dp to pixels, with +0.5 rounding; at density 3.0, 56 * 3.0 +
			            // 0.5 = 168.5, truncated to 168.
			            int width_height = (int) (56 * scale + 0.5f);
			        	bit = Methods.getResizedBitmap(bit,width_height ,width_height);
			            if(bit != null)
			            {
			            	ByteArrayOutputStream stream = new ByteArrayOutputStream();
				            // The JPEG at quality 100 becomes the Base64 sent in the subject, and
				            // the bitmap is also saved locally under groupJid.
				            bit.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				            Methods.StoreImage(this.getApplicationContext(), bit, groupJid);
				            byte[] byteArray = stream.toByteArray();
				            imageB64 = b64.base64Encode(byteArray);
				            //Now b64 conv
				            if(Build.VERSION.SDK_INT < 11){	
				            	// Newimage true makes New_Subject append the picture to the
				            	// subject and write it into the rooms row.
				            	new New_Subject(groupName,imageB64,true).execute();
				    		}
				    		else
				    		{
				    			new New_Subject(groupName,imageB64,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				    		}
			            }
			            else
			            	//bad pic
			            	imageB64 ="0";	
			        
						}
			           }
			           catch (Exception x) {
			               // Failures while reading or converting the image are only printed.
			               x.printStackTrace();
			           }
			       }
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Sends a new room subject, optionally carrying the picture, and then copies the name into the
	 * local tables. The picture travels inside the subject as name + Config.Chat_Spliter + Base64.
	 * Done becomes true only after the server call and all three local updates finish without an
	 * exception, and onPostExecute reads it on the UI thread.
	 */
	class New_Subject extends AsyncTask<Void, Void, Void> implements UncaughtExceptionHandler
	{
		String Subject;
        ProgressDialog dialog;
        String Imageb64= "0";
        boolean Done= false;
        boolean Newimage = false;
        public New_Subject(String subject,String imB64, boolean new_img) {
        	Subject = subject;
        	Imageb64 = imB64;
        	Newimage = new_img;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(Void... unused) {
        	
    		
        	try {
		        		
        			
		        		// A blank subject, a connection that is not both connected and
		        		// authenticated, or a missing MultiUserChat leaves Done false, so the user
		        		// sees the error toast.
		        		if(!Subject.trim().equals(""))
		        		{
		        			if(xmpp_service.xmpp != null && xmpp_service.xmpp.isConnected()  && xmpp_service.xmpp.isAuthenticated() )
       					 	{
		        				Cursor c;
		        		        // GroupChat.My_MUC maps room JIDs to MultiUserChat objects; a
		        		        // missing entry gives null.
		        		        MultiUserChat muc = GroupChat.My_MUC.get(groupJid);
								if(muc != null)
								{
									try{
										if(Newimage)
											//Join subject and Image b64
											
											muc.changeSubject(Subject.trim()+Config.Chat_Spliter+Imageb64);
										else
											muc.changeSubject(Subject.trim());
										//Go for the room
										c = dbHelper.database.rawQuery("SELECT * FROM rooms WHERE room_jid = ?", new String[] { String.valueOf(groupJid) });
										if(c.moveToNext()){
											// Without a new image, column 3 is written back
											// unchanged, so the stored picture stays.
											if(Newimage)
												//update the pic und Subject
												dbHelper.updateROOM(c.getLong(0), c.getString(1), Subject.trim(), Imageb64, c.getString(4));
											else
												//update the Subject
												dbHelper.updateROOM(c.getLong(0), c.getString(1), Subject.trim(), c.getString(3), c.getString(4));
										}
										c.close();
										//Update muc chat table
										Cursor chats = dbHelper.database.rawQuery("SELECT * FROM chat WHERE personid = ?", new String[] { String.valueOf(groupJid) });
										if(chats.moveToLast())
										{
											dbHelper.updateChat(chats.getLong(0), chats.getString(1), Subject.trim(), chats.getInt(3), chats.getInt(4), chats.getString(5), chats.getString(6), chats.getInt(7), chats.getString(8), chats.getString(9), chats.getString(10), chats.getString(11), chats.getString(12), chats.getString(13), chats.getString(14));
										}
										chats.close();
										//Change the name here
										c = dbHelper.database.rawQuery("select * from conversations where conversation_id = ?", new String[] { String.valueOf(groupJid) });
										if(c.moveToNext())
										{
											// The conversation row likewise keeps all columns
											// except the name, which takes the new subject.
											dbHelper.updateConversation(c.getLong(0), c.getString(1), Subject.trim(), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9));
										}
										c.close();
										Done = true;
										}catch (XMPPException e) {
											e.printStackTrace();
											Done = false;
										}
									}
		        				}
		        			else
		        			{
		        				//Not connected
			        			Done= false;
			        		}
		        		}
		        	
		        		
		        	}
        	catch(Exception ex)    			
        	{
        		// Any other exception, for instance from a database call, also ends with Done
        		// false.
        		Done =false;
        		ex.printStackTrace();
        	}
			return null; 
        }
        @Override
        protected void onPostExecute(Void unused) {
        	try{
        		// On success the name is shown in both the body and the action bar; the picture is
        		// refreshed from bit only when this run carried a new image.
        		if(Done)
        		{
        			Group_Name.setText(Subject.trim());
        			actionBarTitle.setText(Subject.trim());
        			if(Newimage)
        			{
        				Group_Pic.setImageBitmap(ImageHelper.getCroppedBitmap(bit));
    					Group_Pic.setAdjustViewBounds(true);
        			}
        			
        			//Success
        		}
        		else
        		{
        			//failed, tell the user
        			Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();	
        		}
        	}
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
        }
    	@Override
		public void uncaughtException(Thread arg0, Throwable arg1) {
			
		}

	
	}
	/**
	 * Loads the owner label and participants from the local tables. They are collected in the
	 * background, then replace the lists on the UI thread, sorted and shown. This Owner is the label
	 * text, separate from the activity's Boolean Owner.
	 */
	class Get_Members extends AsyncTask<Void, Void, Void> implements UncaughtExceptionHandler
	{
        ProgressDialog dialog;
        String Owner ="";
        String JID = "";
        /**
         * Results are built in these task-local lists and copied into list and members only on the
         * UI thread, so the background thread never touches the adapter's list.
         */
        List<Group_Participant_Info> loaded = new ArrayList<Group_Participant_Info>();
        ArrayList<String> loadedIds = new ArrayList<String>();
        public Get_Members(String jid) {
        	
        	JID= jid;
        	
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... unused) {
        	
        	try {
        		Cursor c = dbHelper.database.rawQuery("SELECT * FROM rooms WHERE room_jid = ?", new String[] { String.valueOf(JID) });
        		while(c.moveToNext())
        			//room_user_role
        		{
        			// When the rooms row gives this user the moderator role, the label becomes the
        			// "owner is me" text.
        			if(c.getString(c.getColumnIndex("room_user_role")).equals(GroupChat.ROOM_MODERATOR))
        			Owner = getApplicationContext().getResources().getString(R.string.group_owner_me);
        		}
        		c.close();
        		c = dbHelper.database.rawQuery("SELECT * FROM room_particitants WHERE part_room = ?", new String[] { String.valueOf(JID) });

        		while(c.moveToNext()){
        			// A moderator among the participants overrides that label with the owner text
        			// plus their name; with several moderators, the last row read wins.
        			if(c.getString(c.getColumnIndex("part_role")).equals(GroupChat.ROOM_MODERATOR))
        			Owner = getApplicationContext().getResources().getString(R.string.group_owner_text)+" "+c.getString(c.getColumnIndex("part_name"));
        			loadedIds.add(c.getString(c.getColumnIndex("part_id"))); 
        			// The image key is the part of column 1 before "@"; if no stored image is
        			// found, Dpic is used.
        			String[] id = Spliter.split(c.getString(1), "@");
        			Bitmap image = Methods.readImage(getApplicationContext(), id[0]);
        			
        			if(image == null)
        				image = Dpic;
        			//Bitmap Pic, String Name, String id
        			loaded.add(new Group_Participant_Info(image, c.getString(c.getColumnIndex("part_name")), c.getString(c.getColumnIndex("part_id"))));
        			
        		}
        		c.close();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
			return null;
        }
        @Override
        protected void onPostExecute(Void unused) {
        	
        	try{
        		//refresh display
        		Group_Owner.setText(Owner);
        		list.clear();
        		list.addAll(loaded);
        		members.clear();
        		members.addAll(loadedIds);
        		// count is the number of participant rows, and it is passed to the add screen.
        		count = loadedIds.size();
				//Sort by name, ascending
				Collections.sort(list, new Comparator<Group_Participant_Info>() {
				     public int compare(Group_Participant_Info obj1, Group_Participant_Info obj2) {
				         return obj1.getName().compareToIgnoreCase(obj2.getName());
				         
				     }
				});
        		// A new adapter is built on each run over the same list object.
        		Participant_Adpater = new Group_Participant_Array_Adapter(GroupInfoActivity.this,list);
				setListAdapter(Participant_Adpater);
        	}
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
        }
    	@Override
		public void uncaughtException(Thread arg0, Throwable arg1) {
			
		}

	
	}
	
	/**
	 * Row data for one participant: picture, display name and id, as read from room_particitants.
	 */
	public class Group_Participant_Info
	{
		Bitmap Pic;
		String Name;
		String id;
		public Group_Participant_Info(Bitmap pic, String name, String id) {
			super();
			Pic = pic;
			Name = name;
			this.id = id;
		}
		public Bitmap getPic() {
			return Pic;
		}
		public void setPic(Bitmap pic) {
			Pic = pic;
		}
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		
		
	}
	/**
	 * Fills group_participant_list_row with the name and picture for each position, reusing
	 * convertView and its ViewHolder tag to avoid repeated findViewById calls.
	 */
	public class Group_Participant_Array_Adapter extends ArrayAdapter<Group_Participant_Info> {
		 
		  private Activity context;
		  private List<Group_Participant_Info> list;
		  public Group_Participant_Array_Adapter(Activity context,
				  List<Group_Participant_Info> list) {
		    super(context, R.layout.group_participant_list_row, list);
		    this.context = context;
		    this.list = list;
		  }
		 
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    View view = null;
		    if (convertView == null) {
		      LayoutInflater inflator = context.getLayoutInflater();
		      view = inflator.inflate(R.layout.group_participant_list_row, null);
		      final ViewHolder viewHolder = new ViewHolder();
		      viewHolder.name = (TextView) view.findViewById(R.id.Group_Par_Name);
		      viewHolder.picture = (ImageView) view.findViewById(R.id.Group_Par_PIC);
		      view.setTag(viewHolder);
		    } else {
		      view = convertView;
		    }
		    // The tag is set when a row is inflated above, so rows recycled from this adapter
		    // carry a ViewHolder.
		    ViewHolder holder = (ViewHolder) view.getTag();
		    holder.name.setText(list.get(position).getName());
		    holder.picture.setImageBitmap(list.get(position).getPic());
		    return view;
		  }
		  class ViewHolder {
			    protected TextView name;
			    protected ImageView picture;
			    
		  }
		}

}
