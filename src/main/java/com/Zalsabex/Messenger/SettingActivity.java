/*
 * Shows the settings menu as a list of four entries, each with a label and an icon, and opens the
 * matching screen or a share chooser when one is tapped. onCreate builds the Setting objects, adds
 * them to a list in a fixed order and hands that list to SettingsAdapter, which inflates
 * settings_row views and fills them through a ViewHolder. Taps are routed by list position, so the
 * order of the add calls decides which action each row triggers. The adapter is kept in a static
 * field that onDestroy clears.
 */
package com.Zalsabex.Messenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends SherlockListActivity {
	TextView actionbarLabel;
	Typeface tf;
	ImageView backbutton;
	Activity context;
	List<Setting> listsetting;
	/**
	 * Static, so it outlives the activity that created it. onDestroy drops it only when it still
	 * belongs to the instance being destroyed.
	 */
	static SettingsAdapter settingsAdapter;
	/**
	 * These values are compared with the tapped row position, not with Setting ids: 0 opens chat
	 * settings, 1 shares, 2 opens help and 3 opens about.
	 */
	private final int KEY_CHATSETTIGS = 0;
	private final int KEY_HELP = 2;
	private final int KEY_ABOUT = 3;
	private final int KEY_SHARE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_withback, null);
		getSupportActionBar().setCustomView(actionBarView);

		actionbarLabel = (TextView) actionBarView
				.findViewById(R.id.actionbar_label);
		actionbarLabel.setText(getResources().getString(R.string.settings));
		// default font
		tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
		actionbarLabel.setTypeface(tf);

		backbutton = (ImageView) actionBarView.findViewById(R.id.back_button);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		context = this;
		listsetting = new ArrayList<Setting>();

		// The key passed here is only stored in the Setting. Row behaviour comes from the position
		// set by the add calls below.
		Setting tellFriend = new Setting(KEY_CHATSETTIGS, getResources()
				.getString(R.string.share_title),
				R.drawable.tell_friend_black);
		Setting chatSettings = new Setting(KEY_SHARE, getResources()
				.getString(R.string.chatSettings), R.drawable.chat_settings);
		Setting help = new Setting(KEY_HELP, getResources()
				.getString(R.string.Help), R.drawable.help);
		Setting about = new Setting(KEY_ABOUT, getResources()
				.getString(R.string.About), R.drawable.info);

		// Add order fixes the positions: chatSettings 0, tellFriend 1, help 2 and about 3. The
		// switch maps these to chat settings, share, help and about.
		listsetting.add(chatSettings);
		listsetting.add(tellFriend);
		listsetting.add(help);
		listsetting.add(about);
		settingsAdapter = new SettingsAdapter(SettingActivity.this, listsetting);
		getListView().setAdapter(settingsAdapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				case KEY_CHATSETTIGS:
					startActivity(new Intent(context, ChatSettingActivity.class));
					break;
				case KEY_HELP:
					startActivity(new Intent(context, HelpActivity.class));
					break;
				case KEY_ABOUT:
					startActivity(new Intent(context, AboutActivity.class));
					break;
				case KEY_SHARE:
					// The invitation is fixed English text rather than a string resource, so it is
					// not translated.
					String shareBody = "You have just been invited to "
							+ "Saudi Messenger" + " application! "
							+ "You will be able to see new people, "
							+ "chat with friends and expand your network! ";
					Intent sharingIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent
							.putExtra(
									android.content.Intent.EXTRA_SUBJECT,
									getResources().getString(
											R.string.app_name));
					sharingIntent.putExtra(
							android.content.Intent.EXTRA_TEXT, shareBody);
					// Wrapping the intent in a chooser lets the user pick which app sends the
					// plain-text invitation.
					startActivity(Intent.createChooser(
							sharingIntent,
							getResources().getString(
									R.string.share_title)));

					break;

				default:
					break;
				}
			}

		});
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the static adapter. Comparing contexts stops
		// this instance from clearing that newer adapter.
		if (settingsAdapter != null && settingsAdapter.getContext() == this) {
			settingsAdapter = null;
		}
		super.onDestroy();
	}

	// adapter
	public class SettingsAdapter extends ArrayAdapter<Setting> {
		private Activity context;
		private List<Setting> list;
		Typeface tf;

		public SettingsAdapter(Activity context, List<Setting> list) {
			super(context, R.layout.settings_row, list);
			this.context = context;
			this.list = list;
			tf = Typeface.createFromAsset(context.getAssets(),
					"helveticaneueltcom_ltex.ttf");
		}

		/**
		 * Reuses convertView when one is given, so only newly inflated rows get a ViewHolder. The
		 * tag is read back for every row before the text, font and icon are filled from the
		 * Setting at this position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				LayoutInflater mInflater = context.getLayoutInflater();
				view = mInflater.inflate(R.layout.settings_row, null);
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.tv_setting_name = (TextView) view
						.findViewById(R.id.tv_setting_name);
				viewHolder.iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
				view.setTag(viewHolder);
			}

			final ViewHolder holder = (ViewHolder) view.getTag();
			holder.tv_setting_name.setText(list.get(position).getSettingname()
					.toString());
			holder.tv_setting_name.setTypeface(tf);
			holder.iv_logo.setImageResource(list.get(position).getLogo());

			return view;
		}

		class ViewHolder {
			protected TextView tv_setting_name;
			protected ImageView iv_logo;

		}
	}

	/**
	 * Holds an id, a display name and a drawable resource id for one row.
	 */
	public class Setting {

		private int settingid;
		private String settingname;
		private int logo;

		public Setting(int settingid, String settingname, int logo) {
			this.settingid = settingid;
			this.settingname = settingname;
			this.logo = logo;
		}

		public int getLogo() {
			return logo;
		}

		public void setLogo(int logo) {
			this.logo = logo;
		}

		public int getSettingid() {
			return settingid;
		}

		public void setSettingid(int settingid) {
			this.settingid = settingid;
		}

		public String getSettingname() {
			return settingname;
		}

		public void setSettingname(String settingname) {
			this.settingname = settingname;
		}

	}

}
