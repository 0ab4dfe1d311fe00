/*
 * Shows a swipeable list of users that GetNewUsersTask fills one page at a time, lets the user
 * open a chat or a profile, and lets them block, unblock or star each user. The fragment passes
 * its own list, adapter, progress bar, "show more" footer and empty view to each task, so the task
 * and the fragment share that state. The first page is requested with row "0" when the list is
 * empty, either from onActivityCreated or from a pager-change broadcast. Later pages are keyed by
 * the last loaded user's UserRowNumber. Before a swipe reveals a row's back view, and before the
 * long-press dialog opens, the row's favorite, blocked and favorite-type flags are reloaded from
 * chatDbAdapter. The broadcast receiver is registered in onResume and unregistered in onPause, so
 * broadcasts are only handled while the fragment is resumed.
 */
package com.Zalsabex.newUsers;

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
import android.util.Log;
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
import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Tasks.BlockUserTask;
import com.Zalsabex.Tasks.UnBlockUserTask;
import com.Zalsabex.adapters.UsersListAdapter;
import com.Zalsabex.beans.User;
import com.Zalsabex.contacts.TaskAddStarFavorite;
import com.Zalsabex.contacts.TaskDeleteStarFavorite;
import com.Zalsabex.profiles.ProfileFragmentActivity;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.SherlockFragment;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class NewUsersFragment extends SherlockFragment {
	/**
	 * Passed as the last argument to UsersListAdapter and to UnBlockUserTask.
	 */
	public static final String TAG = "NEW_USERS_FRAGMENT";
	/**
	 * Broadcast actions that onResume registers; each one picks a branch in
	 * mIntentReceiver.onReceive.
	 */
	public static final String PARSE_RESPONCE_NEW = "PARSE_RESPONCE_NEW";
	public static final String ONPAGERCHANGELISTENER="OnPageChangeListener";
	public static final String ONBUTTONCHANGELISTENER="ONBUTTONCHANGELISTENER";
	public static final String NO_INTERNET="NO_INTERNET";
	public static final String UPDATE_BLOCK = "updateBlock";
	public static final String BUNDLE_RESPONCE="BUNDLE_RESPONCE";
	public static final String BUNDLE_POSITION="BUNDLE_POSITION";
	/**
	 * Shared by reference with the adapter and every GetNewUsersTask. Swipe and dialog positions
	 * index into it, and its last element's UserRowNumber is the paging key for "show more".
	 */
	public ArrayList<User> newUsersList;

	public UsersListAdapter newUserslvAdapter;
	public SwipeListView lvNewUsers;
	ImageLoader imageLoader;
	/**
	 * progressBar is shown for a load from row "0"; ShowMoreprogressBar sits in the footer and is
	 * used for later pages.
	 */
	public ProgressBar progressBar, ShowMoreprogressBar;
	public TextView emptyView, showMore;
	UnBlockUserTask unblockTask;
	BlockUserTask blockTask;
	 /**
	  * Singleton read on every swipe-open and dialog to sync favorite and block flags with local
	  * storage.
	  */
	 chatDbAdapter mDbAdapter;
	public static NewUsersFragment newInstance() {
		NewUsersFragment fragment = new NewUsersFragment();
		return fragment;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (lvNewUsers != null) {
			Log.d("onConfigurationChanged", newConfig.toString());
			lvNewUsers.setSwipeMode(3);
			lvNewUsers.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
			lvNewUsers.setOffsetLeft(convertDpToPixel(98));
			lvNewUsers.setOffsetRight(convertDpToPixel(0));
			lvNewUsers.setAnimationTime(0);
			lvNewUsers.setSwipeCloseAllItemsWhenMoveList(true);
			lvNewUsers.setSwipeOpenOnLongPress(false);
			lvNewUsers.setAdapter(newUserslvAdapter);
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the first load, but only if the list is still empty and the network is up.
		OnPagerChangelistener();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new empty newUsersList and adapter are built every time the view is created, so a
		// recreated view starts empty and loads again.
		View newUsersFragmentView = inflater.inflate(
				R.layout.fragment_new_users, container, false);
		mDbAdapter = chatDbAdapter.getInstance();
		imageLoader =ApplicationContext.initImageLoader.getmyImageLoader();
		progressBar = (ProgressBar) newUsersFragmentView
				.findViewById(R.id.progressBar);
		lvNewUsers = (SwipeListView) newUsersFragmentView
				.findViewById(R.id.newUsersLV);
		emptyView = (TextView) newUsersFragmentView
				.findViewById(R.id.emptyView);
		newUsersList = new ArrayList<User>();
		newUserslvAdapter = new UsersListAdapter(getActivity(), newUsersList,
				TAG);
		// Below API 11 a long press opens the action dialog instead of a contextual action mode.
		if (Build.VERSION.SDK_INT < 11) {
			lvNewUsers.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
			lvNewUsers
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// The footer row sits at position newUsersList.size(); for example,
							// with 10 users, a long press on position 10 is the footer and only
							// refreshes the list.
							if (arg2 < newUsersList.size()) {
								show_Dialog(arg2);
							} else {
								newUserslvAdapter.notifyDataSetChanged();
							}

							return true;
						}
					});
		}

		if (Build.VERSION.SDK_INT >= 11) {
			lvNewUsers.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		} else {
			lvNewUsers.setSwipeOpenOnLongPress(false);
		}
		// From API 11 the multi-choice listener handles contextual mode. Since onCreateActionMode
		// returns false, the platform aborts the action mode rather than showing it.
		if (Build.VERSION.SDK_INT >= 11) {

			lvNewUsers
					.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
						@Override
						public void onItemCheckedStateChanged(ActionMode mode,
								int position, long id, boolean checked) {	
						}
						@Override
						public void onDestroyActionMode(ActionMode mode) {
							// Clears the list's own record of checked rows when the mode ends.
							lvNewUsers.unselectedChoiceStates();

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
		}
		lvNewUsers
				.setSwipeListViewListener(new BaseSwipeListViewListener() {
					@Override
					public void onOpened(int position, boolean toRight) {

					}

					@Override
					public void onClosed(int position, boolean fromRight) {
						// The refresh is posted to the current thread's looper, so it runs after
						// the close callback returns rather than while the list is still handling
						// the close. If it throws, the run is abandoned silently.
						new Handler().post(new Runnable() {
					    	@Override
					    	public void run() {
					    		if(newUserslvAdapter!=null){
					    			try{
					    				newUserslvAdapter.notifyDataSetChanged();
					    			}catch(Exception e){
					    				return;
					    			}
					    		}
					    	}
						});
					  Log.d("onClosed", "list notified");
					}

					@Override
					public void onListChanged() {
						Log.d("swipe", "ListChanged !");
					}

					@Override
					public void onMove(int position, float x) {
					}

					@Override
					public void onStartOpen(int position, int action,
							boolean right) {
						Log.d("swipe", String.format(
								"onStartOpen %d - action %d", position, action));				
						if (mDbAdapter.ifFavoriteExistinDb(newUsersList
								.get(position).UserID)) {
							newUsersList.get(position).setIsFavorite(1);
						} else {
							newUsersList.get(position).setIsFavorite(0);
						}
						if (mDbAdapter.isBlocked(newUsersList.get(position).UserID)) {
							newUsersList.get(position).setIsBlocked(1);
						} else {
							newUsersList.get(position).setIsBlocked(0);
						}
						// A returned row means the user is a favorite, and its FAVORITE_TYPE is
						// copied. No row sets "0", the type that RunFavoriteTask allows to toggle.
						Cursor c = mDbAdapter.getFavoritebyId(newUsersList
								.get(position).UserID);
						if (c.getCount() > 0) {
							String type = c.getString(c
									.getColumnIndex("FAVORITE_TYPE"));
							newUsersList.get(position).setFavoriteType(type);
						} else {
							newUsersList.get(position).setFavoriteType("0");
						}
						c.close();
						newUserslvAdapter.notifyDataSetChanged();
					}

					@Override
					public void onStartClose(int position, boolean right) {
						Log.d("swipe",
								String.format("onStartClose %d", position));
						lvNewUsers.closeOpenedItems();
					}

					@Override
					public void onClickFrontView(int position) {
						String userID = "0";
						userID = newUsersList.get(position).UserID;
						// Methods.getPref is dereferenced directly, so it must return a non-null
						// string for this comparison.
						if (Methods.getPref(getActivity(), "Is_full_Access")
								.equals("2")) {
							Intent i = new Intent(getActivity(), Chat.class);
							// With NEW_TASK and REORDER_TO_FRONT, a Chat activity that is already
							// running is brought forward instead of being stacked again.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							Bundle b = new Bundle();
							b.putString(Chat.BUNDLE_CONTACTID,
									newUsersList.get(position).UserID);
							b.putString(Chat.BUNDLE_Contact_SERVER,
									newUsersList.get(position).UserServerName);

							b.putString(Chat.BUNDLE_Contact_NAME,
									newUsersList.get(position).UserName);
							b.putString(Chat.BUNDLE_Contact_Img_Link,
									newUsersList.get(position).UserSmallImage);
							// A UserMobileName of "SMS" or "WAP" marks the contact as having no
							// device (false); any other value gives true.
							if ((newUsersList.get(position).UserMobileName
									.equals("SMS") || newUsersList.get(position).UserMobileName
									.equals("WAP"))) {
								b.putBoolean(Chat.BUNDLE_Contact_DEVICE, false);
							} else {
								b.putBoolean(Chat.BUNDLE_Contact_DEVICE, true);
							}
							// Both branches pass false for the conversation type.
							b.putBoolean(Chat.BUNDLE_Conv_TYPE,
									false);
							i.putExtras(b);

							startActivity(i);
							Log.d("swipe",
									String.format("onClickFrontView %d",
											position));
						} else {
							if (mDbAdapter.ifFavoriteExistinDb(userID)) {
								Intent i = new Intent(getActivity(),
										Chat.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								Bundle b = new Bundle();
								b.putString(Chat.BUNDLE_CONTACTID,
										newUsersList.get(position).UserID);
								b.putString(
										Chat.BUNDLE_Contact_SERVER,
										newUsersList.get(position).UserServerName);

								b.putString(Chat.BUNDLE_Contact_NAME,
										newUsersList.get(position).UserName);
								b.putString(
										Chat.BUNDLE_Contact_Img_Link,
										newUsersList.get(position).UserSmallImage);
								if ((newUsersList.get(position).UserMobileName
										.equals("SMS") || newUsersList.get(position).UserMobileName
										.equals("WAP"))) {
									b.putBoolean(
											Chat.BUNDLE_Contact_DEVICE,
											false);
								} else {
									b.putBoolean(
											Chat.BUNDLE_Contact_DEVICE,
											true);
								}
								b.putBoolean(Chat.BUNDLE_Conv_TYPE,
										false);
								i.putExtras(b);

								startActivity(i);
								Log.d("swipe", String.format(
										"onClickFrontView %d", position));
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.no_full_access),
										Toast.LENGTH_SHORT).show();
							}
						}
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
						if (Build.VERSION.SDK_INT >= 11) {
							return SwipeListView.SWIPE_MODE_DEFAULT;
						} else {
							return 0;
						}
					}

				});

		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent. Its views are found in footerView, so its progressBar id
		// does not clash with the list's progressBar.
		View footerView = layoutInflater.inflate(R.layout.new_user_show_more, null,
				false);

		showMore = (TextView) footerView.findViewById(R.id.showmore_btn);
		ShowMoreprogressBar = (ProgressBar) footerView
				.findViewById(R.id.progressBar);
		// The footer is added before setAdapter, which older ListView versions require.
		lvNewUsers.addFooterView(footerView);
		lvNewUsers.setAdapter(newUserslvAdapter);
		lvNewUsers.setSwipeMode(3);
		lvNewUsers.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		lvNewUsers.setOffsetLeft(convertDpToPixel(98));
		lvNewUsers.setOffsetRight(convertDpToPixel(0));
		lvNewUsers.setAnimationTime(0);
		lvNewUsers.setSwipeCloseAllItemsWhenMoveList(true);
		lvNewUsers.setSwipeOpenOnLongPress(false);

		showMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when the list is empty, since the first page comes from the pager
				// or retry paths. For example, if the last loaded user has UserRowNumber 20, the
				// task is given 20 as its starting point.
				if (newUsersList != null && newUsersList.size() > 0
						&& GetInternetConnectionStatus
								.haveNetworkConnection(getActivity())) {
					int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
					GetNewUsersTask getNewUsersTask = new GetNewUsersTask(
							getActivity(),
							newUsersList.get(newUsersList.size() - 1).UserRowNumber
							,newUsersList,newUserslvAdapter,ShowMoreprogressBar,showMore,emptyView);
					// From API 11, plain execute() runs AsyncTasks one at a time, so the thread
					// pool lets this load run alongside the block and favorite tasks.
					if (SDK_VERSION >= 11) {
						getNewUsersTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					} else {
						getNewUsersTask.execute();
					}
					// The spinner is shown after the task is started; the footer views are handed
					// to the task along with it.
					ShowMoreprogressBar.setVisibility(View.VISIBLE);

				}
			}
		});
		return newUsersFragmentView;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
	public int convertDpToPixel1(float dp) {
    	// Same formula as convertDpToPixel: dp multiplied by densityDpi / 160, then truncated.
    	DisplayMetrics metrics = getResources().getDisplayMetrics();
    	float px = dp * (metrics.densityDpi / 160f);
    	return (int)px;
    }
	@Override
	public void onResume() {
		// The receiver is registered here and unregistered in onPause, so broadcasts sent while
		// the fragment is paused are not seen.
		IntentFilter filter = new IntentFilter();
		filter.addAction(PARSE_RESPONCE_NEW);
		filter.addAction(UPDATE_BLOCK);
		filter.addAction(NO_INTERNET);
		filter.addAction(ONPAGERCHANGELISTENER);
		filter.addAction(ONBUTTONCHANGELISTENER);
		getActivity().registerReceiver(mIntentReceiver, filter);
			// With nothing loaded, the footer is hidden and the empty view is shown. With rows
			// present, any swiped-open row is closed.
			if (newUsersList.size() == 0) {
				showMore.setVisibility(View.GONE);
				if (emptyView != null) {
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				lvNewUsers.closeOpenedItems();
			}
		super.onResume();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(mIntentReceiver);
		super.onPause();
	}

	
	/**
	 * Hides the list only when nothing was loaded; rows that were already fetched stay visible
	 * when the connection drops.
	 */
	public void NoConnection() {
		if (newUsersList.size() == 0) {
			lvNewUsers.setVisibility(View.GONE);
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Scales dp by densityDpi / 160 and truncates toward zero. For example, 98 dp at 213 dpi gives
	 * 98 × 1.33125 = 130.46, so 130 px; at 480 dpi it gives 294 px.
	 */
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	
	/*
	 * ======================================================================
	 * Broadcast Receiver
	 * ====================================================================
	 */

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		// Runs on the main thread, since the receiver is registered through the activity without a
		// handler, so the posted runnables and the direct calls all touch views safely.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Another component changed a block state; the list is redrawn on the next loop pass
			// so rows pick up the new flags.
			if (action.equals(UPDATE_BLOCK)) {
				new Handler().post(new Runnable() {
			    	@Override
			    	public void run() {
			    		if(newUserslvAdapter!=null){
			    			newUserslvAdapter.notifyDataSetChanged();
			    		}
			    	}
				});
			  } else if (action.equals(PARSE_RESPONCE_NEW)) {
				  final Bundle b = intent.getExtras();
			        if (b != null) {
			        	new Handler().post(new Runnable() {
					    	@Override
					    	public void run() {	

					    	}
						});
			        }
			 } else if (action.equals(NO_INTERNET)) {
				 // The list is hidden only if it is empty.
				 NoConnection();
			 }else if (action.equals(ONPAGERCHANGELISTENER)) {
				 // Loads only if the list is still empty, so switching back to this page does not
				 // refetch.
				 OnPagerChangelistener();
			 }else if (action.equals(ONBUTTONCHANGELISTENER)) {
				 // Always discards loaded rows and reloads from the start.
				 onRetryButton();
			 }
		}
	};
	/**
	 * Clears the shared list and notifies the adapter before the task starts, so the empty state
	 * is drawn while the first page loads. The load starts from row "0" with the full-screen
	 * progressBar, not the footer one. Without a network, only a toast is shown and the current
	 * rows are kept.
	 */
	private void onRetryButton(){
		if (GetInternetConnectionStatus.haveNetworkConnection(getActivity())) {
			lvNewUsers.setVisibility(View.VISIBLE);
			newUsersList.clear();
			newUserslvAdapter.notifyDataSetChanged();
			String userId = "0";
			int SDK_VERSION = Build.VERSION.SDK_INT;
			GetNewUsersTask getNewUsersTask = new GetNewUsersTask(
					getActivity(), userId,newUsersList,newUserslvAdapter,progressBar,showMore,emptyView);
			if(SDK_VERSION>11){
				getNewUsersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
			}else {
				getNewUsersTask.execute();
			}
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.no_internet),
					Toast.LENGTH_SHORT).show();
		}
	}
	private void OnPagerChangelistener(){
		// The whole body is skipped once any user is loaded. The clear() call inside therefore
		// acts on an empty list and only the notify has an effect.
		if(newUsersList.size()==0){
			if (GetInternetConnectionStatus.haveNetworkConnection(getActivity())) {
				lvNewUsers.setVisibility(View.VISIBLE);
				newUsersList.clear();
				newUserslvAdapter.notifyDataSetChanged();
				String userId = "0";
				int SDK_VERSION = Build.VERSION.SDK_INT;
				GetNewUsersTask getNewUsersTask = new GetNewUsersTask(
						getActivity(), userId,newUsersList,newUserslvAdapter,progressBar,showMore,emptyView);
				if(SDK_VERSION>=11){
					getNewUsersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
				}else
				{
					getNewUsersTask.execute();
				}
			} else {
				// Without a network nothing is fetched; the list just closes any opened row.
				lvNewUsers.closeOpenedItems();
			}
		}
	}
	/**
	 * Repeats the flag refresh from onStartOpen and changes two labels to match. "Remv_fav" is
	 * shown for a stored favorite and "Unblock" for a blocked user; otherwise the layout's own
	 * texts stay. Each option runs its action and then dismisses the dialog, and a touch outside
	 * cancels it.
	 */
	void show_Dialog(final int position) {
		final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogCustom);
		// Captured once, for the title only; the actions below look up the user again by position.
		final User roomuser = newUsersList.get(position);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.menu_users_dialog, null);
		TextView dialogtitle;
		dialogtitle = (TextView) view
				.findViewById(R.id.dialogtitle);
		dialogtitle.setText(roomuser.getUserName());

		TextView profile = (TextView) view
				.findViewById(R.id.menu_dialog_profile);
		TextView favorite = (TextView) view
				.findViewById(R.id.menu_dialog_favorite);
		TextView block = (TextView) view
				.findViewById(R.id.menu_dialog_block);
		if (mDbAdapter.ifFavoriteExistinDb(newUsersList.get(
				position).UserID)) {
			newUsersList.get(position).setIsFavorite(1);
			favorite.setText(getResources().getString(
					R.string.Remv_fav));
		} else {
			newUsersList.get(position).setIsFavorite(0);
		}
		if (mDbAdapter.isBlocked(newUsersList.get(position).UserID)) {
			newUsersList.get(position).setIsBlocked(1);
			block.setText(getResources().getString(
					R.string.Unblock));
		} else {
			newUsersList.get(position).setIsBlocked(0);
		}
		// Same cursor rule as in onStartOpen: a row copies FAVORITE_TYPE, and no row sets "0".
		Cursor c = mDbAdapter.getFavoritebyId(newUsersList.get(position).UserID);
		if (c.getCount() > 0) {
			String type = c.getString(c.getColumnIndex("FAVORITE_TYPE"));
			newUsersList.get(position).setFavoriteType(type);
		} else {
			newUsersList.get(position).setFavoriteType("0");
		}
		c.close();
		newUserslvAdapter.notifyDataSetChanged();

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
	 * Needs both full access ("Is_full_Access" equal to "2") and a network; either failing shows a
	 * toast and changes nothing. The isBlocked flag is flipped on the list item before the task
	 * starts, so the row redraws in its new state at once. A flag of 0 runs BlockUserTask; any
	 * other value runs UnBlockUserTask.
	 */
	private void RunBlockTast(int position){
    	if (Methods.getPref(getActivity(), "Is_full_Access")
				.equals("2")) {
				if (GetInternetConnectionStatus
						.haveNetworkConnection(getActivity())) {	
					// isBlocked was last synced from local storage by onStartOpen or show_Dialog,
					// so this branch follows what the menu showed.
					if (newUsersList.get(position).isBlocked==0) {
						newUsersList.get(position).setIsBlocked(1);
						User roomuser = newUsersList.get(position);
						  blockTask= new BlockUserTask(
								getActivity(), roomuser.UserID,null,roomuser);
						int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
						if (blockTask.getStatus() != AsyncTask.Status.RUNNING) {
							if (SDK_VERSION >= 11) {
								blockTask.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new Void[0]);
							} else {
								blockTask.execute();
							}
						}
					} else {
						newUsersList.get(position).setIsBlocked(0);
						   User roomuser= newUsersList.get(position);
						   // Unlike the block task, the unblock task also gets TAG and the
						   // position.
						   unblockTask = new UnBlockUserTask(
								getActivity(), roomuser.UserID,null,roomuser,TAG,null,position);
							int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
							if (unblockTask.getStatus() != AsyncTask.Status.RUNNING) {
								if (SDK_VERSION >= 11) {
									unblockTask.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new Void[0]);
								} else {
									unblockTask.execute();
								}
							}
					}
					// Redraws the row right away with the flipped flag instead of waiting for the
					// task to finish.
					newUserslvAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.no_internet),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(
						getActivity(),
						getResources().getString(R.string.no_full_access),
						Toast.LENGTH_SHORT).show();
			}
    }	
    /**
     * Has the same access and network gates as RunBlockTast. The isFavorite flag is flipped on the
     * list item first, then TaskAddStarFavorite or TaskDeleteStarFavorite is started.
     */
    private void RunFavoriteTask(int position){
    	if (Methods.getPref(getActivity(), "Is_full_Access")
				.equals("2")) {
				if (GetInternetConnectionStatus
						.haveNetworkConnection(getActivity())) {
					
					// Only star favorites, type "0" (also set when no favorite row exists), can be
					// toggled. Any other type, a phone favorite ("1"), shows the cannot_delete_fav
					// message.
					if (newUsersList.get(position).getFavoriteType()
							.equals("0")) {
						if (newUsersList.get(position).getIsFavorite() == 0) {
							newUsersList.get(position).setIsFavorite(1);
							User favorite = newUsersList.get(position);
						
							TaskAddStarFavorite task = new TaskAddStarFavorite(
									getActivity(),favorite.UserID, null,favorite);
							int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
							if (SDK_VERSION >= 11) {
								task.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new Void[0]);
							} else {
								task.execute();
							}
						} else {
							newUsersList.get(position).setIsFavorite(0);
							User favorite = newUsersList.get(position);
							TaskDeleteStarFavorite task = new TaskDeleteStarFavorite(
									getActivity(),favorite.UserID, null);
							int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
							if (SDK_VERSION >= 11) {
								task.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new Void[0]);
							} else {
								task.execute();
							}
						}
						// The redraw reflects the flipped flag before the task has finished.
						newUserslvAdapter.notifyDataSetChanged();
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
									R.string.no_internet),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.no_full_access),
						Toast.LENGTH_SHORT).show();
			}
    }
	/**
	 * Passes the whole User as a Parcelable, with BUNDLE_CALL_DATA set to false. Any opened swipe
	 * row is closed first, so the list is not left revealed when the user comes back.
	 */
	private void OpenProfile(int position) {
		// The Intent is built from the application context, but startActivity is still called on
		// the fragment, so it starts from the hosting activity.
		Intent PROFILE_INTENT = new Intent(getActivity().getApplicationContext(), ProfileFragmentActivity.class);
		User favorite = newUsersList.get(position);
		Bundle bundle=new Bundle();
		bundle.putParcelable(ProfileFragmentActivity.BUNDLE_USERINFO, favorite);
		bundle.putBoolean(ProfileFragmentActivity.BUNDLE_CALL_DATA, false);
		PROFILE_INTENT.putExtras(bundle);
		lvNewUsers.closeOpenedItems();
		startActivity(PROFILE_INTENT);
	}
}
