/*
 * Renders the all-channels list: each row shows a title chosen by the LANGUAGE preference and a
 * landscape image loaded through Universal Image Loader, with a placeholder when the link is
 * missing. Rows are recycled through a ViewHolder, and each image fades in only on its first
 * display.
 */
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
import com.Zalsabex.utilities.Methods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AdapterAllChannelsList extends ArrayAdapter<MainChannel> {

	/**
	 * The same list reference is handed to ArrayAdapter, and getView indexes it directly by
	 * position.
	 */
	private ArrayList<MainChannel> mList;
	private Activity mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public AdapterAllChannelsList(Activity context, ArrayList<MainChannel> list) {
		super(context, R.layout.row_all_channels, list);
		this.mList = list;
		this.mContext = context;
		ImageLoaderInit.initImageLoader(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_channel_land).showImageForEmptyUri(R.drawable.default_channel_land).showImageOnFail(R.drawable.default_channel_land)
				.considerExifParams(true).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	class ViewHolder {
		ImageView channelImage, ic_ifSubscribed;
		TextView channelTitle;
	}

	ImageLoadingListener animationListener = new AnimateFirstDisplayListener();

	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Gains one entry per distinct URI and is never trimmed, so each URI fades in only once
		 * for this adapter's lifetime.
		 */
		List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		View row = view;
		ViewHolder holder = null;

		if (row == null) {

			row = mContext.getLayoutInflater().inflate(R.layout.row_all_channels, parent, false);
			holder = new ViewHolder();
			holder.channelImage = (ImageView) row.findViewById(R.id.channelImage);
			holder.channelTitle = (TextView) row.findViewById(R.id.channelTitle);
			holder.ic_ifSubscribed = (ImageView) row.findViewById(R.id.ic_ifSubscribed);
			row.setTag(holder);
		} else {

			holder = (ViewHolder) row.getTag();
		}

		// English titles are used only when LANGUAGE is exactly "EN"; every other value shows the
		// Arabic title.
		if (Methods.getPref(mContext, "LANGUAGE").equals("EN")) {

			holder.channelTitle.setText(mList.get(pos).titleEn);
		} else {

			holder.channelTitle.setText(mList.get(pos).titleAr);
		}
		// Empty or "0" links get the placeholder; the pending load for the recycled view is
		// cancelled so an earlier row's image cannot overwrite it.
		if (mList.get(pos).imageLinkLandScape.equals("") || mList.get(pos).imageLinkLandScape.equals("0")) {

			imageLoader.cancelDisplayTask(holder.channelImage);
			holder.channelImage.setImageResource(R.drawable.default_channel_land);
		} else {

			imageLoader.displayImage(mList.get(pos).imageLinkLandScape, holder.channelImage, options, animationListener);
		}

		// The subscription icon is hidden on every row, whatever the channel.
		holder.ic_ifSubscribed.setVisibility(View.INVISIBLE);

		return row;
	}

}
