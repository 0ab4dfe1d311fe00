/*
 * Logs a user in against the chat server with a pin code and routes the app according to the
 * reply. doInBackground runs off the UI thread. It may register for GCM push, then sends a GET to
 * loginTab.aspx with the login values as request headers, polls while the server answers
 * PLEASEWAIT, and leaves the result in rsp and Packets. onPostExecute then reads those two fields
 * on the UI thread. It either updates the passed views, or saves login data through
 * Methods.savePre and starts another activity. The cancel callbacks and Disconnect share the
 * connection field to drop the request and show the retry button.
 */
package com.Zalsabex.Tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.MainActivity;
import com.Zalsabex.Messenger.MyProfileActivity;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Messenger.SplashScreenActivity;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Header_Param;
import com.Zalsabex.utilities.Methods;
import com.Zalsabex.utilities.Spliter;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

@SuppressLint("NewApi") public class NosimLoginTask extends AsyncTask<Void, Void, Void> {

	
	/**
	 * Fetched once in the constructor and used only by Methods.UnRegister when the login status is
	 * "5".
	 */
	chatDbAdapter mDbAdapter;
	/**
	 * Set only when the reply is none of "no", empty or "0". It holds the reply cut on "^^$$", and
	 * only the success branch of onPostExecute reads it.
	 */
	String[] Packets;
	Activity context;
	TextView registrationText;
	ProgressBar progress;
	EditText phonenumer;
	TextView submit;
	TextView cancel;
	/**
	 * Carries the outcome from doInBackground to onPostExecute: the reply text, or one of the
	 * markers "no", "0", "NotReg" or Config.connectionError.
	 */
	String rsp = "empty";
	/**
	 * Reply codes compared against rsp in onPostExecute; "10" and "-1" both show the invalid pin
	 * code text.
	 */
	String invalid_phone_number = "10";
	String error = "0";
	String invalid_pincode = "-1";
	ImageView retry_btn;
	
	// for HTTP
	HttpURLConnection connection;
	/**
	 * The HTTP objects are fields rather than locals so that onPostExecute, both onCancelled
	 * methods and Disconnect can reach the live connection and disconnect it.
	 */
	URL url;
	InputStream is;
	BufferedReader rd;
	StringBuffer response;
	String line;
	/**
	 * Sent as the pincode header and saved under key_pin_code once the reply is none of the error
	 * codes.
	 */
	String pincode;
	
