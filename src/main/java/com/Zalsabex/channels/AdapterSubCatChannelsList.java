/*
 * Binds SubCatChannelList records to single-channel rows, each showing a localized title and a
 * landscape image loaded through the shared Universal Image Loader. getView inflates or reuses a
 * row, keeps its views in a ViewHolder tag, picks the title by the LANGUAGE preference, and loads
 * the image with a fade-in on first display.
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

public class AdapterSubCatChannelsList extends ArrayAdapter<SubCatChannelList> {
	public static final String BUNDLE_TITLE_AR = "TITLE_AR";
	public static final String BUNDLE_TITLE_EN = "TITLE_EN";
	public static final String BUNDLE_ID_SERV = "ID_SERV";

	private Activity mContext;
	class ViewHolder {
		TextView  channelTitle;
		ImageView channelImage, ic_ifSubscribed;
	}

	private ArrayList<SubCatChannelList> mList;

	//images
	private ImageLoader  imageLoader;
	private DisplayImageOptions options;
	ImageLoadingListener animationListener = new AnimateFirstDisplayListener();

	/**
	 * Fades a loaded image in over 500 ms only the first time its URI completes in this adapter,
	 * tracking shown URIs in the synchronized list.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>()); 

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri); 
				if (firstDisplay){
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public AdapterSubCatChannelsList(Activity context, ArrayList<SubCatChannelList> list) {

		super(context, R.layout.row_all_channels, list); 
		this.mList = list;
		this.mContext = context;

		ImageLoaderInit.initImageLoader(context);
		imageLoader = ImageLoader.getInstance();

		// Empty, failing and still-loading images all show default_channel_land. Bitmaps are
		// cached in memory and on disk as RGB_565.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_channel_land)
		.showImageForEmptyUri(R.drawable.default_channel_land)
		.showImageOnFail(R.drawable.default_channel_land)
		.considerExifParams(true)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	/**
	 * A fresh row is inflated without attaching it to the parent, and its three views are cached
	 * as the tag so that reused rows skip the lookups.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{  
		View row = convertView;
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

		//Channel title 
		if (Methods.getPref(mContext, "LANGUAGE").equalsIgnoreCase("UR")) 
		{
			// UR matches ignoring case, only the exact string "AR" selects Arabic, and all other
			// values show English.
			holder.channelTitle.setText(mList.get(position).titleUr);
		}else if (Methods.getPref(mContext, "LANGUAGE").equals("AR")) 
		{
			holder.channelTitle.setText(mList.get(position).titleAr);
		}else
		{
			holder.channelTitle.setText(mList.get(position).titleEn);
		}
		 
		//Channel image	       
		if (!mList.get(position).imageLinkLandScape.equals("") && !mList.get(position).imageLinkLandScape.equals("0")) 
		{
			imageLoader.displayImage(mList.get(position).imageLinkLandScape, holder.channelImage, options, animationListener); 
		}else{
			// An empty link or "0" cancels any pending load on the reused view before the default
			// drawable is set, so an older request cannot replace it.
			imageLoader.cancelDisplayTask(holder.channelImage);
			holder.channelImage.setImageResource(R.drawable.default_channel_land);   
		}
		// The subscribed badge is hidden for every row whatever the record holds, and INVISIBLE
		// keeps its space in the layout.
		holder.ic_ifSubscribed.setVisibility(View.INVISIBLE);

		return row;
	}
}
