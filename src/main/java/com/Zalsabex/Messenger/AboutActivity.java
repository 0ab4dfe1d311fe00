/*
 * Shows an about screen with a custom action bar whose back arrow acts like the system back key,
 * the app's version name from the package manager, and a four-row list of help and legal pages.
 * onCreate binds every view, applies a bundled Arial typeface to the labels, and fills the list
 * through the inner AboutListAdapter. A clicked row opens its page in an external viewer through
 * an ACTION_VIEW intent. The English path is used when the stored LANGUAGE preference equals EN,
 * ignoring case, and the Arabic path is used otherwise.
 */
package com.Zalsabex.Messenger;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends SherlockActivity {
	TextView actionbarLabel;
	Typeface tf;
	ImageView backbutton;
	TextView appname1;
	TextView appname2;
	TextView versioncode;
	TextView versionlabel;
	TextView rightsLabel;
	ListView aboutList;
	TextView appNameRights;
	TextView appwebsite;
	AboutListAdapter adapter;
	List<String> listAbout;
	/**
	 * Row positions of the list built in onCreate, matched by the switch below, so their values
	 * must follow the order in which titles are added to listAbout. KEY_ACCEPTABLE and
	 * KEY_USEPOLICY share the value 2, and only KEY_USEPOLICY appears as a case label.
	 */
	private final int KEY_FAQ = 0, KEY_EULA = 1, KEY_ACCEPTABLE = 2,
			KEY_USEPOLICY = 2, KEY_PRIVACYPOLICY = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// setDisplayOptions overwrites the whole option mask, so this call, not the line above,
		// decides which display options end up set.
		getSupportActionBar().setDisplayOptions(16);
		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_withback, null);
		getSupportActionBar().setCustomView(actionBarView);

		actionbarLabel = (TextView) actionBarView
				.findViewById(R.id.actionbar_label);
		actionbarLabel.setText(getResources().getString(R.string.About));
		// Loaded once from the assets and shared by the action bar title and all the page labels
		// below.
		tf = Typeface.createFromAsset(this.getAssets(), "arial.ttf");
		actionbarLabel.setTypeface(tf);
		// Defining back Button
		backbutton = (ImageView) actionBarView.findViewById(R.id.back_button);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.onBackPressed();
			}
		});
		appname1 = (TextView) findViewById(R.id.appname1);
		appname2 = (TextView) findViewById(R.id.appname2);
		versioncode = (TextView) findViewById(R.id.versionCode);
		versionlabel = (TextView) findViewById(R.id.versionlabel);
		rightsLabel = (TextView) findViewById(R.id.rightsLabel1);
		aboutList = (ListView) findViewById(R.id.aboutList);
		appNameRights = (TextView) findViewById(R.id.rightsLabel2);
		appwebsite = (TextView) findViewById(R.id.rightsLabel3);
		// Titles are added in the same order as the KEY_ constants: FAQ at 0, EULA at 1, use
		// policy at 2, privacy policy at 3. Reordering these lines changes which page each row
		// opens.
		listAbout = new ArrayList<String>();
		listAbout.add(new String(getResources().getString(R.string.FAQ)));
		listAbout.add(new String(getResources().getString(R.string.EULA)));
		listAbout
				.add(new String(getResources().getString(R.string.UsePolicy)));
		listAbout.add(new String(getResources().getString(
				R.string.PrivacyPolicy)));
		adapter = new AboutListAdapter(this, listAbout);
		aboutList.setAdapter(adapter);
		appname1.setTypeface(tf);
		appname2.setTypeface(tf);
		versioncode.setTypeface(tf);
		versionlabel.setTypeface(tf);
		rightsLabel.setTypeface(tf);
		appNameRights.setTypeface(tf);
		appwebsite.setTypeface(tf);
		// The website label is styled but then hidden with GONE, so it takes no layout space.
		appwebsite.setVisibility(View.GONE);
		PackageInfo pInfo = null;
		try {
			// Looks up this app's own package with no extra flags; only versionName is read from
			// the result.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String Appversion = pInfo.versionName;
		versioncode.setText(Appversion);
		aboutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// Each case joins Config.Http_Link_Old with a language-specific path. English
				// pages sit under /termsconditions and the others under /termsconditionsAR, and
				// the EULA and policy pages use .aspx for English but .HTML otherwise. A position
				// that matches no case does nothing.
				switch (position) {
				case KEY_FAQ:
					String url;
					if (Methods.getPref(AboutActivity.this, "LANGUAGE")
							.equalsIgnoreCase("EN")) {
						url = Config.Http_Link_Old
								+ "/termsconditions/faqS.html";
					} else {
						url = Config.Http_Link_Old
								+ "/termsconditionsAR/faqS.html";
					}
					// The url and i variables declared in this case are reused by the later cases,
					// because they all share the switch block's scope.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);

					break;
				case KEY_EULA:

					if (Methods.getPref(AboutActivity.this, "LANGUAGE")
							.equalsIgnoreCase("EN")) {
						url = Config.Http_Link_Old
								+ "/termsconditions/s1.aspx";
					} else {
						url = Config.Http_Link_Old
								+ "/termsconditionsAR/s1.HTML";
					}
					i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);

					break;
				case KEY_USEPOLICY:
					if (Methods.getPref(AboutActivity.this, "LANGUAGE")
							.equalsIgnoreCase("EN")) {
						url = Config.Http_Link_Old
								+ "/termsconditions/s2.aspx";
					} else {
						url = Config.Http_Link_Old
								+ "/termsconditionsAR/s2.HTML";
					}
					i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);

					break;
				case KEY_PRIVACYPOLICY:
					if (Methods.getPref(AboutActivity.this, "LANGUAGE")
							.equalsIgnoreCase("EN")) {
						url = Config.Http_Link_Old
								+ "/termsconditions/s3.aspx";
					} else {
						url = Config.Http_Link_Old
								+ "/termsconditionsAR/s3.HTML";
					}
					i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);

					break;
				}
			}

		});

	}

	/**
	 * Renders each title string in a row layout with a second bundled typeface, which is loaded
	 * once per adapter rather than once per row.
	 */
	public class AboutListAdapter extends ArrayAdapter<String> {
		private Activity context;
		private List<String> list;
		Typeface tf;

		public AboutListAdapter(Activity context, List<String> list) {
			super(context, R.layout.aboutlist_row, list);
			this.context = context;
			this.list = list;
			tf = Typeface.createFromAsset(context.getAssets(),
					"helveticaneueltcom_ltex.ttf");

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row when the list supplies one. Only newly inflated rows get a
			// ViewHolder stored as their tag, so the tag cast below relies on every row having
			// come through this branch.
			View rowView = convertView;
			if (rowView == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				rowView = inflater.inflate(R.layout.aboutlist_row, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.tv_about_row = (TextView) rowView
						.findViewById(R.id.tv_about_row);

				rowView.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) rowView.getTag();
			// Text and typeface are set on every call because a recycled row may still show
			// another position's title.
			holder.tv_about_row.setText(list.get(position).toString());
			holder.tv_about_row.setTypeface(tf);

			return rowView;
		}

		class ViewHolder {
			protected TextView tv_about_row;

		}

	}

}
