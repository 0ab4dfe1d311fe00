/*
 * Runs the app's login handshake off the UI thread and acts on the server's reply on the UI
 * thread. doInBackground makes sure a push id is stored or requested and waits briefly for a
 * location fix. It then sends a GET whose headers carry the device and user details, and retries
 * while the server answers PLEASEWAIT. The result is left in the shared fields rsp and Packets.
 * onPostExecute reads those fields to show an error on the retry views, open SplashScreenActivity,
 * or save the server settings and start the profile tasks.
 */
package com.Zalsabex.Tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Messenger.SplashScreenActivity;
import com.Zalsabex.service.xmpp_service;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Header_Param;
import com.Zalsabex.utilities.Methods;
import com.Zalsabex.utilities.Spliter;
import com.google.android.gcm.GCMRegistrar;
import com.logentries.android.AndroidLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * doInBackground only writes rsp and Packets, and onPostExecute only reads them, so the two phases
 * pass data through fields rather than the Void result; AsyncTask runs them in that order.
 */
@SuppressLint("NewApi")
public class LoginTask extends AsyncTask<Void, Void, Void> implements Thread.UncaughtExceptionHandler {
	URL url;
	InputStream is;
	BufferedReader rd;
	String line;
	StringBuffer response;
	ProgressBar progressBar;
	/**
	 * Ends up as "no", "0", "NotReg", Config.connectionError or the raw server reply;
	 * onPostExecute picks its branch from this value, and Packets is only filled for the raw-reply
	 * case.
	 */
	String rsp = "empty";
	AndroidLogger logger;
	chatDbAdapter mDbAdapter;
	/**
	 * Cleared when the logger cannot be created, so every debug or warn call in doInBackground is
	 * skipped instead of failing on a null logger.
	 */
	boolean logged = true;
	/**
	 * The reply split on "^^$$": index 0 holds the version packet, 1 the login packet, 2 the room
	 * and forum ids, and 3 the visitor count.
	 */
	String[] Packets;
	Activity context;
	ImageView btnRetry;
	TextView errorExplanation;
	/**
	 * Kept as a field so onCancelled and Disconnect can stop a request that is still in flight
	 * from outside the worker thread.
	 */
	HttpURLConnection connection;

	public LoginTask(Activity context, chatDbAdapter mDbAdapter, ImageView btnRetry, TextView errorExplanation,
			ProgressBar progressBar) {
		this.context = context;
		this.mDbAdapter = mDbAdapter;
		this.btnRetry = btnRetry;
		this.errorExplanation = errorExplanation;
		this.progressBar = progressBar;

		// Logging is optional: any exception from getLogger switches logging off for this task
		// instead of stopping the login.
		if (logged)
			try {
				logger = AndroidLogger.getLogger(ApplicationContext.getContext(), Config.LogentriesToken, false);
			} catch (Exception ignored) {
				logged = false;
			}

	}

