/*
 * Fetches one user's profile from the server's visit endpoint on a background thread and spreads
 * the result to the profile activity, the AboutFragment and the local profile table. onPreExecute
 * shows the shared progress bar. doInBackground posts a JSON body and keeps the raw reply in rsp,
 * or the connection-error marker if anything throws. onPostExecute, on the UI thread, chooses
 * among the fragment's content, empty and retry views and runs parseResponce for a valid JSON
 * reply. haveData decides whether a failure puts the retry view in place of the content or leaves
 * the cached content on screen.
 */
package com.Zalsabex.profiles;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserProfileTask extends AsyncTask<Void, Void, Void>{
	/**
	 * Key names as they appear in each object of the reply's contacts array.
	 */
	public final String JSON_ARRAY_CONTACTS = "contacts";
	public final String JSON_NICKNAME = "Nickname";
	public final String JSON_USER_ID = "USER_ID";
	public final String JSON_SEX = "SEX";
	public final String JSON_AGE = "AGE";
	public final String JSON_STATUS = "STATUS";
	public final String JSON_PERSONAL_MSG = "FINALPM";
	public final String JSON_IS_XMPP = "XMPP";
	public final String JSON_XMPP_SERVER = "XMPP_SERVER";
	public final String JSON_PHONE_MODEL = "PhoneModel";
	public final String JSON_ROW_NB = "RowNumber";
	public final String JSON_IMAGE_THUMBNAIL = "ThumbnailUrl";
	public final String JSON_IMAGE_URL = "ImageURL";
	public final String JSON_COUNTRY_FLAG = "CountryFlag";
	public final String JSON_EDUCATION_ID = "EDUCATION";
	public final String JSON_MODELNAME = "MODELNAME";
	public final String JSON_NUMBER_OF_CF = "NbOfCommonFriend";
	public final String JSON_XMPP_ID = "XMPP";
	public final String JSON_IS_CONTACT = "IsContact";
	public final String JSON_DESCRIPTION = "description";
	public final String JSON_CONTACT_NUMBER = "ContactNumber";
	public final String JSON_COVER_URL = "CoverUrl";
	public final String JSON_COVER_THUMB_URL = "CoverThumbUrl";
	AboutFragment fragmentInstance;
	ProfileFragmentActivity activityInstance;
	URL mURL;
	/**
	 * Held in fields rather than locals so the onCancelled overrides can disconnect the connection
	 * and close the stream.
	 */
	HttpURLConnection mConnection;
	InputStream is;
	/**
	 * Written by doInBackground and read by onPostExecute, which AsyncTask runs on the UI thread
	 * after the background work completes.
	 */
	String rsp;
	BufferedReader rd;
	DataOutputStream wr;
	ProgressBar mactionBarProgress;
	boolean haveData;
	
	StringBuffer response;
	/**
	 * The progress bar belongs to the activity and is shared with AboutFragment; this task shows
	 * it at the start and hides it when done.
	 */
	public GetUserProfileTask (ProfileFragmentActivity profileActivity, AboutFragment aboutFrag, ProgressBar actionBarProgress, boolean alreadyHaveData){
		activityInstance = profileActivity;
		fragmentInstance = aboutFrag;
		mactionBarProgress = actionBarProgress;
		haveData = alreadyHaveData;
	}
	
	@Override
    protected void onPreExecute() {
		// Shown before the background work starts; onPostExecute hides it again on every branch.
		mactionBarProgress.setVisibility(View.VISIBLE);
        super.onPreExecute();    
    }

    @Override
    protected Void doInBackground(Void ... urls) {
    	try
        {
    		JSONObject jsonObject = new JSONObject();
    		// The visited id comes from the activity's user object, which parseResponce later
    		// updates in place.
    		jsonObject.put("VisitedId",activityInstance.user.UserID);
    		jsonObject.put("imsi",Methods.getPref(ApplicationContext.getContext(), "reg_imsi"));
    		jsonObject.put("imei",Methods.find_IMEI(ApplicationContext.getContext()));
    		jsonObject.put("bbpin","0");
    		jsonObject.put("pm","4");
    		jsonObject.put("app",Config.app); 
    		jsonObject.put("mcc",Methods.getMCC(ApplicationContext.getContext()));
    		jsonObject.put("mnc",Methods.Get_MNC(ApplicationContext.getContext()));
    		jsonObject.put("pn",Methods.getPref(ApplicationContext.getContext(), "userNumber")); 
    		jsonObject.put("userid",Methods.getPref(ApplicationContext.getContext(), "userId"));
    		
    	    mURL = new URL(Config.Http_Link + "/api/Numbers/Visit");
    	    String urlParameters = jsonObject.toString();
    	    mConnection = (HttpURLConnection) mURL.openConnection();
    	    // Thirty-second connect and read limits; a timeout throws into the catch below and
    	    // takes the connection-error path.
    	    mConnection.setConnectTimeout(30000); 
    	    mConnection.setReadTimeout(30000);
    	    mConnection.setRequestMethod("POST");
    	    mConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
    	    // The character count matches the bytes sent, because writeBytes writes exactly one
    	    // byte (the low eight bits) per char.
    	    mConnection.setRequestProperty("Content-Length", "" + 
    	             Integer.toString(urlParameters.length()));
    	    mConnection.setRequestProperty("Content-Language", "en-US");
     	         
    	    mConnection.setUseCaches (false);
    	    mConnection.setDoInput(true);
    	    mConnection.setDoOutput(true);
    	  //Send request
    	    wr = new DataOutputStream(
    	                mConnection.getOutputStream ());
    	    wr.writeBytes(urlParameters);
    	    wr.flush();
    	    wr.close();
    	    
    	    is = mConnection.getInputStream();
    	    rd = new BufferedReader(new InputStreamReader(is));
    	    response = new StringBuffer();
    	    String line;
    	    // readLine drops line breaks, so a multi-line reply is joined into one string before
    	    // JSON parsing.
    	    while ((line = rd.readLine()) != null) {
    	    response.append(line);}
    	    rd.close();
    	    rsp= response.toString();
    	}
    	catch (Exception e)
        {
    		// Any failure stores the marker so onPostExecute can tell it apart from a reply. This
    		// covers a bad URL, a timeout, an error status (which makes getInputStream throw) or a
    		// problem building the JSON body.
    		rsp = Config.connectionError;
    	}
    	finally
    	{
    		// Each close sits in its own try, so a failure in one still lets the disconnect run;
    		// closing again after the success path is harmless.
    		try{ if (wr!=null) wr.close(); }catch(Exception e){}
    		try{ if (rd!=null) rd.close(); }catch(Exception e){}
    		try{ if (mConnection!=null) mConnection.disconnect(); }catch(Exception e){}
    	}
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    	// On connection failure without cached data, the retry view replaces the content. With
    	// cached data, the content stays and only a toast reports the error.
    	if(rsp.equals(Config.connectionError)){
    		if(fragmentInstance!=null){
    			if(haveData==false){
    				fragmentInstance.mainView.setVisibility(View.GONE);
    				fragmentInstance.emptyView.setVisibility(View.GONE);
    				fragmentInstance.retryView.setVisibility(View.VISIBLE);
    			}else{
    				fragmentInstance.mainView.setVisibility(View.VISIBLE);
    				fragmentInstance.emptyView.setVisibility(View.GONE);
    				fragmentInstance.retryView.setVisibility(View.GONE);
    			}
    		}
    		Toast.makeText(ApplicationContext.getContext(), ApplicationContext.getContext().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
    	}else{
    		// A reply that arrives but is not valid JSON gets the same view choice as a connection
    		// failure, with a different toast message.
    		if(Methods.isJSONValid(rsp)){
				parseResponce();
				if(fragmentInstance!=null){
	    			fragmentInstance.mainView.setVisibility(View.VISIBLE);
					fragmentInstance.emptyView.setVisibility(View.GONE);
	    			fragmentInstance.retryView.setVisibility(View.GONE);
	    		}
			}else{
				if(fragmentInstance!=null){
					if(haveData==false){
						fragmentInstance.mainView.setVisibility(View.GONE);
						fragmentInstance.emptyView.setVisibility(View.GONE);
						fragmentInstance.retryView.setVisibility(View.VISIBLE);
					}else{
						fragmentInstance.mainView.setVisibility(View.VISIBLE);
						fragmentInstance.emptyView.setVisibility(View.GONE);
						fragmentInstance.retryView.setVisibility(View.GONE);
					}
				}
    			Toast.makeText(ApplicationContext.getContext(), ApplicationContext.getContext().getString(R.string.Error), Toast.LENGTH_SHORT).show();
			}
    	}
    	// Reached on every branch, so the shared progress bar always ends hidden after a completed
    	// run.
    	mactionBarProgress.setVisibility(View.GONE);
        super.onPostExecute(result);
    }
    /**
     * Each entry of contacts is applied in turn: the activity header, the activity's user object,
     * the fragment, then the local table. With several entries, the last one is what stays on
     * screen. optString gives "" for a missing key, which leaves the fragment's mapped views
     * unchanged. Any exception, such as a missing contacts array, ends parsing silently; earlier
     * steps stay applied and later ones are skipped.
     */
    void parseResponce(){
    	try{
	    	JSONObject responseJson = new JSONObject(rsp);
	        JSONArray profileArray = responseJson.getJSONArray(JSON_ARRAY_CONTACTS);
			for(int i=0;i<profileArray.length();i++){
    			JSONObject jsonObj =profileArray.getJSONObject(i);
    			if(activityInstance != null){
    				// The activity's updateInterface takes nickname, sex, image URL, country flag,
    				// phone model and cover URL, in that order.
    				activityInstance.updateInterface(
    						jsonObj.optString(JSON_NICKNAME),
    						jsonObj.optString(JSON_SEX), 
    						jsonObj.optString(JSON_IMAGE_URL), 
    						jsonObj.optString(JSON_COUNTRY_FLAG), 
    						jsonObj.optString(JSON_PHONE_MODEL), 
    						jsonObj.optString(JSON_COVER_URL)
    					);
    				// Keeps the activity's user object in step with the reply, so later reads of
    				// it see the fetched values.
    				activityInstance.getUser_2().setUserNickName(jsonObj.optString(JSON_NICKNAME));
    				activityInstance.getUser_2().setUserGender(jsonObj.optString(JSON_SEX));
    				activityInstance.getUser_2().setUserLargeImage(jsonObj.optString(JSON_IMAGE_URL));
    				activityInstance.getUser_2().setUserFlagId(jsonObj.optString(JSON_COUNTRY_FLAG));
    				activityInstance.getUser_2().setUserPhoneModel(jsonObj.optString(JSON_PHONE_MODEL));
    				activityInstance.getUser_2().setUserEducationId(jsonObj.optString(JSON_EDUCATION_ID));
    				activityInstance.getUser_2().setUserAge(jsonObj.optString(JSON_AGE));
    				activityInstance.getUser_2().setUserPersonalMessage(jsonObj.optString(JSON_PERSONAL_MSG));
    				activityInstance.getUser_2().setUserStatus(jsonObj.optString(JSON_STATUS));
    			}
    			if(fragmentInstance != null){
    				fragmentInstance.updateInterface(
        					jsonObj.optString(JSON_USER_ID), 
        					jsonObj.optString(JSON_STATUS), 
        					jsonObj.optString(JSON_SEX), 
        					jsonObj.optString(JSON_AGE), 
        					jsonObj.optString(JSON_EDUCATION_ID), 
        					jsonObj.optString(JSON_PERSONAL_MSG)
        					);
    			}
        			// Acts as an upsert keyed on the user id: update when a row exists, insert
        			// otherwise. Both calls take the same argument list in the same order, so a
        			// change to one must be made to the other.
        			if(chatDbAdapter.getInstance().CheckIfUserProfileExist(jsonObj.optString(JSON_USER_ID))){
        				chatDbAdapter.getInstance().UpdateUserProfile(
        					jsonObj.optString(JSON_USER_ID), //User ID
        					jsonObj.optString(JSON_PHONE_MODEL), //Phone Model
    				    	jsonObj.optString(JSON_NICKNAME), //This Is Nickname
    				    	jsonObj.optString(JSON_SEX), //Sex
    				    	jsonObj.optString(JSON_AGE), //Age
    				    	jsonObj.optString(JSON_STATUS), //Status
    				    	jsonObj.optString(JSON_DESCRIPTION), //Description
    				    	jsonObj.optString(JSON_PERSONAL_MSG), //FinalPM
    				    	"", //Phone Number
    				    	"", //imsi
    				    	"", //imei
    				    	"", //bbpin
    				    	jsonObj.optString(JSON_EDUCATION_ID), //education_id
    				    	"", //ContactFacebokId
    				    	"", //ContactGoogleId
    				    	"", //ContactTwitterId
    				    	"", //ContactEmail
    				    	jsonObj.optString(JSON_IS_CONTACT), //Is Contact
    				    	jsonObj.optString(JSON_USER_ID), //XMPP
    				    	"server", //XMPP Server
    				    	"", //XMPP Password
    				    	"1", //Approval
    				    	jsonObj.optString(JSON_IMAGE_THUMBNAIL), //Thumbnail Url
    				    	jsonObj.optString(JSON_IMAGE_URL),//Large Url
    				    	jsonObj.optString(JSON_IMAGE_URL),//Original Url
    				    	jsonObj.optString(JSON_IMAGE_URL),//Cucumber Url
    				    	"0",//IsSent
    				    	jsonObj.optString(JSON_MODELNAME), //Model Name
    				    	jsonObj.optString(JSON_COUNTRY_FLAG), //Country Flag
    				    	"", //Facebook Like
    				    	"", //Facebook.ME
    				    	"", //blocked
    				    	jsonObj.optString(JSON_COVER_THUMB_URL), //Profile Cover ThumbUrl
    				    	jsonObj.optString(JSON_COVER_URL));//Profile Cover Url
        			}else{
        				// The argument order here must match the update call above, column for
        				// column.
        				chatDbAdapter.getInstance().insertUserProfile(
        					jsonObj.optString(JSON_USER_ID), //User ID
        					jsonObj.optString(JSON_PHONE_MODEL), //Phone Model
    				    	jsonObj.optString(JSON_NICKNAME), //This Is Nickname
    				    	jsonObj.optString(JSON_SEX), //Sex
    				    	jsonObj.optString(JSON_AGE), //Age
    				    	jsonObj.optString(JSON_STATUS), //Status
    				    	jsonObj.optString(JSON_DESCRIPTION), //Description
    				    	jsonObj.optString(JSON_PERSONAL_MSG), //FinalPM
    				    	"", //Phone Number
    				    	"", //imsi
    				    	"", //imei
    				    	"", //bbpin
    				    	jsonObj.optString(JSON_EDUCATION_ID), //education_id
    				    	"", //ContactFacebokId
    				    	"", //ContactGoogleId
    				    	"", //ContactTwitterId
    				    	"", //ContactEmail
    				    	jsonObj.optString(JSON_IS_CONTACT), //Is Contact
    				    	jsonObj.optString(JSON_USER_ID), //XMPP
    				    	"server", //XMPP Server
    				    	"", //XMPP Password
    				    	"1", //Approval
    				    	jsonObj.optString(JSON_IMAGE_THUMBNAIL), //Thumbnail Url
    				    	jsonObj.optString(JSON_IMAGE_URL),//Large Url
    				    	jsonObj.optString(JSON_IMAGE_URL),//Original Url
    				    	jsonObj.optString(JSON_IMAGE_URL),//Cucumber Url
    				    	"0",//IsSent
    				    	jsonObj.optString(JSON_MODELNAME), //Model Name
    				    	jsonObj.optString(JSON_COUNTRY_FLAG), //Country Flag
    				    	"", //Facebook Like
    				    	"", //Facebook.ME
    				    	"", //blocked
    				    	jsonObj.optString(JSON_COVER_THUMB_URL), //Profile Cover ThumbUrl
    				    	jsonObj.optString(JSON_COVER_URL));//Profile Cover Url
        			}
			}
		} catch (Exception e) {}
    }
    /**
     * On newer platforms the framework calls onCancelled(Void), whose super call in turn invokes
     * this method. The null checks, and setting the fields to null, make that second pass do
     * nothing.
     */
    @Override
    protected void onCancelled() {
    	try{
    		if (mConnection!=null) {
    			mConnection.disconnect();
    			// The stream is closed only while a connection is still held, and both fields are
    			// cleared so a repeated call skips them.
    			if (is!=null) {
    				is.close();
    				is=null;}
    			mConnection=null;}
    	}catch(Exception e){}
        super.onCancelled();
    }

    /**
     * NewApi is suppressed because this overload exists only from API 11; older platforms call the
     * no-argument version instead.
     */
    @SuppressLint("NewApi")
	@Override
    protected void onCancelled(Void result) {
    	try{
    		if (mConnection!=null) {
    			mConnection.disconnect();
    			if (is!=null) {
    				is.close();
    				is=null;}
    			mConnection=null;
    			}
    		}catch(Exception e){}
        super.onCancelled(result);
    }
}
