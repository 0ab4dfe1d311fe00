/*
 * Wraps the Universal Image Loader singleton for one context. Construction configures the
 * singleton, silences the library's logging and builds the display option sets that callers fetch
 * through the getters and use with the loader from getmyImageLoader. Both option sets that are
 * built show the male_profile drawable while loading, for an empty URI and on failure, and cache
 * in memory and on disc.
 */
package com.Zalsabex.utilities;

import android.content.Context;
import android.graphics.Bitmap;

import com.Zalsabex.Messenger.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

public class InitiateImageLoader {
DisplayImageOptions optionsSmall, optionsBig,optionsRounded;
private ImageLoader myImageLoader;
Context context;

public InitiateImageLoader(Context context){

	this.context = context;
	myImageLoader = ImageLoader.getInstance();
	// Initialisation runs before the option sets are built, so the singleton is configured by the
	// time getmyImageLoader hands it out.
	initImageLoader(this.context);
	
	// Turns off the library's log output for the whole process, not just for this wrapper.
	L.disableLogging();

	// Same placeholders and caching as optionsBig, plus corners rounded with a 150-pixel radius.
	optionsRounded = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.male_profile)
	.showImageForEmptyUri(R.drawable.male_profile)
	.showImageOnFail(R.drawable.male_profile)
	.cacheInMemory(true)
	.displayer(new RoundedBitmapDisplayer(150))
	.cacheOnDisc(true)
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.build();
	
	

	optionsBig = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.male_profile)
	.showImageForEmptyUri(R.drawable.male_profile)
	.showImageOnFail(R.drawable.male_profile)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.build();
	
	
	
}
public DisplayImageOptions getOptionsRounded() {
	return optionsRounded;
}
public void setOptionsRounded(DisplayImageOptions optionsRounded) {
	this.optionsRounded = optionsRounded;
}


/**
 * Unlike ImageLoaderInit, this configuration sets no disc-cache size or format limits.
 */
public void initImageLoader(Context context) {
	 
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(Thread.NORM_PRIORITY)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();
    ImageLoader.getInstance().init(config);
}

public ImageLoader getmyImageLoader() {
	return myImageLoader;
}

/**
 * optionsSmall is never built here, so it stays null until setOptionsSmall is called.
 */
public DisplayImageOptions getOptionsSmall() {
	return optionsSmall;
}
public void setOptionsSmall(DisplayImageOptions options) {
	this.optionsSmall = options;
}
public DisplayImageOptions getOptionsBig() {
	return optionsBig;
}
public void setOptionsBig(DisplayImageOptions optionsBig) {
	this.optionsBig = optionsBig;
}

}
