/*
 * Shows a swipeable list of visitors from two sources: rows in a local visitors table, read once
 * just after onCreate, and JSON that a PARSE_RESPONCE_VISITORS broadcast delivers, which
 * parseVisitors merges into both the list and the table. When a network is present,
 * GetVisitorsTask is started with the action bar's progress bar, the empty text and the retry
 * button. The list, its adapter and the chatDbAdapter instance are shared by the swipe callbacks,
 * the long-press dialog, the block and favorite actions and the receiver, and each of these
 * addresses a visitor by list position. The receiver is registered in onResume and unregistered in
 * onPause, so merges happen only while the screen is in front. Tapping a row opens a chat; the
 * dialog opens the profile or toggles favorite and block state through background tasks.
 */
package com.Zalsabex.Messenger;

import android.annotation.SuppressLint;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Tasks.BlockUserTask;
import com.Zalsabex.Tasks.GetVisitorsTask;
import com.Zalsabex.Tasks.UnBlockUserTask;
import com.Zalsabex.adapters.UsersListAdapter;
import com.Zalsabex.beans.User;
import com.Zalsabex.contacts.TaskAddStarFavorite;
import com.Zalsabex.contacts.TaskDeleteStarFavorite;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.SherlockActivity;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mutable state lives in visitorsList, which getVisitorsFromDb and parseVisitors fill and every
 * swipe, dialog and task callback reads by position. A position is only valid against the list as
 * the adapter last saw it.
 */
@SuppressLint("NewApi")
public class VisitorsActivity extends SherlockActivity {

	/**
	 * Log tag that also identifies this screen to UsersListAdapter and UnBlockUserTask, which
	 * receive it as an argument.
	 */
	public static final String TAG = "VISITORS_ACTIVITY";
	/**
	 * Extras key under which a PARSE_RESPONCE_VISITORS broadcast carries the raw JSON text that
	 * parseVisitors reads.
	 */
	public static final String BUNDLE_RSP = "BUNDLE_RSP";
	/**
	 * Broadcast action handled by mIntentReceiver; its extras are parsed into the list and the
	 * visitors table.
	 */
	public static final String PARSE_RESPONCE_VISITORS = "PARSE_RESPONCE_VISITORS";
	/**
	 * Broadcast action that only makes the adapter redraw, so block state changed elsewhere shows
	 * up in the rows.
	 */
	public static final String UPDATE_BLOCK = "updateBlock";
	SwipeListView lvVisitors;
	/**
	 * Backing list of visitorsAdapter, assigned once in onCreate; code changes it in place and
	 * then calls notifyDataSetChanged, because the adapter was built on this instance.
	 */
	public ArrayList<User> visitorsList;
	public UsersListAdapter visitorsAdapter;
	chatDbAdapter mDbAdapter;
	TextView emptyView;
	ProgressBar progressBar;
	ImageLoader imageLoader;
	ImageView retryButton;
	/**
	 * Hold the most recently started block and unblock tasks; each RunBlockTast call replaces the
	 * one it uses with a new instance.
	 */
	BlockUserTask blockTask;
	UnBlockUserTask unBlockTask;

