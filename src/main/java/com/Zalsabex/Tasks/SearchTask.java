package com.Zalsabex.Tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Messenger.SearchFragment;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Runs one search request, by name (case 1, paged by rowid) or by user id (case 3). The first page
 * shows a cancelable progress dialog. The raw reply is handed to SearchFragment by broadcast
 * (PARSE_RESPONCE_SEARCH or PARSE_RESPONCE_BY_ID with BUNDLE_RSP) instead of being returned.
 */
public class SearchTask extends AsyncTask<Void, Void, Void> {
	public static final int SEARCH_BY_TEXT = 1;
	public static final int SEARCH_BY_ID = 3;

	private URL mURL;
	private HttpURLConnection mConnection;
	private String rsp = "";
	int searchCase;
	String searchText;
	int rowId;
	boolean showmore;
	Dialog dialog;

	Activity context;

	/**
	 * showmore true marks a follow-up page. No dialog is opened for it.
	 */
	public SearchTask(Activity context, int searchCase, String searchText,
			int rowId, boolean showmore) {
		this.context = context;
		this.searchCase = searchCase;
		this.searchText = searchText;
		this.rowId = rowId;
		this.showmore = showmore;
	}

	@Override
	protected void onPreExecute() {
		// only the first page shows a progress dialog
		if (!showmore)
			openDialog(context);
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("imsi", Methods.getPref(context, "reg_imsi"));
			jsonObject.put("imei", Methods.find_IMEI(context));
			jsonObject.put("bbpin", "0");
			jsonObject.put("app", Config.app);
			jsonObject.put("pm", Config.PhoneModel);
			jsonObject.put("mcc", Methods.getMCC(context));
			jsonObject.put("mnc", Methods.Get_MNC(context));
			jsonObject.put("pn", Methods.getPref(context, "userNumber"));
			// parseInt throws if the stored userId is missing or not numeric. The catch below then
			// reports it as a connection error.
			jsonObject.put("userid",
					Integer.parseInt(Methods.getPref(context, "userId")));

			if (searchCase == SEARCH_BY_ID) {
				jsonObject.put("SearchId", searchText);
				mURL = new URL(Config.Http_Link + "/api/Numbers/SearchById");
			} else {
				jsonObject.put("SearchText", searchText);
				jsonObject.put("rowid", rowId);
				mURL = new URL(Config.Http_Link + "/api/Numbers/Search");
			}

			String urlParameters = jsonObject.toString();
			byte[] postData = urlParameters.getBytes("UTF-8");

			mConnection = (HttpURLConnection) mURL.openConnection();

			mConnection.setRequestMethod("POST");
			mConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			mConnection.setRequestProperty("Content-Length",
					"" + Integer.toString(postData.length));
			mConnection.setRequestProperty("Content-Language", "en-US");

			mConnection.setUseCaches(false);
			mConnection.setDoInput(true);
			mConnection.setDoOutput(true);

			DataOutputStream wr = new DataOutputStream(
					mConnection.getOutputStream());
			wr.write(postData);
			wr.flush();
			wr.close();

			InputStream is = mConnection.getInputStream();

			BufferedReader rd = new BufferedReader(
					new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer();
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();

			rsp = response.toString();

		} catch (Exception e) {
			// Any failure becomes the error marker. onPostExecute then sends no broadcast and only
			// dismisses the dialog.
			rsp = Config.connectionError;
			e.printStackTrace();
		}

		finally {
			if (mConnection != null)
				mConnection.disconnect();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		if (!rsp.equals(Config.connectionError)) {
			Bundle b = new Bundle();
			b.putString(SearchFragment.BUNDLE_RSP, rsp);
			if (searchCase == SEARCH_BY_ID)
				context.sendBroadcast(new Intent(SearchFragment.PARSE_RESPONCE_BY_ID)
						.setPackage(context.getPackageName()).putExtras(b));
			else
				context.sendBroadcast(new Intent(SearchFragment.PARSE_RESPONCE_SEARCH)
						.setPackage(context.getPackageName()).putExtras(b));
		}

		// Null when showmore was true, since no dialog was opened.
		if (dialog != null)
			dialog.dismiss();
		super.onPostExecute(result);
	}

	public void openDialog(Activity context) {
		dialog = new Dialog(context, R.style.ThemeDialogCustom);

		LayoutInflater Mlayout = context.getLayoutInflater();
		View v = Mlayout.inflate(R.layout.dialog_updating_profile, null);

		dialog.setCancelable(true);

		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface paramAnonymousDialogInterface) {
				// Cancelling the dialog cancels the task, so no broadcast is sent.
				cancel(true);
			}
		});

		TextView dialogTitle = (TextView) v.findViewById(R.id.dialogTitle);
		dialogTitle.setText(context.getResources().getString(R.string.searching));

		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"helveticaneueltcom_ltex.ttf");
		dialogTitle.setTypeface(tf);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.show();

	}
}
