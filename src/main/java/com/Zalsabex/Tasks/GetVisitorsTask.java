/*
 * Fetches the visitor profiles for the registered user and hands the response to the rest of the
 * app without parsing it here. It posts the same device and user JSON as the count request, but to
 * VisitorsProfiles, and sends the raw text in a package-limited "PARSE_RESPONCE_VISITORS"
 * broadcast under "BUNDLE_RSP". Around the request it drives three views, any of which may be null
 * and is then skipped. onPreExecute shows the progress bar, and onPostExecute shows the retry
 * button only when doInBackground stored Config.connectionError in rsp.
 */
package com.Zalsabex.Tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class GetVisitorsTask extends AsyncTask<Void, Void, Void> implements Thread.UncaughtExceptionHandler {
	public HttpURLConnection connection = null;
	private HttpURLConnection mConnection;
	private String rsp = "fadeh";
	Activity con;
	URL url;
	TextView emptyView;
	ImageView retryButton;
	ProgressBar progressBar;
	chatDbAdapter mDbAdapter;

	public GetVisitorsTask(Activity context, ProgressBar progressBar, chatDbAdapter mDbAdapter,
			TextView emptyView, ImageView retryButton) {
		con = context;
		this.progressBar = progressBar;
		this.mDbAdapter = mDbAdapter;
		this.emptyView = emptyView;
		this.retryButton = retryButton;
	}

	/**
	 * Resetting the empty text and the retry button lets a new attempt start cleanly after an
	 * earlier failure left the retry button visible.
	 */
	@Override
	protected void onPreExecute() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		if (retryButton != null) {
			retryButton.setVisibility(View.GONE);
		}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {

		Log.d("VISITRESPONSE", rsp);
		// On failure the empty text stays hidden, so the retry button is the only feedback shown.
		if (rsp.equals(Config.connectionError)) {
			if (retryButton != null) {
				retryButton.setVisibility(View.VISIBLE);
			}
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		} else {
			Bundle b = new Bundle();
			b.putString("BUNDLE_RSP", rsp);
			// Only the unparsed body is passed on, and the empty view is left untouched on this
			// branch.
			con.sendBroadcast(new Intent("PARSE_RESPONCE_VISITORS").setPackage(con.getPackageName()).putExtras(b));
			if (retryButton != null) {
				retryButton.setVisibility(View.GONE);
			}
		}
		// The progress bar is hidden on both the error and the success branch.
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		Log.d("onCanceled task", rsp);

		// The super.onCancelled(result) call below also lands here, because AsyncTask's default
		// onCancelled(Result) calls onCancelled(), so hiding the bar twice does no harm.
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		super.onCancelled();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(Void result) {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}

		// After a cancel onPostExecute never runs, so the progress bar has to be hidden here
		// instead.
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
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
			// A non-numeric userId makes parseInt throw, which routes to the error marker and
			// shows the retry button.
			jsonObject.put("userid", Integer.parseInt(Methods.getPref(con, "userId")));
			url = new URL(Config.Http_Link + "/api/Numbers/VisitorsProfiles");
			final String urlParameters = jsonObject.toString();

			mConnection = (HttpURLConnection) url.openConnection();
			mConnection.setRequestMethod("POST");
			mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length counts chars, which equals the bytes writeBytes sends because it writes
			// one byte per char.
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
			// Lines are concatenated without their breaks.
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();

			rsp = response.toString();

			return null;

		} catch (Exception e) {
			// onPostExecute compares rsp against this marker to choose the retry path.
			rsp = Config.connectionError;
			e.printStackTrace();
			return null;

		} finally {

			// The connection is released whether the request succeeded or failed.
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
		// The progress bar is hidden whether or not the connection field is set.
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

}
