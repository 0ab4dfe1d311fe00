/*
 * A form screen that collects partner and channel details in seven FormEditText fields. Pressing
 * sendRequest validates every field, checks connectivity, then starts TaskGetChannelResquest in
 * the background with the entered values. A broadcast with ACTION_CLEAR_FIELDS empties the form.
 * Its receiver is registered in onResume and unregistered in onPause, so clearing only works while
 * the screen is in the foreground. A custom action bar view supplies the title and a back button
 * that finishes the activity.
 */
package com.Zalsabex.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.andreabaccega.widget.FormEditText;

public class BecomeAPartnerActivity extends SherlockActivity implements OnClickListener {

	/**
	 * Action string a sender broadcasts to clear the form. It has an effect only while this
	 * activity is resumed.
	 */
	public static String ACTION_CLEAR_FIELDS = "ACTION_CLEAR_FIELDS";

	private FormEditText etFirstName, etLastName, etMobileNumber, etEmail, etWebsite, etChannelName, etChannelDescription;

	private TextView sendRequest;

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume. Android runs onResume before each onPause, so
		// the receiver is always registered by the time this call unregisters it.
		unregisterReceiver(mIntentReceiver);

		super.onPause();
	}

	@Override
	protected void onResume() {

		IntentFilter Progfilter = new IntentFilter();
		Progfilter.addAction(ACTION_CLEAR_FIELDS);
		registerReceiver(mIntentReceiver, Progfilter);

		super.onResume();
	}

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(ACTION_CLEAR_FIELDS)) {

				etFirstName.setText("");
				etLastName.setText("");
				etChannelDescription.setText("");
				etChannelName.setText("");
				etMobileNumber.setText("");
				etEmail.setText("");
				etWebsite.setText("");

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_become_apartner);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// Passing DISPLAY_SHOW_CUSTOM alone replaces all display options, so the default title and
		// home views are hidden and only the custom view remains.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		View actionBarView = getLayoutInflater().inflate(R.layout.action_bar_become_a_partner, null);
		// The font asset is applied only to the action bar title.
		Typeface tf = Typeface.createFromAsset(getAssets(), "helveticaneueltcom_ltex.ttf");
		TextView actionBarTitle = (TextView) actionBarView.findViewById(R.id.titletxt);

		ImageView btnBack = (ImageView) actionBarView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		actionBarTitle.setTypeface(tf);
		getSupportActionBar().setCustomView(actionBarView);

		etFirstName = (FormEditText) findViewById(R.id.etFirstName);
		etLastName = (FormEditText) findViewById(R.id.etLastName);
		etMobileNumber = (FormEditText) findViewById(R.id.etMobileNumber);
		etEmail = (FormEditText) findViewById(R.id.etEmail);
		etWebsite = (FormEditText) findViewById(R.id.etWebsite);

		etChannelName = (FormEditText) findViewById(R.id.etChannelName);
		etChannelDescription = (FormEditText) findViewById(R.id.etChannelDescription);

		etFirstName = (FormEditText) findViewById(R.id.etFirstName);

		sendRequest = (TextView) findViewById(R.id.sendRequest);

		// Clicking on send
		sendRequest.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.sendRequest:

			// Every flag starts false and is set only when its field passes.
			boolean mobileValid = false, websiteValid = false, emailValid = false, fNameValid = false, lNameValid = false, channelNameValid = false, channelDescValid = false;

			// If valid
			if (etFirstName.testValidity()) {
				fNameValid = true;
			}

			if (etLastName.testValidity()) {
				lNameValid = true;
			}

			if (etMobileNumber.testValidity()) {
				mobileValid = true;
			}

			if (etEmail.testValidity()) {
				emailValid = true;
			}

			if (etWebsite.testValidity()) {
				websiteValid = true;
			}

			if (etChannelName.testValidity()) {
				channelNameValid = true;
			}

			if (etChannelDescription.testValidity()) {
				channelDescValid = true;
			}

			// Ok now we have validation results
			if (mobileValid && websiteValid && emailValid && fNameValid && lNameValid && channelDescValid && channelNameValid) {

				if (GetInternetConnectionStatus.haveNetworkConnection(this)) {
					final int SDK_VERSION = Build.VERSION.SDK_INT;
					// Arguments go in the order first name, last name, mobile, website, email,
					// channel name, description. Website comes before email, and this order must
					// match the task's constructor.
					TaskGetChannelResquest task = new TaskGetChannelResquest(this, etFirstName.getText().toString(), etLastName.getText().toString(), etMobileNumber.getText().toString(), etWebsite.getText().toString(), etEmail.getText().toString(), etChannelName.getText().toString(),
							etChannelDescription.getText().toString());

					// From API 11 the task runs on THREAD_POOL_EXECUTOR, so it is not queued
					// behind other AsyncTasks on the default serial executor. Older versions use
					// execute().
					if (SDK_VERSION >= 11) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else {
						task.execute();
					}

				}
				else {
					// Without a connection no task starts and only this toast is shown.
					Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
				}

			}

			break;

		default:
			break;
		}

	}

}
