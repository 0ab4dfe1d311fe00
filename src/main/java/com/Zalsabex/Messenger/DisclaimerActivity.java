/*
 * Shows a disclaimer screen with the app's version name and three buttons. View Terms opens the
 * terms page in a browser, choosing the Arabic page when the saved language preference equals "AR"
 * in any case. Proceed sends the user to NoIMSIActivity when Methods.findSimID returns an empty
 * string and to RegistrationActivity otherwise. Cancel closes the screen.
 */
package com.Zalsabex.Messenger;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

public class DisclaimerActivity extends SherlockActivity{
	Typeface tf;
	Activity context;
	TextView actionbarLabel ;
	TextView appname, versionlabel, versionCode;
	TextView disclaimer1, disclaimer2, disclaimer3;
	TextView btn_proceed,btn_cancel, btn_viewTerms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disclaimer);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		View actionbarView = getLayoutInflater().inflate(R.layout.action_bar_registration, null);
		getSupportActionBar().setCustomView(actionbarView);

		tf = Typeface.createFromAsset(getAssets(), "helveticaneueltcom_ltex.ttf" );
		TextView t = (TextView)actionbarView.findViewById(R.id.actionBarTitle);
		t.setTypeface(tf);
		t.setText(getResources().getString(R.string.Disclaimer));

		appname = (TextView)findViewById(R.id.appname);
		versionlabel = (TextView)findViewById(R.id.versionlabel);
		versionCode = (TextView)findViewById(R.id.versionCode);
		disclaimer1 = (TextView)findViewById(R.id.disclaimer1);
		disclaimer2 = (TextView)findViewById(R.id.disclaimer2);
		disclaimer3 = (TextView)findViewById(R.id.disclaimer3);
		btn_proceed = (TextView)findViewById(R.id.proceed_button);
		btn_cancel = (TextView)findViewById(R.id.cancel_button);
		btn_viewTerms =  (TextView)findViewById(R.id.viewTerms_Button);

		btn_proceed.setTypeface(tf);
		btn_cancel.setTypeface(tf);
		btn_viewTerms.setTypeface(tf);

		disclaimer1.setTypeface(tf);disclaimer2.setTypeface(tf);disclaimer3.setTypeface(tf);

		appname.setTypeface(tf);versionlabel.setTypeface(tf);versionCode.setTypeface(tf);
		context = this;

		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// versionName comes from the package info the system holds for this app, read with flags
		// 0.
		String Appversion = pInfo.versionName;
		versionCode.setText(Appversion);

		btn_viewTerms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url;

				// Under "AR" the URL is Http_Link_Old followed by "/termsconditionsAR/s1.HTML";
				// any other value gives Http_Link_Old followed by "/termsconditions/s1.aspx".
				if(Methods.getPref(DisclaimerActivity.this, Config.key_selected_language).equalsIgnoreCase("AR"))
					url =  Config.Http_Link_Old+"/"+"termsconditionsAR"+"/"+"s1"+".HTML";
				else
					url =  Config.Http_Link_Old+"/" +"termsconditions"+"/"+"s1"+".aspx";
				// ACTION_VIEW with the parsed URL lets the system pick an app, normally a browser,
				// to show the page.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});
		btn_proceed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty SIM ID sends the user to the no-IMSI screen instead of registration;
				// either way finish() removes this screen, so Back does not return to the
				// disclaimer.
				if (Methods.findSimID(DisclaimerActivity.this.context).equals("")) { 
					Intent NO_IMSI = new Intent(DisclaimerActivity.this.context, NoIMSIActivity.class);
					startActivity(NO_IMSI);
					finish();
				} else {
					Intent Registration = new Intent(context, RegistrationActivity.class);
					startActivity(Registration);
					finish();

				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes this activity and starts nothing else.
				finish();
			}
		});
	}

}
