/*
 * An empty Sherlock fragment with no view of its own; the public no-argument constructor lets the
 * system recreate it.
 */
package com.Zalsabex.profiles;

import com.actionbarsherlock.app.SherlockFragment;

public class TimelineFragment extends SherlockFragment {

    public TimelineFragment() {

    }

    public static TimelineFragment newInstance() {
        TimelineFragment fragment = new TimelineFragment();

        return fragment;
    }
}
