package com.NorteRel.cropimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Helpers of the crop screen.
 */
public class Util {

	/**
	 * Runs job on a new thread while a progress dialog with title and message is shown over
	 * activity. When the job ends, the dialog is dismissed through handler, on the thread that
	 * owns it.
	 */
	public static void startBackgroundJob(Activity activity, String title, String message,
			final Runnable job, Handler handler) {
		final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
		final Handler cleanupHandler = handler;
		new Thread(new Runnable() {
			public void run() {
				try {
					job.run();
				} finally {
					cleanupHandler.post(new Runnable() {
						public void run() {
							if (dialog.isShowing())
								dialog.dismiss();
						}
					});
				}
			}
		}).start();
	}
}
