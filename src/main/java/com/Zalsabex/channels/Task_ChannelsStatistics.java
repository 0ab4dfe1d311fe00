/*
 * Sends a list of channel ids to the statistics endpoint as a JSON POST body, with the same
 * identification headers as the other channel tasks. It needs no activity, because every value
 * comes from ApplicationContext.getContext(). The response is read and then discarded, and errors
 * are only printed, so callers get no result back.
 */
package com.Zalsabex.channels;

import android.os.AsyncTask;

import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.Messenger.Config;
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

public class Task_ChannelsStatistics extends AsyncTask<Void, Void, Void>
{

	public HttpURLConnection connection = null;
	URL url;
	private HttpURLConnection mConnection;
	String[] idserv;

	/**
	 * idserv must not be null. A null array throws inside the try block, and that exception is
	 * only printed.
	 */
	public Task_ChannelsStatistics(String[] idserv)
	{
		this.idserv = idserv;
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
					.findSimID(ApplicationContext.getContext())));
			headers.add(new Header_Param("IMEI", Methods
					.find_IMEI(ApplicationContext.getContext())));
			headers.add(new Header_Param("PM", Config.PhoneModel));
			headers.add(new Header_Param("BBPIN", "0"));
			headers.add(new Header_Param("MCC", Methods
					.Get_MCC(ApplicationContext.getContext())));
			headers.add(new Header_Param("MNC", Methods
					.Get_MNC(ApplicationContext.getContext())));
			headers.add(new Header_Param("PN", Methods
					.getPref(ApplicationContext.getContext(),"userNumber")));
			headers.add(new Header_Param("USERID", Methods
					.getPref(ApplicationContext.getContext(),"userId")));

			url = new URL(Urls.MAIN_URL + Urls.STATISTICS);

			String urlParameters;

			// For example, ids {"12","34"} give the body {"IdServArr":["12","34"]}.
			JSONObject jsonObject = new JSONObject();

			JSONArray idServ = new JSONArray();
			for (int i = 0; i < idserv.length; i++)
			{
				idServ.put(idserv[i]);
			}
			jsonObject.put("IdServArr", idServ);

			urlParameters = jsonObject.toString();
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

			// writeBytes writes one byte per char, so the String length equals the number of bytes
			// sent.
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
			// Reading the whole body waits for the server to finish answering before the
			// connection is closed. The text itself is thrown away below.
			InputStream is = mConnection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer();
			while ((line = rd.readLine()) != null)
			{
				response.append(line);
			}
			rd.close();
			response.toString();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Disconnects on both success and failure. mConnection stays null if the exception
			// came before openConnection.
			if (mConnection != null)
			{
				mConnection.disconnect();
			}
		}

		return null;
	}

}
