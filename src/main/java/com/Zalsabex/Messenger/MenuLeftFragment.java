/*
 * Builds the app's left slide-out menu: a list of nine entries, each with a label, a badge count
 * and an icon, and a header showing the user's picture, cover, name, id and status, all read from
 * stored preferences and saved images. A click is matched to an action by comparing the entry's
 * label with localized strings. Several actions open only when the "Is_full_Access" preference is
 * "2"; otherwise they show a toast. onResume registers a receiver for the visitor-count and
 * profile-update broadcasts and refreshes the header and badge, and onPause unregisters it. The
 * static list and adapter are shared with that receiver.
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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Tasks.GetBitmapTask;
import com.Zalsabex.channels.BecomeAPartnerActivity;
import com.Zalsabex.channels.RecentUpdatesActivity;
import com.Zalsabex.contacts.PeopleYouMayKnowActivity;
import com.Zalsabex.profiles.MyMainProfileActivity;
import com.Zalsabex.utilities.CircularImageView;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("NewApi")
public class MenuLeftFragment extends SherlockListFragment {

	/**
	 * Rebuilt in each onCreate. onResume and the receiver find the visitors entry by matching its
	 * label, so that label must stay distinct from the others.
	 */
	public static ArrayList<MenuItem> menuList;
	ListView lvleftmenu;
	/**
	 * Static, so onResume and the receiver check it for null before calling notifyDataSetChanged.
	 */
	public static LeftMenuListAdapter leftMenuListAdapter;

	RelativeLayout profile_header;
	ImageView cover_photo;
	public static CircularImageView profilePic;
	TextView userName, userId, userStatus;
	/**
	 * Broadcast action strings the receiver listens for; senders must use these exact values.
	 */
	public static final String UPDATE_PROFILE = "Update_profile",
			UPDATE_VISITORS_COUNT = "Visitors_Count";

	/**
	 * Last profile picture read from storage; it is replaced in onCreateView, onResume and on
	 * UPDATE_PROFILE.
	 */
	Bitmap profilePicBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The order of the adds is the display order. A count of -1 means no badge, which the
		// adapter hides.
		menuList = new ArrayList<MenuItem>();
		menuList.add(new MenuItem(
				getActivity().getResources().getString(R.string.Search), -1,
				R.drawable.leftmenu_search));
		menuList.add(new MenuItem(
				getActivity().getResources().getString(R.string.Languages), -1,
				R.drawable.leftmenu_language));
		// A blank stored "Nb_Of_Visitors" value hides the badge. Any other value must parse as an
		// int, or Integer.parseInt throws and onCreate fails.
		String visitors = Methods.getPref(getActivity(), "Nb_Of_Visitors");
		menuList.add(new MenuItem(getActivity().getResources().getString(
				R.string.HVMP), visitors.trim().equals("") ? -1
				: Integer.parseInt(visitors),
				R.drawable.leftmenu_viewed));
		menuList.add(new MenuItem(getActivity().getResources().getString(
				R.string.people_u_may_know), -1, R.drawable.people_you_may_know));
		menuList.add(new MenuItem(getActivity().getResources().getString(
				R.string.Group), -1, R.drawable.leftmenu_groups));
		menuList.add(new MenuItem(
				getActivity().getResources().getString(R.string.Blocked), -1,
				R.drawable.leftmenu_block));

		menuList.add(new MenuItem(getActivity().getResources().getString(
				R.string.channel_request), -1,
				R.drawable.ic_become_a_partner_left_menu));

		menuList.add(new MenuItem(getActivity().getResources().getString(
				R.string.recent_updates), -1, R.drawable.recent));

		menuList.add(new MenuItem(getActivity().getResources().getString(
				R.string.settings), -1, R.drawable.leftmenu_settings));

		// The adapter wraps this same list object, so setCount on an entry followed by
		// notifyDataSetChanged redraws its badge.
		leftMenuListAdapter = new LeftMenuListAdapter(getActivity(), menuList);
		setListAdapter(leftMenuListAdapter);
	}

	// setOnListItemClickListener at this level
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getListView needs the inflated view, which exists because onCreateView runs before
		// onActivityCreated.
		lvleftmenu = getListView();
		lvleftmenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// The action is chosen by label, not by position, so reordering the adds keeps
				// each action. With equal labels, the first matching branch wins.
				MenuItem item = (MenuItem) getListAdapter()
						.getItem(position);

				// Read once per click. Only the exact string "2" unlocks visitors, groups, blocked
				// and search, and equals needs a non-null value.
				final String fullAccess = Methods.getPref(getActivity(),
						"Is_full_Access");

				if (item.getText().equals(
						getActivity().getResources().getString(
								R.string.people_u_may_know))) {

					// People you may know, partner request, recent updates and settings open
					// without the access check.
					startActivity(new Intent(getActivity(),
							PeopleYouMayKnowActivity.class));

				}else if (item.getText().equals(
						getActivity().getResources().getString(
								R.string.channel_request))) {
					startActivity(new Intent(getActivity(),
							BecomeAPartnerActivity.class));

				} else if (item.getText().equals(
						getActivity().getResources().getString(
								R.string.recent_updates))) {
					getActivity().startActivity(
							new Intent(getActivity(),
									RecentUpdatesActivity.class));

				} else if (item.getText().equals(
						getActivity().getResources()
								.getString(R.string.HVMP))) {
					if (fullAccess.equals("2")) {
						Intent VISITORS = new Intent(getActivity()
								.getApplicationContext(),
								VisitorsActivity.class);
						getActivity().startActivity(VISITORS);
					}

					else {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.no_full_access),
								Toast.LENGTH_SHORT).show();
					}
				}

				else if (item.getText().equals(
						getActivity().getResources().getString(R.string.Group))) {
					if (fullAccess.equals("2")) {
						Intent Group = new Intent(getActivity()
								.getApplicationContext(), CreateGroup.class);
						getActivity().startActivity(Group);
					}

					else {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.no_full_access),
								Toast.LENGTH_SHORT).show();
					}
				}

				else if (item.getText().equals(
						getActivity().getResources()
								.getString(R.string.HVMP))) {
					if (fullAccess.equals("2")) {
						Intent VISITORS = new Intent(getActivity()
								.getApplicationContext(),
								VisitorsActivity.class);
						getActivity().startActivity(VISITORS);
					}

					else {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.no_full_access),
								Toast.LENGTH_SHORT).show();
					}
				}

				else if (item.getText().equals(
						getActivity().getResources().getString(
								R.string.Languages))) {
					// For each language option, the stored "LANGUAGE" value is compared
					// case-insensitively. If it already matches, the dialog just closes. Otherwise
					// the resource configuration is updated and saved, the host activity finishes,
					// and Launch restarts with NEW_TASK and CLEAR_TOP so the screens are rebuilt
					// in the new locale.
					final Dialog dialog = new Dialog(getActivity(),
							R.style.ThemeDialogCustom);
					View view = getActivity().getLayoutInflater().inflate(
							R.layout.dialog_language_chooser, null);
					TextView AR = (TextView) view.findViewById(R.id.AR);
					TextView EN = (TextView) view.findViewById(R.id.EN);
					TextView PERSIAN = (TextView) view.findViewById(R.id.PERSIAN);

					AR.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (Methods.getPref(getActivity(), "LANGUAGE")
									.equalsIgnoreCase("AR"))
								dialog.dismiss();
							else {
								Resources res = getActivity().getResources();
								DisplayMetrics dm = res.getDisplayMetrics();
								android.content.res.Configuration conf = res
										.getConfiguration();
								// The Arabic and English paths change only the resource
								// configuration's locale. The Persian path below also changes the
								// process default.
								conf.locale = new Locale("ar");
								res.updateConfiguration(conf, dm);
								// The value comes before the key here, matching the getPref(...,
								// "LANGUAGE") read above.
								Methods.savePre(getActivity(), "AR",
										"LANGUAGE");
								dialog.dismiss();
								getActivity().finish();
								startActivity(new Intent(getActivity(),
										Launch.class)
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP));

							}

						}
					});

					EN.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (Methods.getPref(getActivity(), "LANGUAGE")
									.equalsIgnoreCase("EN"))
								dialog.dismiss();
							else {
								Resources res = getActivity().getResources();
								DisplayMetrics dm = res.getDisplayMetrics();
								android.content.res.Configuration conf = res
										.getConfiguration();
								conf.locale = new Locale("en");
								res.updateConfiguration(conf, dm);
								Methods.savePre(getActivity(), "EN",
										"LANGUAGE");
								dialog.dismiss();
								getActivity().finish();
								startActivity(new Intent(getActivity(),
										Launch.class)
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP));

							}

						}
					});

					PERSIAN.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (Methods.getPref(getActivity(), "LANGUAGE")
									.equalsIgnoreCase("PERSIAN"))
								dialog.dismiss();
							else {
								Resources res = getActivity().getResources();
								DisplayMetrics dm = res.getDisplayMetrics();
								Configuration conf = res.getConfiguration();
								
								// Locale.setDefault also changes the default used by
								// locale-sensitive formatting elsewhere in the process, not just
								// resource lookup.
								Locale locale = new Locale( "fa", "IR" );
								Locale.setDefault(locale);
								conf.locale = locale;
								
								res.updateConfiguration(conf, dm);
								Methods.savePre(getActivity(), "PERSIAN",
										"LANGUAGE");
								dialog.dismiss();
								getActivity().finish();
								startActivity(new Intent(getActivity(),
										Launch.class)
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP));

							}

						}
					});
					// Android requires window features to be requested before content is set, so
					// this must stay ahead of setContentView.
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(view);

					dialog.show();
				}

				else if (item.getText().equals(
						getActivity().getResources()
								.getString(R.string.Blocked))) {
					if (fullAccess.equals("2")) {
						Intent Blocked = new Intent(getActivity()
								.getApplicationContext(),
								BlockedActivity.class);
						getActivity().startActivity(Blocked);
					}

					else {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.no_full_access),
								Toast.LENGTH_SHORT).show();
					}
				}

				else if (item.getText().equals(
						getActivity().getResources()
								.getString(R.string.Search))) {
					if (fullAccess.equals("2")) {
						Intent Search = new Intent(getActivity()
								.getApplicationContext(),
								SearchActivity.class);
						getActivity().startActivity(Search);
					}

					else {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.no_full_access),
								Toast.LENGTH_SHORT).show();
					}
				} else if (item.getText().equals(
						getActivity().getResources().getString(
								R.string.settings))) {

					Intent settings = new Intent(getActivity()
							.getApplicationContext(), SettingActivity.class);
					getActivity().startActivity(settings);

				}
			}

		});

		// The Handler is bound to the calling thread's looper, so this runs after the current
		// callback returns. userId and cover_photo were already assigned in onCreateView.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				userId.setText(Methods.getPref(getActivity(), "userId"));

				// If no saved cover exists, the current image is left unchanged here, while
				// onResume clears it.
				Bitmap cover = Methods.readImage(getActivity(), "cover_photo_"
						+ Config.userId);
				if (cover != null) {
					cover_photo.setImageBitmap(cover);
				}

			}
		});

	}

	// Create the UI
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View leftMenuFragmentView = inflater.inflate(
				R.layout.fragment_left_menu, container, false);

		profile_header = (RelativeLayout) leftMenuFragmentView
				.findViewById(R.id.profileLay);
		cover_photo = (ImageView) leftMenuFragmentView
				.findViewById(R.id.left_menu_cover_photo);
		profilePic = (CircularImageView) leftMenuFragmentView
				.findViewById(R.id.profilePic);
		userName = (TextView) leftMenuFragmentView.findViewById(R.id.userName);
		userId = (TextView) leftMenuFragmentView.findViewById(R.id.userId);
		userStatus = (TextView) leftMenuFragmentView
				.findViewById(R.id.userStatus);

		// If a saved picture exists, it is shown. Otherwise the default background is set and,
		// with a network connection, GetBitmapTask is started with the stored "imageLink".
		profilePicBitmap = Methods.readImage(getActivity(), "profile_pic_"
				+ Config.userId);
		if (profilePicBitmap != null) {
			profilePic.setImageBitmap(profilePicBitmap);
		} else {
			profilePic.setBackgroundResource(R.drawable.default_profile_pic);
			String imagelink = Methods.getPref(getActivity(), "imageLink");

			if (GetInternetConnectionStatus
					.haveNetworkConnection(getActivity())) {
				// On SDK above 11, executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run
				// in parallel instead of queueing on AsyncTask's default serial executor.
				if (Build.VERSION.SDK_INT > 11) {
					GetBitmapTask getBitmapTask = new GetBitmapTask(
							getActivity(), imagelink);
					getBitmapTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} else {
					GetBitmapTask getBitmapTask = new GetBitmapTask(
							getActivity(), imagelink);
					getBitmapTask.execute();
				}
			}
		}

		userName.setText(Methods.getPref(getActivity(), "userName"));
		userId.setText(Methods.getPref(getActivity(), "userId"));
		userStatus.setText(Methods.getPref(getActivity(), "userPersonalMessage"));

		// Without full access, a header tap does nothing and shows no toast.
		profile_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Methods.getPref(getActivity(), "Is_full_Access").equals(
						"2")) {
					Intent PROFILE = new Intent(getActivity()
							.getApplicationContext(),
							MyMainProfileActivity.class);
					getActivity().startActivity(PROFILE);
				}
			}
		});

		return leftMenuFragmentView;
	}

	// load data like broadcasts
	@Override
	public void onResume() {
		super.onResume();

		// Registering here and unregistering in onPause keeps the calls paired. Broadcasts sent
		// while paused are missed, which is why the values below are reread from preferences.
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_VISITORS_COUNT);
		filter.addAction(UPDATE_PROFILE);

		getActivity().registerReceiver(mIntentReceiver, filter);

		String user_id = Methods.getPref(getActivity(), "userId");
		userId.setText(user_id);

		profilePicBitmap = Methods.readImage(getActivity(), "profile_pic_"
				+ Config.userId);
		if (profilePicBitmap != null) {
			profilePic.setImageBitmap(profilePicBitmap);
		} else {
			profilePic.setBackgroundResource(R.drawable.default_profile_pic);
		}

		Bitmap cover = Methods.readImage(getActivity(), "cover_photo_"
				+ Config.userId);
		if (cover != null) {
			cover_photo.setImageBitmap(cover);
		} else {
			// Clears any earlier cover when no saved file exists for the current user id.
			cover_photo.setImageBitmap(null);
		}

		userName.setText(Methods.getPref(getActivity(), "userName"));
		userStatus.setText(Methods.getPref(getActivity(), "userPersonalMessage"));

		// Scans every entry for the visitors label. A blank preference leaves the previous count.
		// A non-numeric value makes Integer.parseInt throw, for example "12" gives a badge of 12
		// and "abc" fails.
		for (int i = 0; i < menuList.size(); i++) {
			if (menuList.get(i).getText()
					.equals(getActivity().getResources().getString((R.string.HVMP)))) {

				String count = Methods.getPref(getActivity(),
						"Nb_Of_Visitors");
				if (!count.trim().equals("")) {
					menuList.get(i).setCount(Integer.parseInt(count));
					if (leftMenuListAdapter != null)
						leftMenuListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mIntentReceiver);
	}

	/**
	 * A count of -1 hides the badge; any other value, including 0, is shown.
	 */
	class MenuItem {
		public String text;
		int count, iconRes;

		public MenuItem(String text, int count, int iconRes) {
			this.text = text;
			this.count = count;
			this.iconRes = iconRes;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public int getIconRes() {
			return iconRes;
		}

		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}
	}

	// Defining my own adapter
	public class LeftMenuListAdapter extends ArrayAdapter<MenuItem> {

		ArrayList<MenuItem> menuItemsList;
		Activity context;

		public LeftMenuListAdapter(Activity context,
				ArrayList<MenuItem> menuItemsList) {
			// The same list goes to ArrayAdapter, so its getCount and getItem reflect
			// menuItemsList.
			super(context, R.layout.left_menu_row, menuItemsList);
			this.menuItemsList = menuItemsList;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// On first inflation the three child views are found once and stored in the row's tag,
			// and recycled rows reuse them.
			ViewHolder holder;
			View row = convertView;
			if (row == null) {
				row = context.getLayoutInflater().inflate(
						R.layout.left_menu_row, parent, false);

				holder = new ViewHolder();

				holder.menuItemIcon = (ImageView) row.findViewById(R.id.row_icon);
				holder.menuItemText = (TextView) row.findViewById(R.id.row_title);
				holder.menuItemCount = (TextView) row.findViewById(R.id.row_count);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			holder.menuItemIcon.setImageResource(menuItemsList.get(position)
					.getIconRes());
			holder.menuItemText.setText(menuItemsList.get(position).getText());
			if (menuItemsList.get(position).getCount() == -1) {
				// INVISIBLE keeps the badge's space, so labels line up whether or not a count is
				// shown.
				holder.menuItemCount.setVisibility(View.INVISIBLE);
			} else {
				// a recycled row may have been hidden before
				holder.menuItemCount.setVisibility(View.VISIBLE);
				// Concatenating with "" turns the int into text, because setText(int) would treat
				// the number as a resource id.
				holder.menuItemCount.setText(""
						+ menuItemsList.get(position).getCount());
			}

			return row;
		}

		class ViewHolder {
			ImageView menuItemIcon;
			TextView menuItemText;
			TextView menuItemCount;
		}
	}

	/**
	 * Created with the fragment and registered only between onResume and onPause.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle b = intent.getExtras();
			// The "COUNT" extra must parse as an int. For example, "7" sets the visitors badge to
			// 7. A missing extra or non-numeric text throws inside the try, is printed, and leaves
			// the badge unchanged.
			if (action.equals(UPDATE_VISITORS_COUNT)) {
				try {
					String count = b.getString("COUNT");

					for (int i = 0; i < menuList.size(); i++) {
						if (menuList
								.get(i)
								.getText()
								.equals(getActivity().getResources().getString(R.string.HVMP))) {

							menuList.get(i).setCount(Integer.parseInt(count));
							if (leftMenuListAdapter != null)
								leftMenuListAdapter.notifyDataSetChanged();
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (action.equals(UPDATE_PROFILE)) {
				// The id and picture are always refreshed. The name and status are filled only
				// when their label is currently empty, so changed values are picked up in onResume
				// rather than here.
				if (userId != null)
					userId.setText(Methods.getPref(getActivity(), "userId"));

				profilePicBitmap = Methods.readImage(getActivity(),
						"profile_pic_" + Config.userId);
				if (profilePicBitmap != null) {
					profilePic.setImageBitmap(profilePicBitmap);
				} else {
					profilePic
							.setBackgroundResource(R.drawable.default_profile_pic);
				}

				if (userName.getText().toString().equals(""))
					userName.setText(Methods.getPref(getActivity(), "userName"));

				if (userId.getText().toString().equals(""))
					userId.setText(Methods.getPref(getActivity(), "userId"));

				if (userStatus.getText().toString().equals(""))
					userStatus.setText(Methods.getPref(getActivity(),
							"userPersonalMessage"));
			}
		}

	};
}
