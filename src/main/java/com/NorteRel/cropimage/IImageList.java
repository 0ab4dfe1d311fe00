package com.NorteRel.cropimage;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

/**
 * Parcelable list of images reached by index, by Uri or by image; open receives a ContentResolver.
 */
public interface IImageList extends Parcelable {
	 
	IImage getImageForUri(Uri uri);
    void checkThumbnail(int index) throws IOException;
    boolean removeImage(IImage image);
    boolean removeImageAt(int index);
    IImage getImageAt(int index);
    int getImageIndex(IImage image);
    void open(ContentResolver resolver);
    void close();
    boolean isEmpty();
    void deactivate();
    int getCount();
    HashMap<String, String> getBucketIds();
}
