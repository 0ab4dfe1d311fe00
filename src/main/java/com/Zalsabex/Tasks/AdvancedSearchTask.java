/*
 * Runs an advanced member search as a background POST. The constructor stores the filters and a
 * row id, and onPreExecute shows a cancelable "searching" dialog for first-page searches.
 * doInBackground sends device identity plus the filters as JSON and reads the whole reply into
 * rsp, and onPostExecute turns that reply into a broadcast. rsp is the only value passed from the
 * worker thread to the UI thread, and it holds Config.connectionError after any failure.
 * Cancelling the dialog disconnects the live connection and cancels the task, and AsyncTask then
 * skips onPostExecute.
 */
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
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AdvancedSearchTask extends AsyncTask<Void, Void, Void> {
	URL url;
	public HttpURLConnection connection = null;
	private URL mURL;
	private HttpURLConnection mConnection;
	private String rsp = "";
	String ageLow, ageHigh, statusId, EducationId, FlagId, country, searchText;

	/**
	 * Static, so all instances share one value. Each constructor overwrites it, while each request
	 * sends the row id given to its own constructor.
	 */
	public static int RowId = 0;
	private int rowId;
	/**
	 * True when loading further results; it suppresses the progress dialog, so dialog stays null
	 * and onPostExecute skips dismissing it.
	 */
	boolean showmore;
	Dialog dialog;

	Activity context;

	public AdvancedSearchTask(Activity context, String ageLow, String ageHigh,
			String statusId, String educationID, String flagId, int rowid,
			boolean showmore) {
		this.ageLow = ageLow;
		this.ageHigh = ageHigh;
		this.statusId = statusId;
		EducationId = educationID;
		FlagId = flagId;
		AdvancedSearchTask.RowId = rowid;
		this.rowId = rowid;
		this.context = context;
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
			// The userId preference must parse as an int; a missing or non-numeric value throws,
			// the catch turns that into the connection error, and nothing is broadcast.
			jsonObject.put("userid",
					Integer.parseInt(Methods.getPref(context, "userId")));

			jsonObject.put("MinAge", ageLow);
			jsonObject.put("MaxAge", ageHigh);
			jsonObject.put("Status", statusId);
			jsonObject.put("Education", EducationId);
			jsonObject.put("Country", FlagId);

			// rowId goes out as a JSON number, while the filter values go as strings.
			jsonObject.put("rowid", rowId);

			// The JSON text itself is the request body; writeBytes below keeps only the low byte
			// of each char.
			String urlParameters = jsonObject.toString();

			mURL = new URL(Config.Http_Link + "/api/Numbers/AdvancedSearch");
			mConnection = (HttpURLConnection) mURL.openConnection();

			mConnection.setRequestMethod("POST");
			mConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			mConnection.setRequestProperty("Content-Length",
					"" + Integer.toString(urlParameters.length()));
			mConnection.setRequestProperty("Content-Language", "en-US");

			mConnection.setUseCaches(false);
			mConnection.setDoInput(true);
			mConnection.setDoOutput(true);

			DataOutputStream wr = new DataOutputStream(
					mConnection.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			// For HTTP error statuses getInputStream throws, so a server error also ends in the
			// catch.
			InputStream is = mConnection.getInputStream();

			BufferedReader rd = new BufferedReader(
					new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer();
			// readLine drops line breaks, so a multi-line reply is joined into one string.
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();

			rsp = response.toString();

		} catch (Exception e) {
			rsp = Config.connectionError;
			e.printStackTrace();
		}

		finally {
			// Runs after both success and failure; mConnection may already be null if the dialog's
			// cancel listener cleared it.
			if (mConnection != null)
				mConnection.disconnect();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		// On a connection error nothing is broadcast and only the dialog is closed.
		if (!rsp.equals(Config.connectionError)) {

			// A reply containing this marker is not passed on; instead UPDATE_ADV_ROWID carries a
			// row id of 0, and unlike the data broadcast it is not limited to this package.
			if (rsp.contains("NO32^^$$")) {
				Bundle b = new Bundle();
				b.putInt("BUNDLE_ADV_ROWID", 0);
				context.sendBroadcast(new Intent("UPDATE_ADV_ROWID")
						.putExtras(b));
			} else {
				Bundle b = new Bundle();
				b.putString("BUNDLE_ADV_RSP", rsp);
				// Any other reply, including an empty one, is handed unparsed to receivers of
				// PARSE_ADV_RESPONCE inside this app's package.
				context.sendBroadcast(new Intent("PARSE_ADV_RESPONCE")
						.setPackage(context.getPackageName()).putExtras(b));
			}

		}

		// dialog is null for show-more requests, which never open it.
		if (dialog != null)
			dialog.dismiss();
		super.onPostExecute(result);
	}

	/**
	 * Builds and shows the progress dialog; it touches views, so it must run on the UI thread, as
	 * it does when called from onPreExecute.
	 */
	public void openDialog(Activity context) {
		dialog = new Dialog(context, R.style.ThemeDialogCustom);

		LayoutInflater Mlayout = context.getLayoutInflater();
		View v = Mlayout.inflate(R.layout.dialog_updating_profile, null);

		dialog.setCancelable(true);

		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface paramAnonymousDialogInterface) {
				// Disconnecting ends the request in progress, and cancel(true) interrupts the
				// worker and makes AsyncTask call onCancelled instead of onPostExecute.
				if (mConnection != null) {
					mConnection.disconnect();
					mConnection = null;
				}
				cancel(true);
			}
		});

		TextView dialogTitle = (TextView) v.findViewById(R.id.dialogTitle);
		String searching = context.getResources().getString(R.string.searching);
		dialogTitle.setText(searching);

		// The font is loaded from the assets again on every call.
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"helveticaneueltcom_ltex.ttf");
		dialogTitle.setTypeface(tf);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.show();

	}
}
