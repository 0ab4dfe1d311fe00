package com.Zalsabex.conversation;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.CircularImageView;
import com.Zalsabex.utilities.Methods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * Binds rows of a conversation cursor. Column 1 is the picture key, 2 the name, 6 the last
 * message, 7 the time, 8 the unread count and 9 the row type.
 */
public class Conversations_Cursor_Adpater extends CursorAdapter {
	

	ImageLoader imgLoad=ApplicationContext.initImageLoader.getmyImageLoader();
	public Conversations_Cursor_Adpater(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}
	
	
	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		// The holder is always set by newView, so every recycled row already carries one.
		ViewHolder holder=(ViewHolder) view.getTag();
		
		// Only "chat_contact" and "group" set the picture. Any other type keeps whatever the
		// recycled view showed last.
		if(cursor.getString(9).equals("chat_contact")){
		Bitmap bitmap=Methods.readImage(context, cursor.getString(1));
		if(bitmap!=null){
		holder.image.get().setImageBitmap(bitmap);
		}else{
			holder.image.get().setImageResource(R.drawable.default_profile_pic);
		}		
		} else if(cursor.getString(9).equals("group")){
			
			Bitmap bitmap=Methods.readImage(context, cursor.getString(1));
			if(bitmap!=null){
				holder.image.get().setImageBitmap(bitmap);
			}else{
				holder.image.get().setImageResource(R.drawable.group_profile);
			}		
		}
		
		// The name is HTML-decoded; img tags resolve through the getter below.
		holder.Name.get().setText( Html.fromHtml(Methods.decode_special_characters(cursor.getString(2)), new Html.ImageGetter() {
		    @SuppressWarnings("deprecation")
			public Drawable getDrawable(String source) {
		         int id;

		         // Fallback used when the img source is not a number.
		         id = R.drawable.e001;

		         // the image source is expected to be a drawable resource id
		         try{
		        	 id=Integer.parseInt(source);
		         }catch(NumberFormatException nfe){};
		         Drawable d = context.getResources().getDrawable(id);

		         // Sizes the inline image to 20dp, rounded to the nearest pixel. For example,
		         // density 1.5 gives 20*1.5+0.5 = 30.5, which truncates to 30 px.
		         float scale = context.getResources().getDisplayMetrics().density;
		          int pixels = (int) (20 * scale + 0.5f);
		          d.setBounds(0, 0, pixels, pixels);
		          return d;
		    }
		}, null) );
		
		// The same image handling as the name, applied to the last message text.
		holder.chat.get().setText( Html.fromHtml(Methods.decode_special_characters(cursor.getString(6)), new Html.ImageGetter() {
		    @SuppressWarnings("deprecation")
			public Drawable getDrawable(String source) {
		         int id;

		         id = R.drawable.e001;

		         // the image source is expected to be a drawable resource id
		         try{
		        	 id=Integer.parseInt(source);
		         }catch(NumberFormatException nfe){};
		         Drawable d = context.getResources().getDrawable(id);

		         float scale = context.getResources().getDisplayMetrics().density;
		          int pixels = (int) (20 * scale + 0.5f);
		          d.setBounds(0, 0, pixels, pixels);
		          return d;
		    }
		}, null) );
		
		// Column 7 must be an epoch-millisecond string, or parseLong throws. A minimum resolution
		// of 0 lets the output go down to seconds.
		holder.time.get().setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(cursor.getString(7)), System.currentTimeMillis(), 0L,DateUtils.FORMAT_ABBREV_RELATIVE).toString());
		// "0" means no unread messages. Any other value is shown verbatim as the badge text.
		if(!cursor.getString(8).equals("0")){
			view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.conversation_list_row_newchat_selector));
			// The status icon is cleared in both branches.
			holder.notification.get().setImageDrawable(null);
			holder.pending_chats.get().setVisibility(View.VISIBLE);
			holder.pending_chats.get().setText(cursor.getString(8));
		}else{
			view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.left_menu_list_selector));
			holder.notification.get().setImageDrawable(null);
			holder.pending_chats.get().setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.conversation_list_row, parent, false);
		// The tag links the inflated row to its holder for bindView.
		ViewHolder holder=new ViewHolder(v);
		v.setTag(holder);
		return v;
	}
	
	/**
	 * Holds each row's child views so bindView skips findViewById.
	 */
	static class ViewHolder {
		WeakReference<CircularImageView> image;
		WeakReference<TextView> Name;
		WeakReference<TextView> chat;
		WeakReference<TextView> time;
		WeakReference<ImageView> notification;
		WeakReference<TextView> pending_chats;
		
        public ViewHolder(View view) {		
        	image=new WeakReference<CircularImageView>((CircularImageView)view.findViewById(R.id.ContactPic));
    		notification=new WeakReference<ImageView>((ImageView)view.findViewById(R.id.MessageStatus));
    		Name=new WeakReference<TextView>((TextView)view.findViewById(R.id.ContactUsername));
    		chat=new WeakReference<TextView>((TextView)view.findViewById(R.id.LastChatText));
    		time=new WeakReference<TextView>((TextView)view.findViewById(R.id.LastChatTime));
    		pending_chats = new WeakReference<TextView>((TextView)view.findViewById(R.id.Chats_Not_Read));
		}
	}
}
