package com.Zalsabex.channels;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.ImageLoaderInit;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Feed list of one channel (ChannelContentActivity, MyChannelContentActivity). Each row shows a
 * feed's title, description, link and time, with its picture for image feeds and its thumbnail
 * for video/audio feeds; rows are grouped under sticky headers by the day of the feed date.
 */
public class AdapterFeedContent extends ArrayAdapter<FeedContentBean> implements StickyListHeadersAdapter {

	private ArrayList<FeedContentBean> mList;
	private Activity mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public AdapterFeedContent(Activity context, ArrayList<FeedContentBean> list) {
		super(context, R.layout.row_feed_content, list);
		this.mList = list;
		this.mContext = context;
		ImageLoaderInit.initImageLoader(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultimage).showImageForEmptyUri(R.drawable.defaultimage).showImageOnFail(R.drawable.defaultimage)
				.considerExifParams(true).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	class ViewHolder {
		ImageView feedImage;
		TextView feedChannelName, feedTitle, feedDescription, feedLink, feedTime;
	}

	class HeaderViewHolder {
		TextView feedDay;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		View row = view;
		ViewHolder holder = null;

		if (row == null) {

			row = mContext.getLayoutInflater().inflate(R.layout.row_feed_content, parent, false);
			holder = new ViewHolder();
			holder.feedImage = (ImageView) row.findViewById(R.id.feedImage);
			holder.feedChannelName = (TextView) row.findViewById(R.id.feedChannelName);
			holder.feedTitle = (TextView) row.findViewById(R.id.feedTitle);
			holder.feedDescription = (TextView) row.findViewById(R.id.feedDescription);
			holder.feedLink = (TextView) row.findViewById(R.id.feedLink);
			holder.feedTime = (TextView) row.findViewById(R.id.feedTime);
			row.setTag(holder);
		} else {

			holder = (ViewHolder) row.getTag();
		}

		FeedContentBean feed = mList.get(pos);

		showChannelName(holder.feedChannelName, feed);
		holder.feedTitle.setText(feed.title);
		holder.feedDescription.setText(feed.description);
		setTextOrHide(holder.feedLink, feed.link);
		holder.feedTime.setText(getTime(feed.date));
		displayFeedImage(feed, holder.feedImage);

		return row;
	}

	@Override
	public View getHeaderView(int pos, View view, ViewGroup parent) {

		View header = view;
		HeaderViewHolder holder = null;

		if (header == null) {

			header = mContext.getLayoutInflater().inflate(R.layout.header_feed_day, parent, false);
			holder = new HeaderViewHolder();
			holder.feedDay = (TextView) header.findViewById(R.id.feedDay);
			header.setTag(holder);
		} else {

			holder = (HeaderViewHolder) header.getTag();
		}

		holder.feedDay.setText(getDay(mList.get(pos).date));

		return header;
	}

	/**
	 * Feeds of the same day share a header.
	 */
	@Override
	public long getHeaderId(int pos) {

		return getDay(mList.get(pos).date).hashCode();
	}

	/**
	 * The channel is known on this screen: its name is not repeated on every row.
	 */
	protected void showChannelName(TextView channelName, FeedContentBean feed) {

		channelName.setVisibility(View.GONE);
	}

	/**
	 * Text feeds have no picture; image feeds show the file (or its thumbnail), video and audio
	 * feeds their thumbnail or the default video / music picture.
	 */
	private void displayFeedImage(FeedContentBean feed, ImageView image) {

		if (feed.type.equalsIgnoreCase(ChannelContentActivity.TEXT_FEED)) {

			image.setVisibility(View.GONE);
			return;
		}
		image.setVisibility(View.VISIBLE);

		String link = feed.fileThumbUrl;
		if (feed.type.equalsIgnoreCase(ChannelContentActivity.IMAGE_FEED) && (link == null || link.equals("") || link.equals("0")))
			link = feed.url;

		if (link == null || link.equals("") || link.equals("0")) {

			if (feed.type.equalsIgnoreCase(ChannelContentActivity.VIDEO_FEED))
				image.setImageResource(R.drawable.defaultvideo);
			else if (feed.type.equalsIgnoreCase(ChannelContentActivity.AUDIO_FEED))
				image.setImageResource(R.drawable.defaultmusic);
			else
				image.setImageResource(R.drawable.defaultimage);
		} else {

			imageLoader.displayImage(link, image, options);
		}
	}

	private void setTextOrHide(TextView view, String text) {

		if (text == null || text.equals("") || text.equals("0")) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}

	/**
	 * Day part of a feed date such as "2014-03-02 10:15:00" (the text before the first space or
	 * "T"); the whole date when it has no time part.
	 */
	static String getDay(String date) {

		if (date == null)
			return "";
		int end = date.indexOf(' ');
		if (end < 0)
			end = date.indexOf('T');
		return end < 0 ? date : date.substring(0, end);
	}

	/**
	 * Time part of a feed date, the text after the day.
	 */
	static String getTime(String date) {

		if (date == null)
			return "";
		String day = getDay(date);
		return day.length() < date.length() ? date.substring(day.length() + 1) : "";
	}
}
