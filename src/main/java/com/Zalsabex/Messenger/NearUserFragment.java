/*
 * Shows users near the device's location both as markers on a Google map and in a swipeable list,
 * loading them through GetNearUsersTask once a LocationClient connects. onCreateView builds the
 * list, its "show more" footer and the map, then starts the client. onConnected then places the
 * own-location marker, wires info-window clicks and runs the first fetch from offset "0".
 * Broadcasts received between onResume and onPause can reconnect the client or open a distance
 * picker that re-fetches with a new radius. mList, mAdapter, mMap and maxDistance are handed to
 * every task and are also read by the list and marker click handlers.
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
import android.graphics.Bitmap;
import android.location.Location;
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Tasks.BlockUserTask;
import com.Zalsabex.Tasks.GetNearUsersTask;
import com.Zalsabex.Tasks.UnBlockUserTask;
import com.Zalsabex.adapters.UsersListAdapter;
import com.Zalsabex.beans.User;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.ImageLoaderInit;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.SherlockFragment;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.logentries.android.AndroidLogger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * The fragment implements the Play services location callbacks itself, so it is passed as both
 * listener arguments whenever a LocationClient is built. The NewApi lint check is suppressed
 * because executeOnExecutor and multi-choice mode are used only behind SDK_INT checks.
 */
