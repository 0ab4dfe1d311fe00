/*
 * Lets the user search for people by free text or by ID, lists the results in a swipeable list
 * with a "show more" footer, and opens chat, profile, favorite and block actions on each result. A
 * search starts from the keyboard's search action or the footer button and runs a SearchTask.
 * Results come back as broadcasts to the receiver that is registered in onResume and removed in
 * onPause. That receiver parses the JSON into listuser and updates the paging offsets and footer
 * through updateRowId. listuser is shared by the adapter, the swipe listener, the dialog and the
 * action helpers, so every position passed around is an index into it.
 */
package com.Zalsabex.Messenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Tasks.BlockUserTask;
import com.Zalsabex.Tasks.SearchTask;
import com.Zalsabex.Tasks.UnBlockUserTask;
import com.Zalsabex.adapters.UsersListAdapter;
import com.Zalsabex.beans.User;
import com.Zalsabex.contacts.TaskAddStarFavorite;
import com.Zalsabex.contacts.TaskDeleteStarFavorite;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.SherlockFragment;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SearchFragment extends SherlockFragment {
	Activity context;
	public SearchTask searchTask;
	public UsersListAdapter searchAdapter;
	public ArrayList<User> listuser;
	chatDbAdapter mdbadapter;
	public static final String TAG = "SEARCH_FRAGMENT_TAG";
	public static final String UPDATE_ROWID = "UPDATE_ROWID";
	public static final String UPDATE_BLOCK = "updateBlock";
	public static final String PARSE_RESPONCE_SEARCH = "PARSE_RESPONCE_SEARCH";
	public static final String PARSE_RESPONCE_BY_ID = "PARSE_RESPONCE_BY_ID";
	public static final String BUNDLE_RSP = "BUNDLE_RSP";
	public static final String BUNDLE_ROWID = "BUNDLE_ROWID";
	public static final String ACTION_DISCONNECT = "SF_DISCONNECT";


	/**
	 * lrdSearchbyid and lrdSeachText hold the paging offset that startTask passes to SearchTask
	 * for each mode, and clear() resets both to 0. searchbyid (3) and searchbytext (1) are the
	 * mode codes kept in search_case.
	 */
	public int lrdSearchbyid = 0, lrdSeachText = 0, searchbyid = 3, searchbytext = 1;

	EditText searchField;
	SwipeListView lvSearch;
	/**
	 * These are static, so every instance shares them. onDestroyView sets them to null, and
	 * updateRowId and the disconnect branch of the receiver dereference them.
	 */
	static TextView showmore, nofeeds;
	static ProgressBar progressBar;
	CheckBox searchById;
	TextView labelCheckbox;
	String searchText;
	private int search_case;

	/**
	 * Reapplies the swipe settings and sets the adapter again so the rows are rebuilt. The offset
	 * is recomputed here because convertDpToPixel depends on the current display density.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (lvSearch != null) {
			Log.d("onConfigurationChanged", newConfig.toString());
			lvSearch.setSwipeMode(3);
			lvSearch.setSwipeActionLeft(0);
			lvSearch.setOffsetLeft(convertDpToPixel(98));
			lvSearch.setOffsetRight(convertDpToPixel(0));
			lvSearch.setAnimationTime(0);
			lvSearch.setSwipeCloseAllItemsWhenMoveList(true);
			lvSearch.setSwipeOpenOnLongPress(false);
			lvSearch.setAdapter(searchAdapter);
		}
	}

	public static SearchFragment newInstance() {
		SearchFragment fragment = new SearchFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View SearchContentFragmentView = inflater.inflate(
				R.layout.fragment_search, container, false);
		context = getActivity();
		lvSearch = (SwipeListView) SearchContentFragmentView.findViewById(R.id.searchLV);
		searchById = (CheckBox) SearchContentFragmentView.findViewById(R.id.cb_searchById);
		searchField = (EditText) SearchContentFragmentView.findViewById(R.id.search_field);
		nofeeds = (TextView) SearchContentFragmentView.findViewById(R.id.nofeeds);
		labelCheckbox = (TextView) SearchContentFragmentView.findViewById(R.id.labelCheckbox);

		mdbadapter = chatDbAdapter.getInstance();
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "helveticaneueltcom_ltex.ttf");
		searchField.setTypeface(tf);
		labelCheckbox.setTypeface(tf);
		searchField.setHintTextColor(context.getResources().getColor(android.R.color.white));
		listuser = new ArrayList<User>();
		// The adapter wraps listuser itself, so each add to or clear of listuser must be followed
		// by notifyDataSetChanged before the list shows it.
		searchAdapter = new UsersListAdapter(getActivity(), listuser, TAG);
		search_case = searchbytext; // default searchbytext

		lvSearch.setSwipeMode(3);
		lvSearch.setSwipeActionLeft(0);
		lvSearch.setSwipeActionRight(0);
		lvSearch.setOffsetLeft(convertDpToPixel(98));
		lvSearch.setOffsetRight(convertDpToPixel(0));
		lvSearch.setAnimationTime(0);
		lvSearch.setSwipeCloseAllItemsWhenMoveList(false);
		lvSearch.setSwipeOpenOnLongPress(false);

		LayoutInflater inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater2.inflate(R.layout.show_more, null, false);
		lvSearch.addFooterView(footerView);
		showmore = (TextView) footerView.findViewById(R.id.showmore_btn);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		showmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passing true fetches the next page at the current mode's offset. The button
				// stays hidden and the spinner visible until updateRowId or the disconnect
				// broadcast changes them back.
				startTask(true);
				showmore.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		showmore.setVisibility(View.GONE);
		lvSearch.setAdapter(searchAdapter);

		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The text is captured before clear() resets the offsets and empties the list,
					// so a new query always starts from offset 0. Returning true consumes the
					// search action, and any other action falls through to the default handling.
					searchText = searchField.getText().toString();
					searchAdapter.notifyDataSetChanged();
					nofeeds.setVisibility(View.GONE);
					clear();
					startTask(false);
					handled = true;
				}
				return handled;
			}
		});
		searchById.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// This changes only the mode used by the next search. The current results and
				// offsets stay until the next search action clears them.
				if (isChecked)
					search_case = searchbyid;
				else
					search_case = searchbytext;
			}
		});

		// Below SDK 11 a long press opens the action dialog. The footer row sits at index
		// listuser.size(), so that position only refreshes the list.
		if(Build.VERSION.SDK_INT < 11) {

			lvSearch.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
			lvSearch.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
											   int position, long arg3) {

					if (position < listuser.size())
						show_Dialog(position);
					else
						searchAdapter.notifyDataSetChanged();
					return true;
				}
			});
		}
		if (Build.VERSION.SDK_INT >= 11){
			lvSearch.setChoiceMode( AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		}
		else
			lvSearch.setSwipeOpenOnLongPress(false);
		if (Build.VERSION.SDK_INT >= 11){

			// onCreateActionMode returns false, so no action mode is started. onDestroyActionMode
			// clears any checked row states.
			lvSearch.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
				@Override
				public void onItemCheckedStateChanged(ActionMode mode, int position,
													  long id, boolean checked) {
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
					lvSearch.unselectedChoiceStates();
				}
			});
		}
		lvSearch.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			// Before the back view opens, the row's favorite, blocked and favorite-type flags are
			// refreshed from the local database, so the back buttons match the stored state. With
			// no favorite row the type becomes "0", whereas show_Dialog uses "STAR" in that case.
			// The cursor is closed after its single read.
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
				if(mdbadapter.ifFavoriteExistinDb(listuser.get(position).UserID)){
					listuser.get(position).setIsFavorite(1);

				}else{
					listuser.get(position).setIsFavorite(0);
				}	
				if(mdbadapter.isBlocked(listuser.get(position).UserID)){
					listuser.get(position).setIsBlocked(1);

				}else{
					listuser.get(position).setIsBlocked(0);

				}
				Cursor c = mdbadapter.getFavoritebyId(listuser.get(position).UserID);
				if (c.getCount() > 0) {
					String type = c.getString(c.getColumnIndex("FAVORITE_TYPE"));
					listuser.get(position).setFavoriteType(type);

				} else {
					listuser.get(position).setFavoriteType("0");
				}
				c.close();
				searchAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
				lvSearch.closeOpenedItems();
			}

			@Override
			public void onClickFrontView(int position) {

				// A tap on the front view opens Chat for that user. The device flag is false when
				// UserMobileName is "SMS" or "WAP" and true otherwise, and the conversation type
				// is always false.
				Intent i = new Intent(getActivity(),Chat.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle b = new Bundle();
				b.putString(Chat.BUNDLE_CONTACTID, listuser.get(position).UserID);
				b.putString(Chat.BUNDLE_Contact_SERVER, listuser.get(position).UserServerName);
				b.putString(Chat.BUNDLE_Contact_NAME, listuser.get(position).UserName);
				b.putString(Chat.BUNDLE_Contact_Img_Link, listuser.get(position).UserSmallImage);


				if(listuser.get(position).UserMobileName.equals("SMS")||listuser.get(position).UserMobileName.equals("WAP")){
					b.putBoolean(Chat.BUNDLE_Contact_DEVICE, false);
				}else{
					b.putBoolean(Chat.BUNDLE_Contact_DEVICE, true);}
				b.putBoolean(Chat.BUNDLE_Conv_TYPE, false);
				i.putExtras(b);
				startActivity(i);
				Log.d("swipe", String.format("onClickFrontView %d", position));
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
			}

			@Override
			public int onChangeSwipeMode(int position) {
				if (Build.VERSION.SDK_INT >= 11)
					return -1;
				else return 0;
			}
		});



		lvSearch.setSwipeMode(3);
		lvSearch.setSwipeActionLeft(0);
		lvSearch.setOffsetLeft(convertDpToPixel(98));
		lvSearch.setOffsetRight(convertDpToPixel(0));
		lvSearch.setAnimationTime(0);
		lvSearch.setSwipeCloseAllItemsWhenMoveList(true);
		lvSearch.setSwipeOpenOnLongPress(false);

		return SearchContentFragmentView;
	}
	/**
	 * Multiplies by densityDpi/160 and truncates the result. For example, 98 dp at 240 dpi gives
	 * 98 × 1.5 = 147 px. getResources requires the fragment to be attached.
	 */
	public int convertDpToPixel(float dp){
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float fpixels = dp * (metrics.densityDpi / 160f);
		return (int) fpixels;
	}
	@Override
	public void onDestroyView() {
		// The static view fields are cleared so they do not keep the destroyed view hierarchy
		// alive. Any later use of them before onCreateView runs again would hit null.
		showmore = null;
		nofeeds = null;
		progressBar = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {

		// Registration in onResume is paired with unregistration in onPause, so broadcasts sent
		// while the fragment is paused are not received. The pair must stay balanced, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UPDATE_BLOCK);
		intentFilter.addAction(PARSE_RESPONCE_SEARCH);
		intentFilter.addAction(PARSE_RESPONCE_BY_ID);
		intentFilter.addAction(UPDATE_ROWID);
		intentFilter.addAction(ACTION_DISCONNECT);

		getActivity().registerReceiver(mIntentReceiver, intentFilter);
		super.onResume();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(mIntentReceiver);
		super.onPause();
	}

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(UPDATE_BLOCK)) {

				// The Handler binds to the looper of the thread running onReceive, which is the
				// main thread for a receiver registered this way. The refresh therefore runs on
				// the UI thread after the current message.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (searchAdapter != null)
							searchAdapter.notifyDataSetChanged();
					}
				});
			}
			else if(action.equals(PARSE_RESPONCE_SEARCH)){
				// Search responses and by-ID responses both go through parseResponseID, and a
				// broadcast without extras is ignored.
				Bundle b = intent.getExtras();
				if(b != null){
					parseResponseID(b.getString(BUNDLE_RSP));}
			}
			else if(action.equals(PARSE_RESPONCE_BY_ID)){
				Bundle b = intent.getExtras();
				if(b != null){
					parseResponseID(b.getString(BUNDLE_RSP));}

			}
			else if(action.equals(ACTION_DISCONNECT)) {
				if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {

					// A running search is cancelled on disconnect, and the footer button is shown
					// again so the user can retry that page.
					searchTask.cancel(true);
					showmore.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}

			}
		}
	};
	/**
	 * The parameter showmore hides the static field of the same name inside this method. The
	 * offset is chosen by mode. On SDK 11 and later, THREAD_POOL_EXECUTOR lets the task run
	 * alongside other AsyncTasks instead of waiting on the serial executor. Without a network
	 * connection no task starts and only a toast is shown.
	 */
	public void startTask(boolean showmore) {
		if (GetInternetConnectionStatus.haveNetworkConnection(context)) {
			int SDK_VERSION = Build.VERSION.SDK_INT;
			if(search_case == searchbyid){
				searchTask = new SearchTask(context, search_case, searchText,
						lrdSearchbyid, showmore);
				if (SDK_VERSION >= 11) {
					searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					searchTask.execute();
				}
			}else{
				searchTask = new SearchTask(context, search_case, searchText,
						lrdSeachText, showmore);
				if (SDK_VERSION >= 11) {
					searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					searchTask.execute();
				}
			}
		} else
			Toast.makeText(
					getActivity(),
					getResources().getString(
							R.string.no_internet),
					Toast.LENGTH_SHORT).show();


	}

	/**
	 * Shows nofeeds when listuser is empty. By-ID searches never offer more pages. Text searches
	 * show the button only when numberResult is 10 or more, which marks a full page. The last
	 * user's RowNumber then becomes the next offset, and a non-numeric value makes parseInt throw.
	 * For example, if RowNumber runs 1..n, a first page of 10 gives 10 − 0 = 10, so the button
	 * shows and the offset becomes 10. A second page of 4 gives 14 − 10 = 4, so the button hides.
	 */
	public void updateRowId(int search_case, int numberResult) {
		if (listuser.size() == 0) {
			nofeeds.setVisibility(View.VISIBLE);
		} else {
			nofeeds.setVisibility(View.GONE);
		}

		if (search_case == searchbyid) {
			showmore.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else if (search_case == searchbytext) {
			if (numberResult < 10) {
				showmore.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			} else {
				showmore.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}

		}
		if (search_case == searchbytext&&listuser.size()!=0) {
			lrdSeachText = Integer.parseInt(listuser.get(listuser.size() - 1).UserRowNumber);
		}

	}

	/**
	 * Resets both paging offsets and empties the shared list. The adapter is notified so the rows
	 * disappear at once.
	 */
	public void clear() {

		lrdSeachText=0;
		lrdSearchbyid=0;
		listuser.clear();
		searchAdapter.notifyDataSetChanged();
	}

	/**
	 * Does not read the response body. When the response is non-empty it calls updateRowId with a
	 * count of 0, so in text mode the show-more button stays hidden.
	 */
	public void parseResponse(String response) {
		if (response.length() > 0) {
			int numberResult=0;

			if (searchAdapter != null) {
				updateRowId(search_case, numberResult);
				searchAdapter.notifyDataSetChanged();
				Log.i("test", "size" + listuser.size());
			}

		}
	}
	/**
	 * Reads the "contacts" array and, for each entry, removes the thumbnail and full image URLs
	 * from the image loader's memory and disk caches before adding a User to listuser. optString
	 * gives "" for missing keys. A failing Integer.parseInt on IsContact, or a missing array, is
	 * caught silently. Users added before the failure stay in the list, the rest are skipped, and
	 * the footer update below still runs. An empty response skips everything, including the footer
	 * update.
	 */
	public void parseResponseID(String response){
		if (response.length() > 0) {
			try {
				JSONObject responseJson = new JSONObject(response);
				JSONArray profileArray = responseJson.getJSONArray("contacts");

				for (int i = 0; i < profileArray.length(); i++) {
					JSONObject jsonObj = profileArray.getJSONObject(i);
					String ContactNumber = jsonObj.optString( "ContactNumber");
					String userName = jsonObj.optString("Nickname");
					String userId = jsonObj.optString( "USER_ID");
					String userGender = jsonObj.optString("SEX");
					String userAge = jsonObj.optString("AGE");
					String STATUS = jsonObj.optString("STATUS");
					String E_MAIL = jsonObj.optString("FINALPM");
					String xMPP_Server_Name = jsonObj.optString("XMPP_SERVER");
					String clientType = jsonObj.optString("PhoneModel");
					String logintime = jsonObj.optString("RowNumber");
					String ThumbnailUrl = jsonObj.optString("ThumbnailUrl");
					String ImageURL = jsonObj.optString("ImageURL");
					String flagId = jsonObj.optString("CountryFlag");
					String EDUCATION = jsonObj.optString("EDUCATION");
					String mobileName = jsonObj.optString("MODELNAME");
					String IsContact = jsonObj.optString("IsContact");
					String pdescription = jsonObj.optString( "PDescription");
					String rownumber = jsonObj.optString("RowNumber");
					String CoverThumbnailUrl = jsonObj.optString("CoverThumbUrl");
					String CoverUrl = jsonObj.optString("CoverUrl");
					// Drop cached copies of the user's images so fresh ones are loaded
					MemoryCacheUtil.removeFromCache(ThumbnailUrl, ImageLoader.getInstance().getMemoryCache());
					DiscCacheUtil.removeFromCache(ThumbnailUrl, ImageLoader.getInstance().getDiscCache());
					MemoryCacheUtil.removeFromCache(ImageURL, ImageLoader.getInstance().getMemoryCache());
					DiscCacheUtil.removeFromCache(ImageURL, ImageLoader.getInstance().getDiscCache());


					if(listuser!=null)
						listuser.add(new User(userId,
								userName, userName,
								userAge, userGender,
								STATUS, ContactNumber,
								"", "", "", "",
								EDUCATION, "",
								"", "", clientType,
								xMPP_Server_Name,
								E_MAIL, ThumbnailUrl, ImageURL, mobileName,
								flagId, "", "", "",
								rownumber, 0, Integer.parseInt(IsContact), "", "", "", "", "", "", CoverThumbnailUrl, CoverUrl));}}


			catch (Exception e) {
			}if (searchAdapter != null) {
				// The count passed in is the new list size minus the text offset from before this
				// page. updateRowId compares it with 10 and then moves the offset forward.
				updateRowId(search_case, listuser.size() - lrdSeachText);

			}
			searchAdapter.notifyDataSetChanged();

		}
	}
	/**
	 * Refreshes the user's favorite, blocked and type flags from the database, as onStartOpen
	 * does, and switches the labels to "remove favorite" or "unblock" when they apply. A user with
	 * no favorite row gets type "STAR", which lets RunFavoriteTask add them. Each button runs its
	 * action and then dismisses the dialog.
	 */
	void show_Dialog(final int position) {
		final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogCustom);
		final User roomuser = listuser.get(position);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.menu_users_dialog, null);
		TextView dialogtitle = (TextView) view.findViewById(R.id.dialogtitle);
		dialogtitle.setText(roomuser.getUserName());
		TextView profile = (TextView) view
				.findViewById(R.id.menu_dialog_profile);
		TextView favorite = (TextView) view
				.findViewById(R.id.menu_dialog_favorite);
		TextView block = (TextView) view.findViewById(R.id.menu_dialog_block);
		

		if(mdbadapter.ifFavoriteExistinDb(listuser.get(position).UserID)){
			listuser.get(position).setIsFavorite(1);
			favorite.setText(getResources().getString(R.string.Remv_fav));

		}else{
			listuser.get(position).setIsFavorite(0);
		}	
		if(mdbadapter.isBlocked(listuser.get(position).UserID)){
			listuser.get(position).setIsBlocked(1);
			block.setText(getResources().getString(R.string.Unblock));
		}else{
			listuser.get(position).setIsBlocked(0);
		}
		Cursor c = mdbadapter.getFavoritebyId(listuser.get(position).UserID);
		if (c.getCount() > 0) {
			String type = c.getString(c.getColumnIndex("FAVORITE_TYPE"));
			listuser.get(position).setFavoriteType(type);	
		} else {
			listuser.get(position).setFavoriteType("STAR");
		}
		c.close();
		searchAdapter.notifyDataSetChanged();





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

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();

	}

	/**
	 * Runs only when the "Is_full_Access" preference equals "2"; otherwise a toast is shown. The
	 * local isBlocked flag is flipped before the block or unblock task starts, so the list shows
	 * the new state at once. The unblock task also receives listuser and the position.
	 */
	private void RunBlockTast(final int position) {

		if (Methods.getPref(getActivity(), "Is_full_Access").equals("2")) {
			if (listuser.get(position).isBlocked == 0) {
				listuser.get(position).setIsBlocked(1);
				final User roomuser = listuser.get(position);
				final BlockUserTask blockTask = new BlockUserTask(context,roomuser.UserID, null, roomuser);
				final int SDK_VERSION = Build.VERSION.SDK_INT;
				if (blockTask.getStatus() != AsyncTask.Status.RUNNING) {
					if (SDK_VERSION >= 11)
						blockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						blockTask.execute();
				}

			} else {
				listuser.get(position).setIsBlocked(0);
				final User roomuser = listuser.get(position);
				final UnBlockUserTask unblockTask = new UnBlockUserTask(context,roomuser.UserID, null, roomuser,"SEARCH_FRAGMENT_TAG",listuser,position);
				final int SDK_VERSION = Build.VERSION.SDK_INT;
				if (unblockTask.getStatus() != AsyncTask.Status.RUNNING) {
					if (SDK_VERSION >= 11)
						unblockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						unblockTask.execute();
				}

				
			}
			searchAdapter.notifyDataSetChanged();
		}else
			Toast.makeText(getActivity(), getResources().getString(R.string.no_full_access),Toast.LENGTH_SHORT).show();
	}

	/**
	 * Checks full access first, then the network, then the favorite type. Only "STAR" favorites
	 * can be toggled here, and any other type shows the cannot_delete_fav toast. isFavorite is
	 * flipped locally before the add or delete task starts.
	 */
	private void RunFavoriteTask(final int position){
		if (Methods.getPref(getActivity(), "Is_full_Access").equals("2")) {

			if (GetInternetConnectionStatus.haveNetworkConnection(getActivity())) {
				if(listuser.get(position).getFavoriteType().equals("STAR")){
					if(listuser.get(position).getIsFavorite()==0){
						listuser.get(position).setIsFavorite(1);
						final User favorite = listuser.get(position);
						final TaskAddStarFavorite task = new TaskAddStarFavorite(getActivity(),favorite.UserID, null, favorite);
						final int SDK_VERSION = Build.VERSION.SDK_INT;
						if (SDK_VERSION >= 11)
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							task.execute();

					}else{
						listuser.get(position).setIsFavorite(0);
						final User favorite = listuser.get(position);
						final TaskDeleteStarFavorite task = new TaskDeleteStarFavorite(getActivity(),favorite.UserID, null);
						final int SDK_VERSION = Build.VERSION.SDK_INT;
						if (SDK_VERSION >= 11)
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							task.execute();



					}

				}else  {
					Toast.makeText(getActivity(),
							getActivity().getResources().getString(R.string.cannot_delete_fav), Toast.LENGTH_SHORT).show();
				}

			} else
				Toast.makeText(getActivity(),
						getActivity().getResources().getString(R.string.no_internet),
						Toast.LENGTH_SHORT).show();

		} else {
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.no_full_access),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Packs the user's fields into the bundle with FROM_WHERE set to "MAIN". The favorite and
	 * block flags are sent as the strings "0" or "1". Open swipe rows are closed before the
	 * profile activity starts.
	 */
	private void OpenProfile(int position){
		Intent PROFILE_INTENT = new Intent(getActivity().getApplicationContext(),UserProfileActivity.class);
		Bundle bundlep = new Bundle();
		bundlep.putString("FROM_WHERE", "MAIN");
		final User favorite = listuser.get(position);
		bundlep.putString("user_id", favorite.UserID);
		bundlep.putString("username", favorite.UserName);
		bundlep.putString("age", favorite.getUserAge());
		bundlep.putString("gender", favorite.getUserGender());
		bundlep.putString("mobilename", favorite.UserMobileName);
		bundlep.putString("xmppserver", favorite.UserServerName);
		bundlep.putString("userdesc", favorite.UserPersonalMessage);
		bundlep.putString("image", favorite.UserSmallImage);
		bundlep.putString("mobilename", favorite.UserMobileName);
		bundlep.putString("flagid", favorite.UserFlagId);
		bundlep.putString("favorite",listuser.get(position).isFavorite+"");
		bundlep.putString("block",listuser.get(position).isBlocked+"");

		PROFILE_INTENT.putExtras(bundlep);
		lvSearch.closeOpenedItems();
		startActivity(PROFILE_INTENT);
	}

}
