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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

	public Host() {
		out = new File(System.getProperty("host.out", "target/screens"));
		out.mkdirs();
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
		current = Robolectric.buildActivity(cls, intent).setup().get();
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
				continue;
			}
			return start(next);
		}
		return current;
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		System.out.println("[host] service " + cls.getSimpleName());
		Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		idle();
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
			case "type":
				((TextView) view(w[1])).setText(w.length > 2 ? w[2] : "");
				break;
			case "select":
				((AdapterView<?>) view(w[1])).setSelection(Integer.parseInt(w[2]));
				idle();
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
			case "wait":
				await(Long.parseLong(w[1]));
				after();
				break;
			case "show":
				show(current);
				break;
			default:
				throw new IllegalArgumentException("unknown action: " + line);
			}
		}
		in.close();
	}

	private void after() throws Exception {
		idle();
		if (ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			System.out.println("[host] toast: " + ShadowToast.getTextOfLatestToast());
		}
		Activity before = current;
		follow();
		if (current == before && !current.isFinishing()) {
			show(current);
		}
	}

	private View view(String idName) {
		int id = current.getResources().getIdentifier(idName, "id", PACKAGE);
		View v = current.findViewById(id);
		if (v == null && ShadowDialog.getLatestDialog() != null) {
			v = ShadowDialog.getLatestDialog().findViewById(id);
		}
		if (v == null) {
			throw new IllegalStateException("no view " + idName + " on " + current.getClass().getSimpleName());
		}
		return v;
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
		String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
		StringBuilder text = new StringBuilder();
		collectText(root, text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			text.append("\n  [dialog]");
			collectText(dialog.getWindow().getDecorView(), text);
		}
		System.out.println("[host] screen " + name + ":" + text);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream(new File(out, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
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