@SuppressLint("NewApi")
public class NearUserFragment extends SherlockFragment implements LocationListener,
		GoogleMap.OnMarkerClickListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	private static final String TAG = "NearUserFragment";
	private BlockUserTask blockTask;
	private UnBlockUserTask unblockTask;
	/**
	 * Search radius in kilometres, kept as a string and passed to each GetNearUsersTask.
	 * onCreateView resets it to "50", and the distance dialog sets it to "50", "100", "500" or
	 * "1000".
	 */
	public String maxDistance;

	private GoogleMap mMap;
	private MarkerOptions markerOptions;
	private LocationClient mLocationClient = null;
	private TextView showMore;
	private ProgressBar progressBar;
    private ProgressBar showMoreprogressBar;
	private TextView emptyView;
	private ImageView btnRetry;
	private RelativeLayout listLayout;
	private RelativeLayout mapLayout;
	private SwipeListView listview;
	private UsersListAdapter mAdapter;
	private chatDbAdapter mDbAdapter;
	private ArrayList<User> mList;
	/**
	 * True until onConnected first finds a last location. It decides whether the camera zooms to
	 * the user and whether a reconnect from onStart may skip reloading.
	 */
	private boolean start = true;
	/**
	 * Created in onStart and used only behind checks of logged, so it can stay null while logged
	 * is false.
	 */
	AndroidLogger logger;
	boolean logged=false;
	/**
	 * Kept so that a later onConnected can remove the previous own-location marker before adding
	 * the new one, leaving a single such marker on the map.
	 */
	private Marker myLocationMarker;
	/**
	 * Set by onStart just before it reconnects. It is read and cleared at the top of onConnected.
	 */
	private boolean reconnectingAfterStop = false;
	/**
	 * Limits onConnectionFailed to one replacement client. onConnected clears it, which allows one
	 * more retry after the next failure.
	 */
	private boolean connectRetried = false;
	/**
	 * Handles the two actions registered in onResume: LOCATION_CLIENT_CONNECT reconnects the
	 * client, and ACTION_DISTANCE_DIALOG opens the radius picker.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter admits only these two actions, so action is never null here and one of
			// the two branches always matches.
			if (action.equals(LOCATION_CLIENT_CONNECT)) {
				// Offline, the broadcast is ignored. A null client, as happens when Play services
				// were unavailable at view creation, skips the connect but still shows the list.
				if (GetInternetConnectionStatus.haveNetworkConnection(getActivity())) {
					try {
						if (mLocationClient != null) {
							mLocationClient.connect();
						}
						btnRetry.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);

					} catch (Exception e) {
						listLayout.setVisibility(View.GONE);
						mapLayout.setVisibility(View.GONE);
					}
				}
			} else if (action.equals(ACTION_DISTANCE_DIALOG)) {
				// The dialog rows are in the same order the click handler tests positions, so
				// position 0..3 maps to 50, 100, 500 and 1000 km.
				final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogCustom);
				View mView = getActivity().getLayoutInflater().inflate(
						R.layout.dialog_map_distance, null);
				final ListView distanceLv = (ListView) mView.findViewById(R.id.distanceLv);
				ArrayList<String> distanceList = new ArrayList<String>();
				distanceList.add("50 Km");
				distanceList.add("100 Km");
				distanceList.add("500 Km");
				distanceList.add("1000 Km");
				ArrayAdapter<String> distanceListAdapter = new ArrayAdapter<String>(
						getActivity(), android.R.layout.simple_list_item_1, distanceList);
				distanceLv.setAdapter(distanceListAdapter);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(mView);

				distanceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> arg0, View arg1,
							final int position, long arg3) {

						// A click acts only with a connected client. The last location is read at
						// click time and may be null; it is passed to the task as is.
						if (mLocationClient != null) {

							if (mLocationClient.isConnected()) {

								final  Location mCurrentLocation = mLocationClient.getLastLocation();

								dialog.dismiss();
								if(logged){
									logger.debug("distanceLv onItemClick position = " + position);
								}
								// All four branches differ only in the radius. Example: tapping
								// the third row, position 2, sets maxDistance to "500" and starts
								// a fetch from offset "0" with that radius.
								if (position == 0) {
									maxDistance = "50";
									if (GetInternetConnectionStatus
											.haveNetworkConnection(getActivity())) {
										btnRetry.setVisibility(View.GONE);
										listview.setVisibility(View.VISIBLE);
										try {
											if(mLocationClient==null){
											initAndConnect();
											
											mapLayout.setVisibility(View.VISIBLE);
											listLayout.setVisibility(View.VISIBLE);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										// Offset "0" restarts paging from the first result, so the
										// list is reloaded for the new radius instead of
										// continuing the old one.
										GetNearUsersTask task = new GetNearUsersTask(getActivity(),
												mMap, mList, mAdapter, mCurrentLocation, "0",
												progressBar, emptyView, listview, maxDistance,showMore);

										// On API 11 and up, execute would run tasks one at a time
										// on the serial executor, so the thread pool executor is
										// named explicitly to let fetches run in parallel.
										if (Build.VERSION.SDK_INT >= 11) {
											task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										} else {
											task.execute();
										}
									} else {
										listview.setVisibility(View.GONE);
										btnRetry.setVisibility(View.VISIBLE);
										Toast
												.makeText(
														getActivity(),
														getResources().getString(
																R.string.no_internet),
														Toast.LENGTH_SHORT).show();
									}

								} else if (position == 1) {
									maxDistance = "100";
									if (GetInternetConnectionStatus
											.haveNetworkConnection(getActivity())) {
										btnRetry.setVisibility(View.GONE);
										listview.setVisibility(View.VISIBLE);
										try {
											if(mLocationClient==null){
											initAndConnect();

											mapLayout.setVisibility(View.VISIBLE);
											listLayout.setVisibility(View.VISIBLE);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										GetNearUsersTask task = new GetNearUsersTask(getActivity(),
												mMap, mList, mAdapter, mCurrentLocation, "0",
												progressBar, emptyView, listview, maxDistance,showMore);

										if (Build.VERSION.SDK_INT >= 11) {
											task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										} else {
											task.execute();
										}
									} else {
										listview.setVisibility(View.GONE);
										btnRetry.setVisibility(View.VISIBLE);
										Toast
												.makeText(
														getActivity(),
														getResources().getString(
																R.string.no_internet),
														Toast.LENGTH_SHORT).show();
									}

								} else if (position == 2) {
									maxDistance = "500";
									if (GetInternetConnectionStatus
											.haveNetworkConnection(getActivity())) {
										btnRetry.setVisibility(View.GONE);
										listview.setVisibility(View.VISIBLE);
										try {
											if(mLocationClient == null){
											initAndConnect();
											mapLayout.setVisibility(View.VISIBLE);
											listLayout.setVisibility(View.VISIBLE);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										GetNearUsersTask task = new GetNearUsersTask(getActivity(),
												mMap, mList, mAdapter, mCurrentLocation, "0",
												progressBar, emptyView, listview, maxDistance,showMore);

										if (Build.VERSION.SDK_INT >= 11) {
											task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										} else {
											task.execute();
										}
									} else {
										btnRetry.setVisibility(View.VISIBLE);
										listview.setVisibility(View.GONE);
										Toast
												.makeText(
														getActivity(),
														getResources().getString(
																R.string.no_internet),
														Toast.LENGTH_SHORT).show();
									}

								} else if (position == 3) {
									maxDistance = "1000";
									if (GetInternetConnectionStatus
											.haveNetworkConnection(getActivity())) {
										btnRetry.setVisibility(View.GONE);
										listview.setVisibility(View.VISIBLE);
										try {
											if(mLocationClient == null){
											initAndConnect();

											mapLayout.setVisibility(View.VISIBLE);
											listLayout.setVisibility(View.VISIBLE);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										GetNearUsersTask task = new GetNearUsersTask(getActivity(),
												mMap, mList, mAdapter, mCurrentLocation, "0",
												progressBar, emptyView, listview, maxDistance,showMore);

										if (Build.VERSION.SDK_INT >= 11) {
											task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										} else {
											task.execute();
										}
									} else {
										listview.setVisibility(View.GONE);
										btnRetry.setVisibility(View.VISIBLE);
										Toast
												.makeText(
														getActivity(),
														getResources().getString(
																R.string.no_internet),
														Toast.LENGTH_SHORT).show();
									}

								}
								
							}else {
								
								// With the client not yet connected, the click only starts a
								// connection and the dialog stays open. The chosen radius is not
								// stored, so the fetch that onConnected runs uses the previous
								// maxDistance.
								mLocationClient.connect();
								
								
							}
						}

					}
				});
				dialog.show();
			}
		}

	};

	public NearUserFragment() {
	}

	@Override
	public void onResume() {
		// The receiver is registered in onResume and unregistered in onPause, so broadcasts reach
		// it only while the fragment is resumed. The two calls must stay paired, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		IntentFilter Progfilter = new IntentFilter();
		Progfilter.addAction(ACTION_DISTANCE_DIALOG);
		Progfilter.addAction(LOCATION_CLIENT_CONNECT);
		getActivity().registerReceiver(mIntentReceiver, Progfilter);
		super.onResume();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(mIntentReceiver);
		super.onPause();
	}

	public static NearUserFragment newInstance() {
		NearUserFragment fragment = new NearUserFragment();
		return fragment;
	}

	/**
	 * Broadcast actions that drive mIntentReceiver. Any sender using these strings triggers a
	 * reconnect or the distance dialog.
	 */
	protected static final String LOCATION_CLIENT_CONNECT = "LOCATION_CLIENT_CONNECT";
	protected static final String ACTION_DISTANCE_DIALOG = "ACTION_DISTANCE_DIALOG";

	/**
	 * Replaces any existing client with a new one that reports to this fragment, then starts an
	 * asynchronous connect. The result arrives later in onConnected or onConnectionFailed.
	 */
	public void initAndConnect() {
		
		mLocationClient = new LocationClient(getActivity(), this, this);
		mLocationClient.connect();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The reconnect happens only with network access and an existing client.
		// reconnectingAfterStop is set first so that onConnected can keep the already loaded map
		// and list.
		if (GetInternetConnectionStatus.haveNetworkConnection(getActivity())) {
			if(logged){
			logger = AndroidLogger.getLogger(ApplicationContext.getContext(), Config.LogentriesToken, false);
			}
			if (mLocationClient != null) {
				if (!mLocationClient.isConnected()) {
					reconnectingAfterStop = true;
					mLocationClient.connect();
				}
			}
		}
	}

	@Override
	public void onStop() {
		// Disconnecting in onStop pairs with the reconnect in onStart.
		if (mLocationClient != null && mLocationClient.isConnected()) {
			mLocationClient.disconnect();
		}
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every new view starts again from the smallest radius, whatever was chosen before.
		maxDistance = "50";
		View rootView = inflater.inflate(R.layout.fragment_near_users, null);
		try {
			listview = (SwipeListView) rootView.findViewById(R.id.listview);
			progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
			emptyView = (TextView) rootView.findViewById(R.id.emptyView);
			btnRetry = (ImageView) rootView.findViewById(R.id.btnRetry);

			listLayout = (RelativeLayout) rootView.findViewById(R.id.listLayout);
			mapLayout = (RelativeLayout) rootView.findViewById(R.id.mapLayout);
			LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			// The footer holds the "show more" button and its own progress bar. It is added before
			// setAdapter further down, since older platform versions require footers to be added
			// before the adapter is set.
			View footerView = layoutInflater.inflate(R.layout.new_user_show_more, null, false);

			showMore = (TextView) footerView.findViewById(R.id.showmore_btn);
            showMoreprogressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);

			listview.addFooterView(footerView);

			showMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Location mCurrentLocation = null;
					// Without a client, the location stays null and is passed to the task as null.
					if (mLocationClient != null)
						mCurrentLocation = mLocationClient.getLastLocation();
					
					// With an empty list the offset stays "0". Otherwise it becomes the id of the
					// last loaded user, for example the id of the tenth user after ten users are
					// loaded, so the task pages on from there.
					String lastId = "0";
					if (GetInternetConnectionStatus.haveNetworkConnection(getActivity())) {
						if(mList.size() > 0) {
						lastId = mList.get(mList.size() - 1).getUserID();
						}
						btnRetry.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						GetNearUsersTask task = new GetNearUsersTask(getActivity(), mMap, mList,
								mAdapter, mCurrentLocation, lastId, progressBar, emptyView, listview, maxDistance,showMore);
						if (Build.VERSION.SDK_INT >= 11) {
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							task.execute();
						}
					} else {
						// Offline, the list is swapped for the retry button and nothing is
						// fetched.
						listview.setVisibility(View.GONE);
						btnRetry.setVisibility(View.VISIBLE);
					}
				}
			});

			// mList and mAdapter are created after the footer listener is set up. That listener
			// only reads them when clicked, by which time both exist.
			mDbAdapter = chatDbAdapter.getInstance();
			mList = new ArrayList<User>();

			mAdapter = new UsersListAdapter(getActivity(), mList, "NearUserFragment");

			// If Play services are unavailable, the map is hidden and no client is created, so
			// mMap and mLocationClient stay null for the rest of the fragment's life.
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
			if (resultCode != ConnectionResult.SUCCESS) {
				mapLayout.setVisibility(View.GONE);
			} else {

				// The map comes from a SupportMapFragment that the activity's fragment manager
				// finds under R.id.map.
				mMap = ((SupportMapFragment) getActivity().getSupportFragmentManager()
						.findFragmentById(R.id.map)).getMap();
				// Tapping empty map space toggles the list overlay, which lets the user see the
				// full map.
				mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

					@Override
					public void onMapClick(LatLng arg0) {
						if (listLayout.getVisibility() == View.VISIBLE) {
							listLayout.setVisibility(View.GONE);
						} else {
							listLayout.setVisibility(View.VISIBLE);
						}

					}
				});
				if (GetInternetConnectionStatus.haveNetworkConnection(getActivity())) {
					try {
						// Here this is the fragment itself, not an anonymous class, so the
						// fragment receives the connection callbacks.
						mLocationClient = new LocationClient(getActivity(), this, this);
						mLocationClient.connect();
						btnRetry.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);

					} catch (Exception e) {
						listview.setVisibility(View.GONE);
						listLayout.setVisibility(View.GONE);
						mapLayout.setVisibility(View.GONE);
					}
				} else {
					listview.setVisibility(View.GONE);
					listLayout.setVisibility(View.GONE);
					mapLayout.setVisibility(View.GONE);
				}
			}

		// On API 11 and up, long-pressing a row enters multi-choice mode. Below API 11, a long
		// press does not open swipe items.
		if (Build.VERSION.SDK_INT >= 11) {
			listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            } else {
			listview.setSwipeOpenOnLongPress(false);
            }

		if (Build.VERSION.SDK_INT >= 11) {
			listview.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
				@Override
				public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
						boolean checked) {
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
					// When the action mode ends, the list's checked-row state is cleared.
					listview.unselectedChoiceStates();
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return false;
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					// Returning false from onCreateActionMode cancels the action mode, so no
					// contextual bar is shown.
					return false;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

			});
            }

		listview.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
				// The adapter refresh is posted to the current thread's looper, so it runs after
				// the close animation callback returns. Any exception it throws is dropped.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if (mAdapter != null) {
							try {
								mAdapter.notifyDataSetChanged();
							} catch (Exception e) {
							}
						}
                    }
                });
            }

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				// Refresh favorite, blocked and favorite-type state from the local database
				if (mDbAdapter.ifFavoriteExistinDb(mList.get(position).UserID)) {
					mList.get(position).setIsFavorite(1);
				} else {
					mList.get(position).setIsFavorite(0);
				}

				if (mDbAdapter.isBlocked(mList.get(position).UserID)) {
					mList.get(position).setIsBlocked(1);
				} else {
					mList.get(position).setIsBlocked(0);
				}

				// A missing favourite row leaves the favourite type at "0". A present row supplies
				// FAVORITE_TYPE.
				Cursor c = mDbAdapter.getFavoritebyId(mList.get(position).UserID);

				if (c.getCount() > 0) {

					final String type = c.getString(c.getColumnIndex("FAVORITE_TYPE"));
					mList.get(position).setFavoriteType(type);
				} else {

					mList.get(position).setFavoriteType("0");
				}
				c.close();

				// The adapter is notified so the back view that is opening redraws with the
				// refreshed favourite and blocked flags.
				mAdapter.notifyDataSetChanged();
            }

			@Override
			public void onStartClose(int position, boolean right) {
				// Starting to close one row closes every opened row.
				listview.closeOpenedItems();
			}

			@Override
			public void onClickFrontView(int position) {

				// A click opens Chat with the user's id, server, name and image link. The device
				// flag is false only when UserMobileName is "SMS" or "WAP". If the preference is
				// null, equals throws and the empty catch drops the click.
				try {

					final String userId = mList.get(position).UserID;
					String fullAccess = Methods.getPref(getActivity(), "Is_full_Access");

					// When the "Is_full_Access" preference equals "2", any listed user can be
					// opened. Otherwise only users stored as favourites can be opened, and all
					// others get the no_full_access toast.
					if (fullAccess.equals("2")) {

						Intent in = new Intent(getActivity(), Chat.class);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

						Bundle b = new Bundle();
						b.putString(Chat.BUNDLE_CONTACTID, mList.get(position).UserID);
						b.putString(Chat.BUNDLE_Contact_SERVER, mList.get(position)
								.UserServerName);
						b.putString(Chat.BUNDLE_Contact_NAME, mList.get(position).UserName);
						b.putString(Chat.BUNDLE_Contact_Img_Link, mList.get(position)
								.UserSmallImage);
						if (mList.get(position).UserMobileName.equals("SMS")
								|| mList.get(position).UserMobileName.equals("WAP")) {
							b.putBoolean(Chat.BUNDLE_Contact_DEVICE, false);
						} else {
							b.putBoolean(Chat.BUNDLE_Contact_DEVICE, true);
						}
						b.putBoolean(Chat.BUNDLE_Conv_TYPE, false);

						in.putExtras(b);
						startActivity(in);

                    } else {

						if (mDbAdapter.ifFavoriteExistinDb(userId)) {

							Intent in = new Intent(getActivity(), Chat.class);
							in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

							Bundle b = new Bundle();
							b.putString(Chat.BUNDLE_CONTACTID, mList.get(position).UserID);
							b.putString(Chat.BUNDLE_Contact_SERVER, mList.get(position)
									.UserServerName);
							b.putString(Chat.BUNDLE_Contact_NAME, mList.get(position).UserName);
							b.putString(Chat.BUNDLE_Contact_Img_Link, mList.get(position)
									.UserSmallImage);
							if (mList.get(position).UserMobileName.equals("SMS")
									|| mList.get(position).UserMobileName.equals("WAP")) {
								b.putBoolean(Chat.BUNDLE_Contact_DEVICE, false);
							} else {
								b.putBoolean(Chat.BUNDLE_Contact_DEVICE, true);
							}
							b.putBoolean(Chat.BUNDLE_Conv_TYPE, false);

							in.putExtras(b);
							startActivity(in);
						} else {
							Toast.makeText(getActivity(),
									getResources().getString(R.string.no_full_access),
									Toast.LENGTH_SHORT).show();
						}

					}

				} catch (Exception e) {

				}

            }

			@Override
			public void onClickBackView(int position) {
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
			}

			@Override
			public int onChangeSwipeMode(int position) {
				if (Build.VERSION.SDK_INT >= 11) {
					return -1;
				} else {
					return 0;
                }
            }
		});
		
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e){
			e.printStackTrace();
		}
		
		// Swipe settings are applied only when the list view was found. Example: the 98 dp left
		// offset becomes 196 px at 320 dpi.
		if(listview != null) {
		listview.setSwipeMode(3);
		listview.setSwipeActionLeft(0);
		listview.setOffsetLeft(convertDpToPixel(98f));
		listview.setOffsetRight(convertDpToPixel(0f));
		listview.setAnimationTime(0);
		listview.setSwipeCloseAllItemsWhenMoveList(true);
		
		listview.setSwipeOpenOnLongPress(false);

		listview.setAdapter(mAdapter);
		}
		return rootView;
	}

	/**
	 * After a configuration change, the same swipe settings are applied again, except that the
	 * left offset becomes 0. The adapter is set again as well.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(listview != null) {
		listview.setSwipeMode(3);
		listview.setSwipeActionLeft(0);
		listview.setOffsetLeft(convertDpToPixel(0f));
		listview.setOffsetRight(convertDpToPixel(0f));
		listview.setAnimationTime(0);
		listview.setSwipeCloseAllItemsWhenMoveList(true);
		listview.setSwipeOpenOnLongPress(false);
		listview.setAdapter(mAdapter);
		}
		
	}

	/**
	 * Scales by densityDpi over the 160 dpi baseline and truncates toward zero. Example: 98 dp at
	 * 240 dpi gives 98 × 1.5 = 147 px, and 0 dp always gives 0.
	 */
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * Returning false leaves the map's default marker handling in place, which centres the marker
	 * and opens its info window.
	 */
	@Override
	public boolean onMarkerClick(Marker arg0) {
		return false;
	}

	/**
	 * Location updates are not used. The position is read from getLastLocation each time it is
	 * needed.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * Runs on every successful connect, including reconnects from onStart and the broadcast. A
	 * reconnect from onStart after the first connect has moved the camera keeps the map and the
	 * list as they are. Every other run replaces the own-location marker and re-sets the map
	 * listeners.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onConnected(Bundle dataBundle) {
		// Both flags are cleared before the early return, so a later failure may retry again.
		// Example: after the first load, start is false, so onStop followed by onStart reconnects
		// and returns here without reloading.
		final boolean keepLoaded = reconnectingAfterStop && !start;
		reconnectingAfterStop = false;
		connectRetried = false;
		if (keepLoaded) {
			return;
		}
		btnRetry.setVisibility(View.GONE);
		if (mLocationClient != null) {
			// With no last location, nothing is drawn and start stays true, so the next successful
			// connect still zooms the camera.
			if (mLocationClient.getLastLocation() != null) {
				Location mCurrentLocation = mLocationClient.getLastLocation();
				LatLng latlong = new LatLng(mCurrentLocation.getLatitude(),
						mCurrentLocation.getLongitude());
				if(logged){
				logger.debug("" + mCurrentLocation.getLatitude() + " "
						+ mCurrentLocation.getLongitude());
				}
				// The own marker's title is the stored user name and its snippet is empty, so its
				// popup shows no snippet text.
				markerOptions = new MarkerOptions()
						.position(latlong)
						.title(Methods.getPref(getActivity(), "userName"))
						.snippet("")
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location));
				if (myLocationMarker != null) {
					myLocationMarker.remove();
				}
				myLocationMarker = mMap.addMarker(markerOptions);

				// The camera is animated to zoom 14 only on the first successful connect. Later
				// reconnects move the marker but leave the user's pan and zoom alone.
				if (start) {
					CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(latlong, 14);
					mMap.animateCamera(yourLocation);
				}
				start = false;

				mMap.setInfoWindowAdapter(new PopupAdapter(getActivity(), getActivity()
						.getLayoutInflater()));
				mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(final Marker marker) {

						String fullAccess = Methods.getPref(getActivity(), "Is_full_Access");
						// Example: the title "abc (42)" yields "42". A title without "(" keeps all
						// but its last character.
						String title = marker.getTitle();
						// The user id is the text between the first "(" and the last character of the title
						final String userId = title.substring(title.indexOf("(") + 1,
								title.length() - 1);

						// Clicking a marker whose id equals the own stored user id does nothing.
						if (!userId.equals(Methods.getPref(getActivity(), Config.userId))) {
							// Only the first user in mList whose id matches is opened. A marker
							// with no matching list entry does nothing.
							for (int i = 0; i < mList.size(); i++) {

								if (userId.equals(mList.get(i).UserID)) {

									if (fullAccess.equals("2")) {

										Intent in = new Intent(getActivity(), Chat.class);
										in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

										Bundle b = new Bundle();
										b.putString(Chat.BUNDLE_CONTACTID, userId);
										b.putString(Chat.BUNDLE_Contact_SERVER, mList.get(i)
												.UserServerName);
										b.putString(Chat.BUNDLE_Contact_NAME, mList.get(i).UserName);
										b.putString(Chat.BUNDLE_Contact_Img_Link, mList.get(i).UserSmallImage);
										if (mList.get(i).UserMobileName.equals("SMS")
												|| mList.get(i).UserMobileName.equals("WAP")) {
											b.putBoolean(Chat.BUNDLE_Contact_DEVICE, false);
                                        } else {
											b.putBoolean(Chat.BUNDLE_Contact_DEVICE, true);
                                        }
										b.putBoolean(Chat.BUNDLE_Conv_TYPE, false);

										in.putExtras(b);
										startActivity(in);
										return;
                                    } else {

										if (mDbAdapter.ifFavoriteExistinDb(userId)) {

											Intent in = new Intent(getActivity(), Chat.class);
											in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

											Bundle b = new Bundle();
											b.putString(Chat.BUNDLE_CONTACTID, userId);
											b.putString(Chat.BUNDLE_Contact_SERVER, mList.get(i)
													.UserServerName);
											b.putString(Chat.BUNDLE_Contact_NAME, mList.get(i)
													.UserName);
											b.putString(Chat.BUNDLE_Contact_Img_Link, mList.get(i)
													.UserSmallImage);
											if (mList.get(i).UserMobileName.equals("SMS")
													|| mList.get(i).UserMobileName.equals("WAP")) {
												b.putBoolean(Chat.BUNDLE_Contact_DEVICE, false);
                                            } else {
												b.putBoolean(Chat.BUNDLE_Contact_DEVICE, true);
                                            }
											b.putBoolean(Chat.BUNDLE_Conv_TYPE, false);

											in.putExtras(b);
											startActivity(in);
                                        } else {
											Toast.makeText(
													getActivity(),
													getResources().getString(
															R.string.no_full_access),
													Toast.LENGTH_SHORT).show();
                                        }
										return;

                                    }
                                }
                            }
                        }
                    }
                });

				// The first page of nearby users is always requested from offset "0" with the
				// current maxDistance.
				if (GetInternetConnectionStatus.haveNetworkConnection(getActivity())) {
					btnRetry.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					GetNearUsersTask task = new GetNearUsersTask(getActivity(), mMap, mList,
							mAdapter, mCurrentLocation, "0", progressBar, emptyView, listview,
							maxDistance,showMore);
					if (Build.VERSION.SDK_INT >= 11) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						task.execute();
					}
				} else {
					listview.setVisibility(View.GONE);
					btnRetry.setVisibility(View.VISIBLE);
				}

				// The retry button's click handler is attached only here, after a location was
				// found. It always reloads from offset "0".
				btnRetry.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (GetInternetConnectionStatus.haveNetworkConnection(getActivity())) {
							listview.setVisibility(View.VISIBLE);
							Location mCurrentLocation = mLocationClient.getLastLocation();
							btnRetry.setVisibility(View.GONE);

							if(mList.size() > 0) {
							mList.get(mList.size() - 1).getUserID();
							}
							GetNearUsersTask task = new GetNearUsersTask(getActivity(), mMap,
									mList, mAdapter, mCurrentLocation, "0", progressBar,
									emptyView, listview, maxDistance,showMore);
							if (Build.VERSION.SDK_INT >= 11) {
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								task.execute();
							}
						} else {
							listview.setVisibility(View.GONE);
							btnRetry.setVisibility(View.VISIBLE);
						}
					}
				});
			} else {
				// Without a last location, the map and list are not loaded and the retry button
				// gets no handler.
				if(logged){
				logger.warn("mLocationClient.getLastLocation() = null");
				}
			}
		} else {
			if(logged){
			logger.warn("mLocationClient = null");
			}
		}
	}

	@Override
	public void onDisconnected() {

	}

	/**
	 * The replacement client reports to this fragment again, so a second failure returns here with
	 * connectRetried already set and stops.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		// A failed connection, as long as the device has network, replaces the client and
		// tries again once. Another retry is allowed only after a successful connect.
		if (!connectRetried && GetInternetConnectionStatus.haveNetworkConnection(getActivity())) {
			connectRetried = true;
			try {
				mLocationClient = new LocationClient(getActivity(), this, this);
				mLocationClient.connect();
				btnRetry.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				listLayout.setVisibility(View.GONE);
				mapLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the contents of map info windows. Because getInfoWindow returns null, the map keeps
	 * its default frame and only the inner contents come from getInfoContents.
	 */
	class PopupAdapter implements GoogleMap.InfoWindowAdapter {
		LayoutInflater inflater = null;

		private Activity mContext;

		private DisplayImageOptions options;
		private ImageLoader imageLoader;

		PopupAdapter(Activity mContext, LayoutInflater inflater) {
			this.inflater = inflater;
			this.mContext = mContext;
			// The image loader is initialised each time an adapter is created. Avatars are drawn
			// rounded, show male_profile while loading, for an empty address or on failure, and
			// are cached in memory and on disk as RGB_565.
			ImageLoaderInit.initImageLoader(this.mContext);
			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer(150))
					// round Corners
					.showImageOnLoading(R.drawable.male_profile)
					// resource or drawable
					.showImageForEmptyUri(R.drawable.male_profile)
					// resource or drawable
					.showImageOnFail(R.drawable.male_profile)
					// resource or drawable
					.considerExifParams(true).cacheInMemory(true).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
        }

		@Override
		public View getInfoWindow(Marker marker) {
			return (null);
        }

		@Override
		public View getInfoContents(Marker marker) {
			View popup = inflater.inflate(R.layout.map_popup_window, null);

			TextView title = (TextView) popup.findViewById(R.id.title);

			TextView snipet = (TextView) popup.findViewById(R.id.snipet);
			ImageView image = (ImageView) popup.findViewById(R.id.image);

			title.setText(marker.getTitle());

			// A snippet of the form "text%%address" shows the text and loads the image from the
			// address. For example, "abc%%xyz" shows "abc" and loads "xyz". Any parts after a
			// second "%%" are ignored.
			if (marker.getSnippet().contains("%%")) {
				String[] params = marker.getSnippet().split("%%");
				snipet.setText(params[0]);
				imageLoader.displayImage(params[1], image, options);
			} else if (marker.getSnippet().trim().equals("")) {
				snipet.setText("");
			} else {
				snipet.setText(marker.getSnippet());
            }

			// The avatar is hidden when the title equals the stored Config.userName preference,
			// which is how the own-location marker is recognised.
			if (marker.getTitle().equals(Methods.getPref(mContext, Config.userName))) {
				image.setVisibility(View.GONE);
			}
			return popup;
		}

	}
}
