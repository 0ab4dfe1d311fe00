/*
 * Shows a user search screen whose sliding drawer holds age fields and status and education
 * spinners, with results in a swipeable list that pages in batches. onCreateView fills the
 * spinners from a JSON profiling preference; the search button clears the list, resets the static
 * RowId and calls startTask, which runs an AdvancedSearchTask. Replies arrive by broadcast:
 * PARSE_ADV_RESPONCE hands the JSON to parseResponse, which appends users and calls updateRowId to
 * set the footer and the next RowId. The receiver is registered only from onResume to onPause.
 * Taps, swipes and long presses lead to chat, profile, favorite and block actions checked against
 * chatDbAdapter.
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
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Tasks.AdvancedSearchTask;
import com.Zalsabex.Tasks.BlockUserTask;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AdvancedSeachFragment extends SherlockFragment {

	SwipeListView lvAdvSearch;
	public UsersListAdapter searchAdapter;
	SlidingDrawer slidingDrawer;
	ImageView slidingButton;
	Spinner spinnerStatus;
	Spinner spinnerEducation;
	EditText etageLow;
	EditText etgeHigh;
	ImageView searchButton;
	/**
	 * Local database singleton consulted for favorite and blocked state whenever a row is swiped
	 * open or its dialog is shown.
	 */
	chatDbAdapter mdbadapter;
	private TextView showmore;
	private ProgressBar progressBar;
	ArrayList<SpinnerItem> listStatus;
	ArrayList<SpinnerItem> listEducation;
	SpinnerItemAdapter statusAdapter;
	SpinnerItemAdapter educationAdapter;
	/**
	 * Backing list handed to searchAdapter; it is cleared, appended and edited in place, and
	 * changes are published with notifyDataSetChanged rather than by building a new adapter.
	 */
	public ArrayList<User> listuser;
	private TextView nofeeds;

	/**
	 * Tag identifying this screen, passed to UsersListAdapter and UnBlockUserTask.
	 */
	public static final String TAG = "ADVANCED_SEARCH_FRAGMENT";

	public static AdvancedSeachFragment newInstance() {
		return new AdvancedSeachFragment();
	}

	/**
	 * Search criteria kept between calls. The search button is the only place that reads ageLow
	 * and ageHigh from the fields, so a show-more request reuses the ages of the last search.
	 * startTask recomputes statusId and EducationId.
	 */
	String statusId;
	String ageLow;
	String ageHigh;
	String EducationId;

	/**
	 * Broadcast action that makes the receiver redraw the list through a Handler; no data is
	 * reloaded.
	 */
	public static final String UPDATE_ADV_BLOCK = "update_ADVBlock";
	/**
	 * Paging cursor passed to AdvancedSearchTask. updateRowId changes it, only when the list is
	 * non-empty, and a new search resets it. Because it is static, it outlives any single fragment instance.
	 */
	static int RowId = 0;

	/**
	 * The most recent search task, kept so ACTION_DISCONNECT can cancel it while it runs.
	 */
	private AdvancedSearchTask advSearchTask;

	/**
	 * Broadcast actions handled by mIntentReceiver: a JSON reply to parse, a result count for
	 * updateRowId, and a request to cancel the running search.
	 */
	public static final String PARSE_ADV_RESPONCE = "PARSE_ADV_RESPONCE";
	public static final String UPDATE_ADV_ROWID = "UPDATE_ADV_ROWID";
	public static final String ACTION_DISCONNECT = "ASF_DISCONNECT";
	
	
	/**
	 * Extras keys: the JSON string for PARSE_ADV_RESPONCE and the int count for UPDATE_ADV_ROWID.
	 */
	public static final String BUNDLE_ADV_RSP="BUNDLE_ADV_RSP";
	public static final String BUNDLE_ADV_ROWID ="BUNDLE_ADV_ROWID";
	/**
	 * Reapplies the same swipe settings used at the end of onCreateView, with offsets recomputed
	 * from the current display metrics. It then re-attaches the adapter so rows are rebuilt for
	 * the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (lvAdvSearch != null) {

			Log.d("onConfigurationChanged", newConfig.toString());

			lvAdvSearch.setSwipeMode(3);
			lvAdvSearch
					.setSwipeActionLeft(0);

			lvAdvSearch.setOffsetLeft(convertDpToPixel(98));

			lvAdvSearch.setOffsetRight(convertDpToPixel(0));

			lvAdvSearch.setAnimationTime(0);
			lvAdvSearch.setSwipeCloseAllItemsWhenMoveList(true);
			lvAdvSearch.setSwipeOpenOnLongPress(false);

			lvAdvSearch.setAdapter(searchAdapter);
		}
	}

	/**
	 * Finds the widgets, opens the drawer with default ages 18 to 27 and fills both spinners from
	 * the profiling JSON. It then adds the show-more footer and sets the click, spinner, drawer,
	 * choice-mode and swipe listeners. listuser and searchAdapter are created fresh here, so each
	 * new view starts with an empty result list.
	 */
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ADVSearchContentFragmentView = inflater.inflate(
				R.layout.fragment_advanced_seach, container, false);

		lvAdvSearch = (SwipeListView) ADVSearchContentFragmentView
				.findViewById(R.id.advancedLV);
		listuser = new ArrayList<User>();
		searchAdapter = new UsersListAdapter(getActivity(), listuser,
				TAG);
		nofeeds = (TextView) ADVSearchContentFragmentView
				.findViewById(R.id.nofeeds);
		slidingDrawer=(SlidingDrawer)ADVSearchContentFragmentView.findViewById(R.id.SlidingDrawer);
		slidingButton=(ImageView)ADVSearchContentFragmentView.findViewById(R.id.slideButton);

		spinnerStatus = (Spinner) ADVSearchContentFragmentView
				.findViewById(R.id.spinnerStatus);
		spinnerEducation = (Spinner) ADVSearchContentFragmentView
				.findViewById(R.id.spinnerEducation);
		etageLow = (EditText) ADVSearchContentFragmentView
				.findViewById(R.id.ageLow);
		etgeHigh = (EditText) ADVSearchContentFragmentView
				.findViewById(R.id.ageHigh);
		searchButton = (ImageView) ADVSearchContentFragmentView
				.findViewById(R.id.seachButton);
		// open sliding drawer
		slidingDrawer.open();
		slidingDrawer.setEnabled(true);
		// Default age range shown before the first search; the user can edit it, and startTask
		// fills in blanks.
		etageLow.setText("18");
		etgeHigh.setText("27");

		// start get data
		String variables = Methods.getPref(getActivity(),
				Config.GLOBAL_PROFILING);
		if (variables.equals("[null]")) {
			variables = Methods.getPref(getActivity(),
					Config.GLOBAL_PROFILING);
		}
		try {
			// Expected shape: an array of objects with VariableName and a data array. Status
			// entries give IdStatus, StatusAr and StatusEn, and Education entries give
			// IdEducation, EducationAr and EducationEn. Other variable names are ignored.
			JSONArray jsonArray = new JSONArray(variables);
			int i;
			for (i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String variableName = jsonObject.getString("VariableName");
				if (variableName.equals("Status")) {
					JSONArray status = jsonObject.getJSONArray("data");
					this.listStatus = new ArrayList<SpinnerItem>();
					// The first entry is an "any" choice with ID "0", so position 0 means no
					// status filter; a data array of three items yields four spinner rows.
					listStatus.add(new SpinnerItem("0", getResources()
							.getString(R.string.any), getResources().getString(
							R.string.any), ""));

					int b;
					for (b = 0; b < status.length(); b++) {

						JSONObject obj = status.getJSONObject(b);
						listStatus.add(new SpinnerItem(obj
								.getString("IdStatus"), obj
								.getString("StatusAr"), obj
								.getString("StatusEn"), ""));

					}
					statusAdapter = new SpinnerItemAdapter(getActivity(),
							listStatus);
					spinnerStatus.setAdapter(statusAdapter);
				}

				else if (variableName.equals("Education")) {
					JSONArray education = jsonObject.getJSONArray("data");
					this.listEducation = new ArrayList<SpinnerItem>();
					listEducation.add(new SpinnerItem("0", getResources()
							.getString(R.string.any), getResources().getString(
							R.string.any), ""));
					int c;
					for (c = 0; c < education.length(); c++) {
						JSONObject obj = education.getJSONObject(c);
						listEducation.add(new SpinnerItem(obj
								.getString("IdEducation"), obj
								.getString("EducationAr"), obj
								.getString("EducationEn"), ""));

					}
					educationAdapter = new SpinnerItemAdapter(getActivity(),
							listEducation);
					spinnerEducation.setAdapter(educationAdapter);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// end get data

		mdbadapter = chatDbAdapter.getInstance(); 
		
		LayoutInflater inflater2 = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer sits after the last user row, so its list position equals listuser.size();
		// the long-click handler relies on that to ignore it.
		View footerView = inflater2.inflate(R.layout.show_more, null, false);
		lvAdvSearch.addFooterView(footerView);
		showmore = (TextView) footerView.findViewById(R.id.showmore_btn);
		progressBar = (ProgressBar) footerView
				.findViewById(R.id.progressBar);

		showmore.setOnClickListener(new View.OnClickListener() {
			// Requests the next page with the current RowId. The button stays hidden and the
			// progress bar shown until updateRowId or ACTION_DISCONNECT restores them.
			@Override
			public void onClick(View v) {
				startTask(true);
				showmore.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		showmore.setVisibility(View.GONE);

		lvAdvSearch.setAdapter(searchAdapter);

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ageLow = etageLow.getText().toString();
				ageHigh = etgeHigh.getText().toString();

				slidingDrawer.close();
				nofeeds.setVisibility(View.GONE);
				listuser.clear();
				RowId = 0;
				searchAdapter.notifyDataSetChanged();
				startTask(false);

			}
		});

		spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				// startTask replaces this value by reading the selected SpinnerItem's ID straight
				// from the adapter, so this listener's value never reaches a search.
				statusId = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		spinnerEducation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				EducationId = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// sliding drawer

		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				// The drawer icon shows the off image while open and the on image while closed.
				slidingButton.setImageResource(R.drawable.slide_icon_off);

			}
		});

		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				slidingButton.setImageResource(R.drawable.slide_icon_on);

			}
		});

		// Below API 11 a long press opens the per-user dialog. The size check skips the footer
		// row, whose position is one past the last user.
		if (android.os.Build.VERSION.SDK_INT < 11) {
			lvAdvSearch.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

			lvAdvSearch
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, final int position, long arg3) {
							final int pos = position;
							if (listuser.size() > pos) {
								show_Dialog(position);
							} else {
								searchAdapter.notifyDataSetChanged();
								searchAdapter.notifyDataSetChanged();
							}
							return true;
						}
					});
		}

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			lvAdvSearch.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		} else {
			lvAdvSearch.setSwipeOpenOnLongPress(false);
		}
		if (android.os.Build.VERSION.SDK_INT >= 11) {

			// Returning false from onCreateActionMode aborts the contextual action mode, so
			// multi-choice selection never opens a menu; onDestroyActionMode clears any marked
			// rows.
			lvAdvSearch
					.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
						@Override
						public boolean onCreateActionMode(ActionMode mode,
								Menu menu) {

							return false;
						}

						@Override
						public void onDestroyActionMode(ActionMode mode) {
							lvAdvSearch.unselectedChoiceStates();
						}

						@Override
						public void onItemCheckedStateChanged(ActionMode mode,
								int position, long id, boolean checked) {

						}

						@Override
						public boolean onActionItemClicked(ActionMode mode,
								MenuItem item) {

							return false;

						}

						public boolean onPrepareActionMode(ActionMode mode,
								Menu menu) {
							return false;
						}
					});
		}

		// swipe list listener

		lvAdvSearch
				.setSwipeListViewListener(new BaseSwipeListViewListener() {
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

					// Before a row's back view opens, its favorite flag, blocked flag and favorite
					// type are refreshed from the local database so the revealed controls match
					// stored state. A user with no favorite row gets type "0", the only type
					// RunFavoriteTask toggles.
					@Override
					public void onStartOpen(int position, int action,
							boolean right) {
						if (mdbadapter
								.ifFavoriteExistinDb(listuser.get(position).UserID)) {
							listuser.get(position).setIsFavorite(1);

						} else {
							listuser.get(position).setIsFavorite(0);
						}
						if (mdbadapter
								.isBlocked(listuser.get(position).UserID)) {
							listuser.get(position).setIsBlocked(1);
						} else {
							listuser.get(position).setIsBlocked(0);
						}
						Cursor c =mdbadapter
								.getFavoritebyId(listuser.get(position).UserID);
						if (c.getCount() > 0) {
							String type = c
									.getString(c
											.getColumnIndex("FAVORITE_TYPE"));
							listuser.get(position).setFavoriteType(type);

						} else {
							listuser.get(position).setFavoriteType("0");
						}
						c.close();
						searchAdapter.notifyDataSetChanged();
					}

					@Override
					public void onStartClose(int position, boolean right) {
						Log.d("swipe", String.format("onStartClose %d",
								position));
						lvAdvSearch.closeOpenedItems();

					}

					@Override
					public void onClickFrontView(int position) {
					
						Intent i = new Intent(getActivity(), Chat.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						Bundle b = new Bundle();
						b.putString(Chat.BUNDLE_CONTACTID,
								listuser.get(position).UserID);
						b.putString(Chat.BUNDLE_Contact_SERVER,
								listuser.get(position).UserServerName);
						b.putString(Chat.BUNDLE_Contact_NAME, listuser
								.get(position).getUserName());
						b.putString(Chat.BUNDLE_Contact_Img_Link,
								listuser.get(position).UserSmallImage);
						if (!listuser.get(position).UserMobileName
										.equals("SMS") && !listuser
										.get(position).UserMobileName
										.equals("WAP")) {
							b.putBoolean(Chat.BUNDLE_Contact_DEVICE, true);
						} else {
							b.putBoolean(Chat.BUNDLE_Contact_DEVICE, false);
						}
						b.putBoolean(Chat.BUNDLE_Conv_TYPE, false);
						i.putExtras(b);
						startActivity(i);

						Log.d("swipe",
								String.format("onClickFrontView %d", position));
					}

					@Override
					public void onClickBackView(int position) {
						Log.d("swipe",
								String.format("onClickBackView %d", position));
					}

					@Override
					public void onDismiss(int[] reverseSortedPositions) {
					}

					@Override
					public int onChangeSwipeMode(int position) {
						if (android.os.Build.VERSION.SDK_INT >= 11) {
							return -1;
						} else {
							return 0;
						}
					}

				});

		// Swipe settings are applied after the listener is set; onConfigurationChanged repeats
		// this block.
		lvAdvSearch.setSwipeMode(3);
		lvAdvSearch.setSwipeActionLeft(0);

		lvAdvSearch.setOffsetLeft(convertDpToPixel(98));

		lvAdvSearch.setOffsetRight(convertDpToPixel(0));

		lvAdvSearch.setAnimationTime(0);
		lvAdvSearch.setSwipeCloseAllItemsWhenMoveList(true);
		lvAdvSearch.setSwipeOpenOnLongPress(false);

		return ADVSearchContentFragmentView;

	}
	
	// BroadcastReceiver
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() { 
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(UPDATE_ADV_BLOCK)) {
				// Posts the redraw to a Handler on the receiving thread's looper, so it runs after
				// onReceive returns.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						
						if (searchAdapter != null) {
							searchAdapter.notifyDataSetChanged();
						}
						
					}
				});
				
			}else if (action.equals(PARSE_ADV_RESPONCE)){
				Bundle b=intent.getExtras();
				if (b!=null){
					parseResponse(b.getString(BUNDLE_ADV_RSP));
				}
			}else if (action.equals(UPDATE_ADV_ROWID)){
				Bundle b=intent.getExtras();
				if (b!=null){
					updateRowId(b.getInt(BUNDLE_ADV_ROWID));
				}
			}else if (action.equals(ACTION_DISCONNECT)){
				 // A task is cancelled only while still running. The show-more button is brought
				 // back so the page can be requested again.
				 if (advSearchTask != null && advSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
					 advSearchTask.cancel(true);
					 showmore.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
				 }
				
			}

		}
	};

	

	// registers the broadcast receiver
	@Override
	public void onResume() {
		// Registers for all four actions each time the fragment resumes. onPause unregisters, so
		// the two calls must stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_ADV_BLOCK); 
		filter.addAction(PARSE_ADV_RESPONCE); 
		filter.addAction(UPDATE_ADV_ROWID); 
		filter.addAction(ACTION_DISCONNECT); 
		
		// From API 33 the receiver is registered as not exported, so it only gets broadcasts sent
		// from within the app.
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(mIntentReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mIntentReceiver, filter);
		}
		
		super.onResume();
	}

	// unregisters the broadcast receiver
	@Override
	public void onPause() { 
		getActivity().unregisterReceiver(mIntentReceiver);
		super.onPause(); 
	}

	/**
	 * Needs a network connection; without one it only shows a toast. The criteria come from the
	 * spinner selections and the stored ages: a blank lower age becomes "0" and a blank upper age
	 * "100", so fields "" and "30" search 0 to 30. The task gets the current RowId, which is 0 for
	 * a new search and the last row number for a next page.
	 */
	@SuppressLint("NewApi")
	public void startTask(boolean showmore) {
		// post to adv servlet

		if (GetInternetConnectionStatus
				.haveNetworkConnection(getActivity())) {

			SpinnerItem status1 = statusAdapter.getItem(spinnerStatus
					.getSelectedItemPosition());
			if (status1.getID().equals(
					getResources().getString(R.string.any))) {
				statusId = "0";
			} else {
				statusId = status1.getID();
			}

			SpinnerItem education = educationAdapter
					.getItem(spinnerEducation.getSelectedItemPosition());
			if (education.getID().equals(
					getResources().getString(R.string.any))) {
				EducationId = "0";
			} else {
				EducationId = education.getID();
			}

			if (ageLow.trim().equals("")) {
				ageLow = "0";
			}

			if (ageHigh.trim().equals("")) {
				ageHigh = "100";
			}

			if (statusId.equals("0")) {
				statusId = "0";
			}

			advSearchTask = new AdvancedSearchTask(this.getActivity(), ageLow,
					ageHigh, statusId, EducationId, "0",
					RowId, showmore);

			// From API 11 the task runs on the thread pool, so it can overlap other AsyncTasks
			// instead of queuing on the default serial executor.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				advSearchTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[0]);
			} else {
				advSearchTask.execute(new Void[0]);
			}

		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.no_internet),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Runs after each result batch. The empty label shows only when the list holds no users at
	 * all, and the footer button shows only when the batch had at least 10 users, so 10 shows it
	 * and 7 hides it. The progress bar is always hidden. RowId then becomes the last user's row
	 * number, parsed as an int, and stays unchanged when the list is empty.
	 */
	public void updateRowId(int numberresult) {
		Log.i("test", "numberres" + numberresult);
		if (listuser.size() == 0) {
			nofeeds.setVisibility(View.VISIBLE);
		} else {
			nofeeds.setVisibility(View.GONE);
		}

		if (numberresult < 10) {
			showmore.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else {
			showmore.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
		if (listuser.size() != 0) {
			RowId = Integer.parseInt(listuser.get(listuser.size() - 1).UserRowNumber);
		}

	}

	/**
	 * Expects an object with MoreContacts and a contacts array, and appends one User per contact
	 * to listuser; an empty string does nothing. MoreContacts sets the button first, but
	 * updateRowId then decides by count, so "true" with 7 contacts ends hidden. A parse error,
	 * such as a non-numeric IsContact, stops the loop, and users added before it are kept and
	 * still counted.
	 */
	public void parseResponse(String json) {
		int NumberResult = 0;
		if (json.length() > 0) {
			try {
				JSONObject jso = new JSONObject(json);
				String moreContacts = jso.getString("MoreContacts");
				try {
					if (moreContacts.equals("false")) {
						showmore.setVisibility(View.GONE);
					} else {
						showmore.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONArray profileArray = jso.getJSONArray("contacts");

				for (int i = 0; i < profileArray.length(); i++) {
					JSONObject e = profileArray.getJSONObject(i);
					String ContactNumber = e.optString("ContactNumber");
					String userName = e.optString("Nickname");
					String userId = e.optString("USER_ID");
					String userGender = e.optString("SEX");
					String userAge = e.optString("AGE");
					String STATUS = e.optString("STATUS");
					String FINALPM = e.optString("FINALPM");
					String xMPP_Server_Name = e.optString("XMPP_SERVER");
					String clientType = e.optString("PhoneModel");
					e.optString("RowNumber");
					String ThumbnailUrl = e.optString("ThumbnailUrl");
					String ImageURL = e.optString("ImageURL");
					String flagId = e.optString("CountryFlag");
					String EDUCATION = e.optString("EDUCATION");
					String mobileName = e.optString("MODELNAME");
					String IsContact=e.optString("IsContact");
					e.optString("PDescription");
					String rowNumber = e.optString("RowNumber"); 
					String coverthumbURL=e.optString("CoverThumbUrl");
					String coverURL=e.optString("CoverUrl");
					
					
					if (listuser != null) {
						listuser.add(new User(
								userId,
								userName,
								userName,
								userAge,
								userGender,
								STATUS,
								ContactNumber,
								"",
								"",
								"", 
								"",
								EDUCATION,
								"",
								"",
								"",
								clientType,
								xMPP_Server_Name,
								FINALPM,
								ThumbnailUrl,
								ImageURL,
								mobileName,
								flagId, 
								"", "", "", rowNumber, 0,Integer.parseInt(IsContact)
								, "", "", "", "","","",
								coverthumbURL, coverURL));
						NumberResult++;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// updateRowId runs before the redraw, so RowId already points at the new last row when
			// the list refreshes.
			if (searchAdapter != null) {
				updateRowId(NumberResult);
				searchAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Scales by densityDpi / 160 and truncates, so 98 dp is 147 px at 240 dpi and 196 px at 320
	 * dpi.
	 */
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * Builds the per-user menu dialog. It refreshes favorite, blocked and favorite type from the
	 * local database and relabels the favorite and block entries when the user is already a
	 * favorite or blocked. Its profile, favorite and block actions each dismiss the dialog and use
	 * the position captured here.
	 */
	void show_Dialog(final int position) {
		final Dialog dialog = new Dialog(getActivity(),
				R.style.ThemeDialogCustom);

		final User roomuser = listuser.get(position);

		final View view = getActivity().getLayoutInflater().inflate(
				R.layout.menu_users_dialog, null);

		TextView dialogtitle = (TextView) view
				.findViewById(R.id.dialogtitle);
		dialogtitle.setText(roomuser.getUserName());

		TextView profile = (TextView) view
				.findViewById(R.id.menu_dialog_profile);

		TextView favorite = (TextView) view
				.findViewById(R.id.menu_dialog_favorite);

		TextView block = (TextView) view.findViewById(R.id.menu_dialog_block);
		// refresh favorite and block state
		if (mdbadapter.ifFavoriteExistinDb(listuser.get(position).UserID)) {
			listuser.get(position).setIsFavorite(1);
			favorite.setText(getResources().getString(R.string.Remv_fav));

		} else {
			listuser.get(position).setIsFavorite(0);
		}
		if (mdbadapter.isBlocked(listuser.get(position).UserID)) {
			listuser.get(position).setIsBlocked(1);
			block.setText(getResources().getString(R.string.Unblock));
		} else {
			listuser.get(position).setIsBlocked(0);
		}

		// get fav type
		Cursor c = mdbadapter.getFavoritebyId(listuser.get(position).UserID);
		if (c.getCount() > 0) {
			String type = c.getString(c
					.getColumnIndex("FAVORITE_TYPE"));
			listuser.get(position).setFavoriteType(type);
		} else {
			listuser.get(position).setFavoriteType("0");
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
	 * Needs the Is_full_Access preference to be "2", otherwise it only shows a toast. The blocked
	 * flag is flipped locally before the block or unblock task starts, so the list shows the new
	 * state at once, and the task gets that same User object.
	 */
	private void RunBlockTast(int position) {
		if (Methods.getPref(getActivity(), "Is_full_Access")
				.equals("2")) {
			if (listuser.get(position).isBlocked == 0) {
				listuser.get(position).setIsBlocked(1);
				User roomuser = listuser.get(position);
				BlockUserTask task = new BlockUserTask(getActivity(),
						roomuser.UserID, null, roomuser);
				if (Build.VERSION.SDK_INT >= 11) {
					if (task.getStatus() != AsyncTask.Status.RUNNING) {
						task.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new Void[0]);

					}

				} else {
					if (task.getStatus() != AsyncTask.Status.RUNNING) {
						task.execute(new Void[0]);
					}
				}

			} else {
				listuser.get(position).setIsBlocked(0);
				User roomuser = listuser.get(position);

				UnBlockUserTask task1 = new UnBlockUserTask(getActivity(),
						roomuser.UserID, null, roomuser,
						TAG, null, position);

				if (Build.VERSION.SDK_INT >= 11) {
					if (task1.getStatus() != AsyncTask.Status.RUNNING) {
						task1.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new Void[0]);

					}

				} else {
					if (task1.getStatus() != AsyncTask.Status.RUNNING) {
						task1.execute(new Void[0]);
					}
				}

			}

			searchAdapter.notifyDataSetChanged();
		} else {

			Toast.makeText(getActivity(),
					getResources().getString(R.string.no_full_access),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Requires full access and a network connection. Only users whose favorite type is "0" are
	 * toggled; any other type shows the cannot_delete_fav message. isFavorite flips locally before
	 * the task runs.
	 */
	private void RunFavoriteTask(int position) {
		if (Methods.getPref(getActivity(), "Is_full_Access")
				.equals("2")) {
			if (GetInternetConnectionStatus
					.haveNetworkConnection(getActivity())) {
				if (listuser.get(position).getFavoriteType()
						.equals("0")) {

					if (listuser.get(position).getIsFavorite() == 0) {
						listuser.get(position).setIsFavorite(1);
						User favor = listuser.get(position);
						TaskAddStarFavorite task = new TaskAddStarFavorite(
								getActivity(), favor.UserID, null,
								favor);

						// From API 11 the task uses the thread pool rather than the default serial
						// executor.
						if (Build.VERSION.SDK_INT >= 11)
							task.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new Void[0]);
						else
							task.execute(new Void[0]);
					} else {
						listuser.get(position).setIsFavorite(0);
						User favor = listuser.get(position);
						TaskDeleteStarFavorite task = new TaskDeleteStarFavorite(
								getActivity(), favor.UserID, null);

						if (Build.VERSION.SDK_INT >= 11)
							task.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new Void[0]);
						else
							task.execute(new Void[0]);
					}

				} else {
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.cannot_delete_fav),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.no_internet), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.no_full_access), Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Passes the user's fields to UserProfileActivity as strings. Favorite and block go as the int
	 * flags turned into text, so a blocked user sends "1". Opened swipe rows are closed before
	 * leaving.
	 */
	private void OpenProfile(int position) {

		Intent PROFILE_INTENT = new Intent(getActivity()
				.getApplicationContext(), UserProfileActivity.class);
		Bundle bundlep = new Bundle();
		bundlep.putString("FROM_WHERE", "MAIN");
		User userInfo = listuser.get(position);
		bundlep.putString("user_id", userInfo.UserID);
		bundlep.putString("username", userInfo.UserName);
		bundlep.putString("age", userInfo.getUserAge());
		bundlep.putString("gender", userInfo.getUserGender());
		bundlep.putString("mobilename", userInfo.UserMobileName);
		bundlep.putString("xmppserver", userInfo.UserServerName);
		bundlep.putString("userdesc", userInfo.UserPersonalMessage);
		bundlep.putString("image", userInfo.UserSmallImage);
		bundlep.putString("mobilename", userInfo.UserMobileName);
		bundlep.putString("flagid", userInfo.UserFlagId);  
		bundlep.putString("favorite", listuser.get(position).isFavorite + "");
		bundlep.putString("block", listuser.get(position).isBlocked + "");
		PROFILE_INTENT.putExtras(bundlep);
		lvAdvSearch.closeOpenedItems();
		startActivity(PROFILE_INTENT);

	}

	/*
	 * ---------- Spinner Adapter -----------------------------------
	 */
	public static class SpinnerItem {
		public SpinnerItem(String iD, String nameAr, String nameEn,
				String nameUr) {
			super();
			ID = iD;
			NameAr = nameAr;
			NameEn = nameEn;
			NameUr = nameUr;
		}

		String ID;
		String NameAr;
		String NameEn;
		String NameUr;

		public String getID() {
			return ID;
		}

		public void setID(String iD) {
			ID = iD;
		}

		public String getNameAr() {
			return NameAr;
		}

		public void setNameAr(String nameAr) {
			NameAr = nameAr;
		}

		public String getNameEn() {
			return NameEn;
		}

		public void setNameEn(String nameEn) {
			NameEn = nameEn;
		}

		public String getNameUr() {
			return NameUr;
		}

		public void setNameUr(String nameUr) {
			NameUr = nameUr;
		}

	}

	/**
	 * Renders SpinnerItems in the language from the LANGUAGE preference: "EN" in any letter case
	 * picks the English name, left aligned, and any other value the Arabic name, right aligned.
	 * Each call inflates a new row without reusing convertView and returns the TextView found in
	 * it. Drop-down rows pick the name the same way but keep the layout's colour and gravity.
	 */
	public class SpinnerItemAdapter extends ArrayAdapter<SpinnerItem> {
		private Activity context;
		private ArrayList<SpinnerItem> values;

		public SpinnerItemAdapter(Activity context,
				ArrayList<SpinnerItem> list) {
			super(context, R.layout.spinner_item, list);
			this.context = context;
			this.values = list;
		}

		public int getCount() {
			return values.size();
		}

		public SpinnerItem getItem(int position) {
			return values.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = context.getLayoutInflater();
			View rowView = inflater.inflate(R.layout.spinner_item, parent,
					false);

			TextView label = (TextView) rowView
					.findViewById(R.id.spinnerText);
			label.setTextColor(Color.WHITE);
			if (Methods.getPref(context, "LANGUAGE")
					.equalsIgnoreCase("EN")) {
				label.setText(values.get(position).getNameEn());
				label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else {
				label.setText(values.get(position).getNameAr());
				label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			}

			return label;
		}

		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View rowView = inflater.inflate(R.layout.spinner_item, parent,
					false);
			TextView label = (TextView) rowView
					.findViewById(R.id.spinnerText);
			if (Methods.getPref(context, "LANGUAGE")
					.equalsIgnoreCase("EN")) {
				label.setText(values.get(position).getNameEn());
			} else {
				label.setText(values.get(position).getNameAr());
			}
			return label;
		}

	}

	/*
	 * ---------- Spinner Adapter -----------------------------------
	 */

	public class SpinnerAdapter extends ArrayAdapter<String> {
		private Activity context;
		private List<String> list;

		public SpinnerAdapter(Activity context, List<String> list) {
			super(context, R.layout.aboutlist_row, list);
			this.context = context;
			this.list = list;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (view == null) {
				LayoutInflater inflator = context.getLayoutInflater();
				view = inflator.inflate(R.layout.aboutlist_row, null);

				viewHolder = new ViewHolder();

				viewHolder.tv_about_row = (TextView) view
						.findViewById(R.id.tv_about_row);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.tv_about_row.setText(list.get(position).toString());
			viewHolder.tv_about_row.setTextColor(Color.WHITE);
			return view;
		}

		class ViewHolder {
			protected TextView tv_about_row;

		}

	}

}
