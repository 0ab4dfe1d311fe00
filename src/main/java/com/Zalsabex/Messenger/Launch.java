/*
 * Routes the user to the next screen at startup, based on stored preferences. It registers crash
 * reporting and copies a stored mobile id into the registration preferences. It fills in a default
 * language and resets the visitor count, then starts one of three activities. Each branch calls
 * finish() so this screen is not left on the back stack.
 */
package com.Zalsabex.Messenger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Tasks.LoginTask;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.Locale;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.UpdateManager;

@SuppressLint({ "DefaultLocale", "NewApi" }) public class Launch extends SherlockActivity{
	
    chatDbAdapter mDbAdapter;
    
    // Application identifier handed to the crash manager when it registers.
    private String APP_ID="YOUR_HOCKEYAPP_APP_ID";
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	mDbAdapter = chatDbAdapter.getInstance();
						/*
						 *  check for crashes
						 */
																checkForCrashes();	
						/*
						 *  copy stored mobile id into the registration prefs
						 */
	            if(!Methods.getPref(Launch.this, "USERMOBILEID").equals("")){
			    // Storing a non-empty Key_REGISTERED here means any user with a saved mobile id
			    // skips the disclaimer branch below.
			    Methods.savePre(Launch.this, "REGISTERED", "Key_REGISTERED");
			    Methods.savePre(Launch.this,Methods.getPref(Launch.this, "New_IMSI"),"reg_imsi");
			    Methods.savePre(Launch.this,Methods.getPref(this,"USERMOBILEID"),"userNumber");
		    	}
		/* 
		*  set pref  language
		*/
		if(Methods.getPref(this, "LANGUAGE").equals("")) {
           // Only runs when no language was saved, so a language the user chose earlier is kept;
           // for example a default locale of "en" is stored as "EN".
           String get_lang=Locale.getDefault().getLanguage();
             final String upperCase = get_lang.toUpperCase();
             Methods.savePre(Launch.this, upperCase,"LANGUAGE");
		}
						/*
						 * set flag number of visitors to default
						 */
		Methods.savePre(getApplicationContext(), "0","Nb_Of_Visitors");
		// An empty Key_REGISTERED marks a new user; a returning user needs both a userId and a
		// HAVE_PROFILE value other than "" or "0" to reach the main screen.
		if(Methods.getPref(this,"Key_REGISTERED").equals("")){
			/*
			 *  that's mean he/she is new user
			 */
			Intent NO_USERID = new Intent(this,DisclaimerActivity.class);
            startActivity(NO_USERID);
            finish();
		}else if(!Methods.getPref(this, "userId").equals("") && ! Methods.getPref(this, "HAVE_PROFILE").equals("0")
	    		                       && ! Methods.getPref(this, "HAVE_PROFILE").equals("")){
	    	
	    				/* login in background */
	    				if(GetInternetConnectionStatus.haveNetworkConnection(Launch.this)){
	    					// From Honeycomb onward, execute() runs tasks one at a time, so the
	    					// thread pool executor lets the login run alongside other tasks.
	    					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	    						LoginTask loginTask= new LoginTask(Launch.this,mDbAdapter,null,null,null);
	    						loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});	
	    					}else{
	    							LoginTask loginTask= new LoginTask(Launch.this,mDbAdapter,null,null,null);
	    							loginTask.execute();
	    					}
	    				}
	    				/* go to main page*/
		    			Intent launch = new Intent(this,MainActivity.class);
		    			 launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			// Any extras this activity was started with are forwarded, so the main
		    			// screen receives them unchanged.
		    			Bundle b =  getIntent().getExtras();
		            	if (b!=null){
		                			launch.putExtras(b);}
			    			startActivity(launch);
			    			finish();
	    		}
	    	/* user has to reg first*/
			else{
				Intent NO_LOGED_IN = new Intent(this,SplashScreenActivity.class);
                startActivity(NO_LOGED_IN);
                finish();
			}	
		}
	/*
	 *  check for crashes
	 */
	private void checkForCrashes() {
		 
		 // The listener reports the device's ANDROID_ID as the user id and returns a fixed text as
		 // the crash description.
		 CrashManager.register(this, APP_ID, new CrashManagerListener() {
			 	@Override
			      public String getUserID() {
			    	return Settings.Secure.getString(getContentResolver(),
  		                  Settings.Secure.ANDROID_ID);
			     }
			 @Override
		   		  public boolean onCrashesFound() {
			         return true;
				     }	 
				  @Override	 
				  public boolean ignoreDefaultHandler() {
				         return true;
			     }
				  @Override
				  public String getDescription() {
				         return "you can get the log stack trace and return it from here"; 
					    }
				  });
						
			     }
	
	 /*
	  * check for new version
	  */
private void checkForUpdates() {
	
    UpdateManager.register(this,APP_ID);
      
}

}
