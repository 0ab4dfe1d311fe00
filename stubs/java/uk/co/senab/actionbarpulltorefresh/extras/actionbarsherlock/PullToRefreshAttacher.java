/*
 * Stands in for ActionBar-PullToRefresh's ActionBarSherlock extra,
 * uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher (the only
 * version a registry serves lacks get(Activity)). A plain stand-in written from the app's calls.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.app.Activity;

import java.util.WeakHashMap;

/**
 * The pull-to-refresh attacher of an ActionBarSherlock activity: one per activity.
 */
public class PullToRefreshAttacher extends
		uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {

	private static final WeakHashMap<Activity, PullToRefreshAttacher> ATTACHERS = new WeakHashMap<Activity, PullToRefreshAttacher>();

	private PullToRefreshAttacher() {
	}

	/**
	 * The activity's attacher, made on the first call.
	 */
	public static PullToRefreshAttacher get(Activity activity) {
		PullToRefreshAttacher attacher = ATTACHERS.get(activity);
		if (attacher == null) {
			attacher = new PullToRefreshAttacher();
			ATTACHERS.put(activity, attacher);
		}
		return attacher;
	}
}
