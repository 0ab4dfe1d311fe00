/*
 * Stand-in for the device: runs the app in Robolectric from the manifest's launcher activity,
 * follows every activity and service that the app itself starts, and for each screen prints its
 * visible text and saves a PNG of it (under target/screens, or -Dhost.out).
 * It can also play a person's taps and typing and the device's parts (SIM, SMS delivery, the
 * app's storage kept between starts) from a script; it changes nothing in the app.
 */
package com.Zalsabex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class Host {

	private static final String PACKAGE = "com.Zalsabex.Messenger";
	private final File out;
	private int screens;
	private Activity current;
	private Toast toast;
	/** The activities under the one on top: {activity, intent it started the next with, request code}. */
	private final java.util.ArrayDeque<Object[]> below = new java.util.ArrayDeque<>();
	/** The app's last request for a result from another app (gallery, camera): {activity, intent}. */
	private Object[] outside;
	/** The controllers of the activities not yet destroyed, which run their lifecycle. */
	private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> controllers = new java.util.HashMap<>();

	public Host() {
		out = new File(System.getProperty("host.out", "target/screens"));
		out.mkdirs();
		// the device's shared (external) storage is mounted, as on a phone
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// the device's media player plays any sound file it is given (for a second)
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The manifest's launcher intent, as the device's launcher would send it. */
	public static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/** Starts the launcher activity and follows what the app starts; returns the last activity. */
	public Activity launch() throws Exception {
		return start(launcherIntent());
	}

	/** Starts an activity for the given intent, then follows what the app starts. */
	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		int requestCode = requestCode(intent);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) { // the activity's old instance and all above it go
			for (Object[] e : below.toArray(new Object[0][])) {
				if (e[0].getClass() == cls) {
					for (Object[] top = below.pop(); top[0].getClass() != cls; top = below.pop()) {
						((Activity) top[0]).finish();
						close((Activity) top[0]);
					}
					((Activity) e[0]).finish();
					close((Activity) e[0]);
					break;
				}
			}
		}
		Activity closed = current;
		if (current != null && !current.isFinishing()) {
			below.push(new Object[] { current, intent, requestCode });
			closed = null;
		}
		if (current != null) {
			pause(current); // the new screen covers it, or it has closed
		}
		org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		current = controller.get();
		controllers.put(current, controller);
		if (closed != null) {
			close(closed);
		}
		onTop(current);
		idle();
		if (!current.isFinishing()) {
			show(current);
		}
		return follow();
	}

	/** Follows the activities and services that the app has started since the last call. */
	public Activity follow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 20; i++) {
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				startService(service);
				continue;
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				break;
			}
			if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
				System.out.println("[host] intent for another app: " + next);
				if (requestCode(next) >= 0) {
					outside = new Object[] { current, next };
					pause(current); // the other app's screen covers it until it answers
				}
				continue;
			}
			return start(next);
		}
		return current;
	}

	/** The request code the app started the intent with (-1: a plain start, or not started by the app). */
	private int requestCode(Intent intent) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r = current == null ? null : shadowOf(current).peekNextStartedActivityForResult();
		if (r == null || r.intent != intent) {
			return -1;
		}
		shadowOf(current).getNextStartedActivityForResult();
		return r.requestCode;
	}

	/** The activity on top has finished: the one under it comes back, with the result it asked for. */
	private void resumeBelow() throws Exception {
		Activity done = current;
		pause(done);
		Object[] e = below.pop();
		current = (Activity) e[0];
		onTop(current);
		if ((Integer) e[2] >= 0) {
			shadowOf(current).receiveResult((Intent) e[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		}
		resume(current);
		close(done);
		show(current);
	}

	/**
	 * The device's gallery or camera answers the app's last request with a 600x400 picture of the
	 * colour with a white band: the camera writes it where the request asks, the gallery hands back
	 * a file under the app's external files.
	 */
	private void pick(int color) throws Exception {
		Activity caller = (Activity) outside[0];
		Intent request = (Intent) outside[1];
		outside = null;
		android.net.Uri output = request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		File file = output != null ? new File(output.getPath())
				: new File(caller.getExternalFilesDir(null), "picture-" + System.currentTimeMillis() + ".png");
		file.getParentFile().mkdirs();
		Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(color);
		android.graphics.Paint band = new android.graphics.Paint();
		band.setColor(android.graphics.Color.WHITE);
		canvas.drawRect(0, 180, 600, 220, band);
		FileOutputStream png = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		shadowOf(caller).receiveResult(request, Activity.RESULT_OK,
				output != null ? null : new Intent().setData(Media.store(file, "images")));
		resume(caller);
	}

	/** The music picker answers the app's last request with a tone of about kb from the media store. */
	private void media(int kb) throws Exception {
		Activity caller = (Activity) outside[0];
		Intent request = (Intent) outside[1];
		outside = null;
		File file = new File(android.os.Environment.getExternalStorageDirectory(), "Music/tone-" + System.currentTimeMillis() + ".wav");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Media.wav(kb * 1024L * 1000 / 16000));
		shadowOf(caller).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Media.store(file, "audio")));
		resume(caller);
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		System.out.println("[host] service " + cls.getSimpleName());
		Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		idle();
	}

	/** The activities paused (covered by another screen or app, or the app left with Home). */
	private final java.util.Set<Activity> paused = new java.util.HashSet<>();

	/** The activity loses the screen, as on a device: its onPause runs once. */
	private void pause(Activity activity) {
		if (paused.add(activity)) {
			new android.app.Instrumentation().callActivityOnPause(activity);
		}
	}

	/** A paused activity gets the screen back (after the result it asked for): its onResume runs. */
	private void resume(Activity activity) {
		if (paused.remove(activity) && !activity.isFinishing()) {
			new android.app.Instrumentation().callActivityOnResume(activity);
			idle();
		}
	}

	/** A closed activity runs its lifecycle to the end, as on a device: onPause (if it still had the screen), onStop, onDestroy. */
	private void close(Activity activity) {
		org.robolectric.android.controller.ActivityController<?> controller = controllers.remove(activity);
		if (controller != null) {
			pause(activity);
			controller.stop().destroy();
			idle();
		}
	}

	/** Lets the main looper run what is due. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets background work (network calls) go on for up to ms, running the main looper meanwhile;
	 * stops early when the app starts another screen.
	 */
	public static void await(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		Application app = RuntimeEnvironment.getApplication();
		while (System.currentTimeMillis() < end && shadowOf(app).peekNextStartedActivity() == null) {
			Thread.sleep(50);
			idle();
		}
	}

	/** Runs a script: one action a line (see README), # starts a comment. */
	public void run(File script) throws Exception {
		BufferedReader in = new BufferedReader(new FileReader(script));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("[host] > " + line);
			String[] w = line.split(" ", 3);
			switch (w[0]) {
			case "sim": // the device's SIM: sim <imsi>, or sim none
				shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
						.setSubscriberId(w[1].equals("none") ? null : w[1]);
				break;
			case "launch":
				launch();
				break;
			case "login": // login <phone> [name]: the device as a past registration (paid at the operator) left it
				String name = w.length > 2 ? w[2] : "User";
				com.Zalsabex.Fixtures.loggedIn(RuntimeEnvironment.getApplication(), w[1],
						com.Zalsabex.Fixtures.login(w[1]), name);
				com.Zalsabex.Fixtures.profiling(RuntimeEnvironment.getApplication());
				break;
			case "search": // search <text field id>: the keyboard's search key in that field
				((TextView) view(w[1])).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
				after();
				break;
			case "location": // location <lat> <lon>: the device's last known position
				String[] ll = line.split(" ");
				android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
				here.setLatitude(Double.parseDouble(ll[1]));
				here.setLongitude(Double.parseDouble(ll[2]));
				here.setTime(System.currentTimeMillis());
				shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
						.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
				break;
			case "user": // user <phone> <name> [<lat> <lon>]: a person registers (unpaid at the operator) with a profile, there
				String[] u = line.split(" ");
				com.Zalsabex.Fixtures.locate(u[1], u.length > 4 ? Double.parseDouble(u[3]) : 0, u.length > 4 ? Double.parseDouble(u[4]) : 0);
				com.Zalsabex.Fixtures.profile(u[1], u[2], "25");
				break;
			case "star": // star <phone> <phone>: the first person's app stars the second one as a favourite
				String[] st = line.split(" ");
				com.Zalsabex.Fixtures.http("POST", "http://backend.example/api/Numbers/AddStarFavorite", null, "{\"userid\":\""
						+ com.Zalsabex.Fixtures.login(st[1]) + "\",\"ToUserId\":\"" + com.Zalsabex.Fixtures.login(st[2]) + "\"}");
				break;
			case "visit": // visit <phone> <phone>: the first person's app opens the second one's profile
				String[] vv = line.split(" ");
				com.Zalsabex.Fixtures.http("POST", "http://api-one.example/api/Numbers/Visit", null, "{\"userid\":\""
						+ com.Zalsabex.Fixtures.login(vv[1]) + "\",\"VisitedId\":\"" + com.Zalsabex.Fixtures.login(vv[2]) + "\"}");
				break;
			case "type":
				((TextView) view(w[1])).setText(w.length > 2 ? w[2] : "");
				break;
			case "select":
				((AdapterView<?>) view(w[1])).setSelection(Integer.parseInt(w[2]));
				idle();
				break;
			case "field": // field <text>: types into the text field of the dialog on top (one without an id)
				((TextView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.EditText.class))
						.setText(line.substring(5).trim());
				break;
			case "click":
				view(w[1]).performClick();
				after();
				break;
			case "dialog": // dialog <button text>: taps a button of the dialog on top
				Dialog dialog = ShadowDialog.getLatestDialog();
				View button = find(dialog.getWindow().getDecorView(), w[1] + (w.length > 2 ? " " + w[2] : ""));
				button.performClick();
				after();
				break;
			case "back":
				current.onBackPressed();
				after();
				break;
			case "sms": // the network delivers the last SMS the app sent to the number it went to
				ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
				deliverSms(sms.getDestinationAddress(), sms.getText());
				after();
				break;
			case "wait": // the main looper's clock goes on by the time waited (delayed work runs); stops early when a new screen opens or the one on top closes
				long start = System.currentTimeMillis(), end = start + Long.parseLong(w[1]), waited = 0;
				boolean closed = current.isFinishing();
				do {
					await(100);
					long now = Math.min(System.currentTimeMillis(), end) - start;
					shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - waited));
					waited = now;
				} while (System.currentTimeMillis() < end && (closed || !current.isFinishing())
						&& shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
				after();
				break;
			case "show":
				show(current);
				break;
			case "tab": // tab <tab strip id> <n>: taps the n-th tab of a tab strip (e.g. icons only)
				((ViewGroup) ((ViewGroup) view(w[1])).getChildAt(0)).getChildAt(Integer.parseInt(w[2])).performClick();
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the pages slide
				after();
				break;
			case "pick": // pick <#rrggbb>: the gallery or camera hands the app a picture of that colour
				pick(android.graphics.Color.parseColor(w[1]));
				after();
				break;
			case "media": // media <audio> <kb>: the music picker hands the app a recording of about kb from the media store
				media(Integer.parseInt(w[2]));
				after();
				break;
			case "speak": // speak <ms>: while the app records, the microphone hears a tone for ms
				System.out.println("[host] recorded " + Media.speak(current, Long.parseLong(w[1])));
				break;
			case "fix": // fix <lat> <lon>: the device's GPS reports this position to whoever listens now
				String[] fx = line.split(" ");
				android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
				fix.setLatitude(Double.parseDouble(fx[1]));
				fix.setLongitude(Double.parseDouble(fx[2]));
				fix.setTime(System.currentTimeMillis());
				shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
						.simulateLocation(fix);
				after();
				break;
			case "tap": // tap <text>: taps what shows this text (a button, a list row, a tile)
				tap(line.substring(4).trim());
				after();
				break;
			case "item": // item <list view id> <position>: taps a list or grid row (android:list for android's ids)
			case "press": // press <list view id> <position>: long-presses it
				AdapterView<?> list = (AdapterView<?>) view(w[1]);
				int position = Integer.parseInt(w[2]);
				View row = list.getChildAt(position - list.getFirstVisiblePosition());
				if (row == null) {
					row = list.getAdapter().getView(position, null, list);
				}
				if (w[0].equals("item") && list.getOnItemClickListener() == null && row.hasOnClickListeners()) {
					row.performClick(); // a key of a grid that listens on its own (emoticons)
				} else if (w[0].equals("item")) {
					list.performItemClick(row, position, list.getItemIdAtPosition(position));
				} else {
					list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
				}
				after();
				break;
			case "pull": // pull <view id>: drags the view downwards from its top, as a pull to refresh
				pull(view(w[1]));
				after();
				break;
			case "swipe": // swipe <list view id> <position>: drags a row leftwards, opening its back view
				swipe((AbsListView) view(w[1]), Integer.parseInt(w[2]));
				after();
				break;
			case "button": // button <list view id> <position> <view id>: taps a view inside a row
				AbsListView rows = (AbsListView) view(w[1]);
				String[] at = w[2].split(" ");
				rows.getChildAt(Integer.parseInt(at[0]) + (rows instanceof ListView ? ((ListView) rows).getHeaderViewsCount() : 0)
						- rows.getFirstVisiblePosition()).findViewById(current.getResources().getIdentifier(at[1], "id", PACKAGE))
						.performClick();
				after();
				break;
			case "get": // get <url>: the outside world calls a server, e.g. the backend's /admin/publish
				System.out.println("[host] " + get(w[1]));
				break;
			case "home": // the person leaves the app with Home: the screen on top pauses, the process goes to the background
				pause(current);
				background(true);
				break;
			case "notification": // taps the latest notification; the app comes back to the foreground
				background(false);
				android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
						.getSystemService(Context.NOTIFICATION_SERVICE);
				android.app.Notification last = null;
				for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
					if (last == null || n.when >= last.when) {
						last = n;
					}
				}
				last.contentIntent.send();
				after();
				break;
			case "other": // the other user's phone (Peer): other login <phone> <name> | other say <text> | other read
				// | other as <name> (another logged-in phone) | other join [room] (the room of its invitation)
				// | other post <text> | other forum <text> | other posts | other leave
				// | other wink <name> (uploads a wink's animation and sound, sends its body) | other off
				other(w[1], w.length > 2 ? w[2] : "");
				if (current != null) {
					after();
				}
				break;
			default:
				throw new IllegalArgumentException("unknown action: " + line);
			}
		}
		in.close();
	}

	/** The other user's phone in a one-to-one chat with this device's user. */
	private Peer other;
	/** The other users' phones by name (other login); other is the one acting. */
	private final java.util.Map<String, Peer> others = new java.util.HashMap<>();

	/**
	 * login registers the other user at the backend and logs their phone in; say sends this
	 * device's user a text; read answers each text the phone got with "received" and "read".
	 */
	private void other(String action, String rest) throws Exception {
		if (action.equals("login")) {
			String[] a = rest.split(" ", 2);
			other = new Peer(com.Zalsabex.Fixtures.login(a[0]), a[1]);
			others.put(a[1], other);
		} else if (action.equals("as")) {
			other = others.get(rest);
		} else if (action.equals("join")) {
			other.join(rest.isEmpty() ? other.invited(10000) : rest);
			await(1000);
		} else if (action.equals("post") || action.equals("forum")) {
			other.post(rest, action.equals("forum"));
			await(2000);
		} else if (action.equals("posts")) {
			for (org.jivesoftware.smack.packet.Message m; (m = other.posted(2000)) != null;) {
				System.out.println("[host] the other phone read in " + m.getFrom() + ": "
						+ (m.getBody() == null ? "subject " + m.getSubject() : m.getBody()));
			}
		} else if (action.equals("leave")) {
			other.leave();
			await(2000);
		} else if (action.equals("off")) { // other off: the other phone goes offline (its messages wait at the server)
			other.close();
		} else if (action.equals("wink")) { // other wink <name>: the other phone sends a wink of that name
			Media.wink(other, com.Zalsabex.utilities.Methods.getPref(RuntimeEnvironment.getApplication(), "userId"), rest,
					0xcc3333, 0x33cc33, 0x3333cc);
			await(2000);
		} else if (action.equals("say")) {
			other.say(com.Zalsabex.utilities.Methods.getPref(RuntimeEnvironment.getApplication(), "userId"), rest);
			await(2000);
		} else {
			for (org.jivesoftware.smack.packet.Message m; (m = other.received(2000)) != null;) {
				System.out.println("[host] the other phone got: " + m.getBody());
				other.status(m, "received");
				other.status(m, "read");
			}
			await(1000);
		}
	}

	private void after() throws Exception {
		idle();
		if (ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			System.out.println("[host] toast: " + ShadowToast.getTextOfLatestToast());
		}
		Activity before = current;
		follow();
		while (current.isFinishing() && !below.isEmpty()) {
			resumeBelow();
			follow();
		}
		if (current.isFinishing()) { // the app's last screen closed
			close(current);
		}
		if (current == before && !current.isFinishing()) {
			show(current);
		}
	}

	/** The device's task list: the activity on top, as ActivityManager reports it. */
	private static void onTop(Activity activity) {
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(task));
	}

	/** Puts the app's process in the background (Home) or back in the foreground. */
	public static void background(boolean yes) {
		Application app = RuntimeEnvironment.getApplication();
		android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo();
		process.processName = app.getPackageName();
		process.importance = yes ? android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
				: android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(java.util.Collections.singletonList(process));
	}

	/** A GET request from outside the device; returns the reply. */
	public static String get(String url) throws IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/**
	 * Taps the view showing the text on the screen (or the dialog on top): its nearest clickable
	 * parent, or the clickable view it is drawn over (a title on a tile's image), or the list row
	 * holding it.
	 */
	private void tap(String text) {
		for (View popup : popups()) {
			if (findShown(popup, text) != null) {
				tap(popup, text);
				return;
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing() || findShown(dialog.getWindow().getDecorView(), text) == null) {
			tap(current.getWindow().getDecorView(), text);
		} else {
			tap(dialog.getWindow().getDecorView(), text);
		}
	}

	/** Drags the row at the adapter position leftwards across most of the list, as a finger does. */
	public static void swipe(AbsListView list, int position) {
		int header = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		layout(list.getRootView());
		if (position + header < list.getFirstVisiblePosition() || position + header > list.getLastVisiblePosition()) {
			list.setSelection(position + header); // the person scrolls the row into view
			layout(list.getRootView());
		}
		View row = list.getChildAt(position + header - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		float[] xs = { list.getWidth() * 0.9f, list.getWidth() * 0.8f, list.getWidth() * 0.5f, list.getWidth() * 0.1f };
		for (int i = 0; i < xs.length + 1; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xs[Math.min(i, xs.length - 1)], y, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	/** Drags the view downwards from its top, as a finger pulls to refresh. */
	public static void pull(View view) {
		layout(view.getRootView());
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) { // down at the top, nine moves, up at 0.9 of the height
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, view.getWidth() / 2f,
					Math.max(1, view.getHeight() * Math.min(i, 9) / 10f), 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	/** Lays the screen out at its window's size (480 x 800 before it has one), as its window would. */
	public static void layout(View root) {
		int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
	}

	/** Taps the view showing the text under root (see tap(String)). */
	public static void tap(View root, String text) {
		View v = findShown(root, text);
		if (v == null) {
			throw new IllegalStateException("nothing shows " + text);
		}
		for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
			if (at.getParent() instanceof AdapterView && !at.isClickable()) {
				AdapterView<?> list = (AdapterView<?>) at.getParent();
				int position = list.getPositionForView(at);
				list.performItemClick(at, position, list.getItemIdAtPosition(position));
				return;
			}
			if (at.isClickable()) {
				at.performClick();
				return;
			}
			if (at.getParent() instanceof ViewGroup && !(at.getParent() instanceof AdapterView)) {
				ViewGroup parent = (ViewGroup) at.getParent();
				for (int i = parent.indexOfChild(at) - 1; i >= 0; i--) {
					if (parent.getChildAt(i).isClickable() && parent.getChildAt(i).isShown()) {
						parent.getChildAt(i).performClick();
						return;
					}
				}
			}
		}
		v.performClick();
	}

	/** The view with the id that the person sees (the open menu's, the selected tab's or page's) before hidden ones. */
	private View view(String idName) {
		int id = idName.startsWith("android:") ? current.getResources().getIdentifier(idName.replace(":", ":id/"), null, null)
				: current.getResources().getIdentifier(idName, "id", PACKAGE);
		layout(current.getWindow().getDecorView());
		View v = onScreen(current.getWindow().getDecorView(), id);
		v = v != null ? v : current.findViewById(id);
		if (v == null && ShadowDialog.getLatestDialog() != null) {
			v = ShadowDialog.getLatestDialog().findViewById(id);
		}
		for (View popup : popups()) {
			v = v != null ? v : onScreen(popup, id);
		}
		if (v == null) {
			throw new IllegalStateException("no view " + idName + " on " + current.getClass().getSimpleName());
		}
		return v;
	}

	/** The popup windows shown over the screen (menus, pickers), laid out, the newest last. */
	public java.util.List<View> popups() {
		java.util.List<View> popups = new java.util.ArrayList<>();
		if (current == null) {
			return popups;
		}
		for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(current.getWindowManager()))
				.getViews()) {
			if (v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams && v.isShown()
					&& ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
				int width = v.getLayoutParams().width > 0 ? v.getLayoutParams().width
						: current.getWindow().getDecorView().getWidth() > 0 ? current.getWindow().getDecorView().getWidth() : 480;
				v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().height > 0 ? v.getLayoutParams().height : 800, View.MeasureSpec.AT_MOST));
				v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
				popups.add(v);
			}
		}
		return popups;
	}

	/** The view with the id under root that is on screen (shown, not a page scrolled away), or null. */
	private static View onScreen(View view, int id) {
		if (view.getId() == id && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = onScreen(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View findShown(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findShown(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View find(View view, Class<? extends View> kind) {
		if (kind.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), kind);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Delivers an SMS to the app as the telephony stack does: SMS_RECEIVED with a GSM PDU. */
	public static void deliverSms(String from, String text) throws Exception {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { SmsPdu.deliver(from, text) });
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
		idle();
	}

	/** Keeps the app's storage between starts, as a device does: restores it here. */
	public static void restoreStorage(File saved) throws IOException {
		copy(saved, RuntimeEnvironment.getApplication().getDataDir());
	}

	/** Saves the app's storage for the next start. */
	public static void saveStorage(File saved) throws IOException {
		copy(RuntimeEnvironment.getApplication().getDataDir(), saved);
	}

	private static void copy(File from, File to) throws IOException {
		for (String dir : new String[] { "shared_prefs", "databases", "files" }) {
			File[] files = new File(from, dir).listFiles();
			if (files == null) {
				continue;
			}
			new File(to, dir).mkdirs();
			for (File f : files) {
				if (f.isFile()) {
					Files.copy(f.toPath(), new File(new File(to, dir), f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** Prints the screen's visible text and saves a PNG of it. */
	public void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		String name = String.format(java.util.Locale.ROOT, "%02d-%s", ++screens, activity.getClass().getSimpleName());
		StringBuilder text = new StringBuilder();
		collectText(root, text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			text.append("\n  [dialog]");
			collectText(dialog.getWindow().getDecorView(), text);
		}
		for (View popup : popups()) {
			text.append("\n  [popup]");
			collectText(popup, text);
		}
		System.out.println("[host] screen " + name + ":" + text);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		for (View popup : popups()) { // drawn over the screen where the window manager put them
			Canvas over = new Canvas(bitmap);
			android.view.WindowManager.LayoutParams at = (android.view.WindowManager.LayoutParams) popup.getLayoutParams();
			over.translate(Math.max(0, Math.min(at.x, root.getWidth() - popup.getWidth())), (at.gravity & android.view.Gravity.BOTTOM) == android.view.Gravity.BOTTOM
					? root.getHeight() - popup.getHeight() - at.y : at.y);
			popup.draw(over);
		}
		FileOutputStream png = new FileOutputStream(new File(out, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
	}

	/** The visible text under root, one line a view. */
	public static String text(View root) {
		StringBuilder text = new StringBuilder();
		collectText(root, text);
		return text.toString();
	}

	private static void collectText(View view, StringBuilder text) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), text);
			}
		}
	}
}
