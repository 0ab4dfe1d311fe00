/*
 * Binds a list of SubCatChannelGrid records to grid rows. Each even position shows a single wide
 * tile, and each odd position shows up to three tiles. getView inflates or reuses a row and keeps
 * its views in a ViewHolder. It then fills titles according to the LANGUAGE preference, loads
 * images through the shared Universal Image Loader with one of two option sets, and asks
 * chatDbAdapter which channels are subscribed. Tapping a tile whose isChannel flag is "true" opens
 * ChannelActivity, passing the tile's titles and ids under the BUNDLE_ keys.
 */
package com.Zalsabex.channels;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class AdapterSubCatChannelsGrid extends ArrayAdapter<SubCatChannelGrid> {
	/**
	 * Extras keys written by the tile click handlers when they open ChannelActivity; the receiving
	 * screen must read the same strings.
	 */
	public static final String BUNDLE_TITLE_AR = "TITLE_AR";
	public static final String BUNDLE_TITLE_EN = "TITLE_EN";
	public static final String BUNDLE_ID_SERV = "ID_SERV";
	public static final String BUNDLE_MAIN_ID = "MAIN_ID";

	private Activity mContext;
	/**
	 * Reassigned on each getView call to the holder of the row being bound, so it always refers to
	 * the row bound most recently.
	 */
	private ViewHolder holder;

	private ArrayList<SubCatChannelGrid> mList;

	//images
	private ImageLoader imageLoader;
	/**
	 * Landscape options fall back to default_channel_land and square options to
	 * default_channel_square while loading, for an empty URI and on failure. Both cache in memory
	 * and on disk as RGB_565, two bytes per pixel.
	 */
	private DisplayImageOptions optionsLand;
	private DisplayImageOptions optionsSquare;
	private ImageLoadingListener animationListener = new AnimateFirstDisplayListener();

	public String iD1;
	public String titleAr1;
	public String titleEn1;
	public String titleUr1;
	public String imageLinkSquare1;
	public String imageLinkLandScape1;
	public String idServ1;
	public String isChannel1;
	public String version1;

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading in this adapter.
	 * Later loads of the same URI, such as when a recycled row is rebound, appear without
	 * animation.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>()); 

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				// If the view is not an ImageView, the ClassCastException is caught and printed so
				// the load callback does not throw.
				try{
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri); 
					if (firstDisplay){
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}catch (Exception ex) {
					ex.printStackTrace();
				}
		}
		}}

	public AdapterSubCatChannelsGrid(Activity context, ArrayList<SubCatChannelGrid> list) {

		super(context, R.layout.row_sub_cat_channel, list); 
		this.mList = list;
		this.mContext = context;

		// The shared loader is configured before getInstance is used, because Universal Image
		// Loader will not display images until it has been initialised.
		ImageLoaderInit.initImageLoader(context);
		imageLoader = ImageLoader.getInstance();
		 
		//land scape
		optionsLand = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_channel_land)
		.showImageForEmptyUri(R.drawable.default_channel_land)
		.showImageOnFail(R.drawable.default_channel_land)
		.considerExifParams(true)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		//square
		optionsSquare = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_channel_square)
		.showImageForEmptyUri(R.drawable.default_channel_square)
		.showImageOnFail(R.drawable.default_channel_square)
		.considerExifParams(true)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	/**
	 * Builds the row for one position: position 4 takes case 0 and shows only tile 1 in landscape,
	 * while position 5 takes case 1 and shows up to three tiles. Click listeners are attached
	 * again on every call, so a recycled row opens the item it now shows.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 

		View convertView1 = convertView;

			// A new row is inflated without attaching it to the parent, since the grid adds it
			// itself. Its child views are looked up once and stored as the tag, so reused rows
			// skip findViewById.
			if (convertView1 == null) {		
				convertView1 = mContext.getLayoutInflater().inflate(R.layout.row_sub_cat_channel, parent, false);

				holder = new ViewHolder();
				holder.image1 = (ImageView) convertView1.findViewById(R.id.image1);
				holder.imageTitle1 = (TextView) convertView1.findViewById(R.id.imageTitle1);
				holder.ifSubscribed1 = (ImageView) convertView1.findViewById(R.id.ifSubscribed1);

				holder.image2 = (ImageView) convertView1.findViewById(R.id.image2);
				holder.imageTitle2 = (TextView) convertView1.findViewById(R.id.imageTitle2);
				holder.ifSubscribed2 = (ImageView) convertView1.findViewById(R.id.ifSubscribed2);

				holder.image3 = (ImageView) convertView1.findViewById(R.id.image3);
				holder.imageTitle3 = (TextView) convertView1.findViewById(R.id.imageTitle3);
				holder.ifSubscribed3 = (ImageView) convertView1.findViewById(R.id.ifSubscribed3);

				holder.titlebckg1 = (ImageView) convertView1.findViewById(R.id.titlebckg1);
				holder.titlebckg2 = (ImageView) convertView1.findViewById(R.id.titlebckg2);
				holder.titlebckg3 = (ImageView) convertView1.findViewById(R.id.titlebckg3);

				holder.secondPart = (LinearLayout) convertView1.findViewById(R.id.secondPart);
				convertView1.setTag(holder); 
			} else {
				holder = (ViewHolder) convertView1.getTag();
			}


			switch(position%2)
			{
			
			case 0:
				// Even rows hide the second part and clear tiles 2 and 3, because a recycled row
				// may still hold an odd row's images and titles.
				holder.secondPart.setVisibility(convertView1.GONE);
				holder.titlebckg1.setVisibility(convertView1.VISIBLE);

				holder.image2.setImageBitmap(null);
				holder.ifSubscribed2.setVisibility(convertView1.GONE);
				holder.imageTitle2.setVisibility(convertView1.GONE);

				holder.image3.setImageBitmap(null);
				holder.ifSubscribed3.setVisibility(convertView1.GONE);
				holder.imageTitle3.setVisibility(convertView1.GONE);

				holder.titlebckg2.setVisibility(convertView1.GONE);
				holder.titlebckg3.setVisibility(convertView1.GONE);

				// Any LANGUAGE value other than EN, compared ignoring case, shows the Arabic title
				// here.
				if (Methods.getPref(mContext, "LANGUAGE").equalsIgnoreCase("EN"))
				{
					holder.imageTitle1.setText(mList.get(position).titleEn1);
				}else
				{
					holder.imageTitle1.setText(mList.get(position).titleAr1);
				}

				// An empty link or the text "0" counts as no image. The pending load for the view
				// is cancelled so that an earlier request on the recycled view cannot overwrite
				// the default drawable.
				if (!mList.get(position).imageLinkLandScape1.equals("") && !mList.get(position).imageLinkLandScape1.equals("0")) 
				{
					imageLoader.displayImage(mList.get(position).imageLinkLandScape1, holder.image1, optionsLand, animationListener);
				}else{ 
					imageLoader.cancelDisplayTask(holder.image1);
					holder.image1.setImageResource(R.drawable.default_channel_land);
				}

				// The badge uses INVISIBLE rather than GONE, so the tile keeps the same layout
				// whether or not the channel is subscribed.
				if (chatDbAdapter.getInstance().ifSubscribedMainChannel(mList.get(position).idServ1)) { 
					holder.ifSubscribed1.setVisibility(convertView1.VISIBLE);
				}else{ 
					holder.ifSubscribed1.setVisibility(convertView1.INVISIBLE);
				}

				break;

			case 1:
				// Odd rows first make every slot visible, undoing GONE states left by an even row
				// or by an odd row with fewer tiles; unused slots are hidden again further down.
				holder.secondPart.setVisibility(convertView1.VISIBLE);

				holder.image2.setVisibility(convertView1.VISIBLE); 
				holder.ifSubscribed2.setVisibility(convertView1.VISIBLE);
				holder.imageTitle2.setVisibility(convertView1.VISIBLE);

				holder.image3.setVisibility(convertView1.VISIBLE);
				holder.ifSubscribed3.setVisibility(convertView1.VISIBLE);
				holder.imageTitle3.setVisibility(convertView1.VISIBLE);

				holder.titlebckg1.setVisibility(convertView1.VISIBLE);
				holder.titlebckg2.setVisibility(convertView1.VISIBLE);
				holder.titlebckg3.setVisibility(convertView1.VISIBLE);

				// UR matches ignoring case, but only the exact string "AR" selects Arabic; any
				// other value, including "ar", shows English.
				if (Methods.getPref(mContext, "LANGUAGE").equalsIgnoreCase("UR")) 
				{ 
					holder.imageTitle1.setText(mList.get(position).titleUr1);
					holder.imageTitle2.setText(mList.get(position).titleUr2);
					holder.imageTitle3.setText(mList.get(position).titleUr3);
				}else if (Methods.getPref(mContext, "LANGUAGE").equals("AR")) 
				{ 
					holder.imageTitle1.setText(mList.get(position).titleAr1);
					holder.imageTitle2.setText(mList.get(position).titleAr2);
					holder.imageTitle3.setText(mList.get(position).titleAr3);
				}else
				{ 
					holder.imageTitle1.setText(mList.get(position).titleEn1);
					holder.imageTitle2.setText(mList.get(position).titleEn2);
					holder.imageTitle3.setText(mList.get(position).titleEn3);
				}

				if (!mList.get(position).imageLinkLandScape1.equals("") && !mList.get(position).imageLinkLandScape1.equals("0")) 
				{
					// Tile 1 uses its square image only when tiles 2 and 3 both have non-empty
					// landscape and square links. For example, all four links set gives square,
					// but an empty imageLinkSquare3 gives landscape. The default drawable chosen
					// below follows the same test.
					if (!mList.get(position).imageLinkLandScape2.equals("") && !mList.get(position).imageLinkSquare2.equals("") && !mList.get(position).imageLinkLandScape3.equals("") && !mList.get(position).imageLinkSquare3.equals("")) {
						imageLoader.displayImage(mList.get(position).imageLinkSquare1, holder.image1, optionsSquare, animationListener);
					}else{
						imageLoader.displayImage(mList.get(position).imageLinkLandScape1, holder.image1, optionsLand, animationListener);
					}
				}else{ 
					imageLoader.cancelDisplayTask(holder.image1);

					if (!mList.get(position).imageLinkLandScape2.equals("") && !mList.get(position).imageLinkSquare2.equals("") && !mList.get(position).imageLinkLandScape3.equals("") && !mList.get(position).imageLinkSquare3.equals("")) { 
					holder.image1.setImageResource(R.drawable.default_channel_square);
				}else{
					holder.image1.setImageResource(R.drawable.default_channel_land);
				}	
			} 

			if (chatDbAdapter.getInstance().ifSubscribedMainChannel(mList.get(position).idServ1)) { 
				holder.ifSubscribed1.setVisibility(convertView1.VISIBLE);
			}else{ 
				holder.ifSubscribed1.setVisibility(convertView1.INVISIBLE);
			}


			// Tiles 2 and 3 load their landscape link with the square options, so their
			// placeholders are default_channel_square.
			if (!mList.get(position).imageLinkLandScape2.equals("") && !mList.get(position).imageLinkLandScape2.equals("0")) 
			{
				imageLoader.displayImage(mList.get(position).imageLinkLandScape2, holder.image2, optionsSquare, animationListener);
			}else{ 
				imageLoader.cancelDisplayTask(holder.image2);
				holder.image2.setImageResource(R.drawable.default_channel_square);
			}

			if (chatDbAdapter.getInstance().ifSubscribedMainChannel(mList.get(position).idServ2)) { 
				holder.ifSubscribed2.setVisibility(convertView1.VISIBLE);
			}else{ 
				holder.ifSubscribed2.setVisibility(convertView1.INVISIBLE);
			}


			if (!mList.get(position).imageLinkLandScape3.equals("") && !mList.get(position).imageLinkLandScape3.equals("0")) 
			{
				imageLoader.displayImage(mList.get(position).imageLinkLandScape3, holder.image3, optionsSquare, animationListener);
			}else{ 
				imageLoader.cancelDisplayTask(holder.image3);
				holder.image3.setImageResource(R.drawable.default_channel_square);
			}

			if (chatDbAdapter.getInstance().ifSubscribedMainChannel(mList.get(position).idServ3)) { 
				holder.ifSubscribed3.setVisibility(convertView1.VISIBLE);
			}else{ 
				holder.ifSubscribed3.setVisibility(convertView1.INVISIBLE);
			}
			
			// An empty English title marks a slot as unused, whatever the other languages hold.
			// The slot's views are hidden after its image load has already been started above.
			if (mList.get(position).titleEn2.equals("")) 
			{
				holder.image2.setVisibility(convertView1.GONE); 
				holder.ifSubscribed2.setVisibility(convertView1.GONE);
				holder.imageTitle2.setVisibility(convertView1.GONE);
				holder.titlebckg2.setVisibility(convertView1.GONE);
			}

			if (mList.get(position).titleEn3.equals("")) 
			{
				holder.image3.setVisibility(convertView1.GONE); 
				holder.ifSubscribed3.setVisibility(convertView1.GONE);
				holder.imageTitle3.setVisibility(convertView1.GONE);
				holder.titlebckg1.setVisibility(convertView1.GONE);
				holder.titlebckg3.setVisibility(convertView1.GONE);
			}
			
			// With both slots 2 and 3 unused, the second part collapses and the row shows tile 1
			// alone, like an even row.
			if (mList.get(position).titleEn3.equals("") && mList.get(position).titleEn2.equals("")) 
			{
				holder.secondPart.setVisibility(convertView1.GONE);
				
				holder.image2.setVisibility(convertView1.GONE); 
				holder.ifSubscribed2.setVisibility(convertView1.GONE);
				holder.imageTitle2.setVisibility(convertView1.GONE);

				holder.image3.setVisibility(convertView1.GONE); 
				holder.ifSubscribed3.setVisibility(convertView1.GONE);
				holder.imageTitle3.setVisibility(convertView1.GONE);
				holder.titlebckg1.setVisibility(convertView1.GONE);
				holder.titlebckg2.setVisibility(convertView1.GONE);
				holder.titlebckg3.setVisibility(convertView1.GONE);
			}

			break;
			default:
				break; 
			} 
		convertView = convertView1; 

		// Each listener captures the final position and reads mList only at click time, so it acts
		// on whatever item is at that index when tapped.
		holder.image1.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				
				// The flag is compared as text, so only the exact string "true" opens
				// ChannelActivity; any other value is shown in a short toast.
				if (mList.get(position).isChannel1.equals("true"))
				{ 
					Intent intentChannel = new Intent(mContext, ChannelActivity.class);
					Bundle bundle = new Bundle();

					// Tile 1's Arabic and English titles, service id and main id go under the
					// shared BUNDLE_ keys. Tiles 2 and 3 send their own fields under the same
					// keys.
					bundle.putString(BUNDLE_TITLE_AR, mList.get(position).titleAr1);
					bundle.putString(BUNDLE_TITLE_EN, mList.get(position).titleEn1);
					bundle.putString(BUNDLE_ID_SERV, mList.get(position).idServ1);
					bundle.putString(BUNDLE_MAIN_ID, mList.get(position).mainId1);

					intentChannel.putExtras(bundle);
					mContext.startActivity(intentChannel); 
				}else{
					
					Toast.makeText(mContext, mList.get(position).isChannel1, Toast.LENGTH_SHORT).show();
				}
			}
		});

		holder.image2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mList.get(position).isChannel2.equals("true")) 
				{
					Intent intentChannel = new Intent(mContext, ChannelActivity.class);
					Bundle bundle = new Bundle();

					bundle.putString(BUNDLE_TITLE_AR, mList.get(position).titleAr2);
					bundle.putString(BUNDLE_TITLE_EN, mList.get(position).titleEn2);
					bundle.putString(BUNDLE_ID_SERV, mList.get(position).idServ2);
					bundle.putString(BUNDLE_MAIN_ID, mList.get(position).mainId2);

					intentChannel.putExtras(bundle);
					mContext.startActivity(intentChannel);
				}else{
					Toast.makeText(mContext, mList.get(position).titleAr2, Toast.LENGTH_SHORT).show();
				}
			}
		});

		holder.image3.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {


				if (mList.get(position).isChannel3.equals("true")) 
				{
					Intent intentChannel = new Intent(mContext, ChannelActivity.class);
					Bundle bundle = new Bundle();

					bundle.putString(BUNDLE_TITLE_AR, mList.get(position).titleAr3);
					bundle.putString(BUNDLE_TITLE_EN, mList.get(position).titleEn3);
					bundle.putString(BUNDLE_ID_SERV, mList.get(position).idServ3);
					bundle.putString(BUNDLE_MAIN_ID, mList.get(position).mainId3);

					intentChannel.putExtras(bundle);
					mContext.startActivity(intentChannel);
				}else{
					Toast.makeText(mContext, mList.get(position).titleAr3, Toast.LENGTH_SHORT).show();
				}
			}
		}); 

		return convertView; 
	}

	/**
	 * Holds each tile's image, subscribed badge, title background and title view, plus the
	 * container of tiles 2 and 3, and is stored as the row's tag.
	 */
	class ViewHolder {
		ImageView image1,ifSubscribed1,titlebckg1;
		TextView  imageTitle1;

		ImageView image2,ifSubscribed2,titlebckg2;
		TextView  imageTitle2;

		ImageView image3,ifSubscribed3,titlebckg3;
		TextView  imageTitle3;

		LinearLayout secondPart;
	}
}
