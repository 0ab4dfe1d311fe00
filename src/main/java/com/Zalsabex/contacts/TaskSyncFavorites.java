package com.Zalsabex.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.beans.User;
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

/**
 * Syncs the favourites: the phone's contacts are compared with the ones stored at the last sync,
 * the server tells which numbers belong to users of the app, and those users are stored as phone
 * favourites (FAVORITE_TYPE "1"). The star favourites are then fetched by TaskGetStarFavorites.
 * With redoAll every contact is looked up again and the favourites are rebuilt; otherwise only
 * the contacts added since the last sync are looked up and the favourites of removed contacts are
 * deleted.
 */
public class TaskSyncFavorites extends AsyncTask<Void, Void, Void>
{
	private final String JSON_FAVORITE_ARRAY_TITLE = "contacts";

	private final String JSON_CONTACT_NUMBER = "ContactNumber";
	private final String JSON_NB_COMMON_FRIENDS = "NbOfCommonFriend";
	private final String JSON_NICKNAME = "Nickname";
	private final String JSON_USER_ID = "USER_ID";
	private final String JSON_SEX = "SEX";
	private final String JSON_AGE = "AGE";
	private final String JSON_STATUS = "STATUS";
	private final String JSON_PERSONAL_MSG = "FINALPM";
	private final String JSON_XMPP = "XMPP";
	private final String JSON_XMPP_SERVER = "XMPP_SERVER";
	private final String JSON_PHONE_MODEL = "PhoneModel";
	private final String JSON_ROW_NUMBER = "RowNumber";
	private final String JSON_IMAGE_THUMBNAIL = "ThumbnailUrl";
	private final String JSON_IMAGE_URL = "ImageURL";
	private final String JSON_COUNTRY_FLAG = "CountryFlag";
	private final String JSON_EDUCATION_ID = "EDUCATION";
	private final String JSON_MODELNAME = "MODELNAME";

	private chatDbAdapter mDbAdapter;
	private Activity mContext;
	private ProgressBar mProgressBar;
	private boolean redoAll;
	private ArrayList<User> mList;
	private HttpURLConnection mConnection;
	private URL mURL;
	private String rsp = "";

	// Numbers of the contacts removed from the phone since the last sync
	private ArrayList<String> deletedNumbers = new ArrayList<String>();

	/**
	 * progressBar may be null; it is shown while the favourites list is still empty.
	 */
	public TaskSyncFavorites(Activity context, ProgressBar progressBar, boolean redoAll, ArrayList<User> list)
	{
		super();
		this.mContext = context;
		this.mProgressBar = progressBar;
		this.redoAll = redoAll;
		this.mList = list;
		mDbAdapter = chatDbAdapter.getInstance();
	}

