/*
 * Shows one user's profile details (ID, status, gender, age, education and personal message) in a
 * fragment hosted by ProfileFragmentActivity. newInstance hands in the user, a load flag and the
 * activity's progress bar. onCreate builds the ProfilingVariables lookup tables, onCreateView
 * binds the views, and onActivityCreated posts a runnable that fills them. With loading off, the
 * given User fills the screen directly. With loading on, the locally stored profile row is shown
 * if one exists, then a GetUserProfileTask fetches fresh data and calls back into updateInterface
 * and the public container views.
 */
package com.Zalsabex.profiles;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.ProfilingVariables;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Views.AnTextView;
import com.Zalsabex.beans.User;
import com.actionbarsherlock.app.SherlockFragment;

import org.json.JSONException;

public class AboutFragment extends SherlockFragment implements View.OnClickListener{
	/**
	 * Set true only when a stored profile row was found; passed to the task so that a failed fetch
	 * keeps the cached content visible instead of switching to the retry view.
	 */
	boolean alreadyHaveData = false;
	ProgressBar actionBarProgress;
	private boolean mloadData;
	private ProfilingVariables proVariables;
	/**
	 * Drops to false if ProfilingVariables cannot be built in onCreate; updateInterface then
	 * leaves every view untouched.
	 */
	private boolean profilingVariables_Available = true;
	private AnTextView Id, Status, Gender, Age, Education, Description;
	/**
	 * Public, like the layouts and button below, so GetUserProfileTask can switch between the
	 * content, empty and retry views.
	 */
	public ScrollView mainView;
	public LinearLayout emptyView, retryView;
	public Button btnRetry;
	private User userInfo;
	Typeface tf;
	ProfileFragmentActivity activityInstance;

