/*
 * Builds the shared Universal Image Loader configuration and hands it to the singleton, and
 * separately returns a preset bitmap decode options object. initImageLoader has to run before the
 * singleton can load or display images; the two methods share no state.
 */
package com.Zalsabex.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoaderInit {
	 

    public static void initImageLoader(Context context) {
  
        // Disc-cached images are re-saved as PNG within a 600 by 800 bound at quality 90, and LIFO
        // ordering loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .threadPriority(Thread.NORM_PRIORITY)
            .denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(new Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .discCacheExtraOptions(600, 800, Bitmap.CompressFormat.PNG, 90, null)
            .build();
   
        ImageLoader.getInstance().init(config);
    }
	 
	 
    public static BitmapFactory.Options getBitmapFactoryOptions(){
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.outWidth =  60;
    opt.outHeight = 60;
    return opt;
    } 
	 
	 
}