	/**
	 * Reapplies the same swipe settings as the end of onCreate and resets the adapter, which makes
	 * the list rebuild its row views. Offsets go through convertDpToPixel again so they follow the
	 * current display metrics. Nothing happens if the list view is not yet bound.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (lvVisitors != null) {
			Log.d("onConfigurationChanged", newConfig.toString());
			lvVisitors.setSwipeMode(3);
			lvVisitors.setSwipeActionLeft(0);
			lvVisitors.setOffsetLeft(convertDpToPixel(98f));
			lvVisitors.setOffsetRight(convertDpToPixel(0f));
			lvVisitors.setAnimationTime(0);
			lvVisitors.setSwipeCloseAllItemsWhenMoveList(true);
			lvVisitors.setSwipeOpenOnLongPress(false);
			lvVisitors.setAdapter(visitorsAdapter);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(0x10);
		// The custom action bar view is inflated without a parent and installed through
		// setCustomView. Its progress bar is kept in a field and handed to every GetVisitorsTask.
		View actionBarView = getLayoutInflater().inflate(
				R.layout.action_bar_visitors, null);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"helveticaneueltcom_ltex.ttf");

		TextView actionBarTitle = (TextView) actionBarView
				.findViewById(R.id.actionBarTitle);
		progressBar = (ProgressBar) actionBarView
				.findViewById(R.id.progressBar);
		ImageView btnBack = (ImageView) actionBarView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();

			}
		});
		actionBarTitle.setText(getString(R.string.HVMP));
		actionBarTitle.setTypeface(tf);
		getSupportActionBar().setCustomView(actionBarView);
		setContentView(R.layout.activity_visitors);

		imageLoader = ApplicationContext.initImageLoader.getmyImageLoader();
		mDbAdapter = chatDbAdapter.getInstance();
		lvVisitors = (SwipeListView) findViewById(R.id.visitorsLV);
		retryButton = (ImageView) findViewById(R.id.retryBtn);
		emptyView = (TextView) findViewById(R.id.emptyView);

		// Below API 11 a long press opens show_Dialog for that row, the only path here to the
		// profile, favorite and block actions; from API 11 the list uses a multi-choice mode
		// instead.
		if (Build.VERSION.SDK_INT < 11) {
			lvVisitors.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

			lvVisitors.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {

					show_Dialog(arg2);
					return true;
				}

			});
		}

		// Choice mode ends up multiple-modal on every release. Below API 11, swipe rows are also
		// kept from opening on long press so the press reaches the dialog listener.
		if (android.os.Build.VERSION.SDK_INT >= 11)
			lvVisitors
					.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		else
			lvVisitors.setSwipeOpenOnLongPress(false);

		// onCreateActionMode returns false, so no contextual action bar is started; on destroy the
		// swipe list's own choice state is cleared.
		if (android.os.Build.VERSION.SDK_INT >= 11)
			lvVisitors
					.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

						@Override
						public void onItemCheckedStateChanged(ActionMode mode,
								int position, long id, boolean checked) {

						}

						@Override
						public void onDestroyActionMode(ActionMode mode) {
							lvVisitors.unselectedChoiceStates();
						}

						@Override
						public boolean onActionItemClicked(ActionMode mode,
								MenuItem item) {

							return false;
						}

						@Override
						public boolean onCreateActionMode(ActionMode mode,
								Menu menu) {

							return false;
						}

						@Override
						public boolean onPrepareActionMode(ActionMode mode,
								Menu menu) {

							return false;
						}

					});
		// Callbacks read visitorsList at the position the swipe list reports, so the adapter must
		// be notified after every list change for positions to match.
		lvVisitors.setSwipeListViewListener(new BaseSwipeListViewListener() {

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

			// Before a row opens, its favorite flag, block flag and favorite type are refreshed
			// from the local database so the redrawn row reflects stored state. With no favorite
			// row the type falls back to "STAR", the only type RunFavoriteTask will toggle.
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe",
						String.format("onStartOpen %d - action %d", position,
								action));
				if (mDbAdapter
						.ifFavoriteExistinDb(visitorsList.get(position).UserID))
					visitorsList.get(position).setIsFavorite(1);
				else
					visitorsList.get(position).setIsFavorite(0);

				if (mDbAdapter
						.isBlocked(visitorsList.get(position).UserID))
					visitorsList.get(position).setIsBlocked(1);
				else
					visitorsList.get(position).setIsBlocked(0);


				Cursor c = mDbAdapter.getFavoritebyId(visitorsList.get(position).UserID);
				if (c.getCount() > 0) {
					String type = c.getString(c.getColumnIndex("FAVORITE_TYPE"));
					visitorsList.get(position).setFavoriteType(type);
				} else {
					// just for sure
					visitorsList.get(position).setFavoriteType("STAR");
				}
				c.close();
				visitorsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
				lvVisitors.closeOpenedItems();

			}

			@Override
			public void onClickFrontView(int position) {
				Intent i = new Intent(VisitorsActivity.this, Chat.class);
				i.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
						| android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				Bundle b = new Bundle();
				b.putString(Chat.BUNDLE_CONTACTID, visitorsList.get(position).UserID);
				b.putString(Chat.BUNDLE_Contact_SERVER, visitorsList.get(position).UserServerName);
				b.putString(Chat.BUNDLE_Contact_Img_Link, visitorsList.get(position).UserSmallImage);
				b.putString(Chat.BUNDLE_Contact_NAME, visitorsList.get(position).UserName);

				// The device flag is false when the mobile name is exactly "SMS" or "WAP" and true
				// otherwise; the conversation-type flag is always false from this screen.
				if (visitorsList.get(position).UserMobileName.equals("SMS")
						|| visitorsList.get(position).UserMobileName
						.equals("WAP"))
					b.putBoolean(Chat.BUNDLE_Contact_DEVICE, false);
				else
					b.putBoolean(Chat.BUNDLE_Contact_DEVICE, true);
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
				if (android.os.Build.VERSION.SDK_INT >= 11)
					return -1;
				else
					return 0;

			}

		});

		// Without a connection no fetch starts and the retry button replaces the empty text. With
		// one, GetVisitorsTask runs on the shared thread pool from Honeycomb on and with plain
		// execute below it.
		if (GetInternetConnectionStatus.haveNetworkConnection(this)) {
			int SDK_VERSION = Build.VERSION.SDK_INT;

			if (SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB) {
				GetVisitorsTask visitorsTask = new GetVisitorsTask(this,
						progressBar, mDbAdapter, emptyView, retryButton);
				visitorsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[0]);
			} else {
				GetVisitorsTask visitorsTask = new GetVisitorsTask(this,
						progressBar, mDbAdapter, emptyView, retryButton);
				visitorsTask.execute(new Void[0]);
			}
		} else {
			retryButton.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		// Retry repeats the connectivity check and builds a fresh GetVisitorsTask on each press,
		// since an AsyncTask instance can run only once.
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (GetInternetConnectionStatus
						.haveNetworkConnection(VisitorsActivity.this)) {
					if (Build.VERSION.SDK_INT >= 11) {
						GetVisitorsTask visitorsTask = new GetVisitorsTask(
								VisitorsActivity.this, progressBar, mDbAdapter,
								emptyView, retryButton);
						visitorsTask
						.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new Void[0]);
					} else {
						GetVisitorsTask visitorsTask = new GetVisitorsTask(
								VisitorsActivity.this, progressBar, mDbAdapter,
								emptyView, retryButton);
						visitorsTask.execute(new Void[0]);
					}
				} else {
					retryButton.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
			}

		});

		// The list and adapter are created here, before onResume registers the receiver whose
		// broadcasts feed parseVisitors, so that path finds both non-null.
		visitorsList = new ArrayList<User>();
		visitorsAdapter = new UsersListAdapter(this, visitorsList, TAG);
		lvVisitors.setAdapter(visitorsAdapter);
		// Posting defers the database read until the current main-thread message ends, so onCreate
		// finishes configuring the list view before rows are added.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				getVisitorsFromDb();
			}
		});

		// Same configuration that onConfigurationChanged reapplies: the left offset is 98 dp
		// converted for this screen, the right offset is zero, and rows do not open on long press.
		lvVisitors.setSwipeMode(3);
		lvVisitors.setSwipeActionLeft(0);
		lvVisitors.setOffsetLeft(convertDpToPixel(98f));
		lvVisitors.setOffsetRight(convertDpToPixel(0f));
		lvVisitors.setAnimationTime(0);
		lvVisitors.setSwipeCloseAllItemsWhenMoveList(true);
		lvVisitors.setSwipeOpenOnLongPress(false);

	}

	@Override
	protected void onDestroy() {
		// Clears the list so the adapter holds no rows once the screen is gone.
		visitorsList.clear();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// The receiver is registered only between onResume and onPause, so broadcasts sent while
		// the screen is paused are not received. From API 33 it is registered as not exported, so
		// broadcasts from other apps are not delivered to it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_BLOCK);
		filter.addAction(PARSE_RESPONCE_VISITORS);
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(mIntentReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mIntentReceiver, filter);
		// With nothing listed, the empty text is shown and retry hidden; otherwise only the empty
		// text is hidden and retry keeps its current visibility.
		if (visitorsList.size() == 0) {
			retryButton.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else
			emptyView.setVisibility(View.GONE);

		super.onResume();
	}

	@Override
	public void onPause() {
		// Must pair with the registration in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(mIntentReceiver);
		super.onPause();
	}

	
	@Override
	public void onBackPressed() {
		// Leaving the screen stores "0" as the visitor count, which the left menu's badge shows.
		Methods.savePre(this, "0", "Nb_Of_Visitors");
		super.onBackPressed();
	}

	/**
	 * This is a convenience method to convert density independent pixel units
	 * to equivalent pixels
	 * 
	 * @param dp
	 *            float value to convert
	 * @return int equivalent pixels
	 */
	public int convertDpToPixel(float dp) {
		// Scales by densityDpi over the 160 dpi baseline and truncates: at 320 dpi, 98 dp gives 98
		// × 2 = 196 px; at 240 dpi it gives 147 px; 0 dp gives 0.
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	private void getVisitorsFromDb() {
		String Visitor_Image_Base64, Visitor_User_ID, Visitor_User_NAME, Visitor_Visite_Age, Visitor_Visite_Gender, Visitor_Visite_Description, Visitor_Visite_LastDay, Visitor_NumberOfVisit, MobileName, Xmpp_Server_Name, FlagID,coverthumb,coverURL;

		// Reads every stored visitor row by column position. Columns 1 to 3 and 5 to 14 are used
		// and column 4 is skipped, so any change to the table's column order must be matched here.
		Cursor visitorsCursor = mDbAdapter.getAllVisitors();
		while (visitorsCursor.moveToNext()) {
			Visitor_Image_Base64 = visitorsCursor.getString(1);
			Visitor_User_ID = visitorsCursor.getString(2);
			Visitor_User_NAME = visitorsCursor.getString(3);
			Visitor_Visite_Age = visitorsCursor.getString(5);
			Visitor_Visite_Gender = visitorsCursor.getString(6);
			Visitor_Visite_Description = visitorsCursor.getString(7);
			Visitor_Visite_LastDay = visitorsCursor.getString(8);
			Visitor_NumberOfVisit = visitorsCursor.getString(9);
			MobileName = visitorsCursor.getString(10);
			Xmpp_Server_Name = visitorsCursor.getString(11);
			FlagID = visitorsCursor.getString(12);
			coverthumb = visitorsCursor.getString(13);
			coverURL = visitorsCursor.getString(14);

			// Name, image and mobile name each fill two constructor slots. Every row loaded here
			// gets the R.string.old label and keeps its stored visit count; the other slots are
			// empty strings or zero.
			User visitor = new User(Visitor_User_ID, Visitor_User_NAME,
					Visitor_User_NAME, Visitor_Visite_Age,
					Visitor_Visite_Gender, "", "", "", "", "", "", "", "", "",
					"", MobileName, Xmpp_Server_Name,
					Visitor_Visite_Description, Visitor_Image_Base64,
					Visitor_Image_Base64, MobileName, FlagID,
					Visitor_Visite_LastDay, Visitor_NumberOfVisit,
					getResources().getString(R.string.old), "", 0, 0, "", "",
					"", "", "", "",coverthumb,coverURL);
			// The signed-in user's own id is never listed. Rows are appended to whatever the list
			// already holds, since the list is not cleared here.
			if (!Visitor_User_ID.equals(Config.userId)) {
				visitorsList.add(visitor);
			}
		} if (visitorsList.size() == 0) {
			retryButton.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else
			emptyView.setVisibility(View.GONE);
		visitorsAdapter.notifyDataSetChanged();
		visitorsCursor.close();
	}

	@SuppressLint("SimpleDateFormat")
	public Date getDateFromString(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss aa");
		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	/**
	 * Merges a visitors JSON response into the list and the visitors table. The mDbAdapter
	 * parameter shadows the field; the receiver refreshes the field from chatDbAdapter.getInstance
	 * and passes it in.
	 */
	public void parseVisitors(String response, chatDbAdapter mDbAdapter) {

		try {
			// Text that is not a JSON object or has no "contacts" array falls to the outer catch,
			// leaving the list, the empty text and the adapter untouched.
			JSONObject jsonObject = new JSONObject(response);
			JSONArray array = jsonObject.getJSONArray("contacts");

			for (int i = 0; i < array.length(); i++) {
				// Each entry has its own try, so one bad entry is logged and skipped while the
				// rest still load.
				try {
					JSONObject ArrayObject = array.getJSONObject(i);

					// required fields; a missing one skips this entry
					ArrayObject.getString("ContactNumber");
					String Nickname = ArrayObject.getString("Nickname");
					String USER_ID = ArrayObject.getString("USER_ID");
					String SEX = ArrayObject.getString("SEX");
					String AGE = ArrayObject.getString("AGE");
					ArrayObject.getString("STATUS");
					ArrayObject.getString("FINALPM");
					ArrayObject.getString("XMPP");
					String XMPP_SERVER = ArrayObject.getString("XMPP_SERVER");
					ArrayObject.getString("PhoneModel");
					ArrayObject.getString("RowNumber");
					String ThumbnailUrl = ArrayObject.getString("ThumbnailUrl");
					ArrayObject.getString("ImageURL");
					String CountryFlag = ArrayObject.getString("CountryFlag");
					ArrayObject.getString("EDUCATION");
					String MODELNAME = ArrayObject.getString("MODELNAME");

					// optString yields an empty string for absent keys, so visit date, description
					// and cover links may be empty without skipping the entry.
					String VisitedDate = ArrayObject.optString("VisitedDate");
					String PDescription = ArrayObject.optString("PDescription");
					ArrayObject.optString("IsContact");
					String coverthumb = ArrayObject.optString("CoverThumbUrl");
					String coverURL = ArrayObject.optString("CoverUrl");

					// Entries for the signed-in user are ignored, as in getVisitorsFromDb.
					if (!USER_ID.equals(Config.userId)) {
						String Image_Base64 = ThumbnailUrl;

						String User_ID = USER_ID;
						String User_NAME = Nickname;
						String Visite_Age = AGE;
						String Visite_Gender = SEX;
						String Visite_Description = PDescription;
						String Visite_LastDay = VisitedDate;
						String Xmpp_Server_Name = XMPP_SERVER;
						String MobileName = MODELNAME;
						String FlagID = CountryFlag;
						// Room id is stored empty and the incoming visit count starts at "0" for
						// every entry.
						String Room_ID = "";
						String NumberOfVisit = "0";

						if (visitorsList != null) {

							String new_old = getResources().getString(R.string.new_visitor);
							// A visitor already listed is relabeled with the new-visitor text and
							// its count set to 0 + 1 = "1" by ifVisitorExist. Its table row,
							// looked up by user id, is then rewritten with the fresh fields and a
							// literal "1" in the slot after the last-visit day.
							if (ifVisitorExist(User_ID, visitorsList, new_old,
									NumberOfVisit) == true) {
								Cursor c = mDbAdapter.VisitorExistInDB(User_ID);
								long idInDb = 0;
								
								// When the lookup finds no row, nothing is written; the cursor is
								// closed either way.
								if (c.moveToFirst()) {
								// get the id value from database
								idInDb = c.getLong(0);
								mDbAdapter
										.updateVisitor(idInDb, Image_Base64,
												User_ID, User_NAME, Room_ID,
												Visite_Age, Visite_Gender,
												Visite_Description,
												Visite_LastDay, "1",
												MobileName, Xmpp_Server_Name,
												FlagID,coverthumb,coverURL);}
								c.close();

							} else {

								// A visitor not yet listed is added with the new-visitor label and
								// count "0". A table row with "1" is inserted only when
								// ifVisitorExistInDB finds none for this user id.
								visitorsList.add(new User(User_ID, User_NAME,
										User_NAME, Visite_Age, Visite_Gender, "",
										"", "", "", "", "", "", "", "", "",
										MobileName, Xmpp_Server_Name,
										Visite_Description, Image_Base64,
										Image_Base64, MobileName, FlagID,
										Visite_LastDay, NumberOfVisit, new_old,
										"", 0, 0, "", "", "", "", "", "",coverthumb,coverURL));

								if (mDbAdapter
										.ifVisitorExistInDB(User_ID) == false)  // visitor does not exist in DB
									mDbAdapter.createVisitor(Image_Base64,
											User_ID, User_NAME, Room_ID,
											Visite_Age, Visite_Gender,
											Visite_Description, Visite_LastDay,
											"1", MobileName, Xmpp_Server_Name,
											FlagID,coverthumb,coverURL);

							}

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} // for close
			// Empty text follows the list size after merging; retry visibility is not changed
			// here.
			if (visitorsList.size() == 0)
				emptyView.setVisibility(View.VISIBLE);
			else
				emptyView.setVisibility(View.GONE);

			if (visitorsAdapter != null)
				visitorsAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();

		} // try close
	}

	/**
	 * Linear scan by UserID: the first match is relabeled with old_Visitor, its visit count
	 * becomes NumberOfVisit + 1 (for "0" that is "1"), and the method returns true. With no match
	 * or an empty collection, nothing changes and it returns false. A non-numeric NumberOfVisit
	 * throws NumberFormatException after the label is already set.
	 */
	public boolean ifVisitorExist(String UserId, List<User> Collectioon,
			String old_Visitor, String NumberOfVisit) {
		boolean result = false;
		int i = 0;
		while (i < Collectioon.size()) {
			if (Collectioon.get(i).UserID.equals(UserId)) {
				Collectioon.get(i).setIsOldNew(old_Visitor);
				Collectioon.get(i).setUserNumberOfVisits(
						(Integer.parseInt(NumberOfVisit) + 1) + "");
				result = true;
				break;
			} else {
				result = false;
			}
			i++;
		}
		return result;
	}

	/**
	 * Builds the long-press menu for one row. Its favorite and block flags and favorite type are
	 * first refreshed from the database, as in onStartOpen, so the button texts and the toggles in
	 * RunFavoriteTask and RunBlockTast act on stored state.
	 */
	void show_Dialog(final int position) {
		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		User roomuser = visitorsList.get(position);
		View view = getLayoutInflater().inflate(R.layout.menu_users_dialog,
				null);
		TextView dialogtitle = (TextView) view
				.findViewById(R.id.dialogtitle);
		dialogtitle.setText(roomuser.getUserName());
		TextView profile = (TextView) view
				.findViewById(R.id.menu_dialog_profile);
		TextView favorite = (TextView) view
				.findViewById(R.id.menu_dialog_favorite);
		TextView block = (TextView) view
				.findViewById(R.id.menu_dialog_block);

		// Button texts change only for the favorite-present and blocked cases; otherwise the
		// layout's default texts remain.
		if (mDbAdapter.ifFavoriteExistinDb(
				visitorsList.get(position).UserID)) {
			visitorsList.get(position).setIsFavorite(1);
			favorite.setText(getResources().getString(R.string.Remv_fav));
		} else{
			visitorsList.get(position).setIsFavorite(0);
		}

		if (mDbAdapter.isBlocked(
				visitorsList.get(position).UserID)) {
			visitorsList.get(position).setIsBlocked(1);
			block.setText(getResources().getString(R.string.Unblock));
		} else
			visitorsList.get(position).setIsBlocked(0);

		Cursor c = mDbAdapter.getFavoritebyId(visitorsList.get(position).UserID);
		if (c.getCount() > 0) {
			String type = c.getString(c.getColumnIndex("FAVORITE_TYPE"));
			visitorsList.get(position).setFavoriteType(type);
		} else {
			// just for sure
			visitorsList.get(position).setFavoriteType("STAR");
		}
		c.close();

		visitorsAdapter.notifyDataSetChanged();


		// Each option runs its action and then dismisses the dialog. The captured position is used
		// as it stands, so the list must not be reordered while the dialog is open.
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
		// Touching outside the dialog closes it without running any action.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Toggles block state for one visitor only when the "Is_full_Access" preference equals "2" and
	 * a network is available. Otherwise a toast names whichever check failed.
	 */
	private void RunBlockTast(int position) {
		String fullAccess = Methods.getPref(VisitorsActivity.this, "Is_full_Access");

		if (fullAccess.equals("2")) {
			if (GetInternetConnectionStatus
					.haveNetworkConnection(VisitorsActivity.this)) {

				// The flag flips locally before the request starts, and the redraw at the end
				// shows the new state at once; the task receives this same User object from the
				// list.
				if (visitorsList.get(position).isBlocked == 0) {
					visitorsList.get(position).setIsBlocked(1);
					User roomuser = visitorsList.get(position);

					new User(roomuser.UserID, roomuser.UserName,
							roomuser.UserName, roomuser.UserAge,
							roomuser.UserGender, "", "", "", "", "", "", "",
							"", "", "", roomuser.UserMobileName,
							roomuser.UserServerName,
							roomuser.UserPersonalMessage,
							roomuser.UserSmallImage, roomuser.UserSmallImage,
							roomuser.UserMobileName, roomuser.UserFlagId, "", "",
							"", "", 0, 0, "", "", "", "", "", "",roomuser.coverThumbUrl,roomuser.coverUrl);

					blockTask = new BlockUserTask(this, roomuser.UserID, null, roomuser);

					int SDK_VERSION = Build.VERSION.SDK_INT;
					if (blockTask.getStatus() != AsyncTask.Status.RUNNING) {
						if (SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB) {
							blockTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
						} else {
							blockTask.execute(new Void[0]);
						}
					}

				} else {
					visitorsList.get(position).setIsBlocked(0);

					User roomuser = visitorsList.get(position);
					new User(roomuser.UserID, roomuser.UserName,
							roomuser.UserName, roomuser.UserAge,
							roomuser.UserGender, "", "", "", "", "", "", "",
							"", "", "", roomuser.UserMobileName,
							roomuser.UserServerName,
							roomuser.UserPersonalMessage,
							roomuser.UserSmallImage, roomuser.UserSmallImage,
							roomuser.UserMobileName, roomuser.UserFlagId, "", "",
							"", "", 0, 0, "", "", "", "", "", "",roomuser.coverThumbUrl,roomuser.coverUrl);
					// Unlike the block task, this one also receives the screen tag, the whole list
					// and the row position.
					unBlockTask = new UnBlockUserTask(this, roomuser.UserID, null, roomuser,TAG, visitorsList,position);

					int SDK_VERSION = Build.VERSION.SDK_INT;
					if (unBlockTask.getStatus() != AsyncTask.Status.RUNNING) {
						if (SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB) {
							unBlockTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
						} else {
							unBlockTask.execute(new Void[0]);
						}
					}

				}

				visitorsAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(
						VisitorsActivity.this,
						getResources().getString(R.string.no_internet),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(
					VisitorsActivity.this,
					getResources().getString(R.string.no_full_access),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Toggles only favorites of type "STAR", under the same preference and network checks as
	 * RunBlockTast; any other type gets the cannot_delete_fav toast and no change. With isFavorite
	 * 0 the flag becomes 1 and TaskAddStarFavorite starts; with 1 it becomes 0 and
	 * TaskDeleteStarFavorite starts with just the user id.
	 */
	private void RunFavoriteTask(int position) {
		String fullAccess = Methods.getPref(VisitorsActivity.this, "Is_full_Access");

		if (fullAccess.equals("2")) {
			if (GetInternetConnectionStatus
					.haveNetworkConnection(VisitorsActivity.this)) {
				if (visitorsList.get(position).getFavoriteType().equals("STAR")) {
					if (visitorsList.get(position).getIsFavorite() == 0) {
						visitorsList.get(position).setIsFavorite(1);
						User favorite = visitorsList.get(position);

						TaskAddStarFavorite task = new TaskAddStarFavorite(
								VisitorsActivity.this, favorite.UserID, null,
								favorite);
						int SDK_VERSION = Build.VERSION.SDK_INT;

						if (SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB) {
							task.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
						} else {
							task.execute(new Void[0]);
						}
					} else {

						visitorsList.get(position).setIsFavorite(0);
						User favorite = visitorsList.get(position);
						new User(favorite.UserID,
								favorite.UserName, favorite.UserName,
								favorite.UserAge, favorite.UserGender, "",
								"", "", "", "", "", "", "", "", "",
								favorite.UserMobileName,
								favorite.UserServerName,
								favorite.UserPersonalMessage,
								favorite.UserSmallImage,
								favorite.UserSmallImage,
								favorite.UserMobileName, favorite.UserFlagId,
								"", "", "", "", 0, 0, "", "", "", "", "", "",favorite.coverThumbUrl,favorite.coverUrl);

						TaskDeleteStarFavorite task = new TaskDeleteStarFavorite(
								VisitorsActivity.this, favorite.UserID, null);
						int SDK_VERSION = Build.VERSION.SDK_INT;

						if (SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB) {
							task.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
						} else {
							task.execute(new Void[0]);
						}
					}
				} else {
					Toast.makeText(
							VisitorsActivity.this,
							getResources().getString(R.string.cannot_delete_fav),
							Toast.LENGTH_SHORT).show();
				}


			} else {
				Toast.makeText(
						VisitorsActivity.this,
						getResources().getString(R.string.no_internet),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(
					VisitorsActivity.this,
					getResources().getString(R.string.no_full_access),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Opens the profile screen from the application context with the visitor's fields as string
	 * extras. The favorite and block flags go as their numeric text, for example "1" for a blocked
	 * visitor. Open swipe rows are closed first.
	 */
	private void OpenProfile(int position) {
		Intent PROFILE_INTENT = new Intent(getApplicationContext(),
				UserProfileActivity.class);
		Bundle bundlep = new Bundle();
		bundlep.putString("FROM_WHERE", "MAIN");

		User favorite = visitorsList.get(position);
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
		bundlep.putString("favorite", visitorsList.get(position).isFavorite
				+ "");
		bundlep.putString("block", visitorsList.get(position).isBlocked
				+ "");
		PROFILE_INTENT.putExtras(bundlep);
		PROFILE_INTENT.putExtras(bundlep);
		lvVisitors.closeOpenedItems();
		startActivity(PROFILE_INTENT);
	}

	/**
	 * onReceive runs on the main thread, and its work is posted to a Handler so it runs after
	 * onReceive returns. UPDATE_BLOCK only redraws the list, and a PARSE_RESPONCE_VISITORS
	 * broadcast without extras is ignored.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(UPDATE_BLOCK)) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if (visitorsAdapter != null)
							visitorsAdapter.notifyDataSetChanged();
					}
				});
			} else if (action.equals(PARSE_RESPONCE_VISITORS)) {
				final Bundle b = intent.getExtras();
				if (b != null) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							// The database adapter is fetched again before parsing and stored in
							// the field, so later dialog and swipe lookups use the same instance.
							mDbAdapter = chatDbAdapter
									.getInstance();
							parseVisitors(b.getString(BUNDLE_RSP),
									mDbAdapter);
						}
					});
				}
			}

		}
	};
}
