/*
 * Start screen that logs in through LoginTask and shows errors passed back in its launch intent.
 * When the intent carries ERROR_TYPE, the message and the action button change: FORCE_DOWNLOAD
 * gives an update prompt with a download link, and any other error gives a close button. Login
 * starts at once when a network connection exists; otherwise a no-internet message is shown. The
 * retry button restarts login with a fresh LoginTask, which receives this screen's views so it can
 * update them.
 */
package com.Zalsabex.Messenger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Tasks.LoginTask;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.actionbarsherlock.app.SherlockActivity;

public class SplashScreenActivity extends SherlockActivity {

	
	chatDbAdapter mDbAdapter;
	ImageView btnRetry;
	TextView errorExplanation;
	ProgressBar progressBar;
	LoginTask loginTask;
	TextView button;
	String errorType;
	String downloadLink;
	Intent LoginIntent;
	String regId;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		
		mDbAdapter = chatDbAdapter.getInstance();
	   
		btnRetry = (ImageView) findViewById(R.id.btnRetry);
		errorExplanation = (TextView) findViewById(R.id.errorExplanation);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		button = (TextView) findViewById(R.id.btn);
		
		LoginIntent = getIntent();
		
		if(LoginIntent!=null){
			Bundle bundle = LoginIntent.getExtras();
			if(bundle!=null){
				errorType = bundle.getString("ERROR_TYPE");
				
				// ERROR_TYPE must be present whenever the intent has extras, since equals is
				// called on it directly.
				if(errorType.equals("FORCE_DOWNLOAD")){
					errorExplanation.setText(getResources().getString(R.string.force_download_txt));
					downloadLink = bundle.getString("FORCE_DOWNLOAD_LINK");
					button.setText(getResources().getString(R.string.update));
					button.setVisibility(View.VISIBLE);
				}else{
					String errorText = bundle.getString("ERROR_TEXT");
					errorExplanation.setText(errorText);
					button.setText(getResources().getString(R.string.Close));
					button.setVisibility(View.VISIBLE);
				}
			}
			
		}
		
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnRetry.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				errorExplanation.setText("");
				loginTask = new LoginTask(SplashScreenActivity.this, mDbAdapter, btnRetry, errorExplanation, progressBar);
				// From API 11, AsyncTask runs tasks one at a time by default, so the thread pool
				// executor lets the login run in parallel with other tasks.
				if (Build.VERSION.SDK_INT >= 11) {
					loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					loginTask.execute();
				}
			}
		});
				
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(errorType.equals("FORCE_DOWNLOAD")){
					startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://" + downloadLink)), getResources().getString(R.string.pick_a_browser)));
				}else{
					// Close ends the whole process, not just this activity.
					System.exit(0);
				}
			}
		});	
		
			if (GetInternetConnectionStatus
					.haveNetworkConnection(SplashScreenActivity.this)) {
				if (Build.VERSION.SDK_INT >= 11) {
					loginTask = new LoginTask(SplashScreenActivity.this,
							mDbAdapter, btnRetry, errorExplanation, progressBar);
					loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					loginTask = new LoginTask(SplashScreenActivity.this,
							mDbAdapter, btnRetry, errorExplanation, progressBar);
					loginTask.execute();
				}
			} else {
				errorExplanation.setText(getResources().getString(R.string.no_internet));
				errorExplanation.setVisibility(View.VISIBLE);
			}
			
	}
	@Override
	public void onBackPressed() {
		// Back during a running login cancels it and calls Disconnect instead of leaving the
		// screen. Otherwise back behaves normally.
		if(loginTask != null)
		if(loginTask.getStatus() == AsyncTask.Status.RUNNING){
			loginTask.cancel(true);
			loginTask.Disconnect();
		}else
			super.onBackPressed();
		else
			super.onBackPressed();
	}
}
