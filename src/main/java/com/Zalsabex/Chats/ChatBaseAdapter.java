/*
 * Binds the messages of one conversation to list rows and runs the media transfers those rows
 * start. Each ChatBAinfo has a two-character type code: the second digit picks the side (1
 * received on the left, 2 sent on the right), the first picks the kind, and "99" marks the
 * load-more row. getView resets a recycled row and then fills in only the panel that code needs. A
 * sent file still in FILE_START launches an UploadFile, ShareLOcation or Download_Wink task as
 * soon as it is bound, and row buttons launch DownloadFile_TASK or open the finished media. The
 * tasks change the shared list by position, rewrite the chat table through chatDbAdapter, and tell
 * the screen through broadcasts whose action names end in the contact id.
 */
package com.Zalsabex.Chats;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Landeza.MyAnimation.Winks_Act;
import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Messenger.Simple_Chat_Image_Viewer;
import com.Zalsabex.service.xmpp_service;
import com.Zalsabex.utilities.Header_Param;
import com.Zalsabex.utilities.ImageHelper;
import com.Zalsabex.utilities.Methods;
import com.Zalsabex.utilities.Spliter;
import com.Zalsabex.utilities.b64;
import com.obmeza.emoji.keyboard.EmoticonsKeyClick;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

/**
 * The list handed to the ArrayAdapter is the same object kept in the list field, so the tasks
 * below change rows in place by index and then ask for a redraw; an index goes stale if rows are
 * inserted before it while a task runs.
 */
@SuppressLint({"NewApi", "HandlerLeak"})
public class ChatBaseAdapter  extends ArrayAdapter<ChatBAinfo>  {
	 // The Chat activity, whose public fields (Chat_Map, Chat_ListView, Chat_AAdap and the paging
	 // counters) this adapter reads and writes directly.
	 private Chat context;
	 // Per-row file states. display_chats copies stored values 1 to 3 straight onto these, and any
	 // other stored value, such as 10, passes through unchanged.
	 int NOT_FILE = 0;
	 int FILE_NOT_DOWNLOADED_OR_NOT_SENT = 1;
	 int FILE_DOWNLOADING_OR_SENDING = 2;
	 int FILE_DONE = 3;
	
	private List<ChatBAinfo> list;
	private  chatDbAdapter  dbHelper;
	SharedPreferences sharedPrefs;
	String myListPreference;
	// Values of the Chat_Font_Size preference. The constructor reads the preference once, so a
	// change only shows in a newly built adapter.
	String Font_Small = "1";
	String Font_Medium = "2";
	String Font_Large = "3";
	// Marks a sent file that no task has picked up yet. getView starts the transfer for such a row
	// and at once moves it to FILE_DOWNLOADING_OR_SENDING.
	int FILE_START = 10;
	
	 int itemposition;
	 // Sender colours for group rooms, chosen by index modulo the array length.
	 String [] colors;
	 
