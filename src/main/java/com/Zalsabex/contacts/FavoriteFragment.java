/*
 * Shows the user's favorite contacts in a swipeable list. The list is loaded from the local
 * database and refreshed by a background TaskSyncFavorites kept in the static field
 * xmpp_service.syncFavoritesTask. The single mList is shared by the adapter, the broadcast
 * receiver, the sync task and the row handlers, and each change to it is followed by
 * notifyDataSetChanged. onCreateView must run first, because it creates mList, mAdapter and the
 * views that onActivityCreated, onResume and the receiver use. Broadcasts reach the list only
 * between onResume and onPause, and row menus toggle star favorites and blocks through async
 * tasks.
 */
package com.Zalsabex.contacts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Messenger.UserProfileActivity;
import com.Zalsabex.Tasks.BlockUserTask;
import com.Zalsabex.Tasks.UnBlockUserTask;
import com.Zalsabex.adapters.UsersListAdapter;
import com.Zalsabex.beans.User;
import com.Zalsabex.service.xmpp_service;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.SherlockFragment;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class FavoriteFragment extends SherlockFragment {

	public final static String	KEY_STAR_FAVORITE	= "0";
	public final static String	KEY_PHONE_FAVORITE	= "1";

	private TextView						mEmptyView;
	private ProgressBar						mProgressBar;
	private SwipeListView					mListView;
	private UsersListAdapter				mAdapter;
	private ArrayList<User>					mList;
	/**
	 * Passed to UsersListAdapter and UnBlockUserTask as this fragment's identifier.
	 */
	public static final String				TAG							= "FAVORITE_FRAGMENT";
	private chatDbAdapter					mDbAdapter;
	/**
	 * Intent actions registered in onResume; each one selects a branch of mIntentReceiver below.
	 */
	public static final String				ACTION_DEL_STAR_FAVORITE	= "ACTION_DEL_STAR_FAVORITE";
	public static final String				ACTION_ADD_STAR_FAVORITE	= "ACTION_ADD_STAR_FAVORITE";
	public static final String				ACTION_UPDATE_BLOCKED		= "updateBlock";
	public static final String				ACTION_SYNC_FAVORITES		= "ACTION_SYNC_FAVORITES";
	public static final String				ACTION_REMOVE_FAVORITE		= "ACTION_REMOVE_FAVORITE";
	public static final String				ACTION_UPDATE_FAVORITES		= "ACTION_UPDATE_FAVORITES";
	/**
	 * Applies list changes sent by broadcast. A receiver registered without a Handler gets
	 * onReceive on the main thread, so mList and the views are touched from the UI thread only.
	 */
	private BroadcastReceiver				mIntentReceiver				= new BroadcastReceiver()
																		{
																			@Override
																			public void onReceive(
																					Context context,
																					Intent intent)
																			{
																				String action = intent
																						.getAction();

																				if (action
																						.equals(ACTION_DEL_STAR_FAVORITE))
																				{
																					// Collapses any swiped-open row before the list
																					// shifts, so a revealed back view does not stay on
																					// the wrong position.
																					mListView
																							.closeOpenedItems();
																					mAdapter.notifyDataSetChanged();

																					Bundle b = intent
																							.getExtras();
																					String id = b
																							.getString("BUNDLE_USER_ID");

																					// Removes only the first entry whose trimmed UserID
																					// equals BUNDLE_USER_ID; the extra itself is not
																					// trimmed. With stored ids " 12" and "15", an id of
																					// "12" removes index 0, while an id of " 12" matches
																					// nothing.
																					for (int i = 0; i < mList
																							.size(); i++)
																					{
																						if (mList
																								.get(i).UserID
																								.trim()
																								.equals(id))
																						{
																							mList.remove(i);
																							break;
																						}
																					}
																					mAdapter.notifyDataSetChanged();

																					mAdapter.notifyDataSetChanged();
																				}
																				else if (action
																						.equals(ACTION_ADD_STAR_FAVORITE))
																				{
																					// Appends the parcelled User from BUNDLE_USER to the
																					// end of the list, with no check for an entry that
																					// is already present.
																					Bundle b = intent
																							.getExtras();
																					User roomuser = b
																							.getParcelable("BUNDLE_USER");
																					mList.add(roomuser);
																					mAdapter.notifyDataSetChanged();
																				}
																				else if (action
																						.equals(ACTION_UPDATE_BLOCKED))
																				{

																					// new Handler() binds to the main looper here, so
																					// the refresh runs on a later pass of that looper;
																					// the null check covers a broadcast arriving before
																					// onCreateView has built the adapter.
																					new Handler()
																							.post(new Runnable()
																							{

																								@Override
																								public void run()
																								{
																									if (mAdapter != null)
																										mAdapter.notifyDataSetChanged();
																								}
																							});

																				}
																				else if (action
																						.equals(ACTION_REMOVE_FAVORITE))
																				{
																					// POSITION is an index into mList, and remove(int)
																					// deletes by index; an index outside 0..size-1
																					// throws IndexOutOfBoundsException. The empty text
																					// appears once the last row is gone.
																					int pos = intent
																							.getExtras()
																							.getInt("POSITION");
																					mList.remove(pos);
																					mAdapter.notifyDataSetChanged();
																					if (mList
																							.size() == 0)
																					{
																						mEmptyView
																								.setVisibility(View.VISIBLE);
																					}
																				}
																				else if (action
																						.equals(ACTION_SYNC_FAVORITES))
																				{
																					// Sync runs only with a connection. redoAll is
																					// always true in this branch.
																					if (GetInternetConnectionStatus
																							.haveNetworkConnection(getActivity()))
																					{
																						Cursor cursor = mDbAdapter
																								.fetchAllFavorites();
																						boolean redoAll = true;
																						int SDK_VERSION = Build.VERSION.SDK_INT;

																						// A task that is already RUNNING is left alone. In
																						// every other case a new TaskSyncFavorites replaces
																						// the field, because an AsyncTask instance can be
																						// executed only once. Both remaining branches pass
																						// mProgressBar, or null when it is null, which is
																						// the same value.
																						if (xmpp_service.syncFavoritesTask != null
																								&& xmpp_service.syncFavoritesTask.getStatus() == AsyncTask.Status.RUNNING)
																						{
																							// keep the task that is already running
																						}
																						else if (cursor
																								.getCount() > 0)
																						{
																							if (mProgressBar != null)
																								xmpp_service.syncFavoritesTask = new TaskSyncFavorites(
																										getActivity(),
																										mProgressBar,
																										redoAll,
																										mList);
																							else
																								xmpp_service.syncFavoritesTask = new TaskSyncFavorites(
																										getActivity(),
																										null,
																										redoAll,
																										mList);
																						}
																						else
																						{
																							xmpp_service.syncFavoritesTask = new TaskSyncFavorites(
																									getActivity(),
																									mProgressBar,
																									redoAll,
																									mList);
																						}
																						cursor.close();
																						// The field now holds either the running task, which
																						// is skipped, or a fresh PENDING one, which is
																						// started. On API 11 and above it goes to
																						// THREAD_POOL_EXECUTOR, so it does not queue behind
																						// other tasks on the default serial executor.
																						if (xmpp_service.syncFavoritesTask
																								.getStatus() != AsyncTask.Status.RUNNING)
																						{
																							if (SDK_VERSION >= 11)
																							{
																								xmpp_service.syncFavoritesTask
																										.executeOnExecutor(
																												AsyncTask.THREAD_POOL_EXECUTOR,
																												new Void[] {});
																							}
																							else
																							{
																								xmpp_service.syncFavoritesTask
																										.execute(new Void[] {});
																							}
																						}
																					}
																					else
																					{
																						// Offline, the current list is kept. The empty text
																						// shows only when there is nothing to display, and a
																						// toast explains that there is no connection.
																						if (mList
																								.size() == 0)
																						{
																							mEmptyView
																									.setVisibility(View.VISIBLE);
																						}
																						Toast.makeText(
																								getActivity(),
																								getResources()
																										.getString(
																												R.string.no_internet),
																								Toast.LENGTH_SHORT)
																								.show();

																					}
																				}
																				else if (action
																						.equals(ACTION_UPDATE_FAVORITES))
																				{
																					// Rebuilds the whole list from the database on a
																					// later main-looper pass.
																					new Handler()
																							.post(new Runnable()
																							{

																								@Override
																								public void run()
																								{
																									getFavorites();
																								}
																							});
																				}

																			}
																		};

	@Override
	public void onResume()
	{
		// Registered here and removed in onPause, so while the fragment is paused the list ignores
		// these broadcasts.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_DEL_STAR_FAVORITE);
		intentFilter.addAction(ACTION_ADD_STAR_FAVORITE);
		intentFilter.addAction(ACTION_SYNC_FAVORITES);
		intentFilter.addAction(ACTION_REMOVE_FAVORITE);
		intentFilter.addAction(ACTION_UPDATE_FAVORITES);
		intentFilter.addAction(ACTION_UPDATE_BLOCKED);
		// From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED keeps broadcasts from other
		// apps from reaching this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(mIntentReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mIntentReceiver, intentFilter);
		}
		// Reloads from the database on every resume, deferred until after onResume returns. This
		// picks up changes made while the fragment was paused.
		new Handler().post(new Runnable()
		{

			@Override
			public void run()
			{
				getFavorites();
			}
		});
		// Collapses rows left swiped open before the fragment went away.
		mListView.closeOpenedItems();
		super.onResume();
	}

	@Override
	public void onPause()
	{
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		getActivity().unregisterReceiver(mIntentReceiver);
		super.onPause();
	}

	public static FavoriteFragment newInstance()
	{
		FavoriteFragment fragment = new FavoriteFragment();
		return fragment;
	}

	/**
	 * Starts the first sync when the activity is ready. Its progress bar and redo flag depend on
	 * whether favorites are already stored.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		mDbAdapter = chatDbAdapter.getInstance();

		if (GetInternetConnectionStatus.haveNetworkConnection(getActivity()))
		{
			// The first column of the first row holds the stored favorite count.
			Cursor cursor = mDbAdapter.fetchCountAllFavorites();
			try
			{

				// redo stays true when the cursor has no row or the count is 0. Example: a count
				// of 5 gives redo false; a count of 0 gives redo true.
				boolean redo = true;
				if (cursor.moveToNext())
				{
					if (cursor.getInt(0) > 0)
						redo = false;
					else
						redo = true;
				}
				int SDK_VERSION = Build.VERSION.SDK_INT;

				// With stored favorites (count 5), the task gets a null progress bar, so the
				// cached rows load without a spinner. With none (count 0), it gets mProgressBar to
				// show while the server list arrives. This replaces the static task without
				// looking at its status.
				if (cursor.getInt(0) > 0)
					xmpp_service.syncFavoritesTask = new TaskSyncFavorites(getActivity(), null, redo, mList);
				else
					xmpp_service.syncFavoritesTask = new TaskSyncFavorites(getActivity(), mProgressBar, redo, mList);

				// The check is made on the task just created, which is then started on the thread
				// pool on API 11 and above.
				if (xmpp_service.syncFavoritesTask.getStatus() != AsyncTask.Status.RUNNING)
				{
					if (SDK_VERSION >= 11)
					{
						xmpp_service.syncFavoritesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
					}
					else
					{
						xmpp_service.syncFavoritesTask.execute(new Void[] {});
					}
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				// Runs even when the block above throws; any exception raised there is swallowed
				// by the empty catch.
				cursor.close();
			}

		}
		else
		{
			// mList was created empty in onCreateView and is not filled here, so offline the empty
			// text shows until getFavorites in onResume finds rows and hides it.
			if (mList.size() == 0)
			{
				mEmptyView.setVisibility(View.VISIBLE);
			}

		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Replaces mList with one User per favorite row, in cursor order. The list is cleared first so
	 * that repeated calls from onResume and the receiver do not duplicate entries. The method
	 * touches views, so callers post it to the main thread.
	 */
	public void getFavorites()
	{
		mList.clear();

		Cursor cursor = mDbAdapter.fetchAllFavorites();
		// moveToFirst is false for an empty cursor, which leaves the list empty. The first row is
		// read here and the rest in the while loop, with the same column mapping.
		if (cursor.moveToFirst())
		{
			String phone = cursor.getString(cursor.getColumnIndex("NUMBER"));
			String NB_OF_COMMON_FRIENDS = cursor.getString(cursor
					.getColumnIndex("NB_OF_COMMON_FRIENDS"));
			String USER_NAME = cursor.getString(cursor.getColumnIndex("NICKNAME"));
			String USER_ID = cursor.getString(cursor.getColumnIndex("USER_ID"));
			String USER_SEX = cursor.getString(cursor.getColumnIndex("SEX"));
			String USER_AGE = cursor.getString(cursor.getColumnIndex("AGE"));
			String USER_STATUS = cursor.getString(cursor.getColumnIndex("STATUS"));
			String USER_MSG = cursor.getString(cursor.getColumnIndex("PERSONAL_MSG"));
			String USER_SERVER = cursor.getString(cursor.getColumnIndex("XMPP_SERVER"));
			String USER_PHONE_MODEL = cursor.getString(cursor
					.getColumnIndex("PHONE_MODEL"));
			String USER_FLAGID = cursor.getString(cursor.getColumnIndex("ROW_NUMBER"));
			String USER_SMALL_IMG_URL = cursor.getString(cursor
					.getColumnIndex("IMAGE_THUMB"));
			String USER_BIG_IMG_URL = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
			String USER_FLAG_URL = cursor.getString(cursor.getColumnIndex("COUNTRY_FLAG"));
			String USER_EDUCATION = cursor.getString(cursor.getColumnIndex("EDUCATION_ID"));
			String USER_MOBLIE_NAME = cursor.getString(cursor
					.getColumnIndex("MOBILE_NAME"));
			String USER_FAVORITE_TYPE = cursor.getString(cursor
					.getColumnIndex("FAVORITE_TYPE"));
			String user_xmpp = cursor.getString(cursor.getColumnIndex("XMPP"));
			String cover_thumb = cursor.getString(cursor.getColumnIndex("user_cover_thumb"));
			String cover_url = cursor.getString(cursor.getColumnIndex("user_cover_url"));

			// NICKNAME fills both of the first two name arguments. Values that are not stored
			// locally are passed as empty strings or 0.
			mList.add(new User(USER_ID, USER_NAME, USER_NAME, USER_AGE, USER_SEX, USER_STATUS, phone, "", "", "", "",
					USER_EDUCATION, "", "", "", USER_PHONE_MODEL, USER_SERVER, USER_MSG, USER_SMALL_IMG_URL,
					USER_BIG_IMG_URL, USER_MOBLIE_NAME, USER_FLAG_URL, "", "", "", USER_FLAGID, 0, 0,
					USER_FAVORITE_TYPE, "", "", "", NB_OF_COMMON_FRIENDS, user_xmpp, cover_thumb, cover_url));

			while (cursor.moveToNext())
			{
				phone = cursor.getString(cursor.getColumnIndex("NUMBER"));
				NB_OF_COMMON_FRIENDS = cursor.getString(cursor
						.getColumnIndex("NB_OF_COMMON_FRIENDS"));
				USER_NAME = cursor.getString(cursor.getColumnIndex("NICKNAME"));
				USER_ID = cursor.getString(cursor.getColumnIndex("USER_ID"));
				USER_SEX = cursor.getString(cursor.getColumnIndex("SEX"));
				USER_AGE = cursor.getString(cursor.getColumnIndex("AGE"));
				USER_STATUS = cursor.getString(cursor.getColumnIndex("STATUS"));
				USER_MSG = cursor.getString(cursor.getColumnIndex("PERSONAL_MSG"));
				USER_SERVER = cursor.getString(cursor.getColumnIndex("XMPP_SERVER"));
				USER_PHONE_MODEL = cursor.getString(cursor.getColumnIndex("PHONE_MODEL"));
				USER_FLAGID = cursor.getString(cursor.getColumnIndex("ROW_NUMBER"));
				USER_SMALL_IMG_URL = cursor.getString(cursor.getColumnIndex("IMAGE_THUMB"));
				USER_BIG_IMG_URL = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
				USER_FLAG_URL = cursor.getString(cursor.getColumnIndex("COUNTRY_FLAG"));
				USER_EDUCATION = cursor.getString(cursor.getColumnIndex("EDUCATION_ID"));
				USER_MOBLIE_NAME = cursor.getString(cursor.getColumnIndex("MOBILE_NAME"));
				USER_FAVORITE_TYPE = cursor
						.getString(cursor.getColumnIndex("FAVORITE_TYPE"));
				user_xmpp = cursor.getString(cursor.getColumnIndex("XMPP"));
				cover_thumb = cursor.getString(cursor.getColumnIndex("user_cover_thumb"));
				cover_url = cursor.getString(cursor.getColumnIndex("user_cover_url"));
				
				mList.add(new User(USER_ID, USER_NAME, USER_NAME, USER_AGE, USER_SEX, USER_STATUS, phone, "", "", "",
						"", USER_EDUCATION, "", "", "", USER_PHONE_MODEL, USER_SERVER, USER_MSG, USER_SMALL_IMG_URL,
						USER_BIG_IMG_URL, USER_MOBLIE_NAME, USER_FLAG_URL, "", "", "", USER_FLAGID, 0, 0,
						USER_FAVORITE_TYPE, "", "", "", NB_OF_COMMON_FRIENDS, user_xmpp, cover_thumb, cover_url));

			}
		}
		cursor.close();
		// Hides the spinner a sync task may have shown, now that rows have been loaded from the
		// database.
		if (mProgressBar.getVisibility() == View.VISIBLE)
		{
			mProgressBar.setVisibility(View.GONE);
		}

		if (mList.size() == 0)
		{
			// With an empty list, the empty text appears only once a sync task exists and is not
			// running. During a sync, or before any task is created, the view keeps its current
			// visibility.
			if (xmpp_service.syncFavoritesTask != null
					&& xmpp_service.syncFavoritesTask.getStatus() != AsyncTask.Status.RUNNING)
			{
				mEmptyView.setVisibility(View.VISIBLE);
			}

		}
		else
		{
			mEmptyView.setVisibility(View.GONE);
		}

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Creates mList, the adapter and the view references here, before onActivityCreated,
		// onResume or the receiver can use them.
		View v = inflater.inflate(R.layout.fragment_favorite, null);
		mList = new ArrayList<User>();
		mAdapter = new UsersListAdapter(getActivity(), mList, TAG);
		mListView = (SwipeListView) v.findViewById(R.id.listview);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		mEmptyView = (TextView) v.findViewById(R.id.emptyView);
		// Adds a blank footer 90 pixels tall below the last row; AbsListView.LayoutParams takes
		// this size in pixels, not dp.
		View footer = new View(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 90);
		footer.setLayoutParams(params);
		mListView.addFooterView(footer);

		mListView.setAdapter(mAdapter);
		// Rows swipe left to reveal their back view. The 98 dp offset is converted for the current
		// density.
		mListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		mListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		mListView.setOffsetLeft(convertDpToPixel(98f));
		mListView.setOffsetRight(convertDpToPixel(0f));
		mListView.setAnimationTime(0);
		mListView.setSwipeCloseAllItemsWhenMoveList(true);
		mListView.setSwipeOpenOnLongPress(false);
		mListView.setAdapter(mAdapter);

		// Below API 11, a long press opens showDialog and consumes the event by returning true.
		if (Build.VERSION.SDK_INT < 11)
		{
			mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					showDialog(position);
					return true;
				}
			});
		}
		if (Build.VERSION.SDK_INT >= 11)
		{
			mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		}
		else
		{
			mListView.setSwipeOpenOnLongPress(false);
		}

		if (Build.VERSION.SDK_INT >= 11)
		{
			// onCreateActionMode returns false, and that aborts the action mode, so the modal
			// multi-choice never shows a contextual bar. onDestroyActionMode clears any checked
			// states the list kept.
			mListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()
			{

				@Override
				public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
				{

				}

				@Override
				public void onDestroyActionMode(ActionMode mode)
				{
					mListView.unselectedChoiceStates();
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item)
				{
					return false;
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu)
				{
					return false;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu)
				{
					return false;
				}
			});
		}

		mListView.setSwipeListViewListener(new BaseSwipeListViewListener()
		{
			@Override
			public void onOpened(int position, boolean toRight)
			{

			}

			@Override
			public void onClosed(int position, boolean fromRight)
			{

			}

			@Override
			public void onListChanged()
			{
			}

			@Override
			public void onMove(int position, float x)
			{
			}

			// Before the back view opens, the row's favorite, blocked and favorite-type values are
			// reloaded from the database, so its buttons reflect stored state. A user with no
			// favorite row gets the type "STAR".
			@Override
			public void onStartOpen(int position, int action, boolean right)
			{

				if (mDbAdapter.ifFavoriteExistinDb(mList.get(position).UserID))
				{
					mList.get(position).setIsFavorite(1);
				}
				else
				{
					mList.get(position).setIsFavorite(0);
				}
				if (mDbAdapter.isBlocked(mList.get(position).UserID))
				{
					mList.get(position).setIsBlocked(1);
				}
				else
				{
					mList.get(position).setIsBlocked(0);
				}

				Cursor c = mDbAdapter.getFavoritebyId(mList.get(position).UserID);

				if (c.getCount() > 0)
				{
					String type = c.getString(c.getColumnIndex("FAVORITE_TYPE"));
					mList.get(position).setFavoriteType(type);
				}
				else
				{
					mList.get(position).setFavoriteType("STAR");
				}
				c.close();

				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStartClose(int position, boolean right)
			{
				mListView.closeOpenedItems();
			}

			// Opens the chat for the tapped contact. NEW_TASK with REORDER_TO_FRONT brings an
			// existing Chat activity forward instead of stacking another one.
			@Override
			public void onClickFrontView(int position)
			{

				Intent i = new Intent(getActivity(), Chat.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle b = new Bundle();
				b.putString(Chat.BUNDLE_CONTACTID, mList.get(position).UserID);
				b.putString(Chat.BUNDLE_Contact_SERVER, mList.get(position).UserServerName);
				b.putString(Chat.BUNDLE_Contact_NAME, mList.get(position).UserName);
				b.putString(Chat.BUNDLE_Contact_Img_Link, mList.get(position).UserSmallImage);
				// The device flag is false only for the mobile names "SMS" and "WAP", and true for
				// every other value.
				if (mList.get(position).UserMobileName.equals("SMS") || mList.get(position).UserMobileName.equals("WAP"))
				{
					b.putBoolean(Chat.BUNDLE_Contact_DEVICE, false);
				}
				else
				{
					b.putBoolean(Chat.BUNDLE_Contact_DEVICE, true);
				}
				b.putBoolean(Chat.BUNDLE_Conv_TYPE, false);
				i.putExtras(b);
				startActivity(i);

			}

			@Override
			public void onClickBackView(int position)
			{

			}

			@Override
			public void onDismiss(int[] reverseSortedPositions)
			{

			}

			@Override
			public int onChangeSwipeMode(int position)
			{
				// API 11 and above returns SWIPE_MODE_DEFAULT. Older platforms return
				// SWIPE_MODE_NONE, so their rows do not swipe and the long-press dialog is used
				// instead.
				if (Build.VERSION.SDK_INT >= 11)
				{
					return SwipeListView.SWIPE_MODE_DEFAULT;
				}
				else
				{
					return SwipeListView.SWIPE_MODE_NONE;
				}
			}

		});

		return v;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Reapplies the swipe settings and the adapter after a configuration change. The offset is
		// recomputed from the current display metrics.
		super.onConfigurationChanged(newConfig);
		if (mListView != null)
		{
			mListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
			mListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
			mListView.setOffsetLeft(convertDpToPixel(98f));
			mListView.setOffsetRight(convertDpToPixel(0f));
			mListView.setAnimationTime(0);
			mListView.setSwipeCloseAllItemsWhenMoveList(true);
			mListView.setSwipeOpenOnLongPress(false);
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * Scales dp by densityDpi / 160 and truncates toward zero. Example: 98 dp at 240 dpi gives 98
	 * × 1.5 = 147 px; at 160 dpi it gives 98 px.
	 */
	public int convertDpToPixel(float dp)
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * Builds the long-press menu for one row. It refreshes the row's favorite, blocked and type
	 * values from the database, as onStartOpen does, then swaps in the remove-favorite and unblock
	 * labels when they apply; otherwise the layout's own labels stay. position is captured for the
	 * three click handlers, and each handler dismisses the dialog after acting.
	 */
	public void showDialog(final int position)
	{
		final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogCustom);

		final User roomuser = mList.get(position);

		View v = getActivity().getLayoutInflater().inflate(R.layout.menu_users_dialog, null);
		TextView dialogtitle = (TextView) v.findViewById(R.id.dialogtitle);
		dialogtitle.setText(roomuser.UserName);
		TextView profile = (TextView) v.findViewById(R.id.menu_dialog_profile);
		TextView favorite = (TextView) v.findViewById(R.id.menu_dialog_favorite);
		TextView block = (TextView) v.findViewById(R.id.menu_dialog_block);

		if (mDbAdapter.ifFavoriteExistinDb(mList.get(position).UserID))
		{
			mList.get(position).setIsFavorite(1);
			favorite.setText(getResources().getString(R.string.Remv_fav));
		}
		else
		{
			mList.get(position).setIsFavorite(0);
		}
		if (mDbAdapter.isBlocked(mList.get(position).UserID))
		{
			mList.get(position).setIsBlocked(1);
			block.setText(getResources().getString(R.string.Unblock));
		}
		else
		{
			mList.get(position).setIsBlocked(0);
		}

		Cursor c = mDbAdapter.getFavoritebyId(mList.get(position).UserID);

		if (c.getCount() > 0)
		{
			String type = c.getString(c.getColumnIndex("FAVORITE_TYPE"));
			mList.get(position).setFavoriteType(type);
		}
		else
		{
			mList.get(position).setFavoriteType("STAR");
		}
		c.close();
		mAdapter.notifyDataSetChanged();

		profile.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				OpenProfile(position);
				dialog.dismiss();

			}
		});
		favorite.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				RunFavoriteTask(position);
				dialog.dismiss();

			}
		});
		block.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				RunBlockTast(position);
				dialog.dismiss();

			}
		});

		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Acts only when the preference Is_full_Access equals "2" and a connection exists; otherwise
	 * it shows a toast. The row's isBlocked is flipped before the task starts, so the adapter
	 * shows the new state at once. Block uses BlockUserTask; unblock uses UnBlockUserTask, which
	 * also gets TAG and the row position.
	 */
	private void RunBlockTast(int position)
	{
		if (Methods.getPref(getActivity(), "Is_full_Access").equals("2"))
		{
			if (GetInternetConnectionStatus.haveNetworkConnection(getActivity()))
			{

				if (mList.get(position).isBlocked == 0)
				{
					mList.get(position).setIsBlocked(1);
					User roomuser = mList.get(position);
					BlockUserTask blocktask = new BlockUserTask(getActivity(), roomuser.UserID, null, roomuser);
					int SDK_VERSION = Build.VERSION.SDK_INT;
					if (blocktask.getStatus() != AsyncTask.Status.RUNNING)
					{
						if (SDK_VERSION >= 11)
						{
							blocktask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
						}
						else
						{
							blocktask.execute(new Void[] {});
						}
					}
				}
				else
				{
					mList.get(position).setIsBlocked(0);
					User roomuser = mList.get(position);
					UnBlockUserTask blocktask = new UnBlockUserTask(getActivity(), roomuser.UserID, null, roomuser, TAG,
							null, position);
					int SDK_VERSION = Build.VERSION.SDK_INT;
					if (blocktask.getStatus() != AsyncTask.Status.RUNNING)
					{
						if (SDK_VERSION >= 11)
						{
							blocktask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
						}
						else
						{
							blocktask.execute(new Void[] {});
						}
					}
				}

				mAdapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

			}

		}
		else
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.no_full_access), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Same access and connection checks as RunBlockTast. Only favorites of type "STAR" can be
	 * toggled here; any other type shows the cannot_delete_fav toast. isFavorite 0 starts
	 * TaskAddStarFavorite, and any other value starts TaskDeleteStarFavorite and collapses open
	 * rows. In both cases the flag is flipped before the task runs.
	 */
	private void RunFavoriteTask(int position)
	{
		if (Methods.getPref(getActivity(), "Is_full_Access").equals("2"))
		{
			if (GetInternetConnectionStatus.haveNetworkConnection(getActivity()))
			{
				if (mList.get(position).getFavoriteType().equals("STAR"))
				{

					if (mList.get(position).getIsFavorite() == 0)
					{

						mList.get(position).setIsFavorite(1);
						User favorite = mList.get(position);
						TaskAddStarFavorite addTask = new TaskAddStarFavorite(getActivity(), favorite.UserID, null,
								favorite);
						int SDK_VERSION = Build.VERSION.SDK_INT;
						if (SDK_VERSION >= 11)
						{
							addTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
						}
						else
						{
							addTask.execute(new Void[] {});
						}
					}
					else
					{
						mList.get(position).setIsFavorite(0);
						User favorite = mList.get(position);
						TaskDeleteStarFavorite deleteTask = new TaskDeleteStarFavorite(getActivity(), favorite.UserID,
								null);
						int SDK_VERSION = Build.VERSION.SDK_INT;
						if (SDK_VERSION >= 11)
						{
							deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
						}
						else
						{
							deleteTask.execute(new Void[] {});
						}
						if (mListView != null)
						{
							mListView.closeOpenedItems();
						}

					}
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(getActivity(),
							getActivity().getResources().getString(R.string.cannot_delete_fav), Toast.LENGTH_SHORT)
							.show();
				}

			}
			else
			{
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet),
						Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_full_access),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Opens the profile, using the application context for the intent. favorite and block are sent
	 * as the strings "0" or "1", taken from the flags showDialog just refreshed from the database.
	 * Open swipe rows are collapsed before the activity starts.
	 */
	private void OpenProfile(int position)
	{

		Intent PROFILE_INTENT = new Intent(getActivity().getApplicationContext(), UserProfileActivity.class);
		Bundle bundlep = new Bundle();
		bundlep.putString("FROM_WHERE", "MAIN");

		User favorite = mList.get(position);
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

		bundlep.putString("favorite", mList.get(position).isFavorite + "");
		bundlep.putString("block", mList.get(position).isBlocked + "");
		PROFILE_INTENT.putExtras(bundlep);
		mListView.closeOpenedItems();
		startActivity(PROFILE_INTENT);

	}

}