	/**
	 * These fields are not stored in the fragment arguments, so after recreation they are null
	 * until onActivityCreated refills them.
	 */
	public static AboutFragment newInstance(ProfileFragmentActivity context, User userInfo, boolean loadData, ProgressBar actionBarProgress){
		AboutFragment fragment = new AboutFragment();
		fragment.activityInstance = context;
		fragment.userInfo = userInfo;
		fragment.mloadData = loadData;
		fragment.actionBarProgress = actionBarProgress;
		return fragment;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment the system recreates (rotation, process restore) comes through the default
        // constructor, not newInstance, so the fields are taken from the hosting activity.
        if (activityInstance == null) {
        	activityInstance = (ProfileFragmentActivity) getActivity();
        	userInfo = activityInstance.user;
        	mloadData = activityInstance.loadData;
        	actionBarProgress = activityInstance.actionBarProgress;
        }
        // Posting to a Handler created on the main thread runs this body on a later pass of the
        // main loop, after onActivityCreated has returned; the views bound in onCreateView already
        // exist by then.
        new Handler().post(new Runnable() {
            @SuppressLint("NewApi")
			@Override
            public void run() {
            	// With loading off, the User passed in is treated as complete: the progress bar is
            	// hidden and no network request is made.
            	if(!mloadData){
            		actionBarProgress.setVisibility(View.GONE);
            		updateInterface(
	                		userInfo.UserID,
	                		userInfo.UserStatus,
	                		userInfo.UserGender,
	                		userInfo.UserAge,
	                		userInfo.UserEducationId,
	                		userInfo.UserPersonalMessage
	                		);
            	}else{
            		// Show the cached profile first, then refresh it from the server
            		Cursor cursor = chatDbAdapter.getInstance().getUserProfile(userInfo.UserID);
            		// Only the first row is read. If there is none, the empty view replaces the
            		// scroll view until the task reports back.
            		if (cursor.moveToNext()){
	                	updateInterface(
	        					userInfo.UserID,
	        					cursor.getString(cursor.getColumnIndex("user_status")),
	        					cursor.getString(cursor.getColumnIndex("user_gender")),
	        					cursor.getString(cursor.getColumnIndex("user_age")),
	        					cursor.getString(cursor.getColumnIndex("user_education_id")),
	        					cursor.getString(cursor.getColumnIndex("user_personal_message"))
	        					);
	                	alreadyHaveData=true;
                	}else{
                		mainView.setVisibility(View.GONE);
                		emptyView.setVisibility(View.VISIBLE);
                	}
            		// The cursor is closed before the task starts, so it is not held open across
            		// the network call.
            		cursor.close();
            		// Before API 11, execute() already runs tasks in parallel and
            		// executeOnExecutor does not exist. From API 11 on, execute() is serial, so
            		// the thread pool keeps this fetch from queuing behind other AsyncTasks.
            		if (Build.VERSION.SDK_INT < 11) {
            			GetUserProfileTask asyncTask =new GetUserProfileTask(activityInstance, AboutFragment.this, actionBarProgress, alreadyHaveData);
            			asyncTask.execute();
            		}else{
            			GetUserProfileTask asyncTask =new GetUserProfileTask(activityInstance, AboutFragment.this, actionBarProgress, alreadyHaveData);
            			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            		}
            	}
            }
        });
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a JSONException proVariables stays null; the flag set below keeps updateInterface
		// from reading it.
		try {
			proVariables= new ProfilingVariables(getActivity());
		} catch (JSONException e) {
			profilingVariables_Available = false;
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View aboutContentFragmentView = inflater.inflate(R.layout.new_profile_about_fragment, container, false);
			mainView = (ScrollView)aboutContentFragmentView.findViewById(R.id.new_profile_fragment_ScrollView);
			Id = (AnTextView)aboutContentFragmentView.findViewById(R.id.new_profile_fragment_user_id);
			Status = (AnTextView)aboutContentFragmentView.findViewById(R.id.new_profile_fragment_user_status);
			Gender = (AnTextView)aboutContentFragmentView.findViewById(R.id.new_profile_fragment_user_gender);
			Age = (AnTextView)aboutContentFragmentView.findViewById(R.id.new_profile_fragment_user_age);
			Education = (AnTextView)aboutContentFragmentView.findViewById(R.id.new_profile_fragment_user_education);
			Description = (AnTextView)aboutContentFragmentView.findViewById(R.id.new_profile_fragment_user_description);
			
			emptyView = (LinearLayout)aboutContentFragmentView.findViewById(R.id.new_profile_fragment_empty_view);
			retryView = (LinearLayout)aboutContentFragmentView.findViewById(R.id.new_profile_fragment_Reload_view);
			btnRetry = (Button)aboutContentFragmentView.findViewById(R.id.new_profile_fragment_retry_btn);
			btnRetry.setOnClickListener(this);
			
		return aboutContentFragmentView;
	}
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * Status, gender and education arrive as ids and are mapped to English names through the
	 * ProfilingVariables maps, while ID, age and message are shown as given. An id absent from its
	 * map shows not_available. An empty string leaves that view's current text unchanged, because
	 * the inner if/else is the whole body of the outer check. For example, gender "" keeps the old
	 * gender text, while an unknown gender id shows not_available.
	 */
	void updateInterface(String UserID, String UserStatus, String UserGender, String UserAge, String UserEducationId, String UserPersonalMessage){
		if(profilingVariables_Available){
        	Id.setText(UserID);
        	if(!UserStatus.equals(""))
        		if(proVariables.getStatus().get(UserStatus) != null){
        			Status.setText(proVariables.getStatus().get(UserStatus).getNameEn());
                }else{
                	Status.setText(R.string.not_available);
                }
        	if(!UserGender.equals(""))
        		if(proVariables.getGenders().get(UserGender) != null){
                    Gender.setText(proVariables.getGenders().get(UserGender).getNameEn());
                }else{
                	Gender.setText(R.string.not_available);
              	}
        	Age.setText(UserAge);
        	if(!UserEducationId.equals(""))
            	if(proVariables.getEducations().get(UserEducationId) != null){
            		Education.setText(proVariables.getEducations().get(UserEducationId).getNameEn());
            	}else{
            		Education.setText(R.string.not_available);
            	}
            	Description.setText(UserPersonalMessage);
        }
	}
}
