/*
 * Renders a list of SubChannelObject rows, each showing up to three channel tiles. getView reuses
 * rows through a ViewHolder kept in the row's tag. Even positions show only the first tile and
 * hide secondPart. Odd positions also fill the second and third tiles when those beans are
 * non-null. Images come from the Universal Image Loader singleton with landscape or square options
 * and fall back to placeholder drawables. Subscription badges are read from the chatDbAdapter
 * singleton, and tapping a tile whose isChannel1 is "true" opens ChannelActivity with that
 * channel's titles and ids in a Bundle.
 */
package com.Zalsabex.channels;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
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

public class AdapterSubCatChannelsNabz extends ArrayAdapter<SubChannelObject> {

	/**
	 * Shared Universal Image Loader instance, taken in the constructor after initImageLoader has
	 * run.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions optionsLand;

	/**
	 * Bundle keys under which every click handler below puts the channel extras for
	 * ChannelActivity.
	 */
	public static final String BUNDLE_TITLE_AR = "TITLE_AR";
	public static final String BUNDLE_TITLE_EN = "TITLE_EN";
	public static final String BUNDLE_ID_SERV = "ID_SERV";
	public static final String BUNDLE_MAIN_ID = "MAIN_ID";
	private DisplayImageOptions optionsSquare;
	private Activity mContext;

	/**
	 * One holder field for the whole adapter, reassigned on every getView call, so it only ever
	 * refers to the row being bound at that moment.
	 */
	private ViewHolder holder;
	public String titleAr1, titleEn1, titleUr1, idServ1, isChannel1,
			imageLinkLandScape1, imageLinkSquare1, version1;
	public String iD1;
	private ArrayList<SubChannelObject> mList;
	/**
	 * A single listener for every load in this adapter, so its record of already-faded URIs spans
	 * all rows and tiles.
	 */
	private ImageLoadingListener animationListener = new AnimateFirstDisplayListener();

