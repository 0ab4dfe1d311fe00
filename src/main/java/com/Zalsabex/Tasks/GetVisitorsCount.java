/*
 * Posts a JSON body describing the device and the registered user to the server's VisitorsNumber
 * endpoint on a background thread. Back on the UI thread it saves the returned text in preferences
 * under "Nb_Of_Visitors" and broadcasts it within the app. doInBackground leaves either the whole
 * response body or Config.connectionError in rsp, and onPostExecute reads rsp to decide whether to
 * publish anything.
 */
package com.Zalsabex.Tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GetVisitorsCount extends AsyncTask<Void, Void, Void> implements Thread.UncaughtExceptionHandler {
	public HttpURLConnection connection = null;
	private HttpURLConnection mConnection;
	private String rsp = "fadeh";
	Activity con;
	URL url;
	chatDbAdapter mDbAdapter;

	/**
	 * The given Context is cast to Activity, so passing a non-Activity context throws
	 * ClassCastException here.
	 */
	public GetVisitorsCount(Context con) {
		this.con = (Activity) con;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {

		Log.d("VISITRESPONSE", rsp);
		// On the error marker nothing is saved or broadcast, so the previously stored count stays
		// in place.
		if (rsp.equals(Config.connectionError)) {

		} else {
			Bundle b = new Bundle();
			b.putString("COUNT", rsp);
			// The raw response text is stored as is, without any parsing.
			Methods.savePre(con, rsp, "Nb_Of_Visitors");
			// setPackage limits delivery to receivers in this app, and the count travels as the
			// "COUNT" extra.
			con.sendBroadcast(new Intent("Visitors_Count").setPackage(con.getPackageName()).putExtras(b));

		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		Log.d("onCanceled task", rsp);
		super.onCancelled();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(Void result) {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		super.onCancelled(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		java.io.BufferedReader rd;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("imsi", Methods.getPref(con, "reg_imsi"));
			jsonObject.put("imei", Methods.find_IMEI(con));
			jsonObject.put("bbpin", "0");
			jsonObject.put("app", Config.app);
			jsonObject.put("pm", Config.PhoneModel);
			jsonObject.put("mcc", Methods.getMCC(con));
			jsonObject.put("mnc", Methods.Get_MNC(con));
			jsonObject.put("pn", Methods.getPref(con, "userNumber"));
			// If the stored userId is not numeric, parseInt throws, the catch below sets the error
			// marker, and no request is sent.
			jsonObject.put("userid", Integer.parseInt(Methods.getPref(con, "userId")));
			url = new URL(Config.Http_Link + "/api/numbers/VisitorsNumber");
			final String urlParameters = jsonObject.toString();

			mConnection = (HttpURLConnection) url.openConnection();
			mConnection.setRequestMethod("POST");
			mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// writeBytes writes one byte per char, so the char count of the JSON text matches the
			// byte count sent; for example, a 120-char body gives a Content-Length of 120.
			mConnection.setRequestProperty("Content-Length",
					"" + Integer.toString(urlParameters.length()));
			mConnection.setRequestProperty("Content-Language", "en-US");
			mConnection.setUseCaches(false);
			mConnection.setDoInput(true);
			mConnection.setDoOutput(true);
			// Send request
			DataOutputStream wr = new DataOutputStream(mConnection.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			// Get Response
			InputStream is = mConnection.getInputStream();
			rd = new BufferedReader(new InputStreamReader(is));
			StringBuffer response = new StringBuffer();
			String line;
			// readLine strips line breaks, so a body spread over several lines arrives here joined
			// into one string.
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();

			rsp = response.toString();

			return null;

		} catch (Exception e) {
			// Any failure in building, sending or reading ends up here, and that includes an HTTP
			// error status, which makes getInputStream throw.
			rsp = Config.connectionError;
			e.printStackTrace();
			return null;

		} finally {

			// This runs on both the success and the failure path, so the connection is released
			// either way.
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}

	}

	@Override
	public void uncaughtException(Thread arg0, Throwable arg1) {

	}

	public void Disconnect() {
		if (connection != null) {
			connection.disconnect();
		}
	}

}
