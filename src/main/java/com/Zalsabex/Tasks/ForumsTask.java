/*
 * Loads the forum list with a GET request whose id, pm and app values travel as HTTP headers, then
 * parses the text reply into the shared ForumFragment.forumsList and refreshes its grid. The
 * constructor takes optional UI parts (progress bar, pull-to-refresh attacher, retry button), and
 * each is null-checked before use. onPreExecute shows the progress bar, and onPostExecute and both
 * cancel callbacks hide it and end the refresh. doInBackground leaves the reply, or
 * Config.connectionError on failure, in rsp. onPostExecute shows the retry button for an error,
 * "0" or blank reply; otherwise it parses and broadcasts that the retry button can be hidden.
 * Parsing runs on the UI thread, so this class changes the static list only there.
 */
package com.Zalsabex.Tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.ForumFragment;
import com.Zalsabex.utilities.Header_Param;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

public class ForumsTask extends AsyncTask<Void, Void, Void> implements
		Thread.UncaughtExceptionHandler {

	URL url;
	HttpURLConnection connection = null;
	/**
	 * Initial value until doInBackground assigns the reply; onCancelled logs whatever rsp holds at
	 * that moment.
	 */
	private String rsp = "fadeh";
	Activity con;
	ImageView retryButton;
	ProgressBar progressBar;
	PullToRefreshAttacher mPullToRefreshAttacher;

	public ForumsTask(Activity context, ProgressBar progressBar,
			PullToRefreshAttacher mPullToRefreshAttacher, ImageView retryButton) {

		con = context;
		this.progressBar = progressBar;
		this.mPullToRefreshAttacher = mPullToRefreshAttacher;
		this.retryButton = retryButton;
	}

	@Override
	protected void onPreExecute() {
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);

		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		if (rsp.equals(Config.connectionError)) {
			if (retryButton != null)
				retryButton.setVisibility(View.VISIBLE);
			if (mPullToRefreshAttacher != null)
				mPullToRefreshAttacher.setRefreshComplete();
		} else if (rsp.trim().equals("0") || rsp.trim().length() == 0) {
			if (retryButton != null)
				retryButton.setVisibility(View.VISIBLE);
			if (mPullToRefreshAttacher != null)
				mPullToRefreshAttacher.setRefreshComplete();
		} else {

			if (retryButton != null)
				retryButton.setVisibility(View.GONE);

			// Parsing happens before the broadcast, so listeners see the list already updated.
			parseForums(rsp);

			con.sendBroadcast(new Intent(
					ForumFragment.ACTION_INVISIBLE_RETRY_BUTTON));

			if (mPullToRefreshAttacher != null)
				mPullToRefreshAttacher.setRefreshComplete();
		}

		if (progressBar != null)
			progressBar.setVisibility(View.GONE);

		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {

		// The default onCancelled(Void) calls this method, so when the override below makes its
		// super call both clean-ups run; hiding the bar twice has no further effect.
		Log.d("onCanceled task", rsp);
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
		if (mPullToRefreshAttacher != null)
			mPullToRefreshAttacher.setRefreshComplete();

		super.onCancelled();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(Void result) {

		// The finally in doInBackground also disconnects; doing it here ends a request that is
		// still in progress.
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}

		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
		if (mPullToRefreshAttacher != null)
			mPullToRefreshAttacher.setRefreshComplete();

		super.onCancelled(result);
	}

	@Override
	protected Void doInBackground(Void... params) {

		ArrayList<Header_Param> headers = new ArrayList<Header_Param>();

		// Config.userId is read when the request is built, so it must be set before execute.
		headers.add(new Header_Param("id", Config.userId));
		headers.add(new Header_Param("pm", "4"));
		headers.add(new Header_Param("app", Config.app));

		try {

			url = new URL(Config.Http_Link + "/getforums.aspx");
			connection = (HttpURLConnection) url.openConnection();
			// Parameters go in request headers, not in a query string or body.
			connection.setRequestMethod("GET");

			// set headers
			if (headers != null) {
				for (Header_Param header : headers) {
					connection.setRequestProperty(header.getKey(),
							header.getValue());
				}
			}

			InputStream is = connection.getInputStream();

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
			rsp = Config.connectionError;
		} finally {

			// Runs whether the read succeeded or failed.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return null;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	}

	/**
	 * Stops the request and resets the loading indicators from the UI without cancelling the task,
	 * so onPostExecute still runs when doInBackground returns.
	 */
	public void Disconnect() {
		if (connection != null) {
			connection.disconnect();
		}
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
		if (mPullToRefreshAttacher != null)
			mPullToRefreshAttacher.setRefreshComplete();
	}

	// Records are separated by "##", fields by "%%"; the first ID follows the
	// last '*', and the last record's final field ends before '^'.
	public void parseForums(String response) {

		try {
			// Example: "x*7%%En%%Ar%%img%%j1%%Ur##8%%En2%%Ar2%%img2%%j2%%Ur2^" yields two records
			// with ids "7" and "8", XMPP ids "j1" and "j2", and sixth fields "Ur" and "Ur2".
			String[] forumsArr = response.split("##");

			for (int i = 0; i < forumsArr.length; i++) {

				String forumID;
				String foruminfo[] = forumsArr[i].split("%%");
				// Without a '*', lastIndexOf returns -1 and the whole first field becomes the id.
				if (i == 0) {
					int indexstart;
					indexstart = foruminfo[0].lastIndexOf("*");
					forumID = foruminfo[0].substring(indexstart + 1,
							foruminfo[0].length());
				} else {
					forumID = foruminfo[0];
				}

				String forumNameEn = foruminfo[1];
				String forumNameAr = foruminfo[2];
				String forumImageBase64 = foruminfo[3];
				// Each record needs at least six fields; fewer throw, and the catch below swallows
				// it, keeping records already added but skipping the grid refresh.
				String ID_XMPP = foruminfo[4];

				String forumNameUr = null;

				if (foruminfo[5] != null) {
					// On the last record a missing '^' makes indexOf return -1 and substring
					// throw, ending the parse the same way.
					if (i == forumsArr.length - 1) {
						int lastIndex = foruminfo[5].indexOf("^");
						forumNameUr = foruminfo[5].substring(0, lastIndex);
					} else {
						forumNameUr = foruminfo[5];
					}

				}

				// Records whose id is already listed are skipped, so a refresh only appends new
				// forums; nothing is added while the list has not been created.
				if (ForumFragment.forumsList != null
						&& ifForumExist(forumID, ForumFragment.forumsList) == false) {

					ForumFragment.forumsList.add(new ForumFragment.Forum(
							forumID, forumImageBase64, forumNameEn,
							forumNameAr, forumNameUr, ID_XMPP));

				}

			}

			// The adapter is notified once after all records, not once per record.
			if (ForumFragment.forumsGridAdapter != null)
				ForumFragment.forumsGridAdapter.notifyDataSetChanged();

		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Linear scan that returns true at the first equal id; an empty list gives false.
	 */
	public static boolean ifForumExist(String id,
			List<ForumFragment.Forum> list) {

		boolean isexist = false;
		for (int i = 0; i < list.size(); i++) {

			if (list.get(i).getForumID().equals(id)) {
				isexist = true;
				break;
			} else {
				isexist = false;
			}

		}
		return isexist;
	}

}