	public AdapterSubCatChannelsNabz(Activity context,
			ArrayList<SubChannelObject> list) {
		// The list reference is handed to ArrayAdapter and also kept as mList, so getCount and the
		// mList.get(position) lookups in getView read the same list.
		super(context, R.layout.row_sub_cat_channel, list);

		this.mList = list;
		this.mContext = context;

		// Runs before ImageLoader.getInstance() so the loader is configured before any
		// displayImage call.
		ImageLoaderInit.initImageLoader(mContext);

		imageLoader = ImageLoader.getInstance();
		// The landscape placeholder covers three cases: while loading, for an empty URI, and on
		// failure. RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap
		// memory, and results are cached in memory and on disc.
		optionsLand = new DisplayImageOptions.Builder()

		.showImageOnLoading(R.drawable.default_channel_land).showImageForEmptyUri(R.drawable.default_channel_land).showImageOnFail(R.drawable.default_channel_land).considerExifParams(true).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Same settings as optionsLand but with the square placeholder, used only when a tile
		// falls back to its square image.
		optionsSquare = new DisplayImageOptions.Builder()

		.showImageOnLoading(R.drawable.default_channel_square).showImageForEmptyUri(R.drawable.default_channel_square).showImageOnFail(R.drawable.default_channel_square).considerExifParams(true).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A new row inflates the layout and looks up its children once, then stores them in the
		// tag. A recycled row reads them back from the tag instead.
		if (row == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.row_sub_cat_channel, parent, false);
			holder = new ViewHolder();
			holder.image1 = (ImageView) row.findViewById(R.id.image1);
			holder.image2 = (ImageView) row.findViewById(R.id.image2);
			holder.image3 = (ImageView) row.findViewById(R.id.image3);
			holder.rllayout3 = (RelativeLayout) row.findViewById(R.id.rllayout3);
			holder.imageTitle1 = (TextView) row.findViewById(R.id.imageTitle1);
			holder.imageTitle2 = (TextView) row.findViewById(R.id.imageTitle2);
			holder.imageTitle3 = (TextView) row.findViewById(R.id.imageTitle3);
			holder.ifSubscribed1 = (ImageView) row.findViewById(R.id.ifSubscribed1);
			holder.ifSubscribed2 = (ImageView) row.findViewById(R.id.ifSubscribed2);
			holder.ifSubscribed3 = (ImageView) row.findViewById(R.id.ifSubscribed3);
			holder.titlebckg1 = (ImageView) row.findViewById(R.id.titlebckg1);
			holder.secondPart = (LinearLayout) row.findViewById(R.id.secondPart);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Position parity picks the layout: position 4 shows one tile with secondPart hidden,
		// while position 5 may show up to three.
		if (position % 2 == 0) {

			holder.secondPart.setVisibility(View.GONE);
			final SubChannelObject subchannelobject = mList.get(position);
			final SubChannelBean subchannelbean = subchannelobject.getFirstChannel();

			// A LANGUAGE preference of "EN", in any case, selects the English title. Every other
			// value shows the Arabic title.
			if (Methods.getPref(mContext, "LANGUAGE").equalsIgnoreCase("EN")) {
				holder.imageTitle1.setText(subchannelbean.titleEn1);
			}
			else {
				holder.imageTitle1.setText(subchannelbean.titleAr1);
			}

			// A link counts as present unless it is "" or "0". Otherwise the pending load is
			// cancelled so a recycled ImageView cannot later receive an older row's image, and the
			// landscape placeholder is set.
			if (!subchannelbean.imageLinkLandScape1.equals("") && !subchannelbean.imageLinkLandScape1.equals("0")) {
				imageLoader.displayImage(subchannelbean.imageLinkLandScape1, holder.image1, optionsLand, animationListener);

			}
			else {
				imageLoader.cancelDisplayTask(holder.image1);
				holder.image1.setImageResource(R.drawable.default_channel_land);
			}

			// Check if subscribed
			if (chatDbAdapter.getInstance().ifSubscribedMainChannel(subchannelbean.idServ1)) {
				holder.ifSubscribed1.setVisibility(View.VISIBLE);
			}
			else {
				holder.ifSubscribed1.setVisibility(View.INVISIBLE);
			}

			if ((subchannelbean.imageLinkLandScape1.equals("") || subchannelbean.imageLinkLandScape1.equals("0")) && !subchannelbean.imageLinkSquare1.equals("") && !subchannelbean.imageLinkSquare1.equals("0")) {
				imageLoader.displayImage(subchannelbean.imageLinkSquare1, holder.image1, optionsSquare, animationListener);

			}
			else if (subchannelbean.imageLinkLandScape1.equals("") || subchannelbean.imageLinkLandScape1.equals("0")) {
				holder.image1.setImageResource(R.drawable.default_channel_square);
			}

			if (chatDbAdapter.getInstance().ifSubscribedMainChannel(subchannelbean.idServ1)) {
				holder.ifSubscribed1.setVisibility(View.VISIBLE);
			}
			else {
				holder.ifSubscribed1.setVisibility(View.INVISIBLE);
			}

			// Open the channel
			holder.image1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if(subchannelbean.isChannel1.equals("true")){
						Intent mainChannelIntent = new Intent(mContext, ChannelActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString(BUNDLE_TITLE_AR, subchannelbean.titleAr1);
						bundle.putString(BUNDLE_TITLE_EN, subchannelbean.titleEn1);
						bundle.putString(BUNDLE_ID_SERV, subchannelbean.idServ1);
						bundle.putString(BUNDLE_MAIN_ID, subchannelbean.mainId1);
						// The position is stored under a literal key, not one of the BUNDLE_
						// constants.
						bundle.putInt("BUNDLE_CHANNEL_POSITION", position);
						mainChannelIntent.putExtras(bundle);
						mContext.startActivity(mainChannelIntent);
					}

				}
			});

		}
		else {

			final SubChannelObject subchannelobject = mList.get(position);
			final SubChannelBean subchannelbean = subchannelobject.getFirstChannel();
			final SubChannelBean subchannelbeansecond = subchannelobject.getSecondChannel();
			final SubChannelBean subchannelbeanthird = subchannelobject.getThirdChannel();

			// A recycled row may arrive with secondPart hidden, so it is made visible again here.
			// This link is passed straight to the loader without the "" or "0" check used for the
			// first tile, so an empty URI gets the landscape placeholder from optionsLand.
			if (subchannelbeansecond != null) {
				// A recycled row may have had this part hidden
				holder.secondPart.setVisibility(View.VISIBLE);
				imageLoader.displayImage(subchannelbeansecond.imageLinkLandScape1, holder.image2, optionsLand, animationListener);

				if (chatDbAdapter.getInstance().ifSubscribedMainChannel(subchannelbeansecond.idServ1)) {
					holder.ifSubscribed2.setVisibility(View.VISIBLE);
				}
				else {
					holder.ifSubscribed2.setVisibility(View.INVISIBLE);
				}

				if (Methods.getPref(mContext, "LANGUAGE").equalsIgnoreCase("EN")) {
					holder.imageTitle2.setText(subchannelbeansecond.titleEn1);
				}
				else {
					holder.imageTitle2.setText(subchannelbeansecond.titleAr1);
				}
				holder.image2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if(subchannelbeansecond.isChannel1.equals("true")){
							Intent mainChannelIntent = new Intent(mContext, ChannelActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString(BUNDLE_TITLE_AR, subchannelbeansecond.titleAr1);
							bundle.putString(BUNDLE_TITLE_EN, subchannelbeansecond.titleEn1);
							bundle.putString(BUNDLE_ID_SERV, subchannelbeansecond.idServ1);
							bundle.putString(BUNDLE_MAIN_ID, subchannelbeansecond.mainId1);
							bundle.putInt("BUNDLE_CHANNEL_POSITION", position);
							mainChannelIntent.putExtras(bundle);
							mContext.startActivity(mainChannelIntent);
						}

					}
				});
			}
			else {

				// Any exception from hiding the second part is swallowed silently.
				try {
					holder.secondPart.setVisibility(View.GONE);
				} catch (Exception e) {

				}

			}

			// Same pattern as the second tile: rllayout3 is shown and filled when a third bean
			// exists and hidden otherwise.
			if (subchannelbeanthird != null) {
				// A recycled row may have had this part hidden
				holder.rllayout3.setVisibility(View.VISIBLE);
				imageLoader.displayImage(subchannelbeanthird.imageLinkLandScape1, holder.image3, optionsLand, animationListener);

				if (chatDbAdapter.getInstance().ifSubscribedMainChannel(subchannelbeanthird.idServ1)) {
					holder.ifSubscribed3.setVisibility(View.VISIBLE);
				}
				else {
					holder.ifSubscribed3.setVisibility(View.INVISIBLE);
				}

				if (Methods.getPref(mContext, "LANGUAGE").equalsIgnoreCase("EN")) {
					holder.imageTitle3.setText(subchannelbeanthird.titleEn1);
				}
				else {
					holder.imageTitle3.setText(subchannelbeanthird.titleAr1);
				}
				holder.image3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if(subchannelbeanthird.isChannel1.equals("true")){
							Intent mainChannelIntent = new Intent(mContext, ChannelActivity.class);
							Bundle bundle = new Bundle();

							bundle.putString(BUNDLE_TITLE_AR, subchannelbeanthird.titleAr1);
							bundle.putString(BUNDLE_TITLE_EN, subchannelbeanthird.titleEn1);
							bundle.putString(BUNDLE_ID_SERV, subchannelbeanthird.idServ1);
							bundle.putString(BUNDLE_MAIN_ID, subchannelbeanthird.mainId1);
							bundle.putInt("BUNDLE_CHANNEL_POSITION", position);
							mainChannelIntent.putExtras(bundle);
							mContext.startActivity(mainChannelIntent);
						}

					}
				});
			}
			else {

				try {
					holder.rllayout3.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// The first tile in odd rows follows the even-row steps. The one difference is that
			// the badge also shows when the bean's isSubscription() is true, even if chatDbAdapter
			// reports no subscription.
			if (Methods.getPref(mContext, "LANGUAGE").equalsIgnoreCase("EN")) {
				holder.imageTitle1.setText(subchannelbean.titleEn1);
			}
			else {
				holder.imageTitle1.setText(subchannelbean.titleAr1);
			}

			if (!subchannelbean.imageLinkLandScape1.equals("") && !subchannelbean.imageLinkLandScape1.equals("0")) {
				imageLoader.displayImage(subchannelbean.imageLinkLandScape1, holder.image1, optionsLand, animationListener);

			}
			else {
				imageLoader.cancelDisplayTask(holder.image1);
				holder.image1.setImageResource(R.drawable.default_channel_land);
			}

			if (chatDbAdapter.getInstance().ifSubscribedMainChannel(subchannelbean.idServ1) || subchannelbean.isSubscription()) {
				holder.ifSubscribed1.setVisibility(View.VISIBLE);
			}
			else {
				holder.ifSubscribed1.setVisibility(View.INVISIBLE);
			}

			if ((subchannelbean.imageLinkLandScape1.equals("") || subchannelbean.imageLinkLandScape1.equals("0")) && !subchannelbean.imageLinkSquare1.equals("") && !subchannelbean.imageLinkSquare1.equals("0")) {
				imageLoader.displayImage(subchannelbean.imageLinkSquare1, holder.image1, optionsSquare, animationListener);

			}
			else if (subchannelbean.imageLinkLandScape1.equals("") || subchannelbean.imageLinkLandScape1.equals("0")) {
				holder.image1.setImageResource(R.drawable.default_channel_square);
			}

			if (chatDbAdapter.getInstance().ifSubscribedMainChannel(subchannelbean.idServ1) || subchannelbean.isSubscription()) {
				holder.ifSubscribed1.setVisibility(View.VISIBLE);
			}
			else {
				holder.ifSubscribed1.setVisibility(View.INVISIBLE);
			}

			holder.image1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if(subchannelbean.isChannel1.equals("true")){
						Intent mainChannelIntent = new Intent(mContext, ChannelActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString(BUNDLE_TITLE_AR, subchannelbean.titleAr1);
						bundle.putString(BUNDLE_TITLE_EN, subchannelbean.titleEn1);
						bundle.putString(BUNDLE_ID_SERV, subchannelbean.idServ1);
						bundle.putString(BUNDLE_MAIN_ID, subchannelbean.mainId1);
						bundle.putInt("BUNDLE_CHANNEL_POSITION", position);
						mainChannelIntent.putExtras(bundle);
						mContext.startActivity(mainChannelIntent);
					}

				}
			});

		}

		return row;
	}

	/**
	 * Caches the child views of one inflated row so getView avoids repeated findViewById calls on
	 * recycled rows.
	 */
	class ViewHolder {

		ImageView image1;
		ImageView image2;
		ImageView image3;

		TextView imageTitle1, imageTitle2, imageTitle3;

		ImageView ifSubscribed1;
		ImageView ifSubscribed2;
		ImageView ifSubscribed3;

		ImageView titlebckg1;
		LinearLayout secondPart;
		RelativeLayout rllayout3;

	}

	/**
	 * Fades an image in only the first time its URI finishes loading. Later loads of the same URI,
	 * such as cache hits after scrolling, appear at once.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Synchronized so concurrent callbacks are serialised. URIs are only ever added, so the
		 * list grows by one entry for each distinct URI shown.
		 */
		List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is ignored, and a view that is not an ImageView fails the cast and is
			// caught below.
			if (loadedImage != null) {

				try {
					ImageView imageView = (ImageView) view;

					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						// The fade lasts 500 ms.
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
}
