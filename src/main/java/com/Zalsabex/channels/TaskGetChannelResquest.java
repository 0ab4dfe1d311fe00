package com.Zalsabex.channels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.Zalsabex.Messenger.Config;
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

import org.json.JSONObject;

/**
 * Sends a "become a partner" channel request from BecomeAPartnerActivity. The user is identified
 * by the usual channel headers, the form goes in a JSON body. The server answers true or false;
 * on true the form is cleared through ACTION_CLEAR_FIELDS.
 */
public class TaskGetChannelResquest extends AsyncTask<Void, Void, Void>
{
	private ProgressDialog dialog;
	private Activity mContext;
	private URL mURL;
	private HttpURLConnection mConnection;
	private String rsp = "";
	private String firstName, lastName, mobileNumber, website, email, channelName, channelDescription;

	/**
	 * Note the order: the website comes before the email.
	 */
	public TaskGetChannelResquest(Activity mContext, String firstName, String lastName, String mobileNumber, String website, String email,
			String channelName, String channelDescription)
	{
		this.mContext = mContext;
		this.firstName = firstName;
		this.lastName = lastName;
		this.mobileNumber = mobileNumber;
		this.website = website;
		this.email = email;
		this.channelName = channelName;
		this.channelDescription = channelDescription;
	}

	@Override
	protected void onPreExecute()
	{
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(mContext.getResources().getString(R.string.Please_wait));
		dialog.setCancelable(false);
		dialog.setIndeterminate(false);
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		ArrayList<Header_Param> headers = new ArrayList<Header_Param>();
		headers.add(new Header_Param("APP", Config.app));
		headers.add(new Header_Param("IMSI", Methods.findSimID(mContext)));
		headers.add(new Header_Param("IMEI", Methods.find_IMEI(mContext)));
		headers.add(new Header_Param("PM", Config.PhoneModel));
		headers.add(new Header_Param("BBPIN", "0"));
		headers.add(new Header_Param("MCC", Methods.Get_MCC(mContext)));
		headers.add(new Header_Param("MNC", Methods.Get_MNC(mContext)));
		headers.add(new Header_Param("PN", Methods.getPref(mContext, "userNumber")));
		headers.add(new Header_Param("USERID", Methods.getPref(mContext, "userId")));

		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("FirstName", firstName);
			jsonObject.put("LastName", lastName);
			jsonObject.put("MobileNumber", mobileNumber);
			jsonObject.put("Email", email);
			jsonObject.put("Website", website);
			jsonObject.put("ChannelName", channelName);
			jsonObject.put("ChannelDescription", channelDescription);
			// UTF-8 so that Arabic text reaches the server intact
			byte[] body = jsonObject.toString().getBytes("UTF-8");

			mURL = new URL(Urls.MAIN_URL + Urls.CHANNEL_REQUEST);
			mConnection = (HttpURLConnection) mURL.openConnection();
			mConnection.setRequestMethod("POST");
			for (Header_Param header : headers)
			{
				mConnection.setRequestProperty(header.getKey(), header.getValue());
			}
			mConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			mConnection.setRequestProperty("Content-Length", Integer.toString(body.length));
			mConnection.setRequestProperty("Content-Language", "en-US");
			mConnection.setUseCaches(false);
			mConnection.setDoInput(true);
			mConnection.setDoOutput(true);

			DataOutputStream wr = new DataOutputStream(mConnection.getOutputStream());
			wr.write(body);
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
			rsp = response.toString();
			Log.d("rsp", rsp);
		}
		catch (Exception e)
		{
			rsp = Config.connectionError;
		}
		finally
		{
			if (mConnection != null)
				mConnection.disconnect();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		if (rsp.equals(Config.connectionError))
		{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
		}
		else if (rsp.trim().equalsIgnoreCase("true"))
		{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.channel_request_sent), Toast.LENGTH_LONG).show();
			mContext.sendBroadcast(new Intent(BecomeAPartnerActivity.ACTION_CLEAR_FIELDS));
		}
		else
		{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
		}

		dialog.dismiss();
		super.onPostExecute(result);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(Void result)
	{
		if (mConnection != null)
		{
			mConnection.disconnect();
			mConnection = null;
		}
		super.onCancelled(result);
	}
}
