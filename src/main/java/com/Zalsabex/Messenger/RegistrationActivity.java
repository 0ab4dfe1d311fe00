package com.Zalsabex.Messenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.Random;

/**
 * Registration by self-check SMS. The user types the own mobile number, and an SMS holding
 * sms_to_send is sent to that number. When it comes back, SMSReceiver checks sender and text,
 * marks the user registered and broadcasts ACTION_DO_REG; this screen then stores the number and
 * SIM id that Launch reads and goes on to the splash login.
 */
@SuppressLint("NewApi")
public class RegistrationActivity extends SherlockActivity {

	/**
	 * Text the self-check SMS must contain. A new code is made for every send.
	 */
	public static String sms_to_send;
	public static String ACTION_DO_REG = "ACTION_DO_REG";
	static final String ACTION_SMS_SENT = "REGISTRATION_SMS_SENT";

	Typeface tf;
	TextView message, btnSubmit, btnCancel;
	EditText phoneNumber;
	ProgressBar progressBar;
	String userNumber;

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_DO_REG)) {
				// SMSReceiver has saved reg_imsi and Key_REGISTERED. Launch copies these two into
				// userNumber and reg_imsi on every start.
				Methods.savePre(RegistrationActivity.this, userNumber, "USERMOBILEID");
				Methods.savePre(RegistrationActivity.this,
						Methods.findSimID(RegistrationActivity.this), "New_IMSI");
				startActivity(new Intent(RegistrationActivity.this, SplashScreenActivity.class));
				finish();
			} else if (action.equals(ACTION_SMS_SENT)) {
				if (getResultCode() != Activity.RESULT_OK) {
					Methods.savePre(RegistrationActivity.this, "", "REGTYPE");
					showForm(getResources().getString(R.string.sms_not_sent));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		if (savedInstanceState != null) {
			userNumber = savedInstanceState.getString("userNumber");
		}

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View actionbarView = getLayoutInflater().inflate(R.layout.action_bar_registration, null);
		getSupportActionBar().setCustomView(actionbarView);

		tf = Typeface.createFromAsset(getAssets(), "helveticaneueltcom_ltex.ttf");
		TextView t = (TextView) actionbarView.findViewById(R.id.actionBarTitle);
		t.setTypeface(tf);
		t.setText(getResources().getString(R.string.registration_title));

		message = (TextView) findViewById(R.id.registration_message);
		phoneNumber = (EditText) findViewById(R.id.registration_phone);
		progressBar = (ProgressBar) findViewById(R.id.registration_progress);
		btnSubmit = (TextView) findViewById(R.id.registration_submit);
		btnCancel = (TextView) findViewById(R.id.registration_cancel);
		message.setTypeface(tf);
		btnSubmit.setTypeface(tf);
		btnCancel.setTypeface(tf);

		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userNumber = phoneNumber.getText().toString().trim();
				if (userNumber.equals("")) {
					Toast.makeText(RegistrationActivity.this,
							getResources().getString(R.string.fill_required_fields),
							Toast.LENGTH_SHORT).show();
				} else {
					sendSelfCheckSms();
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_DO_REG);
		filter.addAction(ACTION_SMS_SENT);
		// From API 33 the receiver is registered as not exported; both actions come from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mIntentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mIntentReceiver, filter);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("userNumber", userNumber);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mIntentReceiver);
		super.onDestroy();
	}

	/**
	 * Saves what SMSReceiver compares against (REGTYPE "SELF" and userNumber), then sends the SMS
	 * to the typed number itself.
	 */
	void sendSelfCheckSms() {
		sms_to_send = getResources().getString(R.string.verification_sms_text) + " "
				+ (100000 + new Random().nextInt(900000));
		Methods.savePre(this, userNumber, "userNumber");
		Methods.savePre(this, "SELF", "REGTYPE");

		phoneNumber.setVisibility(View.GONE);
		btnSubmit.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.verifying_phone_number));

		try {
			Intent sent = new Intent(ACTION_SMS_SENT).setPackage(getPackageName());
			PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sent,
					PendingIntent.FLAG_IMMUTABLE);
			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage(userNumber, null, sms_to_send, sentPI, null);
		} catch (Exception e) {
			Methods.savePre(this, "", "REGTYPE");
			showForm(getResources().getString(R.string.sms_not_sent));
		}
	}

	void showForm(String text) {
		progressBar.setVisibility(View.GONE);
		phoneNumber.setVisibility(View.VISIBLE);
		btnSubmit.setVisibility(View.VISIBLE);
		message.setText(text);
	}
}
