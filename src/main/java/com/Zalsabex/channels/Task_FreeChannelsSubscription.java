/*
 * Subscribes the user to a set of free channels by posting their ids as JSON, while a cancelable
 * progress dialog is shown. A response body of "true" (in any case) brings MainActivity to the top
 * and finishes the current activity. Any other body, or a failure, shows an error toast.
 * Cancelling the dialog disconnects the request and cancels the task. Android then calls
 * onCancelled instead of onPostExecute, and onCancelled closes the dialog.
 */
package com.Zalsabex.channels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.MainActivity;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.Header_Param;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Task_FreeChannelsSubscription extends AsyncTask<Void, Void, Void>
{

	public HttpURLConnection connection = null;
	URL url;
	private HttpURLConnection mConnection;
	String[] idserv;
	/**
	 * Starts as "false" and is reset to "false" on any exception, so onPostExecute treats both
	 * cases as failure.
	 */
	String rsp ="false";
	ProgressDialog mProgressDialog;
	Activity mContext;

	public Task_FreeChannelsSubscription(Activity mContext,String[] idserv)
	{
		this.idserv = idserv;
		this.mContext = mContext;
	}

	@Override
	 protected void onPreExecute() {
	  mProgressDialog = new ProgressDialog(mContext);
	  mProgressDialog.setMessage(mContext.getString(R.string.Please_wait));
	  mProgressDialog.setCancelable(true);
	  // The listener runs on the UI thread. Disconnecting makes a read blocked in doInBackground
	  // throw into its catch, and cancel(true) also interrupts the worker thread. Exceptions from
	  // these steps are swallowed.
	  mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

	   @Override
	   public void onCancel(DialogInterface dialog) {
	    try {
	     if (mConnection != null)
	     {
	      mConnection.disconnect();
	     }
	     cancel(true);
	     mProgressDialog.dismiss();

	    } catch(Exception e) {}
	   }
	  });
	  mProgressDialog.show();
	  super.onPreExecute();
	 }
	
	@Override
	protected Void doInBackground(Void... params)
	{
		ArrayList<Header_Param> headers;

		try
		{
			headers = new ArrayList<Header_Param>();
			headers.add(new Header_Param("APP", Config.app));
			headers.add(new Header_Param("IMSI", Methods
					.findSimID(mContext)));
			headers.add(new Header_Param("IMEI", Methods
					.find_IMEI(mContext)));
			headers.add(new Header_Param("PM", Config.PhoneModel));
			headers.add(new Header_Param("BBPIN", "0"));
			headers.add(new Header_Param("MCC", Methods
					.Get_MCC(mContext)));
			headers.add(new Header_Param("MNC", Methods
					.Get_MNC(mContext)));
			headers.add(new Header_Param("PN", Methods.getPref(
					mContext,"userNumber")));
			headers.add(new Header_Param("USERID", Methods.getPref(
					mContext, "userId")));

			
			
		

			// The body has the form {"IdServArr":[...]}, with one string per id in array order. An
			// empty array gives an empty list.
			JSONObject jsonObject = new JSONObject();

			JSONArray idServ = new JSONArray();
			for (int i = 0; i < idserv.length; i++)
			{
				idServ.put(idserv[i]);
			}
			jsonObject.put("IdServArr", idServ);

			url = new URL(Urls.MAIN_URL + Urls.SUBSCRIBE_FREE_CHANNEL
					);

			String urlParameters = jsonObject.toString();
			// POST Method
			mConnection = (HttpURLConnection) url
					.openConnection();
			mConnection.setRequestMethod("POST");
			if (headers != null)
			{
				for (Header_Param header : headers)
				{
					mConnection.setRequestProperty(header.getKey(),
							header.getValue());
				}
			}

			mConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// The length counts chars, which matches the bytes that writeBytes sends.
			mConnection.setRequestProperty("Content-Length", ""
					+ Integer.toString(urlParameters.length()));
			mConnection.setRequestProperty("Content-Language", "en-US");
			mConnection.setUseCaches(false);
			mConnection.setDoInput(true);
			mConnection.setDoOutput(true);
			// Parameters to be send with POST Method
			DataOutputStream wr = new DataOutputStream(
					mConnection.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();
			InputStream is = mConnection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer();
			while ((line = rd.readLine()) != null)
			{
				response.append(line);
			}
			rd.close();
			// Lines are joined without separators, so a body of "true" followed by a newline still
			// matches in onPostExecute.
			rsp = response.toString();

		}
		catch (Exception e)
		{
			rsp ="false";
			e.printStackTrace();
			
		}
		finally
		{
			if (mConnection != null)
			{
				mConnection.disconnect();
			}
		}

		return null;
	}
	
	
	
	
	@Override
	protected void onPostExecute(Void result)
	{
		
		// An empty body or any text other than "true" counts as failure.
		if(rsp.equalsIgnoreCase("true")){
			// With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, every activity
			// above it is closed. Finishing this activity makes sure it is closed too.
			mContext.startActivity(new Intent(mContext, MainActivity.class)
			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			mContext.finish();
		}
		else{
			Toast.makeText(mContext, mContext.getString(R.string.Error), Toast.LENGTH_SHORT).show();
		}
		
		
		
		mProgressDialog.dismiss();
		super.onPostExecute(result);
	}
	/**
	 * On API 11 and later this overload runs first, and its super call then runs onCancelled(). A
	 * second dismiss on a dialog already dismissed has no effect.
	 */
	@SuppressLint("NewApi")
	@Override 
	protected void onCancelled(Void result){
	
	 if(mProgressDialog != null) {
	  mProgressDialog.dismiss();
	 }
	 super.onCancelled(result);
	}
	@Override 
	protected void onCancelled(){ 
	
	 if(mProgressDialog!=null) {
	  mProgressDialog.dismiss();
	 }
	             super.onCancelled();
	        }
}
