/*
 * Stand-in for the device: runs the app in Robolectric from the manifest's launcher activity,
 * follows every activity and service that the app itself starts, and for each screen prints its
 * visible text and saves a PNG of it (under target/screens, or -Dhost.out).
 * It does the host's part only: it presses nothing and changes nothing in the app.
 */
package com.Zalsabex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class Host {

	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private final File out;
	private int screens;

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
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		activities.add(controller);
		idle();
		if (!controller.get().isFinishing()) {
			show(controller.get());
		}
		return follow(controller.get());
	}

	/** Follows the activities and services that the app has started since the last call. */
	public Activity follow(Activity current) throws Exception {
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
