package com.Zalsabex.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.Zalsabex.Chats.Chat;
import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;

/**
 * Shared helpers: the preferences file Config.PREFS_NAME, phone identity, app-private images,
 * the escaping of the separators used in server texts, files and uploads.
 */
public class Methods {

	/**
	 * Key for the Google Places requests of the location picker; set a real key here.
	 */
	public static String GoogleMapApiKey = "YOUR_GOOGLE_MAP_API_KEY";

	/**
	 * Month names, index 0 to 11, January first.
	 */
	public static String[] MONTHS = Config.MONTHS;

	/**
	 * The string stored under key in Config.PREFS_NAME, or "" when there is none.
	 */
	public static String getPref(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}

	/**
	 * Stores value under key in Config.PREFS_NAME. Note the order: value first, then key.
	 */
	public static void savePre(Context context, String value, String key) {
		SharedPreferences prefs = context.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * Device id (IMEI), or "" when the phone gives none.
	 */
	public static String find_IMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return imei == null ? "" : imei;
	}

	/**
	 * The SIM's subscriber id (IMSI), or "" when there is no SIM.
	 */
	public static String findSimID(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		return imsi == null ? "" : imsi;
	}

	/**
	 * Mobile country code of the current network (first three digits of the operator code), or ""
	 * when there is no network operator.
	 */
	public static String getMCC(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getNetworkOperator();
		return operator != null && operator.length() > 3 ? operator.substring(0, 3) : "";
	}

	/**
	 * Same as getMCC.
	 */
	public static String Get_MCC(Context context) {
		return getMCC(context);
	}

	/**
	 * Mobile network code of the current network (the operator code after the MCC), or "" when
	 * there is no network operator.
	 */
	public static String Get_MNC(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getNetworkOperator();
		return operator != null && operator.length() > 3 ? operator.substring(3) : "";
	}

