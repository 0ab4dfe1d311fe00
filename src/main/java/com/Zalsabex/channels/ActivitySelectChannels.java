/*
 * Lets the user pick free channels from a paged server list and submit the picked ones for
 * subscription. onCreate builds the custom action bar and grid, then starts TaskGetFreeChannels
 * with row id "0". Each JSON page is appended to mList, which ChannelsGridAdapter reads directly,
 * and the last item's RowId becomes the cursor sent when the next button is pressed. The same
 * response sets IsMandatory, TotalCount and the header message, which onClick uses to decide
 * whether the checked set goes to Task_FreeChannelsSubscription or is refused with a toast. Back
 * presses cancel a running task before closing the screen.
 */
package com.Zalsabex.channels;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.MainActivity;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.Header_Param;
import com.Zalsabex.utilities.ImageLoaderInit;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.manuelpeinado.multichoiceadapter.CheckableImageView;
import com.manuelpeinado.multichoiceadapter.extras.actionbarsherlock.MultiChoiceBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySelectChannels extends SherlockActivity implements OnClickListener, OnItemClickListener {

	private Button btn_next, btn_openApp;
	private TaskGetFreeChannels getFreeChannels;
	private Task_FreeChannelsSubscription subscribeToFreeChannels;
	private ChannelsGridAdapter mAdapter;
	/**
	 * Minimum number of checked channels when IsMandatory is true, and the right-hand number in
	 * the action mode title; starts at 3 and is overwritten by TotalChannels on each parsed page,
	 * becoming 0 if that key is absent, since optInt falls back to 0.
	 */
	int TotalCount = 3;
	/**
	 * Paging cursor: holds the RowId of the last channel parsed and is sent as the ROWID header by
	 * the next fetch; "0" asks for the first page.
	 */
	public String RowId = "0";
	/**
	 * Compared case-insensitively to "true" in onClick; any other value, including an empty string
	 * from a missing key, lets any non-empty selection be submitted.
	 */
	public String IsMandatory = "False";
	/**
	 * Toast text for a selection that is too small; starts as the layout's header text and follows
	 * the header whenever a page is parsed.
	 */
	public String MessageText;

	@Override
	protected void onResume() {
		super.onResume();
		new Handler().post(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	/**
	 * Shared by the adapter and the fetch task; pages are only appended, so adapter positions stay
	 * stable across fetches.
	 */
	List<FreeChannel> mList;

	@Override
	public void onBackPressed() {
		// The fetch is checked before the subscription, and the activity closes only when neither
		// task is running, so one press during a request stops it and a second press leaves.
		if (getFreeChannels != null) {
			if (getFreeChannels.getStatus() == Status.RUNNING)
				getFreeChannels.cancel(true);
			else if (subscribeToFreeChannels != null) {
				if (subscribeToFreeChannels.getStatus() == Status.RUNNING)
					subscribeToFreeChannels.cancel(true);
				else
					super.onBackPressed();
			} else
				super.onBackPressed();
		} else
			super.onBackPressed();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_channels);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View cView = getLayoutInflater().inflate(R.layout.action_bar_my_channels, null);
		Typeface tf = Typeface.createFromAsset(getAssets(), "helveticaneueltcom_ltex.ttf");
		TextView actionBarTitle = (TextView) cView.findViewById(R.id.titletxt);
		actionBarTitle.setText(getString(R.string.channels));
		// The title bar's own back arrow routes to onBackPressed, so it gets the same
		// cancel-before-leaving behaviour.
		ImageView btnBack = (ImageView) cView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		actionBarTitle.setTypeface(tf);
		getSupportActionBar().setCustomView(cView);

		btn_next = (Button) findViewById(R.id.selectChannel_next_channels);
		btn_next.setTypeface(tf);
		btn_next.setOnClickListener(ActivitySelectChannels.this);

		btn_openApp = (Button) findViewById(R.id.selectChannel_open_app);
		btn_openApp.setTypeface(tf);
		btn_openApp.setOnClickListener(this);

		getHeaderText().setTypeface(tf);

		// Read before any fetch, so the too-few-selected toast has text even if no page has been
		// parsed yet.
		MessageText = getHeaderText().getText().toString();

		mList = new ArrayList<ActivitySelectChannels.FreeChannel>();
		mAdapter = new ChannelsGridAdapter(savedInstanceState);
		mAdapter.setOnItemClickListener(ActivitySelectChannels.this);
		mAdapter.setAdapterView(getGridView());
		// From API 11, execute runs tasks one at a time on a serial executor; executeOnExecutor
		// with the thread pool lets fetch and subscription tasks run in parallel, while older
		// versions already do so with plain execute.
		if (Build.VERSION.SDK_INT < 11)
			getFreeChannels = (TaskGetFreeChannels) new TaskGetFreeChannels("0").execute();
		else
			getFreeChannels = (TaskGetFreeChannels) new TaskGetFreeChannels("0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private GridView getGridView() {
		return (GridView) findViewById(android.R.id.list);
	}

	private TextView getEmptyView() {
		return (TextView) findViewById(android.R.id.empty);
	}

	private ProgressBar getProgressBar() {

		return (ProgressBar) findViewById(R.id.selectChannel_progress_bar);
	}

	private TextView getHeaderText() {

		return (TextView) findViewById(R.id.selectChannel_text_view);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		if (v == btn_next)// to get more channels
		{
			// A new page is requested only when the previous fetch has finished, so repeated taps
			// never start two fetches at once.
			if (getFreeChannels != null) {
				if (getFreeChannels.getStatus() != Status.RUNNING) {
					if (Build.VERSION.SDK_INT < 11)
						getFreeChannels = (TaskGetFreeChannels) new TaskGetFreeChannels(RowId).execute();
					else
						getFreeChannels = (TaskGetFreeChannels) new TaskGetFreeChannels(RowId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		} else if (v == btn_openApp)// subscribe to selected channels
		{
			// With the mandatory rule, at least TotalCount channels must be checked; for example,
			// with TotalCount 3, checking 2 shows MessageText and checking 3 submits.
			if (IsMandatory.equalsIgnoreCase("true")) {
				if (mAdapter.getCheckedItemCount() >= TotalCount) {
					Set<Long> temp = mAdapter.getCheckedItems();
					String[] selectedChannels = new String[temp.size()];
					int i = 0;
					// Checked ids are adapter positions because getItemId returns the position, so
					// the cast back to int indexes mList and yields each channel's IdServ.
					for (long _selectedId : temp) {
						selectedChannels[i++] = mAdapter.getItem((int) _selectedId).IdServ;
					}
					if (Build.VERSION.SDK_INT < 11)
						subscribeToFreeChannels = (Task_FreeChannelsSubscription) new Task_FreeChannelsSubscription(ActivitySelectChannels.this, selectedChannels).execute();
					else
						subscribeToFreeChannels = (Task_FreeChannelsSubscription) new Task_FreeChannelsSubscription(ActivitySelectChannels.this, selectedChannels).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else
					Toast.makeText(getApplicationContext(), MessageText, Toast.LENGTH_SHORT).show();
			} else {
				// Without the mandatory rule any non-empty selection is submitted; with nothing
				// checked the user goes straight to MainActivity, and finish removes this screen
				// from the back stack.
				if (mAdapter.getCheckedItemCount() > 0) {
					Set<Long> temp = mAdapter.getCheckedItems();
					String[] selectedChannels = new String[temp.size()];
					int i = 0;
					for (long _selectedId : temp) {
						selectedChannels[i++] = mAdapter.getItem((int) _selectedId).IdServ;
					}
					if (Build.VERSION.SDK_INT < 11)
						subscribeToFreeChannels = (Task_FreeChannelsSubscription) new Task_FreeChannelsSubscription(ActivitySelectChannels.this, selectedChannels).execute();
					else
						subscribeToFreeChannels = (Task_FreeChannelsSubscription) new Task_FreeChannelsSubscription(ActivitySelectChannels.this, selectedChannels).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					startActivity(new Intent(ActivitySelectChannels.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				}
			}
		}
	}

	/**
	 * One channel entry from the server; every field is kept as text and defaults to an empty
	 * string.
	 */
	class FreeChannel {

		String CatEn = "", CatAr = "", URL1 = "", URL2 = "", version = "", IdServ = "", RowId = "";

		public FreeChannel(String CatEn, String CatAr, String URL1, String URL2, String version, String IdServ, String RowId) {
			this.CatEn = CatEn;
			this.CatAr = CatAr;
			this.URL1 = URL1;
			this.URL2 = URL2;
			this.version = version;
			this.IdServ = IdServ;
			this.RowId = RowId;
		}
	}

	/**
	 * Fetches one page with a GET whose device and user identity travel in request headers,
	 * classifies the raw body on the background thread, and applies it to the views in
	 * onPostExecute on the UI thread.
	 */
	public class TaskGetFreeChannels extends AsyncTask<Void, Void, Void> {

		public String URL = "https://channels.app-service.example/GetFreeChannels.aspx";
		private HttpURLConnection mConnection;
		private URL mURL;
		/**
		 * Result passed from doInBackground to onPostExecute: the body itself, RESPONCE_ERROR or
		 * Config.connectionError.
		 */
		private String rsp = "empty";
		InputStream is;
		String mRowId, RESPONCE_ERROR = "responce error";

		public TaskGetFreeChannels(String RowId) {
			mRowId = RowId;
		}

		@Override
		protected void onPreExecute() {
			// Hides the empty message and shows the spinner before the request; onPostExecute
			// hides the spinner again on every path.
			getEmptyView().setVisibility(View.GONE);
			if (getProgressBar() != null)
				getProgressBar().setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			// Disconnecting and closing the stream here can end a blocking read in doInBackground
			// once back is pressed; the null check makes a second call, such as from the overload
			// below, do nothing.
			if (mConnection != null) {
				mConnection.disconnect();
				mConnection = null;
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
				is = null;
			}
			super.onCancelled();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onCancelled(Void result) {
			// Overload with the task's result, used on newer platforms; it releases the same
			// connection and stream as the no-argument version.
			if (mConnection != null) {
				mConnection.disconnect();
				mConnection = null;
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
				is = null;
			}
			super.onCancelled(result);
		}

		@Override
		protected Void doInBackground(Void... unused) {
			ArrayList<Header_Param> headers = new ArrayList<Header_Param>();
			headers.add(new Header_Param("APP", Config.app));
			headers.add(new Header_Param("IMSI", Methods.getPref(getApplicationContext(), "reg_imsi")));
			headers.add(new Header_Param("IMEI", Methods.find_IMEI(getApplicationContext())));
			headers.add(new Header_Param("PM", Config.PhoneModel));
			headers.add(new Header_Param("BBPIN", "0"));
			headers.add(new Header_Param("MCC", Methods.Get_MCC(getApplicationContext())));
			headers.add(new Header_Param("MNC", Methods.Get_MNC(getApplicationContext())));
			headers.add(new Header_Param("PN", Methods.getPref(getApplicationContext(), "userNumber")));
			headers.add(new Header_Param("USERID", Methods.getPref(getApplicationContext(), "userId")));
			// ROWID selects the page: "0" for the first page, otherwise the last RowId already
			// received.
			headers.add(new Header_Param("ROWID", mRowId));
			try {
				mURL = new URL(URL);
				mConnection = (HttpURLConnection) mURL.openConnection();
				mConnection.setRequestMethod("GET");
				{
					if (headers != null) {
						for (Header_Param header : headers) {
							mConnection.setRequestProperty(header.getKey(), header.getValue());
						}
					}
					is = mConnection.getInputStream();
					BufferedReader rd = new BufferedReader(new InputStreamReader(is));
					String line;
					StringBuffer response = new StringBuffer();
					while ((line = rd.readLine()) != null) {
						response.append(line);
					}
					rd.close();
					rsp = response.toString();
					Log.d("rsp", rsp);
					// Only a literal "True" or a valid JSON body is kept; any other body is
					// replaced with RESPONCE_ERROR so onPostExecute can branch on it.
					if (rsp.equals("True")) {

					} else if (Methods.isJSONValid(rsp)) {

					} else {
						rsp = RESPONCE_ERROR;
					}
				}
			} catch (Exception e) {
				// Any failure, from opening the connection to reading the body, is reported as a
				// connection error.
				rsp = Config.connectionError;
			} finally {
				if (mConnection != null) {
					mConnection.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On errors the empty view appears only when nothing has been loaded, so channels from
			// earlier pages stay visible if a later page fails.
			if (rsp.equals(Config.connectionError)) {
				if (mList.size() == 0)
					getEmptyView().setVisibility(View.VISIBLE);
				else
					getEmptyView().setVisibility(View.GONE);

				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
			} else if (rsp.equals(RESPONCE_ERROR)) {
				if (mList.size() == 0)
					getEmptyView().setVisibility(View.VISIBLE);
				else
					getEmptyView().setVisibility(View.GONE);

				getEmptyView().setText(R.string.Error);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
			} else if (rsp.equals("True")) {
				getEmptyView().setVisibility(View.VISIBLE);
				getEmptyView().setText(R.string.welcome);
			} else if (Methods.isJSONValid(rsp)) {
				parseResponse(rsp);
			}
			if (getProgressBar() != null)
				getProgressBar().setVisibility(View.GONE);

			super.onPostExecute(result);
		}

		/**
		 * Applies page metadata before reading the channel array: IsMandatory, TotalCount, the
		 * header text and MoreChannels, which disables the next button when "false". A missing
		 * freeChannels array throws and is only logged, leaving mList unchanged while the metadata
		 * already applied stays in effect.
		 */
		private void parseResponse(String rsp) {
			try {
				JSONObject parentObject = new JSONObject(rsp);
				parentObject.optString("ChannelsCount");
				String MsgEn = parentObject.optString("MsgEn");
				String MsgAr = parentObject.optString("MsgAr");
				final String MoreChannels = parentObject.optString("MoreChannels");
				IsMandatory = parentObject.optString("IsMandatory");
				TotalCount = parentObject.optInt("TotalChannels");
				if (getHeaderText() != null) {
					// Arabic is used only when LANGUAGE is exactly "AR"; every other value shows
					// the English message.
					if (Methods.getPref(getApplicationContext(), "LANGUAGE").equals("AR")) {
						getHeaderText().setText(MsgAr);
						MessageText = MsgAr;
					} else {
						getHeaderText().setText(MsgEn);
						MessageText = MsgEn;
					}
				}
				if (MoreChannels.equalsIgnoreCase("false")) {
					btn_next.setEnabled(false);
				}
				JSONArray jsonArray = parentObject.getJSONArray("freeChannels");
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject = jsonArray.getJSONObject(j);
					String CatEn = jsonObject.optString("CatEn");
					String CatAr = jsonObject.optString("CatAr");
					String URL1 = jsonObject.optString("URL1");
					String URL2 = jsonObject.optString("URL2");
					String version = jsonObject.optString("version");
					String IdServ = jsonObject.optString("IdServ");
					// Overwritten for each item, so after the loop it holds the last channel's
					// RowId; for example, a page ending in RowId "57" makes the next fetch send
					// ROWID 57, and an empty array keeps the previous cursor.
					RowId = jsonObject.optString("RowId");

					mList.add(new FreeChannel(CatEn, CatAr, URL1, URL2, version, IdServ, RowId));
				}
				// The grid is refreshed once, after the whole page has been appended.
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void selectAll() {
		// Works on every loaded channel across all fetched pages, not only the visible rows.
		for (int i = 0; i < mAdapter.getCount(); i++)
			mAdapter.setItemChecked(i, true);
	}

	private void unSelectAll() {
		for (int i = 0; i < mAdapter.getCount(); i++)
			mAdapter.setItemChecked(i, false);
	}

	/**
	 * Grid adapter over mList with multi-choice selection and a contextual action bar whose menu
	 * offers select all and unselect all; item ids are positions.
	 */
	public class ChannelsGridAdapter extends MultiChoiceBaseAdapter {

		private ImageLoader imageLoader;
		private DisplayImageOptions options;

		public ChannelsGridAdapter(Bundle savedInstanceState) {
			super(savedInstanceState);
			ImageLoaderInit.initImageLoader(getApplicationContext());
			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_channel_square).showImageForEmptyUri(R.drawable.default_channel_square).showImageOnFail(R.drawable.default_channel_square)
					.considerExifParams(true).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.free_channels, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returns false because the menu is static, so nothing changes when the action mode is
			// prepared.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean handled = true;
			if (item.getItemId() == R.id.action_select_all_channels) {
				selectAll();
			} else if (item.getItemId() == R.id.action_unselect_all_channels) {
				unSelectAll();
			} else {
				handled = false;
			}
			return handled;
		}

		@Override
		public String getActionModeTitle(int selectedCount) {
			// Shows the checked count against TotalCount; for example, two checked with TotalCount
			// 3 gives "2 / 3".
			return String.format("%d / %d", selectedCount, TotalCount);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public FreeChannel getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getViewImpl(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;

			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.row_grid_selectchannel, parent, false);
				holder = new ViewHolder();
				holder.channelImage = (CheckableImageView) row.findViewById(R.id.grid_selectchannel_image);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// An empty or "0" URL means there is no image; the pending load for this recycled view
			// is cancelled first, so a previous row's image cannot arrive later and replace the
			// placeholder.
			if (mList.get(position).URL1.equals("") || mList.get(position).URL1.equals("0")) {
				imageLoader.cancelDisplayTask(holder.channelImage);
				holder.channelImage.setImageResource(R.drawable.default_channel_square);
			} else {
				imageLoader.displayImage(mList.get(position).URL1, holder.channelImage, options, animationListener);
			}
			row.setBackgroundResource(R.drawable.grid_selector);
			return row;
		}

		class ViewHolder {
			CheckableImageView channelImage;
		}

		ImageLoadingListener animationListener = new AnimateFirstDisplayListener();

		/**
		 * Fades an image in only the first time its URI completes for this adapter; later loads of
		 * the same URI, such as when scrolling back, appear at once. The synchronized list gains
		 * one entry per distinct URI and is never trimmed.
		 */
		public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
