package com.Zalsabex.Messenger;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Tasks.NosimLoginTask;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

/**
 * Login for a device without a SIM: the user types the mobile number and the PIN code, and
 * NosimLoginTask logs in with them. The task shows its result in the message view and brings the
 * form (phone, submit, cancel) or the retry button back when it fails.
 */
@SuppressLint("NewApi")
public class NoIMSIActivity extends SherlockActivity {

	Typeface tf;
	TextView message, btnSubmit, btnCancel;
	EditText phoneNumber, pinCode;
	ImageView btnRetry;
	ProgressBar progressBar;
	NosimLoginTask loginTask;
	String pin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_imsi);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View actionbarView = getLayoutInflater().inflate(R.layout.action_bar_registration, null);
		getSupportActionBar().setCustomView(actionbarView);

		tf = Typeface.createFromAsset(getAssets(), "helveticaneueltcom_ltex.ttf");
		TextView t = (TextView) actionbarView.findViewById(R.id.actionBarTitle);
		t.setTypeface(tf);
		t.setText(getResources().getString(R.string.registration_title));

		message = (TextView) findViewById(R.id.noimsi_message);
		phoneNumber = (EditText) findViewById(R.id.noimsi_phone);
		pinCode = (EditText) findViewById(R.id.noimsi_pin);
		progressBar = (ProgressBar) findViewById(R.id.noimsi_progress);
		btnRetry = (ImageView) findViewById(R.id.noimsi_retry);
		btnSubmit = (TextView) findViewById(R.id.noimsi_submit);
		btnCancel = (TextView) findViewById(R.id.noimsi_cancel);
		message.setTypeface(tf);
		btnSubmit.setTypeface(tf);
		btnCancel.setTypeface(tf);

		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = phoneNumber.getText().toString().trim();
				pin = pinCode.getText().toString().trim();
				if (number.equals("") || pin.equals("")) {
					Toast.makeText(NoIMSIActivity.this,
							getResources().getString(R.string.fill_required_fields),
							Toast.LENGTH_SHORT).show();
				} else {
					// NosimLoginTask sends the number from this pref
					Methods.savePre(NoIMSIActivity.this, number, "userNumber");
					phoneNumber.setVisibility(View.GONE);
					btnSubmit.setVisibility(View.GONE);
					btnCancel.setVisibility(View.GONE);
					startLogin();
				}
			}
		});
		btnRetry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnRetry.setVisibility(View.GONE);
				startLogin();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	void startLogin() {
		if (GetInternetConnectionStatus.haveNetworkConnection(this)) {
			message.setText(getResources().getString(R.string.Please_wait));
			progressBar.setVisibility(View.VISIBLE);
			loginTask = new NosimLoginTask(this, message, progressBar, phoneNumber,
					btnSubmit, btnCancel, btnRetry, pin);
			if (Build.VERSION.SDK_INT >= 11)
				loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				loginTask.execute();
		} else {
			message.setText(getResources().getString(R.string.no_internet));
			btnRetry.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press stops a running login; the task then shows the retry button.
		if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
			loginTask.cancel(true);
			loginTask.Disconnect();
		} else
			super.onBackPressed();
	}
}