	/**
	 * progress may be null. Every view update is guarded by that check, and for login statuses 4
	 * and 5 a null progress makes the code start SplashScreenActivity instead of updating views.
	 */
	public NosimLoginTask(Activity context,TextView registrationText,ProgressBar pb,EditText phonenumer,TextView submit,TextView cancel,ImageView buttonretry,String PINCODE) {
		this.context = context;
		this.registrationText = registrationText;
		this.progress = pb;
		this.phonenumer = phonenumer;
		this.submit = submit;
		this.cancel = cancel;
		this.retry_btn = buttonretry;
		pincode = PINCODE;
		mDbAdapter = chatDbAdapter.getInstance();
	}
	@Override
	protected void onPostExecute(Void result) {
		// "no" covers an empty reply as well, because doInBackground normalises both to "no";
		// Config.connectionError means an exception was thrown while logging in.
		if (rsp.equals("no") || rsp.equals(Config.connectionError)) {
			
			// Releases the connection of the failed attempt, so the retry button starts from a
			// fresh one.
			if(connection!=null){
				connection.disconnect();
				connection = null;
			}
			if (progress != null) {
				progress.setVisibility(View.GONE);
				registrationText.setText(context.getResources().getString(
						R.string.connection_error));
				retry_btn.setVisibility(View.VISIBLE);
			}
			
		} else if (rsp.equals(invalid_phone_number)) {
			if (progress != null) {

				progress.setVisibility(View.GONE);
				registrationText.setText(context.getResources().getString(
						R.string.invalid_pincode));
				phonenumer.setVisibility(View.VISIBLE);
				submit.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);

			}
		} else if(rsp.equals("NotReg")){
			if (progress != null) {
				progress.setVisibility(View.GONE);
				registrationText.setText(context.getResources().getString(
						R.string.registration_under_process));
				phonenumer.setVisibility(View.VISIBLE);
				submit.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
			}
		} else if (rsp.equals(error)) {
			if (progress != null) {
				progress.setVisibility(View.GONE);
				registrationText.setText(context.getResources().getString(
						R.string.Error)
						+ " "
						+ context.getResources().getString(
								R.string.kindly_try_again));
				phonenumer.setVisibility(View.VISIBLE);
				submit.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
			}
		} else if (rsp.equals(invalid_pincode)) {
			if (progress != null) {
				progress.setVisibility(View.GONE);
				registrationText.setText(context.getResources().getString(
						R.string.invalid_pincode));
				phonenumer.setVisibility(View.VISIBLE);
				submit.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
			}
		} else {
			
			// Any other reply is read as packets, and the pin code is saved before any of them is
			// parsed.
			Methods.savePre(context, pincode, "key_pin_code");
			if(Packets.length >=1){
				// The first packet is split on "**", and field 1 picks the action. "0" does
				// nothing, "1" forces an update using the link in field 2, and "2" continues with
				// login, so for example "A**2" goes on to the login packet.
				String[] Version = Spliter.split(Packets[0], "**");
				if(Version[1].equals("0")){
					
				}else if(Version[1].equals("1")){
					Intent myIntent = new Intent(context,SplashScreenActivity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putString("FORCE_DOWNLOAD_LINK", Version[2]);
					bundle.putString("ERROR_TYPE", "FORCE_DOWNLOAD");
					myIntent.putExtras(bundle);
					context.startActivity(myIntent);
					context.finish();
					
				}else if(Version[1].equals("2")){
					// Login handling needs at least three packets; with fewer, only the excuse
					// toast is shown. Packets[1] split on "**" carries the status code in field 1.
					if(Packets.length >2){
						String[] Login = Spliter.split(Packets[1], "**");
						// Login Failed
						if(Login[1].equals("5")){
							Methods.UnRegister(context, mDbAdapter);
							if(progress != null){
								progress.setVisibility(View.GONE);
								registrationText.setText(Login[3]+"");
								phonenumer.setVisibility(View.VISIBLE);
								submit.setVisibility(View.VISIBLE);
								cancel.setVisibility(View.VISIBLE);	
							}else{

								Intent ERROR = new Intent(context,SplashScreenActivity.class);
								ERROR.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Bundle bundle = new Bundle();
								bundle.putString("ERROR_TEXT", Login[3]+"");
								bundle.putString("ERROR_TYPE", "UNREGISTER");
								ERROR.putExtras(bundle);
								context.startActivity(ERROR);
								context.finish();
							}
						// No Billed
						}else if(Login[1].equals("4")){
					
							// Status 4 shows the NotPaid text, or passes it to
							// SplashScreenActivity as a NO_BILLED error when there is no progress
							// view.
							if(progress != null){
								progress.setVisibility(View.GONE);								
								registrationText.setText(context.getResources().getString(R.string.NotPaid));
								phonenumer.setVisibility(View.VISIBLE);
								submit.setVisibility(View.VISIBLE);
								cancel.setVisibility(View.VISIBLE);	
							}else{
								Intent ERROR = new Intent(context,SplashScreenActivity.class);
								ERROR.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Bundle bundle = new Bundle();
								bundle.putString("ERROR_TEXT", context.getResources().getString(R.string.NotPaid));
								bundle.putString("ERROR_TYPE", "NO_BILLED");
								ERROR.putExtras(bundle);
								context.finish();
								context.startActivity(ERROR);
								context.finish();
							}
								
						// Have Profile
						}else if(Login[1].equals("3")){
							// Status 3 reads field 2 as the user name, 3 as the client id, 4 as
							// the server and 5 as the port. The port must parse as an int.
							Config.userName = Login[2];
							Methods.savePre(context, Login[2], "userName");
							String clientid = Login[3];
							Config.userId = clientid;
							Config.Server = Login[4];
						    Config.Port = Integer.parseInt(Login[5]);
						    Methods.savePre(context, Login[4], "Server");
						    Methods.savePre(context, Config.Port+"", "Port");
							Methods.savePre(context, "1", "Is_full_Access");
							Methods.savePre(context, "1", "HAVE_PROFILE");
							// The client id is stored as userId only if none is stored yet and the
							// network is reachable; Config.userId is set either way.
							if (Methods.getPref(context, "userId").equals("")) {
								if(GetInternetConnectionStatus.haveNetworkConnection(context)){
									Methods.savePre(context, clientid, "userId");							
								}
							}
						
							// MainActivity is started only when the task was given a progress
							// view.
							if(progress != null){
								Intent MAIN = new Intent(context,MainActivity.class);
								context.startActivity(MAIN);
								context.finish();
						}
							// Field 8 exists only when the login packet has at least nine fields.
							if(Login.length >8){
								Methods.savePre(context, Login[8], Config.KEY_TAB_IMSI);
							}
						// No Profile
						}else if(Login[1].equals("2")){
							// Status 2 stores the client id, server and port like status 3, but
							// marks HAVE_PROFILE "0".
							String clientid = Login[3];
							Config.userId = clientid;
							Methods.savePre(context, clientid, "userId");							
							Config.Server = Login[4];
						    Config.Port = Integer.parseInt(Login[5]);
						    Methods.savePre(context, Login[4], "Server");
						    Methods.savePre(context, Config.Port+"", "Port");
							Methods.savePre(context, "2", "Is_full_Access");
							Methods.savePre(context, "0", "HAVE_PROFILE");
							// The profile screen opens only if the stored Is_full_Access reads
							// "1". Otherwise HAVE_PROFILE is saved as "0" and Is_full_Access as
							// "1".
							if(Methods.getPref(context, "Is_full_Access").equals("1")){
							
								Intent myIntentp = new Intent(context,
										MyProfileActivity.class);
								Bundle bundlep = new Bundle();
								// Opens MyProfileActivity with WHO 1, FROM_WHERE "LAUNCH" and the
								// user's id in FCONTACTID, and every other profile field empty.
								bundlep.putInt("WHO", 1);

								bundlep.putString("NAME", "");
								bundlep.putString("AGE", "");
								bundlep.putString("GENDER", "");
								bundlep.putString("STATUS", "");
								bundlep.putString("DESCREPTION", "");
								bundlep.putString("PersonalMessage", "");
								bundlep.putString("ROOMID", "");
								bundlep.putString("ROOMNAME", "");
								bundlep.putString("NBOFIMAGES", "");
								bundlep.putString("OTYPE", "");
								bundlep.putString("BBCASE", "0");
								bundlep.putString("ROOMNAMEARABIC", "");
								bundlep.putString("NBOFFAVORITES", "");
								bundlep.putString("USERSERVER", "");
								bundlep.putString("INTSID", "");
								bundlep.putString("INTSNAMEEN", "");
								bundlep.putString("INTSNAMEAR", "");
								bundlep.putString("EDUID", "");
								bundlep.putString("EDUNAMEEN", "");
								bundlep.putString("EDUNAMEAR", "");
								bundlep.putString("Image1_lihk", "");
								bundlep.putString("Image2_lihk", "");
								bundlep.putString("Image3_lihk", "");

								bundlep.putString("FCONTACTID",
										Config.userId);
								bundlep.putString("FROM_WHERE", "LAUNCH");

								myIntentp.putExtras(bundlep);
								context.startActivity(myIntentp);
								context.finish();
								
							}else{
								Methods.savePre(context, "0", "HAVE_PROFILE");
								Methods.savePre(context, "1", "Is_full_Access");
							}
							if(Login.length >8){
								Methods.savePre(context, Login[8], Config.KEY_TAB_IMSI);
							}
						// Normal Login
						}else if(Login[1].equals("1")){
							// Status 1 stores Is_full_Access "2" before anything else, whether or
							// not the later block runs.
							Methods.savePre(context, "2", "Is_full_Access");
							String username = Login[2];
							// Turns server entities back into the characters they replace, so
							// "a&stars;b" becomes "a**b". Both &quote; and &quot; become a double
							// quote.
							username = username.replace("&stars;", "**");
							username = username.replace("&head;", "^^");
							username = username.replace("&dollars;", "$$");
							username = username.replace("&percentage;", "%%");
							username = username.replace("&sharp;", "##");
							username = username.replace("&apos;", "'");
							username = username.replace("&quote;", "\"");
							username = username.replace("&quot;", "\"");
							username = username.replace("&gt;", ">");
							username = username.replace("&lt;", "<");
							
							// Only the first login on this device, when no userId is stored yet,
							// takes the client id, server and port from this packet and opens
							// MainActivity.
							if (Methods.getPref(context, "userId").equals("")){
							
								Config.userName = username;
								String clientid = Login[3];
									if(GetInternetConnectionStatus.haveNetworkConnection(context)){
										int sdkVersion = Build.VERSION.SDK_INT;
									}
								
								Config.userId = clientid;
								Methods.savePre(context, clientid, "userId");							
								Config.Server = Login[4];
							    Config.Port = Integer.parseInt(Login[5]);
							    Methods.savePre(context, Login[4], "Server");
							    Methods.savePre(context, Config.Port+"", "Port");
	
								if(progress != null){
									Intent Room = new Intent(context,MainActivity.class);
									context.startActivity(Room);
									context.finish();
								}
							}
							if(Login.length >8){
								Methods.savePre(context, Login[8], Config.KEY_TAB_IMSI);
							}
							}
						// Old Room and Forum IDs
						if(Packets.length >=3 && Packets[2].contains("ROOMSFORUMSIDS"))
						{
							// Element 0 of the "##" split is skipped. Each later entry is split on
							// "%%": type "1" goes to rooms and any other type to forums, each id
							// followed by "#". For example "ROOMSFORUMSIDS##1%%7##2%%9" gives
							// NewRooms "7#" and NewForum "9#".
							String[] R_F_ID=Spliter.split(Packets[2], "##");
							String x=Methods.getPref(context, "OLD_ROOM_IDS");
							String y=Methods.getPref(context, "OLD_FORUM_IDS");
							String NewRooms="";
							String NewForum="";
							String[] p_Info;
							for(int i=1;i<R_F_ID.length ;i++)
							{

								p_Info = Spliter.split(R_F_ID[i], "%%");
								if(p_Info[0].equals("1"))
								{
									NewRooms+=p_Info[1]+"#";
								}
								else
								{
									NewForum+=p_Info[1]+"#";
								}
							}
							// When a list matches the stored OLD list, NEW_*_IDS is set to "0".
							// When it differs, both OLD and NEW take the new list, so NEW_* is
							// non-zero only after a change.
							if (NewRooms.equals(x)) 
							{
								Methods.savePre(context, "0","NEW_ROOM_IDS");
								Methods.savePre(context, NewForum,"OLD_FORUM_IDS");
								
							}
							else
							{
								Methods.savePre(context, NewRooms,"OLD_ROOM_IDS");
								Methods.savePre(context, NewRooms,"NEW_ROOM_IDS");
								
							}
							if (NewForum.equals(y)) 
							{
								Methods.savePre(context, "0","NEW_FORUM_IDS");
								Methods.savePre(context, NewForum,"OLD_FORUM_IDS");
								
							}
							else
							{
								Methods.savePre(context, NewForum,"OLD_FORUM_IDS");
								Methods.savePre(context, NewForum,"NEW_FORUM_IDS");
								
							}
						}
						
						// Update Visitors Count
						if(Packets.length >3 && Packets[3].contains("NBVISITORS")){
							// Field 1 of the "**" split, with "^^$" removed, is broadcast as COUNT
							// on the "Visitors_Count" action; for example "NBVISITORS**12" sends
							// "12".
							String[] Visitors = Spliter.split(Packets[3], "**");
							String temp = Visitors[1].replace("^^$","");
							Intent UPDATE_VISITORS = new Intent("Visitors_Count");
							Bundle bundle = new Bundle();
							bundle.putString("COUNT",temp);
							UPDATE_VISITORS.putExtras(bundle);
							context.sendBroadcast(UPDATE_VISITORS);
						}
						
						// Reached after every status code once at least three packets were
						// received, including statuses 4 and 5.
						Methods.savePre(context, "REGISTERED", "Key_REGISTERED");
						
					}else {
						Toast.makeText(context, context.getResources().getString(R.string.excuse), Toast.LENGTH_LONG).show();
					}
				}				
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		try {

			// Push registration is tried only when no usable pushId is stored. Its exceptions are
			// swallowed so the login request still goes out.
			if(Methods.getPref(context, "pushId").equals("NOT_REG") || Methods.getPref(context, "pushId").equals("")||Methods.getPref(context, "pushId") ==null){
				try {
							GCMRegistrar.checkDevice(context);
							GCMRegistrar.checkManifest(context);
						
						// GCMRegistrar.register is called only if neither the stored pref nor
						// GCMRegistrar has a registration id.
						if((Methods.getPref(context, "pushId").equals("") || Methods.getPref(context, "pushId").equals("NOT_REG")) && GCMRegistrar.getRegistrationId(context).equals("")){
							GCMRegistrar.register(context, Config.GCM_SENDER_ID);
						}	
					}catch(Exception e){
						
					}		
			}

			// The login values travel as request headers on a GET. The same list is reused for
			// every poll, so the pushId sent is the one read here.
			ArrayList<Header_Param> headers = new ArrayList<Header_Param>();
			headers.add(new Header_Param("pn", Methods.getPref(context,
					"userNumber")));

			headers.add(new Header_Param("app", Config.app));
			headers.add(new Header_Param("pincode", pincode));
			headers.add(new Header_Param("vid", Config.Vid));
			headers.add(new Header_Param("pm", "4"));
			headers.add(new Header_Param("pid", Methods.getPref(context, "pushId")));
			url = new URL(Config.Http_Link_Old + "/loginTab.aspx");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			if (headers != null) {
				for (Header_Param header : headers) {
					connection.setRequestProperty(header.getKey(),
							header.getValue());
				}
			}
			is = connection.getInputStream();
			rd = new BufferedReader(new InputStreamReader(is));
			response = new StringBuffer();
			// Lines are joined with no separator, so a reply split over lines arrives as one
			// string.
			while ((line = rd.readLine()) != null) {

				response.append(line);
			}// Finish the while Loop..

			rd.close();
			rsp = response.toString().trim();
			// The server may answer PLEASEWAIT, and then the same request is repeated.
			if(rsp.contains("PLEASEWAIT^^$$")){
				int count = 0;
				// poll the server again every 15 seconds, at most three times
				while(rsp.contains("PLEASEWAIT^^$$")){
					try {
                        // Sleeping here blocks only the background thread. An interrupt, such as
                        // from cancel(true), ends the task with rsp left as the last reply.
                        Thread.sleep(15000);
					}catch(InterruptedException x){
						Thread.currentThread().interrupt();
						return null;
					}
					url = new URL(Config.Http_Link_Old
							+ "/loginTab.aspx");
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					if (headers != null) {
						for (Header_Param header : headers) {
							connection.setRequestProperty(header.getKey(),
									header.getValue());
						}
					}
					is = connection.getInputStream();
					rd = new BufferedReader(new InputStreamReader(is));
					response = new StringBuffer();
					while ((line = rd.readLine()) != null) {

						response.append(line);
					}// Finish the while Loop..

					rd.close();
					// Unlike the first reply, polled replies are not trimmed here; the checks
					// below trim them.
					rsp = response.toString();
					count++;
					
					// The count is checked only after the reply has been read. If the third
					// poll still says PLEASEWAIT, the reply is replaced by NotReg,
					// Packets stays unset, and onPostExecute shows the registration-under-process
					// text.
					if(count >=3 && rsp.contains("PLEASEWAIT^^$$")){
						rsp = "NotReg";
						return null;
					}
				}
			}
			
			// Normalises the reply: empty or "no" becomes "no", and "0" without padding becomes
			// "0". Anything else is cut on "^^$$", so "A**2^^$$B**1" yields two packets.
			if (rsp.trim().equals("no") || rsp.trim().equals("")) {
				rsp = "no";
			} else if (rsp.trim().equals("0")) {
				rsp = "0";
			}else{
				Packets = Spliter.split(rsp,"^^$$");
			}
		} catch (Exception e) {
			// Any failure, including the I/O exception that HttpURLConnection throws for an error
			// HTTP status, ends up as the connection error code that onPostExecute tests.
			rsp = Config.connectionError;
			e.printStackTrace();
		}

		return null;
	}
	@Override
	protected void onCancelled() {

		Log.d("onCanceled task", rsp);
		if(connection!=null){
			connection.disconnect();
			connection = null;
		}
		if (progress != null) {
			progress.setVisibility(View.GONE);
			registrationText.setText(context.getResources().getString(
					R.string.no_internet));
			retry_btn.setVisibility(View.VISIBLE);
		}
		super.onCancelled();
	}

	/**
	 * Replaces onPostExecute after cancel, so the retry button is shown whether or not the request
	 * had finished.
	 */
	@Override
	protected void onCancelled(Void result) {
		if(connection!=null){
			connection.disconnect();
			connection = null;
		}
		if (progress != null) {
			progress.setVisibility(View.GONE);
			registrationText.setText(context.getResources().getString(
					R.string.no_internet));
			retry_btn.setVisibility(View.VISIBLE);
		}
		super.onCancelled(result);
	}
	
	/**
	 * Public, so the owning screen can drop the request and show the retry state. It does not
	 * cancel the task, so onPostExecute still runs when doInBackground returns.
	 */
	public void Disconnect(){
		if(connection!=null){
			connection.disconnect();
			connection = null;
		}
		if (progress != null) {
			progress.setVisibility(View.GONE);
			registrationText.setText(context.getResources().getString(
					R.string.no_internet));
			retry_btn.setVisibility(View.VISIBLE);
		}
	}
}