	@Override
	protected void onPreExecute()
	{
		if (mProgressBar != null && mList.size() == 0)
			mProgressBar.setVisibility(View.VISIBLE);

		mContext.sendBroadcast(new Intent("ACTION_HIDE_BTN_REFRESH"));
		mContext.sendBroadcast(new Intent("ACTION_SHOW_AB_PROGRESSBAR_MAIN"));
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... v)
	{
		try
		{
			// The phone's contacts, as they are now
			mDbAdapter.clearTempContactsTable();
			readPhoneContacts();

			// Numbers to look up: all of them, or only the contacts not stored at the last sync
			JSONArray numbers = new JSONArray();
			Cursor cursor = redoAll ? mDbAdapter.getOldContactsDB() : mDbAdapter.getNewContacts();
			while (cursor.moveToNext())
			{
				numbers.put(cursor.getString(cursor.getColumnIndex(chatDbAdapter.KEY_TEMP_CONTACTS_NUMBER)));
			}
			cursor.close();

			if (numbers.length() > 0)
			{
				JSONObject jsonRequest = new JSONObject();
				jsonRequest.put("imsi", Methods.getPref(mContext, "reg_imsi"));
				jsonRequest.put("imei", Methods.find_IMEI(mContext));
				jsonRequest.put("app", Config.app);
				jsonRequest.put("pn", Methods.getPref(mContext, "userNumber"));
				jsonRequest.put("mcc", Methods.getMCC(mContext));
				jsonRequest.put("mnc", Methods.Get_MNC(mContext));
				jsonRequest.put("bbpin", "0");
				jsonRequest.put("userid", Integer.parseInt(Methods.getPref(mContext, "userId")));
				jsonRequest.put("pm", Config.PhoneModel);
				jsonRequest.put("contacts", numbers);

				String params = jsonRequest.toString();

				mURL = new URL(ContactsUrls.MAIN_URL + ContactsUrls.SYNC_FAVORITES);
				mConnection = (HttpURLConnection) mURL.openConnection();
				mConnection.setRequestMethod("POST");

				mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				mConnection.setRequestProperty("Content-Length", "" + Integer.toString(params.length()));
				mConnection.setRequestProperty("Content-Language", "en-US");
				mConnection.setUseCaches(false);
				mConnection.setDoInput(true);
				mConnection.setDoOutput(true);

				// Send request
				DataOutputStream wr = new DataOutputStream(mConnection.getOutputStream());
				wr.writeBytes(params);
				wr.flush();
				wr.close();

				// Get Response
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
			}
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

	/**
	 * Copies the phone's contacts (name, number without spaces or dashes, contact id) into the
	 * temp contacts table. Without the contacts permission there is nothing to copy.
	 */
	private void readPhoneContacts()
	{
		Cursor phones = null;
		try
		{
			phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID }, null, null, null);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		if (phones == null)
			return;

		while (phones.moveToNext())
		{
			String number = phones.getString(1);
			if (number == null)
				continue;
			number = number.replaceAll("[^0-9+]", "");
			if (!number.equals(""))
				mDbAdapter.insertTempContact(phones.getString(0), number, phones.getString(2));
		}
		phones.close();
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

	@Override
	protected void onPostExecute(Void result)
	{
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);

		if (rsp.equals(Config.connectionError))
		{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			mContext.sendBroadcast(new Intent("FAVORITES_PROGRESSBAR"));
		}
		else
		{
			parseResponse(rsp);

			// Then the star favorites; that task ends the progress in the action bar
			TaskGetStarFavorites task = new TaskGetStarFavorites(mContext);
			if (Build.VERSION.SDK_INT >= 11)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			else
				task.execute(new Void[] {});
		}

		mContext.sendBroadcast(new Intent(FavoriteFragment.ACTION_UPDATE_FAVORITES));
		super.onPostExecute(result);
	}

	/**
	 * Stores the users found among the contacts as phone favorites; a user already stored (a star
	 * favorite for instance) is kept as it is. The phone's contacts are stored for the next sync
	 * in the same transaction, so they stay unsynced if the favourites can't be stored.
	 */
	private void parseResponse(String rsp)
	{
		try
		{
			chatDbAdapter.database.beginTransaction();

			// The server has the new contacts: store the phone's contacts for the next sync
			if (redoAll)
			{
				mDbAdapter.clearPhoneContactsTable();
			}
			else
			{
				mDbAdapter.updateModified();
				Cursor deleted = mDbAdapter.getDeletedContacts();
				while (deleted.moveToNext())
				{
					deletedNumbers.add(deleted.getString(deleted.getColumnIndex(chatDbAdapter.KEY_PHONE_CONTACTS_NUMBER)));
				}
				deleted.close();
				mDbAdapter.removeDeltedContacts();
			}
			mDbAdapter.CopyNewTempToFavorite();

			if (redoAll)
				mDbAdapter.clearFavoritesTable();

			for (int i = 0; i < deletedNumbers.size(); i++)
			{
				chatDbAdapter.database.delete(chatDbAdapter.TABLE_FAVORITES_CONTACTS, chatDbAdapter.KEY_FAVORITE_NUMBER + "=? AND "
						+ chatDbAdapter.KEY_FAVORITE_TYPE + "=?", new String[] { deletedNumbers.get(i), FavoriteFragment.KEY_PHONE_FAVORITE });
			}

			if (Methods.isJSONValid(rsp))
			{
				JSONArray mArray = new JSONObject(rsp).getJSONArray(JSON_FAVORITE_ARRAY_TITLE);
				JSONObject favorite;
				for (int i = 0; i < mArray.length(); i++)
				{
					favorite = mArray.getJSONObject(i);

					String userId = favorite.optString(JSON_USER_ID);
					if (!mDbAdapter.ifFavoriteExistinDb(userId))
						mDbAdapter.insertFavorite(favorite.optString(JSON_CONTACT_NUMBER), favorite.optString(JSON_NB_COMMON_FRIENDS),
								favorite.optString(JSON_NICKNAME), userId, favorite.optString(JSON_SEX), favorite.optString(JSON_AGE),
								favorite.optString(JSON_STATUS), favorite.optString(JSON_PERSONAL_MSG), favorite.optString(JSON_XMPP),
								favorite.optString(JSON_XMPP_SERVER), favorite.optString(JSON_PHONE_MODEL), favorite.optString(JSON_ROW_NUMBER),
								favorite.optString(JSON_IMAGE_THUMBNAIL), favorite.optString(JSON_IMAGE_URL), favorite.optString(JSON_COUNTRY_FLAG),
								favorite.optString(JSON_EDUCATION_ID), favorite.optString(JSON_MODELNAME), FavoriteFragment.KEY_PHONE_FAVORITE,
								favorite.optString("CoverThumbUrl"), favorite.optString("CoverUrl"));
				}
			}

			chatDbAdapter.database.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			chatDbAdapter.database.endTransaction();
		}
	}
}