	public ChatBaseAdapter(Chat context ,  List<ChatBAinfo> list  ) {
		super(context, R.layout.chat_row, list );
		this.context = context;
		this.list = list;
		// Converts 24 dp to pixels for inline emoticons. At density 2.0, 24*2+0.5 = 48.5 truncates
		// to 48, so each emoticon is drawn 48 px square; the added 0.5 turns truncation into
		// rounding.
		float scale = context.getBaseContext().getResources().getDisplayMetrics().density;
		bounds = ((int) (24* scale + 0.5f));
		dbHelper =  chatDbAdapter.getInstance();	
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With no saved preference the font is "2", the medium style.
		myListPreference = sharedPrefs.getString("Chat_Font_Size", "2"); 
		colors =  context.getResources().getStringArray(R.array.participant_color);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Only a freshly inflated row builds a ViewHolder. A recycled convertView already carries
		// one in its tag, which is read back after this block.
		View view = convertView;
	
		if(view == null){
			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(R.layout.chat_row, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.info_Text= (TextView)view.findViewById(R.id.Chat_Info);
			
			
			viewHolder.UserName_Left_Room_Chat = (TextView)view.findViewById(R.id.Left_Chat_Room_UserName); 
			viewHolder.UserName_Left_File_Room_Chat = (TextView)view.findViewById(R.id.Left_File_Chat_Room_UserName); 
			
			viewHolder.Chat_text_view_left= (LinearLayout)view.findViewById(R.id.Left_Chat_Text_View); 
			viewHolder.Chat_Text_left = (TextView)view.findViewById(R.id.Left_Chat_Text); 
			viewHolder.Chat_Text_Time_left = (TextView)view.findViewById(R.id.Left_Chat_Time); 
			
			
			viewHolder.Chat_text_view_right =  (LinearLayout)view.findViewById(R.id.Right_Chat_Text_View); 
			viewHolder.Chat_Text_right = (TextView)view.findViewById(R.id.Right_Chat_Text); 
			viewHolder.Chat_Text_Time_right = (TextView)view.findViewById(R.id.Right_Chat_Time); 
			viewHolder.Chat_Text_status_right =  (ImageView)view.findViewById(R.id.Right_Chat_Status);
			
			
			viewHolder.Chat_File_view_left  =   (RelativeLayout)view.findViewById(R.id.Left_Chat_File_View);
			viewHolder.Chat_File_Image_left  =  (ImageView)view.findViewById(R.id.ChatImage2); 
			viewHolder.Chat_File_Prg_left  =  (ProgressBar)view.findViewById(R.id.ProgressDownloadFile); 
			viewHolder.Chat_File_But_left  =  (Button)view.findViewById(R.id.ChatButton2); 
			viewHolder.Chat_File_Time_left  =  (TextView)view.findViewById(R.id.Left_Chat_File_Time); 
			
			
			viewHolder.Chat_File_view_right  =   (RelativeLayout)view.findViewById(R.id.Right_Chat_File_View);
			viewHolder.Chat_File_Image_right  =  (ImageView)view.findViewById(R.id.ChatImage1); 
			viewHolder.Chat_File_Prg_right  =  (ProgressBar)view.findViewById(R.id.ChatSendProgressBar);
			viewHolder.Chat_File_But_right =   (Button)view.findViewById(R.id.ChatButton1); 
			viewHolder.Chat_File_Time_right  =  (TextView)view.findViewById(R.id.Right_Chat_File_Time); 
			viewHolder.Chat_File_status_right =  (ImageView)view.findViewById(R.id.Right_Chat_File_Status);
			
			
			viewHolder.More_History_layout  =  (LinearLayout)view.findViewById(R.id.Load_More_Messages_history); 
			viewHolder.More_History  =   (Button)view.findViewById(R.id.Load_More_Messages_history_Button); 
			
			view.setTag(viewHolder);
		}
		
		@SuppressWarnings("deprecation")
		ViewGroup mContainer = (ViewGroup)view; 
		// Keeps the Download, View and Resend buttons inside the row from taking focus, so the
		// ListView still gets row focus and item clicks.
		mContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			
		
		final ViewHolder holder = (ViewHolder)view.getTag();
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final int width = display.getWidth();
        
        // Must run before any branch. A recycled row keeps the visibility, text style and progress
        // of whatever item it showed before, and each branch below only switches on what it needs.
        ResetViews(holder);
        
        // Caps both text bubbles at 80% of the screen width: a 720 px wide display gives
        // (int)(576.0) = 576 px.
        holder.Chat_Text_left.setMaxWidth((int)(width * 0.80));
        holder.Chat_Text_right.setMaxWidth((int)(width * 0.80));
        
      

        // Applied after ResetViews set Font_Normal, and before the ping and nudge branches, which
        // override it again for their rows.
        if(myListPreference.equals(Font_Small)){
         	holder.Chat_Text_left.setTextAppearance(context, R.style.Font_Small);
         	holder.Chat_Text_right.setTextAppearance(context, R.style.Font_Small);
         }
         else if(myListPreference.equals(Font_Medium))
         {
         	holder.Chat_Text_left.setTextAppearance(context, R.style.Font_Normal);
         	holder.Chat_Text_right.setTextAppearance(context, R.style.Font_Normal);
         }
         else if(myListPreference.equals(Font_Large))
         {
         	holder.Chat_Text_left.setTextAppearance(context, R.style.Font_Big);
         	holder.Chat_Text_right.setTextAppearance(context, R.style.Font_Big);
         }
		
		// "99" is the load-more row that display_chats puts at index 0. Its button loads the next
		// older page of the same conversation.
		if(list.get(position).getType().equals("99")){
			try{
				holder.More_History_layout.setVisibility(View.VISIBLE);
				holder.More_History.setOnClickListener(new Load_history_Click_Listener(position));
	
				
			}catch(Exception x ){x.getMessage();}
			
             
		}else if(list.get(position).getType().equals("01")){
			// chat_info_date must run first because it rewrites this row's day header by comparing
			// it with the row above. convert_date then replaces the row's date with the time of
			// day shown in the bubble.
			chat_info_date(position);
			convert_date(position);
			
			holder.Chat_text_view_left.setVisibility(View.VISIBLE);
			
			// Group-room rows carry the sender name and a colour index joined by "**". For
			// "name**7" with five colours, colors[7 % 5] = colors[2] is used; a non-numeric index
			// falls back to 0.
			if (list.get(position).getContactID().contains("@conference")) {
				String[] name_info = Spliter.split(list.get(position).getServerOrName(), "**");
				
				 holder.UserName_Left_Room_Chat.setVisibility(View.VISIBLE);
				 holder.UserName_Left_Room_Chat.setText(name_info[0]);
				 
				 int x=0;
					try{x = Integer.parseInt(name_info[1]);}catch(NumberFormatException e){}
					String color = colors[x % colors.length];
					holder.UserName_Left_Room_Chat.setTextColor(Color.parseColor(color));
					 
			}
							
			// The header is shown only when chat_info_date, or a marker branch, left non-blank
			// text in the row.
			if(!list.get(position).getChat_info().trim().equals("")){
            	 holder.info_Text.setVisibility(View.VISIBLE);
 			}
 			else{
 				 holder.info_Text.setVisibility(View.GONE);
 			}
			
			 holder.info_Text.setText(list.get(position).getChat_info());
			 
			 
			// A ping gets its own text style. ResetViews puts the normal style back the next time
			// this view is bound.
			if(list.get(position).getText().equals("***Ping***"))
				holder.Chat_Text_left.setTextAppearance(context, R.style.Font_Ping);
			
			// The text is HTML produced by get_Html_SmiledText. Each <img src> holds a drawable
			// resource id as a string, and this ImageGetter turns it back into that drawable at
			// bounds x bounds pixels. A source that is not a number falls back to e001.
			holder.Chat_Text_left.setText(  Html.fromHtml(list.get(position).getText() , new Html.ImageGetter() {
    		    
    		   
				

				@Override
    		    public Drawable getDrawable(String source) {
    		        int id=R.drawable.e001;

    		        try
    		        {
    		            id =Integer.parseInt(source);
    		        }
    		        catch(NumberFormatException e){}

    		        Drawable d = context.getResources().getDrawable( id);
    		        d.setBounds(0,0,bounds,bounds);
    		        return d;

    		    }
    		}, 
    		null));
			
			 // Holds the time of day written by convert_date a few steps earlier.
			 holder.Chat_Text_Time_left.setText(list.get(position).getDate());
			 
			
		}else if(list.get(position).getType().equals("02"))
		{
			if(list.get(position).getText().equals("MY_new_ROOM_Obmeza")){
				
				list.get(position).setChat_info(context.getResources().getString(R.string.Room));
			}
			
			
			chat_info_date(position);
			convert_date(position);
			
			holder.Chat_text_view_right.setVisibility(View.VISIBLE);
			
			if(!list.get(position).getChat_info().trim().equals("")){
            	 holder.info_Text.setVisibility(View.VISIBLE);
			}
			else{
				 holder.info_Text.setVisibility(View.GONE);
			}
			
			
			 // The room marker hides the bubble, time and status icon, so only the header line is
			 // left for this row.
			 if(list.get(position).getText().equals("MY_new_ROOM_Obmeza")){
				 holder.Chat_Text_right.setVisibility(View.GONE);
				 holder.Chat_Text_Time_right.setVisibility(View.GONE);
				 holder.Chat_Text_status_right.setVisibility(View.GONE);
				
			 }else if(list.get(position).getText().contains("_baba_Part_Left_The_ROOM_Obmeza")){
				 holder.Chat_Text_right.setVisibility(View.GONE);
				 holder.Chat_Text_Time_right.setVisibility(View.GONE);
				 holder.Chat_Text_status_right.setVisibility(View.GONE);
				 holder.info_Text.setVisibility(View.VISIBLE);
				 list.get(position).setChat_info( list.get(position).getServerOrName()+" "+context.getResources().getString(R.string.Part_Left));
				 
				 
			 }else if(list.get(position).getText().contains("_baba_Part_Joined_The_ROOM_Obmeza")){
				 holder.Chat_Text_right.setVisibility(View.GONE);
				 holder.Chat_Text_Time_right.setVisibility(View.GONE);
				 holder.Chat_Text_status_right.setVisibility(View.GONE);
				 holder.info_Text.setVisibility(View.VISIBLE);
				 list.get(position).setChat_info( list.get(position).getServerOrName()+" "+context.getResources().getString(R.string.Part_Joined));
				 
			 }else if(list.get(position).getText().contains("_baba_Changed_Subject_The_ROOM_Obmeza")){
				 holder.Chat_Text_right.setVisibility(View.GONE);
				 holder.Chat_Text_Time_right.setVisibility(View.GONE);
				 holder.Chat_Text_status_right.setVisibility(View.GONE);
				 holder.info_Text.setVisibility(View.VISIBLE);
				 list.get(position).setChat_info( list.get(position).getServerOrName()+" "+context.getResources().getString(R.string.Part_Changed_Subject));				 
			 
			 }else if(list.get(position).getText().contains("_baba_Changed_Image_The_ROOM_Obmeza")){
				 holder.Chat_Text_right.setVisibility(View.GONE);
				 holder.Chat_Text_Time_right.setVisibility(View.GONE);
				 holder.Chat_Text_status_right.setVisibility(View.GONE);
				 holder.info_Text.setVisibility(View.VISIBLE);
				 list.get(position).setChat_info( list.get(position).getServerOrName()+" "+context.getResources().getString(R.string.Part_Changed_Image));
			
			 }
			 // Set after the marker branches so their rewritten header is the text shown.
			 holder.info_Text.setText(list.get(position).getChat_info());
			 
		
			 // Same HTML and emoticon decoding as the received bubble, sized by the same bounds.
			 holder.Chat_Text_right.setText(  Html.fromHtml(list.get(position).getText() , new Html.ImageGetter() {
	    		    
	    		   
	    		    

					@Override
	    		    public Drawable getDrawable(String source) {
	    		        int id=R.drawable.e001;

	    		        try
	    		        {
	    		            id =Integer.parseInt(source);
	    		        }
	    		        catch(NumberFormatException e){}
	    		       
	    		        Drawable d = context.getResources().getDrawable( id);
	    		        d.setBounds(0,0,bounds,bounds);
	    		        return d;
	    		    }
	    		}, 
	    		null));			
			 holder.Chat_Text_Time_right.setText(list.get(position).getDate());
			 
			 // The status icon's view id becomes the numeric chat id, so it can be looked up by
			 // that id. An id that is not a number throws NumberFormatException here.
			 holder.Chat_Text_status_right.setId(Integer.parseInt(list.get(position).getId()));
			 // Delivery status 1 to 5 picks the icon. Any other value leaves the image the
			 // recycled view last had, since ResetViews does not clear it.
			 if( list.get(position).getChat_Status() == 1 ) holder.Chat_Text_status_right.setImageResource(R.drawable.notyetdelivered);
			 else if( list.get(position).getChat_Status() == 2 ) holder.Chat_Text_status_right.setImageResource(R.drawable.notread);
			 else if( list.get(position).getChat_Status() == 3 ) holder.Chat_Text_status_right.setImageResource(R.drawable.read);
			 else if( list.get(position).getChat_Status() == 4 ) holder.Chat_Text_status_right.setImageResource(R.drawable.server);
			 else if( list.get(position).getChat_Status() == 5 ) holder.Chat_Text_status_right.setImageResource(R.drawable.willneverbesent);
			
		}else if(list.get(position).getType().equals("11") ||  
				list.get(position).getType().equals("21") ||
				list.get(position).getType().equals("31") ||
				list.get(position).getType().equals("41") ||
				list.get(position).getType().equals("61")
				){
			
			chat_info_date(position);
			convert_date(position);
		
			holder.Chat_File_view_left.setVisibility(View.VISIBLE);
			
			if (list.get(position).getContactID().contains("@conference")) {
				
				String[] name_info = Spliter.split(list.get(position).getServerOrName(), "**");
				
				holder.UserName_Left_File_Room_Chat.setVisibility(View.VISIBLE);
				holder.UserName_Left_File_Room_Chat.setText(name_info[0]);
				int x=0;
				try{x = Integer.parseInt(name_info[1]);}catch(NumberFormatException e){}
				String color = colors[x % colors.length];
				holder.UserName_Left_File_Room_Chat.setTextColor(Color.parseColor(color));
			}
			
			// Holds the kind digit for the button listener: 1 image, 2 audio, 3 video, 4 location,
			// 6 wink, going by how the openers and listeners treat each value. It stays 0 if the
			// status matches no branch below.
			int File_Type = 0;
			// Received file not yet fetched: the Download button shows the size, while the
			// thumbnail is a cached bitmap for images, videos and winks, or a fixed icon for audio
			// and location.
			if(list.get(position).getFile_status() ==  FILE_NOT_DOWNLOADED_OR_NOT_SENT){
				holder.Chat_File_Prg_left.setVisibility(View.GONE);
				holder.Chat_File_But_left.setVisibility(View.VISIBLE);
				// Size in whole kilobytes by integer division: 153600 bytes shows as 150, and
				// anything under 1024 bytes shows 0.
				int size = list.get(position).getFile_Size()/1024;
				holder.Chat_File_But_left.setText(" Download "+size+"kb");
			
				if(list.get(position).getType().equals("11") ){
					File_Type = 1;
					// Thumbnails are cached under the key "1" + chat id. UploadFile and
					// DownloadFile_TASK store under the same key, so a bitmap saved by a task
					// shows up on the next bind.
					holder.Chat_File_Image_left.setImageBitmap(Methods.readImage(context,"1"+list.get(position).getId()));
				}else if(list.get(position).getType().equals("21") ){
					File_Type = 2;
					holder.Chat_File_Image_left.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultmusic));
					holder.Chat_File_Image_left.setImageBitmap(null);
				}else if(list.get(position).getType().equals("31") ){
					File_Type = 3;
					holder.Chat_File_Image_left.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultvideo));
					holder.Chat_File_Image_left.setImageBitmap(Methods.readImage(context,"1"+list.get(position).getId()));
				}else if(list.get(position).getType().equals("41") ){
					File_Type = 4;
					holder.Chat_File_Image_left.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.attach_location_square));
					holder.Chat_File_Image_left.setImageBitmap(null);
				}else if(list.get(position).getType().equals("61") ){
					File_Type = 6;
					holder.Chat_File_But_left.setText(" Download ");
					holder.Chat_File_Image_left.setImageBitmap(Methods.readImage(context,"1"+list.get(position).getId()));
				}
			
			}else if (list.get(position).getFile_status() ==  FILE_DOWNLOADING_OR_SENDING){
				holder.Chat_File_Prg_left.setVisibility(View.VISIBLE);
				holder.Chat_File_But_left.setVisibility(View.GONE);
				holder.Chat_File_Prg_left.setProgress(list.get(position).getDownLoad_Progress());
				if(list.get(position).getType().equals("11") ){
					File_Type = 1;
					holder.Chat_File_Image_left.setImageBitmap(Methods.readImage(context,"1"+list.get(position).getId()));
				}else if(list.get(position).getType().equals("21") ){
					File_Type = 2;
					holder.Chat_File_Image_left.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultmusic));
					 Bitmap temp = BitmapFactory.decodeResource(context.getResources(),	 R.drawable.defaultmusic);
					 holder.Chat_File_Image_left.setImageBitmap(temp);
				}else if(list.get(position).getType().equals("31") ){
					File_Type = 3;
					holder.Chat_File_Image_left.setImageBitmap(Methods.readImage(context,"1"+list.get(position).getId()));
				}else if(list.get(position).getType().equals("41") ){
					File_Type = 4;
					holder.Chat_File_Image_left.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.attach_location_square));
					 Bitmap temp = BitmapFactory.decodeResource(context.getResources(),	 R.drawable.attach_location_square);
					 holder.Chat_File_Image_left.setImageBitmap(temp);
				}else if(list.get(position).getType().equals("61")){
					File_Type = 6;
					 holder.Chat_File_Image_left.setImageBitmap(Methods.readImage(context,"1"+list.get(position).getId()));
				}
				
			}else if(list.get(position).getFile_status() == FILE_DONE){
				holder.Chat_File_Prg_left.setVisibility(View.GONE);
				holder.Chat_File_But_left.setVisibility(View.VISIBLE);
				if(list.get(position).getType().equals("11") ){
					File_Type = 1;
					holder.Chat_File_But_left.setText(" View ");
					holder.Chat_File_Image_left.setImageBitmap(Methods.readImage(context,"1"+list.get(position).getId()));
				}else if(list.get(position).getType().equals("21") ){
					File_Type = 2;
					holder.Chat_File_But_left.setText(" play ");
					holder.Chat_File_Image_left.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultmusic));
					holder.Chat_File_Image_left.setImageBitmap(null);
				}else if(list.get(position).getType().equals("31") ){
					File_Type = 3;
					holder.Chat_File_But_left.setText(" Play ");
					holder.Chat_File_Image_left.setImageBitmap(Methods.readImage(context,"1"+list.get(position).getId()));
				}else if(list.get(position).getType().equals("41") ){
					File_Type = 4;
					holder.Chat_File_But_left.setText(" View ");
					holder.Chat_File_Image_left.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.attach_location_square));
					holder.Chat_File_Image_left.setImageBitmap(null);
				}else if(list.get(position).getType().equals("61")){
					File_Type = 6;
					holder.Chat_File_But_left.setText(" Play ");
					  holder.Chat_File_Image_left.setImageBitmap(Methods.readImage(context,"1"+list.get(position).getId()));
					 
				}
			
			}else if(list.get(position).getFile_status() == FILE_START)
			{
				
				if(list.get(position).getType().equals("11") ){
					File_Type = 1;
					 holder.Chat_File_Image_left.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultimage));
					 Bitmap temp = BitmapFactory.decodeResource(context.getResources(),	 R.drawable.defaultimage);
					 holder.Chat_File_Image_left.setImageBitmap(temp);
				
				}else if(list.get(position).getType().equals("21") ){
					File_Type = 2;
					holder.Chat_File_Image_left.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultmusic));
					 Bitmap temp = BitmapFactory.decodeResource(context.getResources(),	 R.drawable.defaultmusic);
					 holder.Chat_File_Image_left.setImageBitmap(temp);
					 
				}else if(list.get(position).getType().equals("31") ){
					File_Type = 3;
					holder.Chat_File_Image_left.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultvideo));
					 Bitmap temp = BitmapFactory.decodeResource(context.getResources(),	 R.drawable.defaultvideo);
					 holder.Chat_File_Image_left.setImageBitmap(temp);
					 
				}else if(list.get(position).getType().equals("41") ){
					File_Type = 4;
					holder.Chat_File_Image_left.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.attach_location_square));
					 Bitmap temp = BitmapFactory.decodeResource(context.getResources(),	 R.drawable.attach_location_square);
					 holder.Chat_File_Image_left.setImageBitmap(temp);
					 
				}else if(list.get(position).getType().equals("61")){
					File_Type = 6;
					 holder.Chat_File_Image_left.setImageBitmap(Methods.readImage(context,"1"+list.get(position).getId()));
				
				}
				
				
			}
				
			if(!list.get(position).getChat_info().trim().equals("")){
            	 holder.info_Text.setVisibility(View.VISIBLE);
 			}
 			else{
 				 holder.info_Text.setVisibility(View.GONE);
 			}
			
			 holder.info_Text.setText(list.get(position).getChat_info());
			
			
			final int Ftype = File_Type;
			
			 // The listener keeps the chat id, views, kind, message text and position from bind
			 // time. The text is the download link, or "lat%%lng" for a location, or
			 // "name**animation URL**sound URL" for a wink.
			 holder.Chat_File_But_left.setOnClickListener(new Donwload_Click_Listener(list.get(position).getId(), holder.Chat_File_But_left, 
            		  holder.Chat_File_Prg_left, Ftype, list.get(position).getText(),position));
			 
			 holder.Chat_File_Time_left.setText(list.get(position).getDate());
			
		}else if(list.get(position).getType().equals("12") ||  
				list.get(position).getType().equals("22") ||
				list.get(position).getType().equals("32") ||
				list.get(position).getType().equals("42") ||
				list.get(position).getType().equals("62")
				){
			
			chat_info_date(position);
			convert_date(position);
		
			holder.Chat_File_view_right.setVisibility(View.VISIBLE);
			int Ftype = 0;
			// A sent file that failed shows Resend. The same Upload_Click_Listener restarts the
			// matching task.
			if(list.get(position).getFile_status() == FILE_NOT_DOWNLOADED_OR_NOT_SENT){
				holder.Chat_File_Prg_right.setVisibility(View.GONE);
				holder.Chat_File_But_right.setVisibility(View.VISIBLE);
				holder.Chat_File_But_right.setText(" Resend ");
				
				if(list.get(position).getType().equals("12") ){
					Ftype = 1;
					holder.Chat_File_Image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultimage));
					Bitmap  temp = BitmapFactory.decodeResource(context.getResources(),	 R.drawable.defaultimage);
					holder.Chat_File_Image_right.setImageBitmap(temp);
					
				}else if(list.get(position).getType().equals("22") ){
					Ftype = 2;
					holder.Chat_File_Image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultmusic));
					 holder.Chat_File_Image_right.setImageBitmap(null);
					
				}else if(list.get(position).getType().equals("32")){
					Ftype = 3;
					holder.Chat_File_Image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultvideo));
					 Bitmap temp = BitmapFactory.decodeResource(context.getResources(),	 R.drawable.defaultvideo);
					 holder.Chat_File_Image_right.setImageBitmap(temp);
					
				}else if(list.get(position).getType().equals("42")){
					Ftype = 4;
					holder.Chat_File_Image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.attach_location_square));
					holder.Chat_File_Image_right.setImageBitmap(null);
				}else if(list.get(position).getType().equals("62")){
					Ftype = 6;
					 Bitmap temp = BitmapFactory.decodeResource(context.getResources(),	 R.drawable.icon);
					 holder.Chat_File_Image_right.setImageBitmap(temp);
					
				}
				
				
			}else if(list.get(position).getFile_status() == FILE_DOWNLOADING_OR_SENDING){
				
				holder.Chat_File_Prg_right.setVisibility(View.VISIBLE);
				holder.Chat_File_But_right.setVisibility(View.GONE);
				
				 if(list.get(position).getType().equals("12") ){
					Ftype = 1;
					holder.Chat_File_Image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultimage));
					 holder.Chat_File_Image_right.setImageBitmap(null);
					
				}else if(list.get(position).getType().equals("22") ){
					Ftype = 2;
					holder.Chat_File_Image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultmusic));
					 holder.Chat_File_Image_right.setImageBitmap(null);
					
				}else if(list.get(position).getType().equals("32")){
					Ftype = 3;
					holder.Chat_File_Image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultvideo));
					 holder.Chat_File_Image_right.setImageBitmap(null);
					
				}else if(list.get(position).getType().equals("42") ){
					Ftype = 4;
					holder.Chat_File_Image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.attach_location_square));
					 holder.Chat_File_Image_right.setImageBitmap(null);
					
				}else if(list.get(position).getType().equals("62")){
					Ftype = 6;
					 Bitmap temp = BitmapFactory.decodeResource(context.getResources(),	 R.drawable.icon);
					 holder.Chat_File_Image_right.setImageBitmap(temp);
					
				}
			
			}else if(list.get(position).getFile_status() == FILE_DONE){
	
				holder.Chat_File_Prg_right.setVisibility(View.GONE);
				holder.Chat_File_But_right.setVisibility(View.VISIBLE);
				 if(list.get(position).getType().equals("12") ){
					Ftype = 1;
					holder.Chat_File_But_right.setText(" View ");
					holder.Chat_File_Image_right.setImageBitmap(Methods.readImage(context,"1"+list.get(position).getId()));
					
				}else if(list.get(position).getType().equals("22") ){
					Ftype = 2;
					holder.Chat_File_But_right.setText(" play ");
					holder.Chat_File_Image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultmusic));
					 holder.Chat_File_Image_right.setImageBitmap(null);
					
				}else if(list.get(position).getType().equals("32")){
					Ftype = 3;
					holder.Chat_File_But_right.setText(" Play ");
					holder.Chat_File_Image_right.setImageBitmap(Methods.readImage(context,"1"+list.get(position).getId()));
					
				}else if(list.get(position).getType().equals("42") ){
					Ftype = 4;
					holder.Chat_File_But_right.setText(" View ");
					holder.Chat_File_Image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.attach_location_square));
					 holder.Chat_File_Image_right.setImageBitmap(null);
					
				}else if(list.get(position).getType().equals("62")){
					Ftype = 6;
					holder.Chat_File_But_right.setText(" Play ");
					holder.Chat_File_Image_right.setImageBitmap(Methods.readImage(context,"1"+list.get(position).getId()));
					
					
				}
			}else if(list.get(position).getFile_status() == FILE_START)
			{
				
				if(list.get(position).getType().equals("12") ){
				
					
					Ftype = 1;
					 holder.Chat_File_Image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultimage));
					 Bitmap temp = BitmapFactory.decodeResource(context.getResources(),	 R.drawable.defaultimage);
					 holder.Chat_File_Image_right.setImageBitmap(temp);
					
				}else if(list.get(position).getType().equals("22") ){
				
					
					Ftype = 2;
					 holder.Chat_File_Image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultmusic));
					 Bitmap temp = BitmapFactory.decodeResource(context.getResources(),	 R.drawable.defaultmusic);
					 holder.Chat_File_Image_right.setImageBitmap(temp);
					
				}else if(list.get(position).getType().equals("32")){
					
					
					Ftype = 3;
					 holder.Chat_File_Image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaultvideo));
					 Bitmap temp = BitmapFactory.decodeResource(context.getResources(),	 R.drawable.defaultvideo);
					 holder.Chat_File_Image_right.setImageBitmap(temp);
					
				}else if(list.get(position).getType().equals("42") ){
					
					
					Ftype = 4;
					 holder.Chat_File_Image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.attach_location_square));
					 Bitmap temp = BitmapFactory.decodeResource(context.getResources(),	 R.drawable.attach_location_square);
					 holder.Chat_File_Image_right.setImageBitmap(temp);
					
				}else if(list.get(position).getType().equals("62") ){
					
					Ftype = 6;
					 Bitmap temp = BitmapFactory.decodeResource(context.getResources(),	 R.drawable.icon);
					 holder.Chat_File_Image_right.setImageBitmap(temp);
					
				}
				
				
			}
			
			
		
				if(!list.get(position).getChat_info().trim().equals("")){
					holder.info_Text.setVisibility(View.VISIBLE);
				}
				else{
					holder.info_Text.setVisibility(View.GONE);
				}
		
				holder.info_Text.setText(list.get(position).getChat_info());
			
				
				
				// Kept in a final local so the listener below and the kind checks at the end of
				// this branch use the same value.
				final int type = Ftype;
				
				
				// The listener receives the message text as Link. For sent files this is the local
				// URI or path of the file, which OpenMyFile and the image viewer use.
				holder.Chat_File_But_right.setOnClickListener(new Upload_Click_Listener(list.get(position).getId(), 
						holder.Chat_File_But_right, 
	            		holder.Chat_File_Prg_right, holder.Chat_File_Image_right, type, list.get(position).getText(),position  ));
				
				holder.Chat_File_Time_right.setText(list.get(position).getDate());
				
				
				 
				 holder.Chat_File_status_right.setId(Integer.parseInt(list.get(position).getId()));
				 if( list.get(position).getChat_Status() == 1 ) holder.Chat_File_status_right.setImageResource(R.drawable.notyetdelivered);
				 else if( list.get(position).getChat_Status() == 2 ) holder.Chat_File_status_right.setImageResource(R.drawable.notread);
				 else if( list.get(position).getChat_Status() == 3 ) holder.Chat_File_status_right.setImageResource(R.drawable.read);
				 else if( list.get(position).getChat_Status() == 4 ) holder.Chat_File_status_right.setImageResource(R.drawable.server);
				 else if( list.get(position).getChat_Status() == 5 ) holder.Chat_File_status_right.setImageResource(R.drawable.willneverbesent);
				
				
				// The status is switched to sending before any task starts. getView runs again for
				// the same row every time the list scrolls or refreshes, and this guard stops a
				// second task from starting.
				if(list.get(position).getFile_status() == FILE_START){
					list.get(position).setFile_status(FILE_DOWNLOADING_OR_SENDING);
						
					// Locations go to ShareLOcation, which waits for a fix and sends it. The GPS
					// is switched on first whenever Methods says it can be toggled.
					if(Ftype == 4){
						if(Methods.canToggleGPS(context)){
							Methods.turnGPSOn(context);	
							Log.d("ToggleGPS","true");
	    					
						}
						
						// executeOnExecutor with THREAD_POOL_EXECUTOR exists only from API 11. It
						// lets several transfers run side by side instead of queueing, while older
						// systems fall back to execute.
						if(android.os.Build.VERSION.SDK_INT < 11)
    					 	 {
    						 new ShareLOcation().execute(holder.Chat_File_Prg_right, holder.Chat_File_But_right, Ftype, list.get(position).getText(), list.get(position).getId(), holder.Chat_File_Image_right,
    								list.get(position).getIs_VOICE_RECORDER(),position);
    				    		
    					 	 }
					 	 else
						 {
					 		 new ShareLOcation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,holder.Chat_File_Prg_right, holder.Chat_File_But_right, Ftype, list.get(position).getText(), list.get(position).getId(), holder.Chat_File_Image_right,
						    		list.get(position).getIs_VOICE_RECORDER(),position);
						 }
					   
						
						
					}
					else if(type == 6)
					{
						// The wink text splits into name, animation URL and sound URL. When the
						// gif is already on external storage, the message is finished and sent
						// right here on the UI thread, with no task.
						String[] wink = Spliter.split(list.get(position).getText(), "**");
						File gifFile = new File(Environment.getExternalStorageDirectory(), Config.MainFolder+"/"+Config.WinkFolder+"/"+wink[0]+".gif");
						
						if(gifFile.exists())
						{
							String ChatToServer=list.get(position).getReal_Chat();
				
							// The row is found by contact and chat id. updateChat rewrites every
							// column, copying the rest from the cursor while setting the file
							// status to done and column 13 to the message for the server.
							Cursor u= chatDbAdapter.database.rawQuery("SELECT * FROM chat WHERE personid = ? AND exchangeid = ?",
									new String[]{list.get(position).getContactID(), list.get(position).getId()}); 
							if(u.moveToNext())
							 { 	
								 dbHelper.updateChat(u.getLong(0), u.getString(1), u.getString(2), u.getInt(3), u.getInt(4), u.getString(5), u.getString(6), u.getInt(7), u.getString(8), u.getString(9), u.getString(10), ""+FILE_DONE, 
										 u.getString(12), ChatToServer.trim(), u.getString(14));
								 
								 list.get(position).setFile_status(FILE_DONE);
									holder.Chat_File_Prg_right.setVisibility(View.GONE);
									holder.Chat_File_But_right.setVisibility(View.VISIBLE);
									holder.Chat_File_But_right.setText(" Play ");
									Bitmap NewBM = Methods.readImage(context,"1"+list.get(position).getId());
									holder.Chat_File_Image_right.setImageBitmap(NewBM);
							  }
							 // The second argument comes from column 9 of the same row, so this
							 // call has to come before the cursor is closed.
							 xmpp_service.Send_File_Chat(list.get(position).getContactID(), u.getString(9), ChatToServer.trim(), list.get(position).getId());
							 u.close();
							
							
						}else// download the Gif file ..
						{
							// if download is done, upload based on the gif file ...
							
							if(android.os.Build.VERSION.SDK_INT < 11)
	    					 	 {
								// Without the gif, Download_Wink fetches the animation and sound,
								// then sends the message from its onPostExecute. Its constructor
								// takes (name, sound, animation), so wink[2] comes before wink[1].
								new Download_Wink(wink[0], wink[2], wink[1], holder.Chat_File_Prg_right, 
			            				 holder.Chat_File_But_right, position, holder.Chat_File_Image_right).execute();
	    					 	 }
						 	 else
							 {
							new Download_Wink(wink[0], wink[2], wink[1], holder.Chat_File_Prg_right, 
			            				 holder.Chat_File_But_right, position, holder.Chat_File_Image_right).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							 }
						}
					}
					else
					{
						// Images, audio and video go to UploadFile. doInBackground reads the eight
						// arguments by index, so their order must match it exactly.
						if(android.os.Build.VERSION.SDK_INT < 11)
				 	 	{
							new UploadFile().execute(holder.Chat_File_Prg_right, holder.Chat_File_But_right, Ftype, list.get(position).getText(), list.get(position).getId(), holder.Chat_File_Image_right,
				    		list.get(position).getIs_VOICE_RECORDER(),position);
				 	 	}
					 	 else
						 {
					 	new UploadFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,holder.Chat_File_Prg_right, holder.Chat_File_But_right, Ftype, list.get(position).getText(), list.get(position).getId(), holder.Chat_File_Image_right,
				    		list.get(position).getIs_VOICE_RECORDER(),position);
						 }
				    }
				}
		}
		else if(list.get(position).getType().equals("51") ){
			chat_info_date(position);
			convert_date(position);
		
			holder.Chat_text_view_left.setVisibility(View.VISIBLE);
			
			if(!list.get(position).getChat_info().trim().equals("")){
            	 holder.info_Text.setVisibility(View.VISIBLE);
 			}
 			else{
 				 holder.info_Text.setVisibility(View.GONE);
 			}
			
			 holder.info_Text.setText(list.get(position).getChat_info());
			 
			 // Nudge rows have an empty stored text. They show fixed text in the ping style
			 // instead.
			 holder.Chat_Text_left.setText("***NUDGE***");
			 
			 holder.Chat_Text_left.setTextAppearance(context, R.style.Font_Ping);
					
			 holder.Chat_Text_Time_left.setText(list.get(position).getDate());
					
		}
		
		else if(list.get(position).getType().equals("52") ){
			chat_info_date(position);
			convert_date(position);
			
			// Sent nudges hide the delivery icon that ResetViews turned back on.
			holder.Chat_Text_status_right.setVisibility(View.GONE);
			
			holder.Chat_text_view_right.setVisibility(View.VISIBLE);
			
			if(!list.get(position).getChat_info().trim().equals("")){
            	 holder.info_Text.setVisibility(View.VISIBLE);
 			}
 			else{
 				 holder.info_Text.setVisibility(View.GONE);
 			}
			
			 holder.info_Text.setText(list.get(position).getChat_info());
			 
			 holder.Chat_Text_right.setText("***NUDGE***");
			 
			 holder.Chat_Text_right.setTextAppearance(context, R.style.Font_Ping);
					
			 holder.Chat_Text_Time_right.setText(list.get(position).getDate());
					
		}
				
		// Runs for every row, hidden views included, turning web addresses, email addresses, phone
		// numbers and map addresses in the bubble text into links.
		Linkify.addLinks(holder.Chat_Text_left, Linkify.ALL);
		Linkify.addLinks(holder.Chat_Text_right, Linkify.ALL);
			
		return view;
	}
    
	// Hides every panel and the sender names, turns the sent-text parts back on after a marker row
	// hid them, and restores fonts, image borders and progress. info_Text, button labels and
	// bitmaps are left alone, so each branch sets those itself.
	private void ResetViews(ViewHolder holder){
		holder.Chat_text_view_left.setVisibility(View.GONE);
		holder.Chat_text_view_right.setVisibility(View.GONE);	
		holder.Chat_File_view_left.setVisibility(View.GONE);
		holder.Chat_File_view_right.setVisibility(View.GONE);
		holder.More_History_layout.setVisibility(View.GONE);
		holder.UserName_Left_Room_Chat.setVisibility(View.GONE);
		holder.UserName_Left_File_Room_Chat.setVisibility(View.GONE);
	
		holder.Chat_Text_status_right.setVisibility(View.VISIBLE);
			
		holder.Chat_Text_right.setVisibility(View.VISIBLE);
		holder.Chat_Text_Time_right.setVisibility(View.VISIBLE);
		holder.Chat_Text_status_right.setVisibility(View.VISIBLE);	
					
		holder.Chat_Text_left.setTextAppearance(context, R.style.Font_Normal);
		holder.Chat_Text_right.setTextAppearance(context, R.style.Font_Normal);
     		
		holder.Chat_File_Image_left.setBackgroundResource(R.drawable.my_border);
		holder.Chat_File_Image_right.setBackgroundResource(R.drawable.my_border);
		holder.Chat_File_Prg_left.setVisibility(View.GONE);
		// These defaults match an idle sent file (bar shown, button hidden) and an idle received
		// file (button shown, bar hidden). The status branches flip them as needed.
		holder.Chat_File_Prg_right.setVisibility(View.VISIBLE);
		holder.Chat_File_But_left.setVisibility(View.VISIBLE);
		holder.Chat_File_But_right.setVisibility(View.GONE);
		holder.Chat_File_Prg_left.setProgress(0);
		
		
	}
	
	// Formats the row's millisecond time as "yyyy-MM-dd HH:mm:ss" and keeps the part after the
	// space, so the row's date becomes a time such as "14:05:09". If anything fails, the earlier
	// date text is kept.
	void convert_date(int position){
		try{
			String ttt = Methods.getDate(list.get(position).getTime_in_Millisec(), "yyyy-MM-dd HH:mm:ss");
			String[] timeDate = Spliter.split(ttt, " ");
			list.get(position).setDate(timeDate[1]);
			
		} catch( Exception x){x.getMessage(); }
	
	}
	
	
	// Sets the day header as year, month name and day, where month "03" picks Methods.MONTHS[2].
	// Row 0 always gets a header. Any other row gets one only when it is at least 24 hours from
	// the row above; otherwise the header is cleared.
	void chat_info_date(int position){
		try{
			if(position == 0){
				String Date = Methods.getDate(list.get(position).getTime_in_Millisec(), "yyyy-MM-dd HH:mm:ss");
				String ttt = Spliter.split(Date, " ")[0];
				String[] month = Spliter.split(ttt, "-");
				String The_Month = Methods.MONTHS[Integer.parseInt(month[1]) -1 ];
				list.get(position).setChat_info( month[0]+" "+The_Month+" "+month[2] );
			}
			else{
				// Measures elapsed whole hours, not calendar days. 90,000,000 ms apart is 90,000 s
				// / 3600 = 25 h, so a header is shown; 80,000,000 ms gives 22 h and the header is
				// cleared. Two messages an hour apart across midnight get no new header.
				long diff = Math.abs(list.get(position).getTime_in_Millisec() - list.get(position-1).getTime_in_Millisec())/1000 / 3600;
				if(diff >= 24){
					String ttt = Methods.getDate(list.get(position).getTime_in_Millisec(), "yyyy-MM-dd HH:mm:ss");
					ttt = Spliter.split(ttt, " ")[0];
					String[] month = Spliter.split(ttt, "-");
					String The_Month = Methods.MONTHS[Integer.parseInt(month[1]) -1 ];
					list.get(position).setChat_info( month[0]+" "+The_Month+" "+month[2] );
				}
				else{
					list.get(position).setChat_info("");
				}
			}
			
		} catch( Exception x){ x.getMessage();}
		
	}
	
	// Called once for each row about to be inserted at index 0. Every row already in the list
	// moves down one place, so Chat_position and each id's index in Chat_Map go up by one. The
	// caller then maps the new id to 0.
	void fix_ChatMap_index(int size){
		try{
			
			context.Chat_position++;
			
			for( int i =0 ; i < list.size() ; i++ ){
				final int value = context.Chat_Map.get(list.get(i).getId()) + 1 ;
				context.Chat_Map.put(list.get(i).getId(), value);
			}
				
		}catch(Exception x ){x.getMessage();}
	}
	
	
	// Loads the next older page of ContactID's messages into the front of the list. The paging
	// state lives in the activity: Global_count is how many older rows are left, Chat_Nb_to_Load
	// is the page size, and Global_count_interation counts the requests made so far.
	void display_chats(String ContactID ){
		String Chat_Type=null; 
		Cursor c;
		context.Global_count_interation++;
		int pos;	
		// The SQL offset is Chat_Count minus requests times page size. With Chat_Count 100, page
		// 20 and the second request, that gives offset 60 and count 21, after which Global_count
		// drops by 20. When no more than one page is left, the count is Global_count+1 and
		// Global_count becomes 0.
		if( context.Global_count > context.Chat_Nb_to_Load ){ 
			// The first visible position plus the number of rows about to be added keeps the same
			// message in view after the rows are inserted above it.
			pos = context.Chat_ListView.getFirstVisiblePosition()+context.Chat_Nb_to_Load;
			
			c = chatDbAdapter.database.rawQuery("SELECT * FROM chat WHERE personid = ?"+
					" ORDER BY messageid LIMIT ("+context.Chat_Count+"-("+context.Global_count_interation+"*"+context.Chat_Nb_to_Load+"))"+","+context.Chat_Nb_to_Load+"+1", new String[]{ContactID}); 
			context.Global_count = context.Global_count - context.Chat_Nb_to_Load;
		}
		else{

			pos = context.Chat_ListView.getFirstVisiblePosition()+ context.Global_count;
			
			c = chatDbAdapter.database.rawQuery("SELECT * FROM chat WHERE personid = ?"+
					" ORDER BY messageid LIMIT ("+context.Chat_Count+"-("+context.Global_count_interation+"*"+context.Chat_Nb_to_Load+"))"+","+context.Global_count+"+1", new String[]{ContactID}); 
			context.Global_count = 0;
		}
		
		
		int ccount = 0;
	
		// Starting from the last row and stepping back first means the loop begins at the
		// second-to-last row of the window and moves backward. Each row is inserted at index 0, so
		// the list stays in ascending messageid order. At most Chat_Nb_to_Load+1 rows are read.
		c.moveToLast();
		String chatmessage;
		
		final int size = list.size();
		while(c.moveToPrevious()  && ccount <= context.Chat_Nb_to_Load )
		{
			ccount++;
			// Turns stored entity names back into the characters they stand for: "a&stars;b"
			// becomes "a**b", "&head;" becomes "^^" and "&dollars;" becomes "$$". These are the
			// same separators the wire format puts between fields.
			chatmessage =  c.getString(6).replace("&stars;", "**").replace("&head;", "^^").replace("&dollars;", "$$").replace("&dollar;", "$").replace("&percentage;", "%%").replace("&sharp;", "##").replace("&apos;","'").replace("&quote;","\"").replace("&quot;","\"").replace("&gt;",">").replace("&lt;","<");
			String ttt = c.getString(8);
			long time_milliS=Long.parseLong(ttt);
			int ChatStatus =  c.getInt(7);
			String the_chatId = ""+c.getInt(5);
			
				
			// The order matters: existing indexes are shifted first, then the new id is mapped to
			// 0.
			fix_ChatMap_index(size);
			context.Chat_Map.put(the_chatId, 0);
			
			
			// Column 10 is the kind: "0" is text, "5" is a nudge, anything else is a file kind
			// number. Column 3 picks the side: for text and nudges "0" gives the sent code, while
			// for files "1" gives the received code.
			if(c.getString(10).equals("0")){
				if(c.getString(3).equals("0") ){
					Chat_Type = "02";
					list.add(0, new ChatBAinfo(ContactID, the_chatId, Chat_Type, chatmessage, NOT_FILE, "", time_milliS, ChatStatus, "",0, 0,0,c.getString(13),c.getString(9)));
				}
					
				else {
					Chat_Type = "01";
					list.add(0, new ChatBAinfo(ContactID, the_chatId, Chat_Type, chatmessage, NOT_FILE, "", time_milliS, ChatStatus,"",0, 0,0,c.getString(13),c.getString(9)));
				}
			
			}else if(c.getString(10).equals("5")){
			
				if(c.getString(3).equals("0") ){
					Chat_Type = "52";
					list.add(0, new ChatBAinfo(ContactID, the_chatId, Chat_Type, "", NOT_FILE, "", time_milliS, ChatStatus,"",0, 0,0,c.getString(13),c.getString(9)));
				}
					
				else {
					Chat_Type = "51";
					list.add(0, new ChatBAinfo(ContactID, the_chatId, Chat_Type, "", NOT_FILE, "", time_milliS, ChatStatus,"",0, 0,0,c.getString(13),c.getString(9)));
				}
			
			
			}else{
				
				// For files, column 11 is the stored file status, column 12 the size in bytes, and
				// columns 13 and 9 go into the row's last two fields. A kind outside 1, 2, 3, 4
				// and 6 leaves Chat_Type as the previous row set it, or null for the first row.
				int CType  = Integer.parseInt(c.getString(10));
				int FileStatus = Integer.parseInt(c.getString(11));
				if(FileStatus == 1 ){
					FileStatus = FILE_NOT_DOWNLOADED_OR_NOT_SENT ;
				}else if(FileStatus == 2){
					FileStatus = FILE_DOWNLOADING_OR_SENDING;
				}else if(FileStatus == 3){
					FileStatus = FILE_DONE ;
				}
				
				
				
				if(c.getString(3).equals("1") ){
					if(CType == 1) Chat_Type = "11";
					else if(CType == 2) Chat_Type = "21";
					else if(CType == 3) Chat_Type = "31";
					else if(CType == 4) Chat_Type = "41";
					else  if(CType == 6) Chat_Type = "61";
					
					list.add(0, new ChatBAinfo(ContactID, the_chatId, Chat_Type, chatmessage, FileStatus, 
							"", time_milliS, ChatStatus,"",0, Integer.parseInt(c.getString(12)),0,c.getString(13),c.getString(9)));
				}
				else 
				{
					if(CType == 1) Chat_Type = "12";
					else if(CType == 2) Chat_Type = "22";
					else if(CType == 3) Chat_Type = "32";
					else if(CType == 4) Chat_Type = "42";
					else if(CType == 6) Chat_Type = "62";
					
					list.add(0, new ChatBAinfo(ContactID, the_chatId, Chat_Type, chatmessage, FileStatus,  
							"", time_milliS, ChatStatus,"",0, Integer.parseInt(c.getString(12)),0,c.getString(13),c.getString(9)));
				}
			}	
				
		}
		
		c.close();
		// If rows are still left, a "99" row goes on top. Its id comes from the current time, so
		// it is unlikely to clash in Chat_Map. Its fixed time of 43534 ms means the message below
		// it differs by far more than 24 hours, so that message gets a day header.
		if( context.Global_count != 0 ){
			int chati =  Math.abs((int)System.currentTimeMillis());
			fix_ChatMap_index(size);
			context.Chat_Map.put(""+chati, 0);
			
			list.add(0, new ChatBAinfo(ContactID, ""+chati, "99", "", NOT_FILE, "", 43534, 4,"",0, 0,0,"",""));
			
		}
		
		// Redraws first, then moves the list back to the computed position.
		context.Chat_AAdap.notifyDataSetChanged();
		context.Chat_ListView.setSelection(pos);
		
	}
	
	// Replaces emoticon codes with <img> tags whose source is the emoticon's drawable id
	public static String get_Html_SmiledText(String text){
		// Scans left to right. At each index the first emoticon key, in the map's iteration order,
		// that matches is replaced: with ":)" mapped to 123, "hi :)" becomes "hi <img
		// src="123"/>". Other characters are copied unchanged.
		StringBuilder builder = new StringBuilder();
		for(int index = 0; index < text.length(); index++){
			boolean Replaced = false;
			for(Map.Entry<String, Integer> entry : EmoticonsKeyClick.emoticons.entrySet()){
				int length = entry.getKey().length();
				if(index + length <= text.length() && text.subSequence(index, index + length).toString().equals(entry.getKey())){
					builder.append("<img src=\""+String.valueOf(entry.getValue())+"\"/>");
					// Moves past the rest of the matched key. With a 2-character key at index 3,
					// index becomes 4 and the loop's ++ continues at 5.
					index += length - 1;
					Replaced = true;
					break;
				}
			}
			if(!Replaced){
				builder.append(text.charAt(index));
			}
		}
		return builder.toString();
	}
	
	
	// Keeps the position of the load-more row it was bound to and starts Load_more_History on
	// click. That task does its work in onPostExecute, on the UI thread.
	public class Load_history_Click_Listener implements View.OnClickListener {
		
        int position ;
            Load_history_Click_Listener( int pos  )
            {
            	position = pos;
            }
        
           
            
            public void onClick(View v) {
            	
            	if(android.os.Build.VERSION.SDK_INT < 11) 
				 {
            	new Load_more_History(position).execute();
				 }
				 else
				 {
					 new Load_more_History(position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				 }
               
            }
    
    }
	
	
	// Does no background work. onPostExecute takes the load-more row out of the list and Chat_Map,
	// then calls display_chats for the next page, which may add a new load-more row.
	class Load_more_History extends AsyncTask<Void, Void, Void> {
		int position;
		Load_more_History(int pos  )
        {
        	position = pos;
        }
		
		
		
		
		@Override
		protected void onPreExecute() {
		
			
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		
			// The reverse of fix_ChatMap_index: the removed id leaves Chat_Map, and every row
			// after it moves up one index.
			context.Chat_Map.remove(list.get(position).getId());
			
			for( int i = position +1 ; i < list.size() ; i++){
				final int value = context.Chat_Map.get(list.get(i).getId()) - 1 ;
				context.Chat_Map.put(list.get(i).getId(), value);
			}
			
			context.Chat_position--;
			
			
			// Removes index 0, where display_chats always puts the load-more row. After removal,
			// list.get(position) is the row now at that position, and its contact id drives the
			// next load.
			if( list.size() > 0 )
				list.remove(0);
			
			notifyDataSetChanged();
			if( list.size() > 0 )
				display_chats(list.get(position).getContactID() );
			
			
			
		}
		}
	
	
	// Hands out ChangeImage. That handler's handleMessage has an empty body, so messages sent to
	// it have no effect.
	public synchronized Handler returnHandler333() {
        return ChangeImage;
    }
	
	public Handler ChangeImage = new Handler() {
		 @Override
         public void handleMessage(Message msg) {
			
			
			
		}};
	
	// The views of one chat_row, found once and kept in the row's tag. The left fields are the
	// received side, the right fields the sent side, plus the shared header and the load-more
	// controls.
	static class ViewHolder{
	
		 TextView info_Text;
		 
		
		 TextView UserName_Left_Room_Chat;
		 TextView UserName_Left_File_Room_Chat;
			
		LinearLayout Chat_text_view_left;
		TextView Chat_Text_left;
		TextView Chat_Text_Time_left;
		
		LinearLayout Chat_text_view_right;
		TextView Chat_Text_right;
		TextView Chat_Text_Time_right;
		ImageView Chat_Text_status_right;
		
		RelativeLayout Chat_File_view_left;
		ImageView Chat_File_Image_left;
		ProgressBar Chat_File_Prg_left; 
		Button Chat_File_But_left;
		TextView Chat_File_Time_left;
		
		RelativeLayout Chat_File_view_right;
		ImageView Chat_File_Image_right;
		ProgressBar Chat_File_Prg_right;
		Button Chat_File_But_right;
		TextView Chat_File_Time_right;
		ImageView Chat_File_status_right;
		
		 LinearLayout More_History_layout;
		 Button More_History;
	}
	
	
	// Emoticon size in pixels, set by the constructor before any row is bound.
	int bounds = 0;
	
	// Resolves the wink folder and both file names to canonical paths, then checks that the gif
	// and mp3 paths start with the folder plus a separator. A name such as "../x" resolves outside
	// the folder and returns false, as does any IOException.
	private static boolean isInWinkFolder(String winkName) {
		try {
			File folder = new File(Environment.getExternalStorageDirectory(), Config.MainFolder+"/"+Config.WinkFolder).getCanonicalFile();
			String base = folder.getPath() + File.separator;
			String gif = new File(folder, winkName+".gif").getCanonicalPath();
			String mp3 = new File(folder, winkName+".mp3").getCanonicalPath();
			return gif.startsWith(base) && mp3.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	
	// Copies the URL's body to fileName, setting any headers given first. The whole body is
	// buffered in memory a byte at a time before the file is opened, so a failure while reading
	// leaves no file behind. Any exception closes what is open and returns false.
	public boolean DownloadFile(String imageURL, String fileName,  ArrayList<Header_Param> Headers) throws java.io.IOException{
		InputStream is = null;
		FileOutputStream fos = null;
		try {
	    	
	        URL url = new URL(imageURL);
	        File file = new File(fileName);

	        /* Open a connection to that URL. */
	        URLConnection ucon = url.openConnection();
	        
	        
	        if(Headers != null){
	        	Iterator<Header_Param> iter = Headers.iterator();
	        	while (iter.hasNext()) {
	        		Header_Param x = iter.next();
	        		ucon.setRequestProperty(x.getKey(), x.getValue());
	        	}
	        }
	        
	        /*
	         * Define InputStreams to read from the URLConnection.
	         */
	        is = ucon.getInputStream();
	        BufferedInputStream bis = new BufferedInputStream(is);

	        /*
	         * Read bytes to the Buffer until there is nothing more to read(-1).
	         */
	        ByteArrayBuffer baf = new ByteArrayBuffer(50);
	        int current = 0;
	        while ((current = bis.read()) != -1) {
	                baf.append((byte) current);
	        }
	        is.close();

		        fos = new FileOutputStream(file);
		        fos.write(baf.toByteArray());
		        fos.close();
		        
	    } catch (Exception e) {
	    	if(is != null) try{ is.close(); }catch(IOException x){}
	    	if(fos != null) try{ fos.close(); }catch(IOException x){}
	    	return false;
	    }
		return true;
	   
		 
	}
	
	// Downloads a received file into the app folders and records the state in the chat table.
	// Parameters are bar, button, kind, link, chat id and position. Progress and the result reach
	// the screen as broadcasts carrying the contact id.
	class DownloadFile_TASK extends AsyncTask<Object, Integer, Void> implements Thread.UncaughtExceptionHandler {
		/**
		 * Codes passed through publishProgress. PREPARE_PROG is sent once the connection is open,
		 * UPDATE_PROGRESS whenever the whole percentage changes, and only UPDATE_PROGRESS is
		 * broadcast.
		 */
		public static final int PREPARE_PROG = 1;
		public static final int UPDATE_PROGRESS = 0;
		int type = 0 ;
		chatDbAdapter dbHelper ;
		int position;
		/**
		 * Set to 1 only when the file and its database row were both completed. It stays 0 on any
		 * failure or when the work is skipped.
		 */
		int responce =0;
		 String Link="";
		 String name = "";
		 boolean ifconct = false ;
		 int Progress= 0;
		 int maxValue = 100;
		 String C_Id  = "";
		    @Override
			protected void onPreExecute() {
			    	
			    
			    }
			  @Override
			protected Void doInBackground(Object... params) {
				  type = Integer.parseInt(params[2].toString());
				  Link = (String)params[3];
		    	  name = (String)params[4];
		    	  position = Integer.parseInt(params[5].toString());
		    	  
		    	  dbHelper =  chatDbAdapter.getInstance();
		    	  C_Id = list.get(position).getContactID();
		    	  // The work runs only when the row's contact equals Config.lastId. Otherwise
		    	  // nothing is fetched, and onPostExecute still broadcasts responce 0.
		    	  if(C_Id.equals(Config.lastId)){
		    	  // The row is found by chat id and marked as sending before the transfer. It is
		    	  // marked done only after a successful download, each time with every other
		    	  // column copied from the cursor.
		    	  Cursor Uc= chatDbAdapter.database.rawQuery("SELECT * FROM chat WHERE exchangeid = ?", new String[]{name}); 
				  if(Uc.moveToNext())
				  { 
						 dbHelper.updateChat(Uc.getLong(0), Uc.getString(1), Uc.getString(2), Uc.getInt(3), Uc.getInt(4), Uc.getString(5), Uc.getString(6), Uc.getInt(7), Uc.getString(8), Uc.getString(9), Uc.getString(10), ""+FILE_DOWNLOADING_OR_SENDING
								 , Uc.getString(12), Uc.getString(13), Uc.getString(14));
						 
						  if(type == 1){
				    		 
						      // Received images are saved as IMG_<chat id>.png, audio as
						      // AUD_<id>.mp3 and video as VID_<id>.3gp. OpenFile and
						      // Donwload_Click_Listener look for these same names.
						      if(downloadFile(Link, Environment.getExternalStorageDirectory().getPath()+"/"+Config.MainFolder+"/"+Config.ImageFolder+"/"+"IMG_"+name+".png",  DownloadFile_TASK.this , position, list.get(position).getContactID() )){
						    	  dbHelper.updateChat(Uc.getLong(0), Uc.getString(1), Uc.getString(2), Uc.getInt(3), Uc.getInt(4), Uc.getString(5), Uc.getString(6), Uc.getInt(7), Uc.getString(8), Uc.getString(9), Uc.getString(10), ""+FILE_DONE, Uc.getString(12), Uc.getString(13), Uc.getString(14));
						    	  
						    	  responce = 1 ;
						      }
						    
				    	  }
				    	  else if(type == 2){
				    		  
				    		    if(downloadFile(Link, Environment.getExternalStorageDirectory().getPath()+"/"+Config.MainFolder+"/"+Config.AudioFolder+"/"+"AUD_"+name+".mp3", DownloadFile_TASK.this , position, list.get(position).getContactID() )){
						    	  dbHelper.updateChat(Uc.getLong(0), Uc.getString(1), Uc.getString(2), Uc.getInt(3), Uc.getInt(4), Uc.getString(5), Uc.getString(6), Uc.getInt(7), Uc.getString(8), Uc.getString(9), Uc.getString(10), ""+FILE_DONE, Uc.getString(12), Uc.getString(13), Uc.getString(14));
						    	  responce = 1 ;
						      }
						    
				    	  }
				    	  else if(type == 3){
				    		 
				    		    if(downloadFile(Link, Environment.getExternalStorageDirectory().getPath()+"/"+Config.MainFolder+"/"+Config.VideoFolder+"/"+"VID_"+name+".3gp",  DownloadFile_TASK.this , position, list.get(position).getContactID() )){
						    	  dbHelper.updateChat(Uc.getLong(0), Uc.getString(1), Uc.getString(2), Uc.getInt(3), Uc.getInt(4), Uc.getString(5), Uc.getString(6), Uc.getInt(7), Uc.getString(8), Uc.getString(9), Uc.getString(10), ""+FILE_DONE, Uc.getString(12), Uc.getString(13), Uc.getString(14));
						    	  responce = 1 ;
						      }
						    
				    	  }else if(type == 6){
				    		  
				    		  // The wink link splits into name, animation URL and sound URL. The
				    		  // name is checked against the wink folder before any path built from
				    		  // it is used.
				    		  String[] link = Spliter.split(Link, "**");
				    		// Download sound then anime + get bitmap
				    		  
				    		  try
				    		  {
				    		  File  CheckGif = new File(Environment.getExternalStorageDirectory(), Config.MainFolder+"/"+Config.WinkFolder+"/"+link[0]+".gif");
				    		  if(!isInWinkFolder(link[0])){
				    			  Log.d("download", "Invalid wink name");
				    		  }else if(CheckGif.exists()){
				    			  
				    			  dbHelper.updateChat(Uc.getLong(0), Uc.getString(1), Uc.getString(2), Uc.getInt(3), Uc.getInt(4), Uc.getString(5), Uc.getString(6), Uc.getInt(7), Uc.getString(8), Uc.getString(9), Uc.getString(10), ""+FILE_DONE, Uc.getString(12), Uc.getString(13), Uc.getString(14));
								    	  responce = 1 ;
				    			  
				    		  }else{
				    			
				    			  // The sound is fetched first without progress, then the
				    			  // animation through downloadFile with progress. The row is done
				    			  // only if both succeed. The gif's decoded first frame then
				    			  // becomes the row thumbnail under "1" + chat id.
				    			  if(Methods.DownloadFile(link[2], Environment.getExternalStorageDirectory().getPath()+"/"+Config.MainFolder+"/"+Config.WinkFolder+"/"+link[0]+".mp3",  null )){
				    					
									    	  if(downloadFile(link[1], Environment.getExternalStorageDirectory().getPath()+"/"+Config.MainFolder+"/"+Config.WinkFolder+"/"+link[0]+".gif", DownloadFile_TASK.this , position, list.get(position).getContactID() )){
									    		  dbHelper.updateChat(Uc.getLong(0), Uc.getString(1), Uc.getString(2), Uc.getInt(3), Uc.getInt(4), Uc.getString(5), Uc.getString(6), Uc.getInt(7), Uc.getString(8), Uc.getString(9), Uc.getString(10), ""+FILE_DONE, Uc.getString(12), Uc.getString(13), Uc.getString(14));
										    	  responce = 1 ;
										    	  
										    	  try {
														Bitmap NewBM = null;
														InputStream myIS = new FileInputStream(CheckGif);
														NewBM = BitmapFactory.decodeStream(myIS);
														myIS.close();
														Methods.StoreImage(context, NewBM, "1"+list.get(position).getId());
														
														
													} catch (Exception x) {
														x.printStackTrace();
													
												 }
									      }
				    			  }
				    		  }
				    		  }catch(Exception e){
									
									if(e.getMessage() != null)
										Log.d("download", e.getMessage());
									else Log.d("download", "Exception");
								
								}
				    	  }
				    	   
				 }
				
		    	  // Closed whether or not a row matched the chat id.
		    	  Uc.close();
		    	  }
				return null;
			}
			
			  
			  
			  
			/**
			 * Runs on the UI thread and reads the Progress field at delivery time, not the value
			 * current when publishProgress was called. The contact id in the action means only
			 * that conversation's receiver acts on it.
			 */
			@Override
		protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				try{
					if(C_Id.equals(Config.lastId)){
						if(UPDATE_PROGRESS == values[0]){
							Intent i = new Intent("FILE_PROGRESS_UPDATE_"+C_Id);
				    		Bundle b = new Bundle();
				    		b.putString("PROGRESS_CONTACT_ID",C_Id);
				    		b.putString("PROGRESS_CHAT_ID",name);
				    		b.putInt("PROGRESS_UPDATE", Progress);
				    		i.putExtras(b);
				    		ApplicationContext.getContext().sendBroadcast(i);	
						}
					}
				 }catch(Exception x){
					 if(x.getMessage() != null)
						 Log.d("onProgressUpdate", x.getMessage());
					else Log.d("onProgressUpdate", "Exception");
				}
		}
			
			@Override
		protected void onPostExecute(Void nothing) {
				 // Always broadcasts the chat id, responce, kind and position, so the screen can
				 // redraw the row whether the download worked or not.
				 Intent i = new Intent("FILE_CHAT_TERMINATE_"+C_Id);
	    		 Bundle b = new Bundle();
	    		 b.putString("FILE_CHAT_TERMINATE_CHATID", name);
	    		 b.putInt("FILE_CHAT_TERMINATE_RESPONCE", responce); 
	    		 b.putInt("FILE_CHAT_TERMINATE_TYPE", type); 
	    		 b.putInt("FILE_CHAT_TERMINATE_POSITION", position);
	    		 i.putExtras(b);
	    		 ApplicationContext.getContext().sendBroadcast(i);
	    		 Log.i("FILE_CHAT_TERMINATE_"+C_Id, "broadcast sent" );
			
			}
			
			/**
			 * On an uncaught throwable, marks the row not downloaded, tells the conversation
			 * through a notify broadcast and shows a toast.
			 */
			@Override
			public void uncaughtException(Thread arg0, Throwable arg1) {
				list.get(position).setFile_status(FILE_NOT_DOWNLOADED_OR_NOT_SENT);
				 Intent i = new Intent("FILE_CHAT_NOTIFY_"+C_Id);
	    		 ApplicationContext.getContext().sendBroadcast(i);
	    		 if(arg1.getMessage() != null)
	    			 Log.d("uncaughtException", arg1.getMessage());
					else Log.d("uncaughtException", "Exception");
				Toast.makeText(context, "Failed to download" ,
						   Toast.LENGTH_LONG ).show();
				
			}
			/**
			 * Lets downloadFile, running on this task's background thread, publish progress
			 * through the protected publishProgress.
			 */
			public void Do_Update_Prog(int param){
				
				publishProgress(new Integer[]{param});
				
				
			}
			public int getProgress() {
				return Progress;
			}
	
			public void setProgress(int progress) {
				this.Progress = progress;
			
				
			}
	
			public int getMaxValue() {
				return maxValue;
			}
	
			public void setMaxValue(int maxValue) {
				this.maxValue = maxValue;
			}
	}
	
	
	// Streams sUrl into savePath. The percentage goes to DF and into the row's download progress.
	// Any exception closes the streams and returns false.
	public boolean downloadFile(String sUrl, String savePath,DownloadFile_TASK DF , int position, String C_Id) {
		boolean BB = true;
		InputStream input = null;
		OutputStream output = null;
		try {
			
			URL url = new URL(sUrl);
			URLConnection conexion = url.openConnection();
			conexion.connect();
			int lenghtOfFile = conexion.getContentLength();
			DF.Do_Update_Prog(DownloadFile_TASK.PREPARE_PROG); 
			input = new BufferedInputStream(url.openStream());
			output = new FileOutputStream(savePath);

			byte data[];
			// The buffer size depends on the content length: a 1 KB buffer under 20 KB, otherwise
			// a twelfth (under 1 MB) or a sixteenth of input.available(), never less than 1024
			// bytes.
			if (lenghtOfFile < 20 * 1024) {
				data = new byte[1024];
			} else if (lenghtOfFile < 1024 * 1024) {
				data = new byte[Math.max(1024, input.available() / 12)];
			} else {
				data = new byte[Math.max(1024, input.available() / 16)];

			}
			long total = 0;
			int count;
			int old = 0;
			while ((count = input.read(data)) != -1) {
				total += count;
				// The percentage of the content length: 51,200 of 204,800 bytes gives 25. It is
				// published only when it changes, so there is about one broadcast per percent,
				// while the row field is updated on every read.
				final int Progress = (int) (total * 100) / lenghtOfFile;
				if(old != Progress ){
					DF.setProgress(Progress);
					DF.Do_Update_Prog(DownloadFile_TASK.UPDATE_PROGRESS);
					old =  Progress;
				}
				list.get(position).setDownLoad_Progress(Progress);
				
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
		} catch (Exception e) {
			if(input != null) try{ input.close(); }catch(IOException x){}
			if(output != null) try{ output.close(); }catch(IOException x){}
			
			return false;
		}

		return BB;
	}
	// Opens a downloaded file by chat id in an outside viewer, using the file names
	// DownloadFile_TASK saves and a MIME type for image, audio or video. Other kinds do nothing.
	void OpenFile(int type,String CID){
		
		 if(type == 1){
			 Intent picIntent = new Intent();
			 picIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			 picIntent.setAction(android.content.Intent.ACTION_VIEW);  			    	 
			 picIntent.setDataAndType(Uri.parse(Environment.getExternalStorageDirectory().getPath()+"/"+Config.MainFolder+"/"+Config.ImageFolder+"/"+"IMG_"+CID+".png"), "image/*");
			 context.startActivity(picIntent);
		 }else if(type == 2){
			 File file = new File
			 (Environment.getExternalStorageDirectory().getPath()+"/"+Config.MainFolder+"/"+Config.AudioFolder+"/"+"AUD_"+CID+".mp3");
			 Intent movieIntent = new Intent();
			 movieIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			 movieIntent.setAction(android.content.Intent.ACTION_VIEW);  			    	 
			 movieIntent.setDataAndType(Uri.fromFile(file), "audio/*");
			 context.startActivity(movieIntent);
		 }else if(type == 3){
			 
			 File file = new File
			 (Environment.getExternalStorageDirectory().getPath()+"/"+Config.MainFolder+"/"+Config.VideoFolder+"/"+"VID_"+CID+".3gp");
			 Intent movieIntent = new Intent();
			 movieIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			 movieIntent.setAction(android.content.Intent.ACTION_VIEW);  			    	 
			 movieIntent.setDataAndType(Uri.fromFile(file), "video/*");
			 context.startActivity(movieIntent);
		 }
	}
	
	
	// Opens a sent file from the URI string stored as its message text, with the same MIME choice
	// by kind.
	void OpenMyFile(String URI , int type){
		
		if(type == 1){
			 Intent picIntent = new Intent();
			 picIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			 picIntent.setAction(android.content.Intent.ACTION_VIEW);  	
			 picIntent.setDataAndType(Uri.parse(URI), "image/*");
			 context.startActivity(picIntent);
		 }else if(type == 2){
			 Intent intent = new Intent(Intent.ACTION_VIEW);
			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		        Uri data = Uri.parse(URI);
		        intent.setDataAndType(data, "audio/*");
		        context.startActivity(intent);
		 }else if(type == 3){
			 Intent intent = new Intent(Intent.ACTION_VIEW);
			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		        Uri data = Uri.parse(URI);
		        intent.setDataAndType(data, "video/*");
		        context.startActivity(intent);
		 }
		
	
	}
	
	// Opens the recorder file at Path as audio, whatever kind is passed.
	void OpenRecorder(int type ,String Path ){
		
		
		 File file = new File(Path);
		 Intent movieIntent = new Intent();
		 movieIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		 movieIntent.setAction(android.content.Intent.ACTION_VIEW);  			    	 
		 movieIntent.setDataAndType(Uri.fromFile(file), "audio/*");
		 context.startActivity(movieIntent);
		
	}
	
	// A Runnable that shows a short toast when run, for posting to a thread that may touch the UI.
	class ToastMessage implements Runnable {
		Context ctx;
		String msg;

		public ToastMessage(Context ctx, String msg) {
			this.ctx = ctx;
			this.msg = msg;
		}

		public void run() {
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	// Fetches a wink's animation and sound, then sends the wink message. exist means the gif was
	// already there, and then onPostExecute changes nothing. done means both downloads succeeded.
	class Download_Wink extends AsyncTask<Void, Void, Void> implements Thread.UncaughtExceptionHandler{
		
		boolean exist = false;
		boolean done = false;
		
		String Wink_name;
		String wink_sound;
		String wink_animeation;
		ProgressBar PrgBar; 
		Button button;
		
		ImageView Iv ;
		Bitmap NewBM;
		int position;
		private chatDbAdapter dbHelper;
		Download_Wink(String name, String sound  , String animation , ProgressBar pb , Button but , int pos , ImageView ImageV ){
			
			Wink_name = name;
			wink_sound = sound;
			wink_animeation = animation;
			PrgBar = pb;
			button  = but;
			position = pos;
			Iv = ImageV;
		}
		
		
		 String DataFromServer="";
		 ProgressDialog register;
		 
		
		@Override
		protected void onPreExecute() {
				// The database helper is fetched on the UI thread before the background work
				// starts.
				dbHelper =  chatDbAdapter.getInstance();		
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				
				File gifFile = new File(Environment.getExternalStorageDirectory(), Config.MainFolder+"/"+Config.WinkFolder+"/"+Wink_name+".gif");
				if(!isInWinkFolder(Wink_name)){
					done = false;
				}else if(gifFile.exists()){
					exist = true;
				}else {
				
					// The gif is fetched before the mp3, and done is set only when both calls
					// return true.
					if(Methods.DownloadFile(wink_animeation, Environment.getExternalStorageDirectory().getPath()+"/"+Config.MainFolder+"/"+Config.WinkFolder+"/"+
				    		  Wink_name+".gif",null))
				    {
					
					if(Methods.DownloadFile(wink_sound, Environment.getExternalStorageDirectory().getPath()+"/"+Config.MainFolder+"/"+Config.WinkFolder+"/"+
				    		  Wink_name+".mp3", null))
				    {
						done = true;
						
				    } 
				    
				    }
				
				}
			}catch( Exception x ){done = false;}
			return null;
		}
		@Override
		protected void onPostExecute(Void arg0) {
			try{
				if(!exist)
				{	
					if( done == true ){ 
						list.get(position).setFile_status(FILE_DONE);
						PrgBar.setVisibility(View.GONE);
						button.setVisibility(View.VISIBLE);
						button.setText(" Play ");
						
						NewBM = Methods.readImage(context,"1"+list.get(position).getId());
						if(NewBM != null){
							Iv.setImageBitmap(NewBM);
						}
						
						// The wink message "52**<text>**<user>^^$$" is saved as column 13 with
						// status done, then sent with column 9 of the same row.
						String 	ChatToServer="52**"+list.get(position).getText()+"**"+Config.userName+"^^$$";
						Cursor u= chatDbAdapter.database.rawQuery("SELECT * FROM chat WHERE personid = ? AND exchangeid = ?",
								new String[]{list.get(position).getContactID(), list.get(position).getId()}); 
							if(u.moveToNext())
							 { 	
								 dbHelper.updateChat(u.getLong(0), u.getString(1), u.getString(2), u.getInt(3), u.getInt(4), u.getString(5), u.getString(6), u.getInt(7), u.getString(8), u.getString(9), u.getString(10), ""+FILE_DONE, 
										 u.getString(12), ChatToServer.trim(), u.getString(14));
									
							  }
							 
							 xmpp_service.Send_File_Chat(list.get(position).getContactID(), u.getString(9), ChatToServer.trim(), list.get(position).getId());
							 u.close();
							
						
						}else
						{
							// On failure the row shows Resend, its status goes back to 1 in the
							// list and the database, and the list is redrawn before the toast.
							PrgBar.setVisibility(View.GONE);
							button.setVisibility(View.VISIBLE);
							button.setText(" Resend ");
							list.get(position).setFile_status(FILE_NOT_DOWNLOADED_OR_NOT_SENT);
							
							Cursor u = chatDbAdapter.database.rawQuery("SELECT * FROM chat WHERE personid = ? AND exchangeid = ?",
										new String[]{list.get(position).getContactID(), list.get(position).getId()}); 
									if(u.moveToNext())
									 { 	
										 dbHelper.updateChat(u.getLong(0), u.getString(1), u.getString(2), u.getInt(3), 
												 u.getInt(4), u.getString(5), u.getString(6), u.getInt(7), u.getString(8),
												 u.getString(9), u.getString(10), ""+FILE_NOT_DOWNLOADED_OR_NOT_SENT, 
										 u.getString(12), u.getString(13), u.getString(14));
										 }
									
									u.close();
									context.Chat_AAdap.notifyDataSetChanged();
						
							Toast.makeText(context, " Failed to Upload ",Toast.LENGTH_SHORT).show();
						}
				}
			}
			catch(Exception x)
			{
				x.getMessage();
			}
		}
		@Override
		public void uncaughtException(Thread arg0, Throwable arg1) {
			
		}
		
	}
	
	
	// UploadFile calls this from doInBackground. Posting to the button's own thread keeps the
	// label change on the UI thread.
	private void setButtonText(final Button b, final String text){
		b.post(new Runnable(){
			public void run(){ b.setText(text); }
		});
	}
	
	// Reads a sent file's bytes, uploads them, and sends a message with the returned link, file
	// name, thumbnail, size and kind. The parameters are bar, button, kind, source URI, chat id,
	// image view, recorder flag and position, in that order.
	class UploadFile extends AsyncTask<Object, Void, Void> implements Thread.UncaughtExceptionHandler{
		
		int type = 0 ;
		 String Link="";
		 String name = "";
		 ProgressBar PrgBar; 
		 Button button;
		 ImageView Img;
		 String fileExtension;
		 int Is_V_R;
		 int position;
		chatDbAdapter dbHelper;
		UploadFile(){
			
		}
		
		Bitmap NewBM;
		 InputStream Data;
		 String DataFromServer="";
		 
		 String Flag = "";
		 String DownloadLink= "";
		 String ChatId = "";
		 String Fname = "";
		 int lenght = 0;
		 String Username= "";
		 String Thumb= "0";
		 BitmapDrawable RNewB;
		@Override
	    protected void onPreExecute() {
	    	// Redraws before the background work starts, so the row already shows its sending
	    	// state.
	    	ChatBaseAdapter.this.context.Chat_AAdap.notifyDataSetChanged();
	    }
		@Override
		protected Void doInBackground(Object... params) {
			try{
				    dbHelper =  chatDbAdapter.getInstance();
				    position = Integer.parseInt(params[7].toString());
				    list.get(position).setFile_status(FILE_DOWNLOADING_OR_SENDING);
				    PrgBar = (ProgressBar)params[0];
				    button = (Button)params[1];
		    	    type = Integer.parseInt(params[2].toString());
		    	    Username = Methods.getPref(context, "USERNAME");
		    	    Img = (ImageView)params[5];
		    	     Is_V_R =  Integer.parseInt(params[6].toString());
		    	
				    	 // The extension is the text after the last dot of the source. For audio
				    	 // and video outside the app folder, the file path first comes from the
				    	 // content resolver's DATA column, so a path ending in clip.mp4 gives
				    	 // "mp4".
				    	 if(params[3].toString().contains(Config.MainFolder)  ){
				  			Uri uri2 = Uri.parse(params[3].toString());
				  			String[] splitterDot =   uri2.toString().split("\\.");
				  			fileExtension = splitterDot[splitterDot.length-1];
				  		}else{
				  		 
				  		 if(type == 3){
				  			
				  			Uri uri2 = Uri.parse(params[3].toString());
				  			String[] filePathColumn = { MediaStore.Images.Media.DATA };
				  			Cursor cursor2 = context.getContentResolver().query(uri2, filePathColumn, null, null, null);
				  			cursor2.moveToFirst();
				  			int columnIndex = cursor2.getColumnIndex(filePathColumn[0]);
				  			String picturePath = cursor2.getString(columnIndex);
				  			cursor2.close();
				  			String[] splitterDot =   picturePath.split("\\.");
				  			fileExtension = splitterDot[splitterDot.length-1];
				  			
				  		 }else if(type == 2){
				  		
				  			Uri uri2 = Uri.parse(params[3].toString());
				  			String[] filePathColumn = { MediaStore.Images.Media.DATA };
				  			Cursor cursor2 = context.getContentResolver().query(uri2, filePathColumn, null, null, null);
				  			cursor2.moveToFirst();
				  			int columnIndex = cursor2.getColumnIndex(filePathColumn[0]);
				  			String picturePath = cursor2.getString(columnIndex);
				  			cursor2.close();
				  			String[] splitterDot =   picturePath.split("\\.");
				  			fileExtension = splitterDot[splitterDot.length-1];
				  			
				  		 }else{
				  		 
					  			Uri uri2 = Uri.parse(params[3].toString());
					  			String[] splitterDot =   uri2.toString().split("\\.");
					  			fileExtension = splitterDot[splitterDot.length-1];
				  		 }	
				  		}
				  		ByteArrayOutputStream baos ;
					  	byte b[];
					  	
					  	// Chooses how to read the bytes. A set recorder flag always uses the
					  	// recorder reader. Audio and video use it when the path contains
					  	// "Recorder". Images are scaled to fit 600x600 and compressed to JPEG.
					  	if( Is_V_R == 0){
					  		
					  		if(type == 3 || type == 2){
				  			
					  			String l = (String)params[3];
					  			if(l.contains("Recorder")){
					  				b = Methods.getBytesFromUri_V_Rec( Uri.parse((String)params[3]) , context);
								}else{
								b = Methods.getBytesFromUri( Uri.parse((String)params[3]) , context); 
								}
								  
					  		}else{
					  		
					  			// An image from the app's own image folder is also written back
					  			// over its file as the scaled PNG, then uploaded as JPEG at
					  			// quality 80. Images from anywhere else use JPEG at quality 85.
					  			if(params[3].toString().contains( Config.MainFolder+"/"+Config.ImageFolder+"/")){
					  					
						  			Uri uri = Uri.parse(params[3].toString());
						  			Bitmap bb = ImageHelper.resizeBitMapImage(uri, 600 , 600);
						  			
						  			  try {
							  			  File f = new File(new URI((String)params[3]));
									      f.createNewFile();
							                FileOutputStream out = null;
					
									            out = new FileOutputStream(f);
									
									            
									            bb.compress(Bitmap.CompressFormat.PNG, 80, out);
									            out.flush();
									            out.close();
					
										
						        } catch (Exception e) {
						        	e.printStackTrace();
						      }
						     
					  			 baos = new ByteArrayOutputStream();
					  			 bb.compress(Bitmap.CompressFormat.JPEG, 80, baos);
							  	 b = baos.toByteArray();
					  			
					  			}else{
						  			
						  			Uri uri = Uri.parse(params[3].toString());
						  			Bitmap bb = ImageHelper.resizeBitMapImage(uri, 600 , 600);
						  		
						  	         baos = new ByteArrayOutputStream();
						  			 bb.compress(Bitmap.CompressFormat.JPEG, 85, baos);
								  	 b = baos.toByteArray();
						  			}
					  				
					  		  }
					  		
					  		 long size = b.length;	
					  		 
					  	}else{		
					  		
					  		 b = Methods.getBytesFromUri_V_Rec( Uri.parse((String)params[3]) , context);
					  	}
					
					  	ChatId  = params[4].toString();
					  	
					  	// For images, a 96x96 thumbnail is cached under "1" + chat id for the row
					  	// and base64-encoded into Thumb. Thumb stays "0" for kinds other than
					  	// images and video.
					  	if( type == 1 ){
			        		Uri uri = Uri.parse( params[3].toString() );
			        		
			        		final Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());	
							NewBM = Methods.getResizedBitmap(bitmap, 96, 96);
		            
							Methods.StoreImage( context.getApplicationContext(), NewBM , "1"+ChatId);
		            
			        		 baos = new ByteArrayOutputStream();
				        	 NewBM.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					  		 byte[] nb   = baos.toByteArray(); 
					  		 Thumb = b64.base64Encode(nb);  
							
			        	}
					  	
					  	lenght = b.length;
					  	
					  	// For video, the seventh "/"-separated piece of the source URI is parsed
					  	// as the MediaStore id used to fetch a micro thumbnail.
					  	if( type == 3 ){
				        		String path =  params[3].toString();
				        		String uriSub = Spliter.split(path, "/")[6];
				        		int id = Integer.parseInt(uriSub);
				        		
				        		
				        		ContentResolver crThumb = context.getContentResolver();
				        	    BitmapFactory.Options options=new BitmapFactory.Options();
				        	    options.inSampleSize = 1;
				        	    NewBM = MediaStore.Video.Thumbnails.getThumbnail(crThumb, id, MediaStore.Video.Thumbnails.MICRO_KIND, options);
				        	    
				    			Methods.StoreImage( context, NewBM , "1"+ChatId);
				        		
				    			baos = new ByteArrayOutputStream();
				        		NewBM.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					  		    byte[] nb   = baos.toByteArray(); 
					  		    Thumb = b64.base64Encode(nb);  
					  		}
					
					// The row is marked as sending before postData, which blocks this background
					// thread until the server answers.
					Cursor Uc= chatDbAdapter.database.rawQuery("SELECT * FROM chat WHERE exchangeid = ?", new String[]{ChatId}); 
					  if(Uc.moveToNext())
					  { 
							 dbHelper.updateChat(Uc.getLong(0), Uc.getString(1), Uc.getString(2), Uc.getInt(3), Uc.getInt(4), Uc.getString(5), Uc.getString(6), Uc.getInt(7), Uc.getString(8), Uc.getString(9), Uc.getString(10), ""+FILE_DOWNLOADING_OR_SENDING
									 , Uc.getString(12), Uc.getString(13), Uc.getString(14));
					     DataFromServer = Methods.postData(context, Config.Http_Link+"/api/UploadFiles/uploadMediaFiles",Config.userId,b,"2",type, ChatId,"."+fileExtension);
								  
					
					    	  
					    // An empty reply or "no" counts as failure. Otherwise the reply is JSON
					    // whose "URL" field is the download link.
					    if( !DataFromServer.trim().equals("") && !DataFromServer.trim().equals("no")){
			    			
					    	JSONObject json = new JSONObject(DataFromServer);   
			                DownloadLink = json.optString("URL");
			                if(type == 1){
				    			Fname = "IMG_"+ChatId+"."+fileExtension;
				    			setButtonText(button, " View ");
				    		}else if(type == 2){
				    			Fname = "AUD_"+ChatId+"."+fileExtension;
				    			setButtonText(button, " Play ");
				    		}else if(type == 3){
				    			 Fname = "VID_"+ChatId+"."+fileExtension;
				    			 setButtonText(button, " Play ");
				    		}

			                
			                // Fields are joined by "**" and end in "^^$$", for example
			                // "31**<link>**IMG_<id>.jpg**<base64>**<bytes>**1**<user>^^$$". Fname
			                // stays "" for kinds other than 1 to 3.
			                String 	ChatToServer="31**"+DownloadLink+"**"+Fname+"**"+Thumb+"**"+lenght+"**"+type+"**"+Config.userName+"^^$$";
			                
							// Stored on the row and in column 13 with status done, then sent using
							// column 9 of the same row.
							list.get(position).setReal_Chat(ChatToServer);
							
							Cursor u= chatDbAdapter.database.rawQuery("SELECT * FROM chat WHERE personid = ? AND exchangeid = ?",
									new String[]{list.get(position).getContactID(), ChatId}); 
								if(u.moveToNext())
								 { 	
									 dbHelper.updateChat(u.getLong(0), u.getString(1), u.getString(2), u.getInt(3), u.getInt(4), u.getString(5), u.getString(6), u.getInt(7), u.getString(8), u.getString(9), u.getString(10), ""+FILE_DONE, 
											 u.getString(12), ChatToServer.trim(), u.getString(14));
									
									}
								 
								 xmpp_service.Send_File_Chat(list.get(position).getContactID(), u.getString(9), ChatToServer.trim(), ChatId);
								 u.close();
						    
					  	}else{
					  		
					  		// On failure the database gets Config's not-sent value and the list
					  		// row gets status 1, so the row shows Resend on its next bind.
					  		Cursor u= chatDbAdapter.database.rawQuery("SELECT * FROM chat WHERE personid = ? AND exchangeid = ?",
									new String[]{list.get(position).getContactID(), ChatId}); 
								if(u.moveToNext())
								 { 	
									 dbHelper.updateChat(u.getLong(0), u.getString(1), u.getString(2), u.getInt(3), u.getInt(4), u.getString(5), u.getString(6), u.getInt(7), u.getString(8), u.getString(9), 
											 u.getString(10), ""+Config.FILE_NOT_DOWNLOADED_OR_NOT_SENT, 
									 u.getString(12), u.getString(13), u.getString(14));
								
									
							  }
								list.get(position).setFile_status(FILE_NOT_DOWNLOADED_OR_NOT_SENT);
								u.close();

						  }
				    }
				    Uc.close();
							
			}catch(Exception e){
				
			 // Any exception leaves an empty reply for the broadcast. An Error, such as running
			 // out of memory while decoding, is reported as "out of memory".
			 DataFromServer = "";
			}catch(Error O ){
				
				 DataFromServer = "out of memory";
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {
			try{
				Intent i = new Intent("FILE_CHAT_SENT_UPDATE_"+list.get(position).getContactID());
	    		Bundle b1 = new Bundle();
	    		b1.putString("FILE_CHAT_SENT_CHATID", ChatId);
	    		b1.putString("FILE_CHAT_SENT_RESPONCE", DataFromServer); 
	    		b1.putInt("FILE_CHAT_SENT_TYPE", type);
	    		b1.putInt("FILE_CHAT_SENT_POSITION", position);
	    		i.putExtras(b1);
	    		ApplicationContext.getContext().sendBroadcast(i);
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		public void uncaughtException(Thread arg0, Throwable arg1) {
			
			
		}
		
	}
	
	
	// Handles clicks on a sent file row. A finished row opens its content, and any other state
	// restarts the task for its kind.
	public class Upload_Click_Listener implements View.OnClickListener {
		String Cid = "";
		 String Link = "";
		 Button But ;
		 ProgressBar  PB;
		 ImageView Img;
		 int type ;
		 String TempCid;
		 int position;
         
         Upload_Click_Listener(  String Cid , Button V   , ProgressBar b , ImageView img,int type , String Link , int position ) {
         	this.Cid = Cid;
         	But = V ;
         	PB = b;
         	Img = img ;
         	this.type = type;
         	this.Link = Link;
         	TempCid = Cid + "0";
         	this.position = position;
         }
         
       
         
         public void onClick(View v) {
         	
         	if(  list.get(position).getFile_status() ==  FILE_DONE)
         	{
         		if( type == 4 ){
         			
         			// Column 6 of a finished location row holds "lat%%lng". "10.5%%20.25" becomes
         			// "geo:10.5,20.25?q=10.5,20.25".
         			String Location="";
         			Cursor u= chatDbAdapter.database.rawQuery("SELECT * FROM chat WHERE personid = ? AND exchangeid = ?",
    						 new String[]{list.get(position).getContactID(), Cid}); 
    					if(u.moveToNext())
    					 { 	       
    						 Location = u.getString(6);
    					 } 
         			
         			u.close();
         			String[] ll = Spliter.split(Location, "%%");
         			String geoAddress = "geo:"+ll[0]+","+ll[1]+"?q="+ll[0]+","+ll[1];
            		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoAddress));
            		context.startActivity(intent);
            		
         		}else if(type == 6)
         		{
         			String[] wink = Spliter.split(list.get(position).getText(),"**");
         			File gifFile = new File(Environment.getExternalStorageDirectory(), Config.MainFolder+"/"+Config.WinkFolder+"/"+wink[0]+".gif");
         			
         			// The wink player opens only when the gif exists. Otherwise the click does
         			// nothing.
         			if(gifFile.exists()){
            			Bundle b = new Bundle();
    	    	    	b.putString( "WINKSOUND", Config.MainFolder+"/"+Config.WinkFolder+"/"+wink[0]+".mp3");
                    	b.putString( "WINKANIME", Config.MainFolder+"/"+Config.WinkFolder+"/"+wink[0]+".gif");
                    	Intent Anime = new Intent(context, Winks_Act.class);
                    	Anime.putExtras(b);
    		    	  	context.startActivity(Anime);
            		}
         			
         			
		    	   }else if(Link.toString().contains("Recorder"))
         		{
         			
         			OpenRecorder( type, Link.toString()) ;
         		}else{
         			
           		if( type == 1 ) {
             		try{
             			Bundle b = new Bundle();
            	    	b.putString( "IMAGE_VIEW_PATH", Link.toString());
                    	
            			Intent I_view = new Intent(context  , Simple_Chat_Image_Viewer.class);
						
						// FLAG_ACTIVITY_NEW_TASK lets the viewer start from this context.
						I_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            	    	I_view.putExtras(b);
    		    	  	context.startActivity(I_view);
              	
    		    	}catch(Exception x) {
           			x.getMessage();
           		}
         		}else
         			OpenMyFile(Link.toString(),type);
         		}
         		
         	}else{
         	 	
         		// The button and bar are swapped and the status is set to sending before the task
         		// starts, the same guard getView uses against a second start.
         		But.setVisibility(View.GONE);
	    		PB.setVisibility(View.VISIBLE);
	    		list.get(position).setFile_status(FILE_DOWNLOADING_OR_SENDING);
         		
         		if( type == 4){
         	
        			if(Methods.canToggleGPS(context)){
						Methods.turnGPSOn(context);	
    			        	 
					}
         			
        			if(android.os.Build.VERSION.SDK_INT < 11) 
    				 {
         			new ShareLOcation().execute(PB, But, type, list.get(position).getText(), list.get(position).getId(), Img,
    						list.get(position).getIs_VOICE_RECORDER(),position    );
    				 	}
    				else
    				{
    					 new ShareLOcation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,PB, But, type, list.get(position).getText(), list.get(position).getId(), Img,
    							 			list.get(position).getIs_VOICE_RECORDER(),position);
    				}
         		
         		}else if(type == 6){
         			
         			String[] wink = Spliter.split(list.get(position).getText(),"**");
         			if(android.os.Build.VERSION.SDK_INT < 11) 
           				 {
         				  new Download_Wink(wink[0], wink[2], wink[1], PB, 
           				 But, position, Img).execute();
           				 }
         			else
         			{
         				new Download_Wink(wink[0], wink[2], wink[1], PB, 
                  				 But, position, Img).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         			}
         			
         		}else{
        		
        				 if(android.os.Build.VERSION.SDK_INT < 11) 
        				 {
        					 new UploadFile().execute(PB, But, type, list.get(position).getText(), list.get(position).getId(), Img,
        							list.get(position).getIs_VOICE_RECORDER(),position    );
        				 }
        				 else
        				 {
        					 new UploadFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,PB, But, type, list.get(position).getText(), list.get(position).getId(), Img,
        							 list.get(position).getIs_VOICE_RECORDER(),position);
        				 }
        			
         		}
         	}
         }

    }
	
	// Handles clicks on a received file row. Locations open at once, unfetched files start
	// DownloadFile_TASK, and finished files open.
	public class Donwload_Click_Listener implements View.OnClickListener {
	 String Cid = "";
	 String Link = "";
	 Button But ;
	 ProgressBar  PB;
	 int type ;
	 String TempCid;
	 int position;
     
     Donwload_Click_Listener(  String Cid , Button V   , ProgressBar b , int type , String Link , int position ) {
     	this.Cid = Cid;
     	But = V ;
     	PB = b;
     	this.type = type;
     	this.Link = Link;
     	TempCid = Cid + "0";
     	this.position = position;
     }
     
     public void onClick(View v) {
     	
     	 // Locations need no download. The text "lat%%lng" opens directly as "geo:lat,lng?z=15" at
     	 // zoom 15, whatever the status.
     	 if( type == 4 ){
    			
    			String[] ll = Spliter.split(Link, "%%");
    			String geoAddress = "geo:"+ll[0]+","+ll[1]+"?z=15";
    			
    			
    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoAddress));
        		context.startActivity(intent);
            		
     		}else{
     
         		// Only the not-downloaded state starts a task. A click during a download matches
         		// neither branch and does nothing.
         		if( list.get(position).getFile_status() == FILE_NOT_DOWNLOADED_OR_NOT_SENT ){
         		
         		But.setVisibility(View.GONE);
         		PB.setVisibility(View.VISIBLE);
         		list.get(position).setFile_status(FILE_DOWNLOADING_OR_SENDING);
         		
         		if(android.os.Build.VERSION.SDK_INT < 11) 
         		{
         	 		new DownloadFile_TASK().execute(PB, But, type, Link, Cid,position  );
         		}
         		else
         		{
         			new DownloadFile_TASK().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,PB, But, type, Link, Cid,position);
         		}
         		
     		}else  if( list.get(position).getFile_status() == FILE_DONE ){
     			
     		// The wink player gets the sound and animation paths relative to the folder constants,
     		// built from the wink name.
     		if( type == 6 ) {
     			
     				String[] ll = Spliter.split(Link, "**");
    			
    			Bundle b = new Bundle();
    	    	b.putString( "WINKSOUND", Config.MainFolder+"/"+Config.WinkFolder+"/"+ll[0]+".mp3");
            	b.putString( "WINKANIME", Config.MainFolder+"/"+Config.WinkFolder+"/"+ll[0]+".gif");
            	Intent Anime = new Intent(context, Winks_Act.class);
            	Anime.putExtras(b);
  		    	  context.startActivity(Anime);
     					}
     		else if(type == 1){
     				
     			try{
                 		
                 		// The image is looked up on storage first. A toast reports when it is
                 		// missing instead of opening the viewer.
                 		File imgFile = new File(Environment.getExternalStorageDirectory().getPath()+"/"+Config.MainFolder+"/"+Config.ImageFolder+"/"+"IMG_"+Cid+".png");
    					
    					if(imgFile.exists()){
    	
				    		Bundle b = new Bundle();
				    	    b.putString( "IMAGE_VIEW_PATH", Environment.getExternalStorageDirectory().getPath()+"/"+Config.MainFolder+"/"+Config.ImageFolder+"/"+"IMG_"+Cid+".png");
				        	
				    		Intent I_view = new Intent(context  , Simple_Chat_Image_Viewer.class);
				    		I_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    		
				    	    I_view.putExtras(b);
					      	context.startActivity(I_view);
				          
				    	}
    					else
    					{
                  			Toast.makeText(context, "Image not found", Toast.LENGTH_SHORT).show();
                  			
                  		}
                   	}catch(Exception x) {
          			
                   		x.getMessage();
              		
          		}
     		
     		}
     			else{
     			 
     				OpenFile( type,  Cid);
     			 
     			}
     		}
     	}
     }

 }
	 
	
	// Gets a location fix, stores it on the row and sends it as a message. The parameters come in
	// the same order as for UploadFile.
	class ShareLOcation extends AsyncTask<Object, Void, Void> implements Thread.UncaughtExceptionHandler {

		int type = 0;
		String Link = "";
		String name = "";
		ProgressBar PrgBar;
		Button button;
		ImageView Img;
		int Is_V_R;
		Bitmap NewBM;
		InputStream Data;
		String DataFromServer = "";
		chatDbAdapter dbHelper;
		String Flag = "";
		String DownloadLink = "";
		String ChatId = "";
		String Fname = "";
		int lenght = 0;
		String Username = "";
		String Thumb = "0";
		BitmapDrawable RNewB;
		int position;
		
		MyLocation.LocationResult locationResult;
		private String Loc;
		private String Server;
		private String latitudeE6,longitudeE6;
		boolean Got_loc = false;
		String[] sData;
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Object... params) {
			try {

				dbHelper = chatDbAdapter.getInstance();
				
			     position = Integer.parseInt(params[7].toString());
				 list.get(position).setFile_status(FILE_DOWNLOADING_OR_SENDING);
			    
			    PrgBar = (ProgressBar) params[0];
				button = (Button) params[1];
				type = Integer.parseInt(params[2].toString());
				Username = Methods.getPref(context, "USERNAME");
				Img = (ImageView) params[5];
				Is_V_R = Integer.parseInt(params[6].toString());

				
				
				final MyLocation myLocation = new MyLocation();
				
				// The location request is posted to the main looper so MyLocation runs on the UI
				// thread. Its callback saves latitude and longitude to preferences, then sets
				// Got_loc.
				Handler 	mHandler= new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {

				    public void run() {
				    	
				    	 locationResult = new MyLocation.LocationResult(){
				 			
			    		
							@Override
							public void gotLocation(Location location) {
								
								try{
									
									Methods.savePre(context, ""+location.getLatitude(), "LATITUDE");
					 				Methods.savePre(context, ""+location.getLongitude(), "LONGITUDE");
					 				
								}catch(Exception x ){
									
									x.getMessage();
								}
								
								Got_loc = true;
							}
						};
						
						myLocation.getLocation(context, locationResult);
				    	
				    }
				});
				
				// The background thread checks every 150 ms until the callback has set Got_loc.
				while(!Got_loc){
					
					Thread.sleep(150);
				}
						
				    		  // The coordinates are read back from preferences and joined by "%%",
				    		  // for example "10.5%%20.25", the form the click listeners split.
				    		  Loc = Methods.getPref(context, "LATITUDE")+"%%"+Methods.getPref(context, "LONGITUDE");
				    		  
				    		  String[] l =  Spliter.split(Loc, "%%");
			    		  
			    		  longitudeE6 =  l[1];
			    		  latitudeE6 =  l[0];
			    	
			    		  
			    		  // A zero or empty coordinate counts as no fix. Both are then set to "0",
			    		  // which onPostExecute shows as a failure.
			    		  if( !latitudeE6.equals("0") && !longitudeE6.equals("0") 
			    				  && !latitudeE6.equals("") && !longitudeE6.equals("") ){
			    			  
			    			  
			    	
					Cursor u= chatDbAdapter.database.rawQuery("SELECT * FROM chat WHERE personid = ? AND exchangeid = ?",
							new String[]{list.get(position).getContactID(), list.get(position).getId()}); 
						if(u.moveToNext())
						 { 	
							 
							// "50**lat%%lng**user^^$$" goes in column 13 and the bare "lat%%lng"
							// in column 6, which Upload_Click_Listener reads when the row is
							// clicked.
							String ChatToServer="50**"+Loc+"**"+Config.userName+"^^$$";			                
							
		
							 dbHelper.updateChat(u.getLong(0), u.getString(1), u.getString(2), u.getInt(3), u.getInt(4), u.getString(5), Loc, u.getInt(7), u.getString(8), u.getString(9), u.getString(10), ""+FILE_DONE, 
									 u.getString(12), ChatToServer, u.getString(14));
							 
							 Server = u.getString(9);
							 
							 xmpp_service.Send_File_Chat(list.get(position).getContactID(), Server, ChatToServer.trim(), list.get(position).getId());
							
							
						}
					u.close();
				}else{
					latitudeE6 = "0";
					longitudeE6 = "0";
				}
				
						return null;
				}catch(Exception e){
						latitudeE6 = "0";
						longitudeE6 = "0";
						
						e.getMessage();
			
				}catch(Error O ){
					O.getMessage();
				}	
				
				
				
				return null;
		}

		/**
		 * A "0" coordinate means Resend, status 1 and a toast; non-zero means View and done. Both
		 * stay null only when an Error is caught before they are set, and that branch stores
		 * "0%%0" in its update.
		 */
		@Override
		protected void onPostExecute(Void nothing) {
			
			if( longitudeE6 != null && latitudeE6 != null ){
				
				
    			  if( longitudeE6.trim().equals("0") || latitudeE6.trim().equals("0") ){
    				  
    				  PrgBar.setVisibility(View.GONE);
    					button.setVisibility(View.VISIBLE);
    					button.setText(" Resend ");
    					list.get(position).setFile_status(FILE_NOT_DOWNLOADED_OR_NOT_SENT);
    				
    					Cursor u= chatDbAdapter.database.rawQuery("SELECT * FROM chat WHERE personid = ? AND exchangeid = ?",
    							new String[]{list.get(position).getContactID(), list.get(position).getId()}); 
    						if(u.moveToNext())
    						 { 	
    							 dbHelper.updateChat(u.getLong(0), u.getString(1), u.getString(2), u.getInt(3), 
    									 u.getInt(4), u.getString(5), u.getString(6), u.getInt(7), u.getString(8),
    									 u.getString(9), u.getString(10), ""+FILE_NOT_DOWNLOADED_OR_NOT_SENT, 
    							 u.getString(12), u.getString(13), u.getString(14));
    							 }
							
							u.close();
							Toast.makeText(context, " Provider not available, please try to turn ur gps on ",Toast.LENGTH_SHORT).show();
    			  } 
    			  
    			  if( !(longitudeE6.trim().equals("0"))  && !(latitudeE6.trim().equals("0")) ){
    				  
    				  list.get(position).setFile_status(FILE_DONE);
    					PrgBar.setVisibility(View.GONE);
    					button.setVisibility(View.VISIBLE);
    					button.setText(" View ");
    			  }
    			
         }else{
				 
				PrgBar.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
				button.setText(" Resend ");
				list.get(position).setFile_status(FILE_NOT_DOWNLOADED_OR_NOT_SENT);
				
				Cursor u= chatDbAdapter.database.rawQuery("SELECT * FROM chat WHERE personid = ? AND exchangeid = ?",
						new String[]{list.get(position).getContactID(), ChatId}); 
					if(u.moveToNext())
					 { 	
						 dbHelper.updateChat(u.getLong(0), u.getString(1), u.getString(2), u.getInt(3), 
								 u.getInt(4), u.getString(5), "0%%0", u.getInt(7), u.getString(8),
								 u.getString(9), u.getString(10), ""+FILE_NOT_DOWNLOADED_OR_NOT_SENT, 
						 u.getString(12), "50**0%%0**"+Config.userName+"^^$$", u.getString(14));
						 }
					
					
					u.close();
					Toast.makeText(context, " Failed to Upload ",Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void uncaughtException(Thread arg0, Throwable arg1) {

		}

	}
	
}