	/**
	 * The bitmap saved by StoreImage under name in the app's private files, or null.
	 */
	public static Bitmap readImage(Context context, String name) {
		try {
			FileInputStream in = context.openFileInput(name);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Saves the bitmap as a PNG app-private file called name (Context.deleteFile removes it).
	 * False when there is no bitmap or it could not be written.
	 */
	public static boolean StoreImage(Context context, Bitmap bitmap, String name) {
		if (bitmap == null)
			return false;
		try {
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			boolean done = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return done;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Escapes the separators of the server texts so a user text can travel inside them.
	 */
	public static String encode_special_characters(String text) {
		return text.replace("**", "&stars;").replace("^^", "&head;").replace("$$", "&dollars;")
				.replace("%%", "&percentage;").replace("##", "&sharp;").replace("'", "&apos;")
				.replace("\"", "&quot;").replace(">", "&gt;").replace("<", "&lt;");
	}

	/**
	 * Reverses encode_special_characters (also reading "&quote;" for a double quote).
	 */
	public static String decode_special_characters(String text) {
		return text.replace("&stars;", "**").replace("&head;", "^^").replace("&dollars;", "$$")
				.replace("&percentage;", "%%").replace("&sharp;", "##").replace("&apos;", "'")
				.replace("&quote;", "\"").replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<");
	}

	/**
	 * True when the text is made of digits only.
	 */
	public static boolean isNumeric(String text) {
		return text.matches("\\d+");
	}

	/**
	 * True when the text parses as a JSON object or a JSON array.
	 */
	public static boolean isJSONValid(String text) {
		try {
			new JSONObject(text);
		} catch (JSONException e) {
			try {
				new JSONArray(text);
			} catch (JSONException e2) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Forgets the registration: clears the preferences (all but the chosen language) and empties
	 * the local database's tables.
	 */
	public static void UnRegister(Activity activity, chatDbAdapter dbAdapter) {
		String language = getPref(activity, Config.key_selected_language);
		activity.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		savePre(activity, language, Config.key_selected_language);

		dbAdapter.deleteALlConversation();
		dbAdapter.deleteALLChat();
		dbAdapter.deleteALLPending();
		dbAdapter.deleteALLChat2();
		dbAdapter.deleteALLVisitor();
		dbAdapter.deleteALLBlocked();
		dbAdapter.deleteALLROOM();
		dbAdapter.deleteALLROOM_participant();
		dbAdapter.deleteAllUsersProfiles();
		dbAdapter.deleteAllDDlSettings();
		dbAdapter.delete_all_recent_emoji();
		dbAdapter.deleteAllMyChannels();
		dbAdapter.deleteAllPeopleYouMayKnow();
		dbAdapter.clearPhoneContactsTable();
		dbAdapter.clearTempContactsTable();
		dbAdapter.clearFavoritesTable();
	}

	/**
	 * Same as ImageUtility.getResizedBitmap.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		return ImageUtility.getResizedBitmap(bitmap, newWidth, newHeight);
	}

	/**
	 * The time in milliseconds formatted with the pattern, e.g. "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return new SimpleDateFormat(dateFormat).format(calendar.getTime());
	}

	/**
	 * Creates Config.MainFolder and its sub-folders on the external storage when missing.
	 */
	public static void CreateRootFolders() {
		File root = new File(Environment.getExternalStorageDirectory(), Config.MainFolder);
		String[] folders = { Config.ImageFolder, Config.VideoFolder, Config.AudioFolder, Config.RecorderFolder,
				Config.TempFolder, Config.CacheFolder, Config.WinkFolder };
		root.mkdirs();
		for (String folder : folders)
			new File(root, folder).mkdirs();
	}

	/**
	 * The conversation-list preview of a sent file: "* " and the name of its kind (1 image,
	 * 2 audio, 3 video, 6 wink).
	 */
	public static String Chat_Type(int type) {
		Context context = ApplicationContext.getContext();
		if (type == 1)
			return "* " + context.getString(R.string.image);
		else if (type == 2)
			return "* " + context.getString(R.string.audio);
		else if (type == 3)
			return "* " + context.getString(R.string.video);
		else if (type == 6)
			return "* " + context.getString(R.string.wink);
		return "";
	}

	/**
	 * Downloads the URL into the file, sending the headers when given. False on any failure.
	 */
	public static boolean DownloadFile(String fileURL, String fileName, ArrayList<Header_Param> headers) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URLConnection ucon = new URL(fileURL).openConnection();
			if (headers != null) {
				for (Header_Param header : headers)
					ucon.setRequestProperty(header.getKey(), header.getValue());
			}
			is = new BufferedInputStream(ucon.getInputStream());
			fos = new FileOutputStream(new File(fileName));
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1)
				fos.write(buffer, 0, count);
			fos.close();
			is.close();
		} catch (Exception e) {
			if (is != null) try { is.close(); } catch (IOException x) {}
			if (fos != null) try { fos.close(); } catch (IOException x) {}
			return false;
		}
		return true;
	}

	/**
	 * All bytes behind a content or file Uri.
	 */
	public static byte[] getBytesFromUri(Uri uri, Context context) throws IOException {
		return readAll(context.getContentResolver().openInputStream(uri));
	}

	/**
	 * All bytes of a voice recording, whose Uri is a plain file path.
	 */
	public static byte[] getBytesFromUri_V_Rec(Uri uri, Context context) throws IOException {
		return readAll(new FileInputStream(uri.getPath()));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1)
			out.write(buffer, 0, count);
		in.close();
		return out.toByteArray();
	}

	/**
	 * Uploads a chat file: POSTs its raw bytes to url with headers userId, app, size, type, chatId
	 * and extension (as UploadImageTask does for a cover photo) and returns the reply lines joined
	 * (JSON with the file's "URL"), or "no" when the request fails.
	 */
	public static String postData(Context context, String url, String userId, byte[] data, String app, int type,
			String chatId, String extension) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
			connection.setRequestProperty("Content-Language", "en-US");
			connection.setRequestProperty("Content-Type", "multipart/form-data ; boundary = ----------V2ymHFg03ehbqgZCaKO6jy");
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("Content-Length", Integer.toString(data.length));
			connection.setRequestProperty("size", Integer.toString(data.length));
			connection.setRequestProperty("userId", userId);
			connection.setRequestProperty("app", app);
			connection.setRequestProperty("type", Integer.toString(type));
			connection.setRequestProperty("chatId", chatId);
			connection.setRequestProperty("extension", extension);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			DataOutputStream os = new DataOutputStream(connection.getOutputStream());
			os.write(data);
			os.flush();
			os.close();

			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuffer response = new StringBuffer();
			String line;
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();
			return response.toString();
		} catch (Exception e) {
			return "no";
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Puts a home-screen shortcut that opens the chat of this conversation, with the extras the
	 * conversation list gives Chat, read from the conversation's row.
	 */
	public static void Instal_shortcut(Activity activity, String id, String name) {
		Intent shortcutIntent = new Intent(activity.getApplicationContext(), Chat.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		Cursor c = chatDbAdapter.database.rawQuery("select * from conversations where conversation_id = ?",
				new String[] { id });
		if (c.moveToNext()) {
			shortcutIntent.putExtra(Chat.BUNDLE_CONTACTID, id);
			shortcutIntent.putExtra(Chat.BUNDLE_Contact_NAME, name);
			shortcutIntent.putExtra(Chat.BUNDLE_Contact_SERVER, c.getString(5));
			shortcutIntent.putExtra(Chat.BUNDLE_Contact_Img_Link, c.getString(c.getColumnIndex("conversation_status")));
			shortcutIntent.putExtra(Chat.BUNDLE_Conv_TYPE, c.getString(9).equals("group"));
			shortcutIntent.putExtra(Chat.BUNDLE_Contact_DEVICE, !c.getString(3).equals("SMS") && !c.getString(3).equals("WAP"));
		}
		c.close();

		Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon));
		activity.sendBroadcast(addIntent);
	}

	/**
	 * True when an activity of this class is on top of one of the running tasks.
	 */
	public static boolean isActivityRunning(Class<?> activityClass, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (task.topActivity != null && activityClass.getName().equals(task.topActivity.getClassName()))
				return true;
		}
		return false;
	}

	/**
	 * True when the settings app has the power-control widget receiver that can switch GPS on.
	 */
	public static boolean canToggleGPS(Context context) {
		try {
			PackageInfo pacInfo = context.getPackageManager().getPackageInfo("com.android.settings", PackageManager.GET_RECEIVERS);
			if (pacInfo.receivers != null) {
				for (ActivityInfo actInfo : pacInfo.receivers) {
					if (actInfo.name.equals("com.android.settings.widget.SettingsAppWidgetProvider") && actInfo.exported)
						return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}

	/**
	 * Switches GPS on through the settings widget (see canToggleGPS) when it is off.
	 */
	public static void turnGPSOn(Context context) {
		String provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (provider == null || !provider.contains("gps")) {
			Intent poke = new Intent();
			poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
			poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
			poke.setData(Uri.parse("3"));
			context.sendBroadcast(poke);
		}
	}
}