	@Override
	protected void onPreExecute() {
		// The stored visitor count is reset to "0" before each attempt; it is only written again
		// if the reply carries an NBVISITORS packet.
		Methods.savePre(context, "0", "Nb_Of_Visitors");
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
		super.onCancelled();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(Void result) {
		// Dropping the connection makes a blocking read in doInBackground fail, which ends the
		// request early; clearing the field stops a second disconnect.
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
		super.onCancelled(result);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			// The fixed two-second pause gives the location fields in xmpp_service time to fill
			// before the wait loop below starts.
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try {
			// Push registration is attempted only when the stored id is empty or "NOT_REG"; any
			// failure is swallowed so the login request is still sent.
			if (Methods.getPref(context, "pushId").equals("NOT_REG") || Methods.getPref(context, "pushId").equals("")
					|| Methods.getPref(context, "pushId") == null) {
				try {
					GCMRegistrar.checkDevice(context);
					GCMRegistrar.checkManifest(context);
					if (Methods.getPref(context, "pushId").equals("")
							|| Methods.getPref(context, "pushId").equals("NOT_REG")) {
						final String regId = GCMRegistrar.getRegistrationId(context);

						// An empty id from GCMRegistrar starts a registration that finishes
						// asynchronously, so this request still sends the old pushId value in the
						// "mp" header.
						if (regId.equals(""))
							GCMRegistrar.register(context, Config.GCM_SENDER_ID);
						else
							Methods.savePre(context, regId, "pushId");
					}
				} catch (Exception ignored2) {
				}
			}
			int locCount = 0;
			// The same list is reused for every PLEASEWAIT retry, so the location headers added
			// below are sent on each attempt.
			ArrayList<Header_Param> headers = new ArrayList<Header_Param>();
			headers.add(new Header_Param("IMSI", Methods.getPref(context, "reg_imsi")));
			headers.add(new Header_Param("pn", Methods.getPref(context, "userNumber")));
			headers.add(new Header_Param("pm", "4"));
			headers.add(new Header_Param("vid", Config.Vid));
			headers.add(new Header_Param("pid", Methods.find_IMEI(context)));
			headers.add(new Header_Param("more", "0"));
			headers.add(new Header_Param("bbpin", "0"));
			headers.add(new Header_Param("mp", Methods.getPref(context, "pushId")));
			headers.add(new Header_Param("app", Config.app));
			headers.add(new Header_Param("bbcontype", "0"));
			// Wait briefly for a location fix before sending the request
			do {

				// Checked up to 12 times with 250 ms sleeps, so the wait lasts at most about 3
				// seconds; once either coordinate is non-zero, both are added as "lon" and "lat"
				// headers.
				if (xmpp_service.userLongitude != 0.0 || xmpp_service.userLattitude != 0.0) {
					headers.add(new Header_Param("lon", "" + xmpp_service.userLongitude));
					headers.add(new Header_Param("lat", "" + xmpp_service.userLattitude));
					break;
				} else if (locCount == 12)
					break;
				else {
					try {
						Thread.sleep(250);
					} catch (Exception ignored1) {
					}
					locCount++;
				}
			} while (xmpp_service.userLongitude == 0.0 || xmpp_service.userLattitude == 0.0);
			// The whole body is read line by line and joined without line breaks, so any
			// line-based structure in the reply is lost and only the "^^$$" separators matter.
			url = new URL(Config.Http_Link_Old + "/NewREG/login.aspx");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			if (headers != null) {
				for (Header_Param header : headers) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			is = connection.getInputStream();
			rd = new BufferedReader(new InputStreamReader(is));

			response = new StringBuffer();
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();
			rsp = response.toString();
			int count = 0;
			// Poll again while the server answers PLEASEWAIT, giving up after three retries
			while (rsp.contains("PLEASEWAIT^^$$")) {
				try {
					Thread.sleep(15000);
				} catch (InterruptedException x) {
					Thread.currentThread().interrupt();
					return null;
				}
				url = new URL(Config.Http_Link_Old + "/NewREG/login.aspx");
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				if (headers != null) {
					for (Header_Param header : headers) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
				}
				is = connection.getInputStream();
				rd = new BufferedReader(new InputStreamReader(is));

				response = new StringBuffer();
				while ((line = rd.readLine()) != null) {
					response.append(line);
				}
				rd.close();
				rsp = response.toString();
				count++;
				// Each retry waits 15 s. After the third retry that still says PLEASEWAIT, about
				// 45 s of waiting, rsp becomes "NotReg" so onPostExecute shows the
				// registration-in-progress message.
				if (count >= 3 && rsp.contains("PLEASEWAIT^^$$")) {
					rsp = "NotReg";
					return null;
				}
			}

			if (logged)
				logger.debug(Methods.getPref(context, "reg_imsi") + " :: " + rsp);
			// An empty reply is treated like "no" and leads to the no-internet message, while "0"
			// leads to the try-again message.
			if (rsp.trim().equals("no") || rsp.trim().equals("")) {
				rsp = "no";
				return null;
			}
			if (rsp.trim().equals("0")) {
				rsp = "0";
				return null;
			}
			// Reached only for a reply that is neither "no", empty nor "0"; onPostExecute relies
			// on Packets being set whenever rsp holds such a reply.
			Packets = Spliter.split(rsp, "^^$$");
		} catch (Exception e) {
			if (logged)
				if (e.getMessage() != null)
					logger.warn(Methods.getPref(context, "reg_imsi") + " :: " + e.getMessage().toString());
			// Any failure while reading, including a thrown network or HTTP error, is reported to
			// the user the same way as a "no" reply.
			rsp = Config.connectionError;
		} finally {
			// Runs on every return path, including the early returns above, so each connection is
			// released.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);

		// The sentinel values are checked before Packets is touched, because Packets is still null
		// in those cases.
		if (rsp.equals("no") || rsp.equals(Config.connectionError)) {
			if (btnRetry != null)
				btnRetry.setVisibility(View.VISIBLE);
			if (errorExplanation != null)
				errorExplanation.setText(context.getResources().getString(R.string.no_internet));
		} else if (rsp.equals("0") || rsp.trim().equals("")) {
			if (btnRetry != null)
				btnRetry.setVisibility(View.VISIBLE);
			if (errorExplanation != null)
				errorExplanation.setText(context.getResources().getString(R.string.kindly_try_again));
		} else if (rsp.equals("NotReg")) {
			if (btnRetry != null)
				btnRetry.setVisibility(View.VISIBLE);
			if (errorExplanation != null)
				errorExplanation.setText(context.getResources().getString(R.string.registration_under_process));
		} else if (Packets.length >= 1) {
			try {
				String[] Version = Spliter.split(Packets[0], "**");
				if (Version != null && Version.length > 0) {
					if (Version[1].equals("0")) {
						// DO NOTHING
					} else if (Version[1].equals("1")) {
						// Version code "1" forces an update: the splash screen receives the link
						// and the FORCE_DOWNLOAD type, and the current activity is finished.
						Intent myIntent = new Intent(context, SplashScreenActivity.class);
						myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putString("FORCE_DOWNLOAD_LINK", Version[2]);
						bundle.putString("ERROR_TYPE", "FORCE_DOWNLOAD");
						myIntent.putExtras(bundle);

						context.startActivity(myIntent);
						context.finish();
					} else if (Version[1].equals("2")) {
						// Version code "2" means login may go on, but only when at least three
						// packets arrived; otherwise a toast is shown and nothing is saved.
						if (Packets.length > 2) {
							String[] Login = Spliter.split(Packets[1], "**");
							// Login code "5" unregisters the user locally. The server text in
							// field 3 is shown on the retry views when both exist, and is
							// otherwise passed to the splash screen as an UNREGISTER error.
							if (Login[1].equals("5")) {
								Methods.UnRegister(context, mDbAdapter);
								if (btnRetry != null && errorExplanation != null) {
									if (btnRetry != null)
										btnRetry.setVisibility(View.VISIBLE);
									if (errorExplanation != null)
										errorExplanation.setText(Login[3] + "");
								} else {
									Intent ERROR = new Intent(context, SplashScreenActivity.class);
									ERROR.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Bundle bundle = new Bundle();
									bundle.putString("ERROR_TEXT", Login[3] + "");
									bundle.putString("ERROR_TYPE", "UNREGISTER");
									ERROR.putExtras(bundle);
									context.startActivity(ERROR);
									context.finish();
								}
							} else if (Login[1].equals("4")) {
								// Login code "4" shows the NotPaid text, either inline or through
								// the splash screen with type NO_BILLED, by the same rule as code
								// 5.
								if (btnRetry != null && errorExplanation != null) {
									if (btnRetry != null)
										btnRetry.setVisibility(View.VISIBLE);
									if (errorExplanation != null)
										errorExplanation
												.setText(context.getResources().getString(R.string.NotPaid) + "");
								} else {
									Intent ERROR = new Intent(context, SplashScreenActivity.class);
									ERROR.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Bundle bundle = new Bundle();
									bundle.putString("ERROR_TEXT", context.getResources().getString(R.string.NotPaid));
									bundle.putString("ERROR_TYPE", "NO_BILLED");
									ERROR.putExtras(bundle);
									context.finish();
									context.startActivity(ERROR);
									context.finish();
								}
							} else if (Login[1].equals("3")) {
								// Login code "3" is a full-access login. Fields 2 to 5 are the
								// user name, client id, server and port, and the port must parse
								// as an integer or the catch below logs the failure.
								Config.userName = Login[2];
								Methods.savePre(context, Login[2], "userName");
								String clientid = Login[3];
								Config.userId = clientid;
								Config.Server = Login[4];
								Config.Port = Integer.parseInt(Login[5]);
								Methods.savePre(context, Login[4], "Server");
								Methods.savePre(context, Config.Port + "", "Port");
								Methods.savePre(context, "1", "Is_full_Access");
								Methods.savePre(context, "1", "HAVE_PROFILE");
								// The profile tasks start only on the first login, when no userId
								// is stored yet, and only with a network connection; otherwise the
								// settings are saved and nothing else is launched.
								if (Methods.getPref(context, "userId").equals("")
										&& GetInternetConnectionStatus.haveNetworkConnection(context)) {
									Methods.savePre(context, clientid, "userId");
									int SDK_VERSION = Build.VERSION.SDK_INT;
									if (SDK_VERSION >= 11) {
										GetProfileTask profile = new GetProfileTask(context, clientid, mDbAdapter,
												null, null, null, null, null, null);
										profile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										GetProfileTask profile = new GetProfileTask(context, clientid, mDbAdapter,
												null, null, null, null, null, null);
										profile.execute();
									}
									boolean goToFreeChannels = false;
									// Field 7 is optional, and only the value "1" sends the
									// profiling task toward the free channels.
									if (Login.length > 7) {
										if (Login[7].equals("1")) {
											goToFreeChannels = true;
										}
									}
									TaskGetProfilingVariables task;
									if (progressBar != null)
										task = new TaskGetProfilingVariables(context, false, goToFreeChannels,
												btnRetry, errorExplanation);
									else
										task = new TaskGetProfilingVariables(context, false, goToFreeChannels,
												btnRetry, errorExplanation);
									if (Build.VERSION.SDK_INT >= 11)
										task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									else
										task.execute();
								}
							} else if (Login[1].equals("2")) {
								// Login code "2" stores the same server settings as code 3 but
								// marks access as "2" and no profile. It always starts the
								// profiling task with the flag set to true.
								String clientid = Login[3];
								Config.userId = clientid;
								Methods.savePre(context, clientid, "userId");
								Config.Server = Login[4];
								Config.Port = Integer.parseInt(Login[5]);
								Methods.savePre(context, Login[4], "Server");
								Methods.savePre(context, Config.Port + "", "Port");
								Methods.savePre(context, "2", "Is_full_Access");
								Methods.savePre(context, "0", "HAVE_PROFILE");
								boolean goToFreeChannels = false;
								if (Login.length > 7) {
									if (Login[7].equals("1")) {
										goToFreeChannels = true;
									}
								}
								TaskGetProfilingVariables task = new TaskGetProfilingVariables(context, true,
										goToFreeChannels, btnRetry, errorExplanation);
								if (Build.VERSION.SDK_INT >= 11)
									task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								else
									task.execute();
							} else if (Login[1].equals("1")) {
								// Login code "1" also marks access as "2", but sets
								// Config.userName from field 2 after turning the escaped names
								// back into the separator and quote characters.
								Methods.savePre(context, "2", "Is_full_Access");
								// Decode the escaped separator sequences in the user name
								String username = Login[2];
								username = username.replace("&stars;", "**");
								username = username.replace("&head;", "^^");
								username = username.replace("&dollars;", "$$");
								username = username.replace("&percentage;", "%%");
								username = username.replace("&sharp;", "##");
								username = username.replace("&apos;", "'");
								username = username.replace("&quote;", "\"");
								username = username.replace("&quot;", "\"");
								username = username.replace("&gt;", ">");
								Config.userName = username.replace("&lt;", "<");
								String clientid = Login[3];
								Config.userId = clientid;
								Methods.savePre(context, clientid, "userId");
								Config.Server = Login[4];
								Config.Port = Integer.parseInt(Login[5]);
								Methods.savePre(context, Login[4], "Server");
								Methods.savePre(context, Config.Port + "", "Port");
								boolean goToFreeChannels = false;
								if (Login.length > 7) {
									if (Login[7].equals("1")) {
										goToFreeChannels = true;
									}
								}

								TaskGetProfilingVariables task;
								// The flag passed to the profiling task depends on whether a
								// progress bar was supplied, unlike codes 2 and 3, which pass a
								// fixed value.
								if (progressBar != null)
									task = new TaskGetProfilingVariables(context, true, goToFreeChannels, btnRetry,
											errorExplanation);
								else
									task = new TaskGetProfilingVariables(context, false, goToFreeChannels, btnRetry,
											errorExplanation);
								if (Build.VERSION.SDK_INT >= 11)
									task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								else
									task.execute();
							}
							// The id packet is split on "##", and entries from index 1 on are
							// split on "%%". For example, "ROOMSFORUMSIDS##1%%12##2%%30" gives
							// NewRooms "12#" and NewForum "30#", since kind "1" is a room and any
							// other kind is a forum.
							if (Packets.length >= 3 && Packets[2].contains("ROOMSFORUMSIDS")) {
								String[] R_F_ID = Spliter.split(Packets[2], "##");
								String x = Methods.getPref(context, "OLD_ROOM_IDS");
								String y = Methods.getPref(context, "OLD_FORUM_IDS");
								String NewRooms = "";
								String NewForum = "";
								String p_Info[];
								for (int i = 1; i < R_F_ID.length; i++) {
									p_Info = Spliter.split(R_F_ID[i], "%%");
									if (p_Info[0].equals("1"))
										NewRooms += p_Info[1] + "#";
									else
										NewForum += p_Info[1] + "#";
								}
								// An unchanged list stores "0" as the new ids, and a changed list
								// is stored both as the old list and as the new ids, so later code
								// can tell whether rooms or forums changed since the last login.
								if (NewRooms.equals(x)) {
									Methods.savePre(context, "0", "NEW_ROOM_IDS");
									Methods.savePre(context, NewForum, "OLD_FORUM_IDS");
								} else {
									Methods.savePre(context, NewRooms, "OLD_ROOM_IDS");
									Methods.savePre(context, NewRooms, "NEW_ROOM_IDS");
								}
								if (NewForum.equals(y)) {
									Methods.savePre(context, "0", "NEW_FORUM_IDS");
									Methods.savePre(context, NewForum, "OLD_FORUM_IDS");
								} else {
									Methods.savePre(context, NewForum, "OLD_FORUM_IDS");
									Methods.savePre(context, NewForum, "NEW_FORUM_IDS");
								}
							}

							if (Packets.length > 3) {
								if (Packets[3].contains("NBVISITORS")) {
									// Field 1 of the visitor packet, with "^^$" removed, is saved
									// and broadcast under the action "Visitors_Count" with the
									// extra COUNT.
									String temp = Spliter.split(Packets[3], "**")[1].replace("^^$", "");
									Intent UPDATE_VISITORS = new Intent("Visitors_Count");
									Bundle bundle = new Bundle();
									bundle.putString("COUNT", temp);
									UPDATE_VISITORS.putExtras(bundle);
									Methods.savePre(context, temp, "Nb_Of_Visitors");
									context.sendBroadcast(UPDATE_VISITORS);
								}
							}
						} else
							Toast.makeText(context, context.getResources().getString(R.string.excuse),
									Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception x) {
				// A reply that does not match the expected field layout, such as a missing index
				// or a bad port, ends up here and is only logged, with the first packet for
				// context.
				logger.warn(Methods.getPref(context, "reg_imsi") + " :: " + Packets[0]);
				if (x.getMessage() != null)
					logger.warn(Methods.getPref(context, "reg_imsi") + " :: " + x.getMessage().toString());
			}
		}
		super.onPostExecute(result);
	}

	@Override
	public void uncaughtException(Thread arg0, Throwable arg1) {
	}

	/**
	 * Unlike onCancelled, this keeps the connection reference and does not cancel the task, so
	 * doInBackground goes on to its error path once its read fails.
	 */
	public void Disconnect() {
		if (connection != null) {
			connection.disconnect();
		}
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}

}
