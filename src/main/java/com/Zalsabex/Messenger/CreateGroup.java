/*
 * Builds a chat group from the user's stored contacts. A background task reads the
 * FAVORITES_CONTACTS table, skipping rows whose MOBILE_NAME is SMS or WAP, and only then creates
 * the list adapter on the UI thread. Tapping a row toggles that contact's selected flag and
 * updates a running count shown as "n/30". An optional picture comes back through
 * onActivityResult, is shrunk and shown, and is kept in bitmap. The accept button checks the
 * trimmed name and the XMPP connection, then passes the name, bitmap and whole contact list to
 * Aysnc_Create_Group. The list, count and bitmap fields are the state these steps share.
 */
package com.Zalsabex.Messenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.service.Aysnc_Create_Group;
import com.Zalsabex.service.xmpp_service;
import com.Zalsabex.utilities.ImageHelper;
import com.Zalsabex.utilities.ImageLoaderInit;
import com.Zalsabex.utilities.ImageUtility;
import com.Zalsabex.utilities.Notifications;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.Thread.UncaughtExceptionHandler;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class CreateGroup extends SherlockListActivity{


	private ArrayList<CheckedContacts> list;
	/**
	 * Starts at 1 in onCreate, not 0, so the counter reads "1/30" before any contact is chosen.
	 */
	public int count = 0;

	private ArrayAdapter<CheckedContacts> adapter;
	public TextView Part_Count;
	private int PICK_IMAGE=1;
	EditText G_name;
	private ImageView G_image;
	InputMethodManager imm;
	/**
	 * Stays null unless a picture was picked, and the accept button passes it to
	 * Aysnc_Create_Group as it is.
	 */
	private Bitmap bitmap=null;
	private Bitmap Dpic;
	private Aysnc_Create_Group create_group;
	private TextView actionBarTitle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		View actionbarView = getLayoutInflater().inflate(R.layout.actionbar_create_group, null);
		Typeface tf = Typeface.createFromAsset(getAssets(),"helveticaneueltcom_ltex.ttf"); 
		actionBarTitle = (TextView)actionbarView.findViewById(R.id.grouptxt);
		final ImageView acceptButton = (ImageView)actionbarView.findViewById(R.id.btnAccept);
		 ImageView backButton = (ImageView)actionbarView.findViewById(R.id.btnBack);
		acceptButton.setOnClickListener(new OnClickListener() {

			private String GROUP_NAME;

			@Override
			public void onClick(View v) {
				// Trimming means a name of only spaces counts as empty and gets the name-required
				// toast.
				GROUP_NAME = G_name.getText().toString().trim();
			
				imm.hideSoftInputFromWindow(G_name.getWindowToken(),0);
				if (!GROUP_NAME.equals("")){
					// A missing connection object and a connection that is not connected or not
					// authenticated both end in the same connection-error toast.
					if  (xmpp_service.xmpp!=null){
						if ( xmpp_service.xmpp!=null && xmpp_service.xmpp.isConnected() && xmpp_service.xmpp.isAuthenticated()){

							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

							create_group = new Aysnc_Create_Group(CreateGroup.this,xmpp_service.xmpp,GROUP_NAME,bitmap,list);
							// From Honeycomb on, plain execute() runs tasks one at a time, so
							// executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run
							// beside other AsyncTasks; older versions already run execute() in a
							// pool.
							if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB){
								create_group.execute();
							}else{
								create_group.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
							}
						}
						else{
							Notifications.alertToast(getApplicationContext(),
									getResources().getString(R.string.connection_error),1);
						}
					}
					else{
						Notifications.alertToast(getApplicationContext(),
								getResources().getString(R.string.connection_error),1);
					}
				}
				else{
					Notifications.alertToast(getApplicationContext(),
							getResources().getString(R.string.Group_Name_alter),1);
				}

			}
		});
		
		backButton.setOnClickListener(new  OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		
		actionBarTitle.setTypeface(tf);
		getSupportActionBar().setCustomView(actionbarView);
		setContentView(R.layout.creategroup_activity);
		// ADJUST_RESIZE makes the window shrink when the keyboard opens, so the name field and
		// list stay visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		count = 1;

		G_name=(EditText) findViewById(R.id.Group_Edit_Name);
		imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(G_name.getWindowToken(),0);

		Dpic=BitmapFactory.decodeResource(CreateGroup.this.getResources(), R.drawable.male_profile );


		Part_Count=(TextView) findViewById(R.id.Group_Participant_Count);
		Part_Count.setText(count+"/30");
		G_image=(ImageView) findViewById(R.id.Group_image_button);
		G_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picks from the external media store; the result is handled in onActivityResult
				// under PICK_IMAGE.
				Intent intent = new Intent(Intent.ACTION_PICK,  
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
				startActivityForResult(intent, PICK_IMAGE); 

			}
		});


		// The list starts empty and is filled on a background thread; no adapter reads it until
		// List_Diplay's onPostExecute builds one after the loop ends.
		list = new ArrayList<CheckedContacts>();
		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB){
			new List_Diplay().execute();
		}
		else{
			new List_Diplay().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}
	/**
	 * Row model for one contact; selected starts false and is the only field changed by taps, and
	 * the accept button hands the whole list, selected and unselected rows alike, to the create
	 * task.
	 */
	public class CheckedContacts{


		private String image;
		private String name;
		private String id;
		private String server;
		private boolean selected=false;

		public CheckedContacts(String imageURL,String name,String Id,String Server) {

			this.image=imageURL;
			this.name= name;
			this.id=Id;
			this.server=Server;

		}

		public String getImage() {

			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getName() {
			return name;
		}

		public String getId(){

			return id;
		}
		public void setId(String id){
			this.id=id;
		}
		public String getServer(){
			return server;
		}
		public void setServer(String server){
			this.server=server;
		}

		public void setName(String filename) {
			this.name = filename;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}


	}

	public class CheckedContactAdapter extends ArrayAdapter<CheckedContacts> {

		private final Activity mContext;
		private final List<CheckedContacts> list;

		ImageLoadingListener animationListener = new AnimateFirstDisplayListener();
		private ImageLoader imageLoader ;
		private DisplayImageOptions options;

		/**
		 * The adapter keeps the same list object as the activity, so later sorting or selection
		 * changes to that list are what getView reads.
		 */
		public CheckedContactAdapter(Activity context,List<CheckedContacts> list) {
			super(context, R.layout.selection_row, list);
			this.mContext =  context;
			this.list =  list;
			ImageLoaderInit.initImageLoader(mContext);
			imageLoader = ImageLoader.getInstance();

			// Rows show the default picture while loading, for an empty URI or on failure; RGB_565
			// stores 2 bytes per pixel instead of 4 for ARGB_8888, halving memory for cached
			// thumbnails.
			options = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(150))
			.showImageOnLoading(R.drawable.default_profile_pic)
			.showImageForEmptyUri(R.drawable.default_profile_pic)
			.showImageOnFail(R.drawable.default_profile_pic)
			.considerExifParams(true)
			.cacheInMemory(true)
			.cacheOnDisc(true)

			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

		}

		class ViewHolder {

			protected CheckBox checkbox;
			protected ImageView imageView;
			protected TextView text;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				LayoutInflater inflator = mContext.getLayoutInflater();
				view = inflator.inflate(R.layout.selection_row, null);
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.imageView=(ImageView)view.findViewById(R.id.row_image);
				viewHolder.text = (TextView) view.findViewById(R.id.description_text);
				viewHolder.checkbox=(CheckBox) view.findViewById(R.id.checkBox1);
				// The checkbox is not clickable, so a tap reaches the list row and onListItemClick
				// toggles the model instead of the box changing on its own.
				viewHolder.checkbox.setClickable(false);
				view.setTag(viewHolder);
				viewHolder.checkbox.setTag(list.get(position));
			} else {
				view = convertView;
				((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
			}

			// Views are recycled, so the image, name and checked state are set again from the
			// current model on every call rather than only when the row is inflated.
			ViewHolder holder = (ViewHolder) view.getTag();
			String base64Image = list.get(position).getImage();
			// The string "0" is treated as no picture and gets the bundled drawable; any other
			// value is handed to the image loader as a URI.
			if(base64Image.equals("0")){

				holder.imageView.setImageResource(R.drawable.male_profile);
			}
			else{
				imageLoader.displayImage(base64Image, holder.imageView, options, animationListener);
			}

			holder.text.setText(URLDecoder.decode(list.get(position).getName()));
			holder.checkbox.setChecked(list.get(position).isSelected());

			return view;
		}

		public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			/**
			 * Remembers each URI already faded in, so a picture fades in over 500 ms only the
			 * first time it finishes loading and shows at once when a row scrolls back.
			 */
			List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}}
	class List_Diplay extends AsyncTask<Void, Void, Void> implements UncaughtExceptionHandler {

		@Override
		protected Void doInBackground(Void... arg0) {

			Cursor favC = chatDbAdapter.database.rawQuery("SELECT * FROM FAVORITES_CONTACTS", null);

			while (favC.moveToNext()) {
				if (!(favC.getString(favC.getColumnIndex("MOBILE_NAME"))).equals("SMS") && !(favC.getString(favC.getColumnIndex("MOBILE_NAME"))).equals("WAP")) {
					String name = favC.getString(favC.getColumnIndex("NICKNAME"));
					String Id=favC.getString(favC.getColumnIndex("USER_ID"));
					String Server=favC.getString(favC.getColumnIndex("XMPP_SERVER"));

					String image =  favC.getString(favC.getColumnIndex("IMAGE_THUMB"));

					list.add(new CheckedContacts(image,name,Id,Server));


				}
			}
			favC.close();
			return null;		   
		}

		@Override
		protected void onPostExecute(Void result) {
			// The adapter is built here on the UI thread, after the background loop has added
			// every row.
			adapter = new CheckedContactAdapter(CreateGroup.this,list);
			setListAdapter(adapter);
			// Sorts the same list object the adapter holds, case-insensitively by name, so "bob"
			// comes before "Carl".
			Collections.sort(list, new Comparator<CheckedContacts>() {

				@Override
				public int compare(CheckedContacts lhs, CheckedContacts rhs) {
					return  lhs.getName().compareToIgnoreCase(rhs.getName());
				}
			});			

		}
		@Override
		public void uncaughtException(Thread arg0, Throwable arg1) {

		}

	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// While count is below 30, a tap flips the row's flag and moves count with it: starting at
		// 1, choosing three contacts gives "4/30", and clearing one gives "3/30". At 30 or more,
		// the tap changes nothing and a toast shows only the count.
		if (count<30){
			list.get(position).setSelected(!list.get(position).isSelected());
			CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox1);
			cb.setChecked(list.get(position).isSelected()) ;
			if (list.get(position).isSelected()) 
				count++;
			else { 
				count--;
			}

			Part_Count.setText(count+"/30");
		}
		else {
			Toast.makeText(getApplicationContext(), ""+count, Toast.LENGTH_SHORT).show();
		}

	}
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		try { 

			if (requestCode == PICK_IMAGE) {  
				if (data != null) {  

					if(data.getData()!=null){  
						if (resultCode == Activity.RESULT_OK){

							Uri _uri = data.getData();  

							if(_uri != null){  
								// Asks the media store for the file-path column of the picked
								// image, then reads it from the first row of the cursor, which is
								// closed in finally.
								String [] filepaths={MediaStore.Images.Media.DATA};

								Cursor cursor = getContentResolver().query(_uri, filepaths, null,null,null);
								String path;
								try {
									cursor. moveToFirst();

									path = cursor.getString(0);
								} finally {
									cursor.close();
								}
								bitmap=ImageUtility.getBitmapFromLocalPath(path, 8);
								float scale = getBaseContext().getResources().getDisplayMetrics().density;
								// Converts 56 dp to pixels and rounds to nearest; at density 2.0
								// this is 56 × 2 + 0.5 = 112.5, so 112 px, and at 1.5 it is 84 px.
								int width_height =(int) (56 * scale + 0.5f);

								bitmap =ImageUtility.getResizedBitmap(bitmap, width_height, width_height);
								// The square bitmap is cropped before display, but the bitmap
								// field keeps the uncropped resized image sent with the group.
								G_image.setImageBitmap(ImageHelper.getCroppedBitmap(bitmap));
								G_image.setAdjustViewBounds(true);
							}
						}  

						else{  
							Log.d( this.getResources().getString(R.string.app_name), "pic not ok" );  
						}  
					} 
				} 
			} 
		} 
		catch (Exception x){

			// Any failure while reading or scaling the picture is only logged, so the previous
			// image and bitmap stay as they were.
			x.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
