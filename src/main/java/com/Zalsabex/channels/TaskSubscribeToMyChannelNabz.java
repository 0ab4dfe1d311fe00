package com.Zalsabex.channels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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
 * Subscribes to another language of a subscribed channel, or to both when idservlang is "0", from
 * MyChannelContentActivity. Twin of TaskSubscribeToChannelNabz for a MyChannel: on success the
 * language entries, the channel flags and the stored channel row are set active, the stored
 * subscriptions are refreshed and ACTION_LANGUAGE_SUBSCRIBED is broadcast with the updated
 * language list.
 */
@SuppressLint("NewApi")
public class TaskSubscribeToMyChannelNabz extends AsyncTask<Void, Void, Void>
{
	private ProgressDialog dialog;
	private Activity mContext;
	private URL mURL;
	private HttpURLConnection mConnection;
	private String rsp = "";
	private String IdServ, idservlang;
	private Dialog subDialog;
	private MyChannel channel;
	private String titleAr, titleEn;
	private int position;
	private String version;
	ArrayList<BeanLanguageSubscription> arrayLanguage;
	int indexSelected = 0;

	/**
	 * idServ is passed twice by the callers (second time as the channel id of the screen);
	 * version is BUNDLE_BOTH_VERSION, BUNDLE_ARABIC_VERSION or BUNDLE_ENGLISH_VERSION (the language
	 * subscribed), indexSelected the entry of arrayLanguage subscribed when idservlang is not "0".
	 */
	public TaskSubscribeToMyChannelNabz(Activity mContext, String IdServ, String idservlang, Dialog subDialog, MyChannel channel,
			String titleAr, String titleEn, String idServ, int position, String version, ArrayList<BeanLanguageSubscription> arrayLanguage, int indexSelected)
	{
		this.mContext = mContext;
		this.IdServ = IdServ;
		this.idservlang = idservlang;
		this.subDialog = subDialog;
		this.channel = channel;
		this.titleAr = titleAr;
		this.titleEn = titleEn;
		this.position = position;
		this.version = version;
		this.arrayLanguage = arrayLanguage;
		this.indexSelected = indexSelected;
	}

	@Override
	protected void onPreExecute()
	{
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(mContext.getResources().getString(R.string.channel_subscribing));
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

		try
		{
			mURL = new URL(Urls.MAIN_URL + Urls.SUBSCRIBE);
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
			String languageSubscribed;
			if (idservlang.equals("0") || arrayLanguage.size() == 1)
			{
				// Both languages, or the only language of the channel: the whole channel is active
				for (int x = 0; x < arrayLanguage.size(); x++)
				{
					arrayLanguage.get(x).setISACTIVE("true");
				}
				channel.setIsActiveAr("true");
				channel.setIsActiveEn("true");
				chatDbAdapter.getInstance().updateMychannelLanguage(IdServ, "English", true);
				chatDbAdapter.getInstance().updateMychannelLanguage(IdServ, "Arabic", true);
				languageSubscribed = "0";
			}
			else
			{
				arrayLanguage.get(indexSelected).setISACTIVE("true");
				if (version.equals(MyChannelContentActivity.BUNDLE_ENGLISH_VERSION))
				{
					channel.setIsActiveEn("true");
					chatDbAdapter.getInstance().updateMychannelLanguage(IdServ, "English", true);
				}
				else
				{
					channel.setIsActiveAr("true");
					chatDbAdapter.getInstance().updateMychannelLanguage(IdServ, "Arabic", true);
				}
				languageSubscribed = arrayLanguage.get(indexSelected).getLANGEN();
			}

			if (subDialog != null)
				subDialog.dismiss();

			// Store the new subscription locally
			TaskGetAllSubscribedChannelsMainActivity task = new TaskGetAllSubscribedChannelsMainActivity(mContext);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				task.execute();

			Intent intent = new Intent(MyChannelContentActivity.ACTION_LANGUAGE_SUBSCRIBED);
			intent.putExtra("languageSubscribed", languageSubscribed);
			intent.putExtra("BUNDLE_CHANNEL_LANGUAGES", arrayLanguage);
			mContext.sendBroadcast(intent);
		}
		else if (rsp.toLowerCase().equals("false"))
		{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.channel_subscription_failed), Toast.LENGTH_LONG).show();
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
