package com.Zalsabex.channels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.Header_Param;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Unsubscribes one or all languages of a channel opened from the channels catalogue
 * (ChannelContentActivity). Twin of TaskUnsubscribeToMyChannelNabz: on success it refreshes the
 * subscribed channels, updates the local database and finishes the screen with the result
 * ChannelActivity expects ("unsubscribeFromAll", "languageDisactivated", the language list).
 */
@SuppressLint("NewApi")
public class TaskUnsubscribeToChannelNabz extends AsyncTask<Void, Void, Void>
{
	private ProgressDialog dialog;
	private Activity mContext;
	private URL mURL;
	private HttpURLConnection mConnection;
	private ArrayList<FeedContentBean> feedList;
	public String URL = "https://api.backend.example/Deactivation.aspx";
	private String rsp = "";
	private String IdServ, idservlang, flag;
	private Channel channel;
	private chatDbAdapter cdbadapter;
	private AdapterFeedContent mAdapter;
	private Dialog unSubDialog;
	// Position of the channel in the screen that opened ChannelActivity; not part of the result
	private int gridPosition;
	private String languageDisactivated;
	int indexSelected = 0;
	ArrayList<BeanLanguageSubscription> arrayLanguage;

	/**
	 * idservlang is the IDSERVLANG to drop, or "0" for both languages. flag is "0" for a channel
	 * with one language, "2" when both languages are dropped and "3" for one of two languages.
	 * languageDisactivated is "" (all), "ar" or "en".
	 */
	public TaskUnsubscribeToChannelNabz(final Activity mContext, ArrayList<FeedContentBean> feedList, String IdServ, String idservlang, String flag, chatDbAdapter cdbadapter, AdapterFeedContent mAdapter, Dialog unSubDialog,
			int gridPosition, Channel channel, String languageDisactivated, ArrayList<BeanLanguageSubscription> arrayLanguage, int indexSelected)
	{
		this.mContext = mContext;
		this.feedList = feedList;
		this.IdServ = IdServ;
		this.idservlang = idservlang;
		this.flag = flag;
		this.cdbadapter = cdbadapter;
		this.mAdapter = mAdapter;
		this.unSubDialog = unSubDialog;
		this.gridPosition = gridPosition;
		this.channel = channel;
		this.languageDisactivated = languageDisactivated;
		this.arrayLanguage = arrayLanguage;
		this.indexSelected = indexSelected;
	}

	@Override
	protected void onPreExecute()
	{
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(mContext.getResources().getString(R.string.unsubscribing));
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
		headers.add(new Header_Param("IdServ", IdServ));
		headers.add(new Header_Param("PN", Methods.getPref(mContext, "userNumber")));
		headers.add(new Header_Param("USERID", Methods.getPref(mContext, "userId")));
		headers.add(new Header_Param("MCC", Methods.Get_MCC(mContext)));
		headers.add(new Header_Param("MNC", Methods.Get_MNC(mContext)));
		headers.add(new Header_Param("idservlang", idservlang));
		headers.add(new Header_Param("flag", flag));

		try
		{
			mURL = new URL(URL);
			mConnection = (HttpURLConnection) mURL.openConnection();
			mConnection.setRequestMethod("GET");
			for (Header_Param header : headers)
			{
				mConnection.setRequestProperty(header.getKey(), header.getValue());
			}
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
			mContext.sendBroadcast(new Intent("NO_INTERNET"));
			Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
		}
		else if (rsp.toLowerCase().equals("true"))
		{
			// Refresh the stored subscriptions from the server
			TaskGetAllSubscribedChannelsMainActivity task = new TaskGetAllSubscribedChannelsMainActivity(mContext);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				task.execute();

			if (feedList != null)
			{
				feedList.clear();
				mAdapter.notifyDataSetChanged();
			}

			if (languageDisactivated.equals(""))
			{
				channel.setIsActiveEN("false");
				channel.setIsActiveAR("false");
			}
			else if (languageDisactivated.equals("en"))
			{
				channel.setIsActiveEN("false");
			}
			else if (languageDisactivated.equals("ar"))
			{
				channel.setIsActiveAR("false");
			}

			// Nothing is left active when both languages (or the only one) were dropped
			String unsubscribeFromAll = "true";
			if (flag.equals("3") && ("true".equals(channel.getIsActiveAR()) || "true".equals(channel.getIsActiveEN())))
			{
				unsubscribeFromAll = "false";
			}

			if (unsubscribeFromAll.equals("true"))
			{
				for (int xy = 0; xy < arrayLanguage.size(); xy++)
				{
					arrayLanguage.get(xy).setISACTIVE("false");
				}
				cdbadapter.deleteDesactivatedChannel(IdServ);
			}
			else
			{
				arrayLanguage.get(indexSelected).setISACTIVE("false");
				if (arrayLanguage.get(indexSelected).getLANGEN().equals("English"))
					cdbadapter.updateMychannelLanguage(IdServ, "English", false);
				else
					cdbadapter.updateMychannelLanguage(IdServ, "Arabic", false);
			}

			if (unSubDialog != null)
				unSubDialog.dismiss();

			Bundle conData = new Bundle();
			conData.putString("unsubscribeFromAll", unsubscribeFromAll);
			conData.putString("languageDisactivated", languageDisactivated);
			Intent intent = new Intent();
			intent.putExtras(conData);
			intent.putExtra("BUNDLE_CHANNEL_LANGUAGES", arrayLanguage);
			mContext.setResult(Activity.RESULT_OK, intent);
			mContext.finish();
		}
		else if (rsp.toLowerCase().equals("false"))
		{
			Toast.makeText(mContext, "unsubscription failed", Toast.LENGTH_LONG).show();
		}

		dialog.dismiss();
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled()
	{
		if (mConnection != null)
		{
			mConnection.disconnect();
			mConnection = null;
		}
		super.onCancelled();
	}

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
