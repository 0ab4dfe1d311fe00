package com.Zalsabex.channels;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.Zalsabex.utilities.Methods;

import java.util.ArrayList;

/**
 * Feed list of all subscribed channels (RecentUpdatesActivity): the rows of AdapterFeedContent,
 * each also naming the channel the feed came from (English name when the app language is "EN",
 * else the Arabic one).
 */
public class AdapterFeedRecentUpdates extends AdapterFeedContent {

	private Activity mContext;

	public AdapterFeedRecentUpdates(Activity context, ArrayList<FeedContentBean> list) {
		super(context, list);
		this.mContext = context;
	}

	@Override
	protected void showChannelName(TextView channelName, FeedContentBean feed) {

		channelName.setVisibility(View.VISIBLE);
		if (Methods.getPref(mContext, "LANGUAGE").equals("EN")) {

			channelName.setText(feed.channelNameEn);
		} else {

			channelName.setText(feed.channelNameAr);
		}
	}
}
