package com.Zalsabex.cropimage;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

/**
 * Implementations must also be Parcelable, so the list state has to survive being written to a
 * Parcel.
 */
public interface IImageList extends Parcelable {
    public int getCount();

    // return true if list is empty
    public boolean isEmpty();

    /**
     * Index range is 0 up to getCount() minus 1.
     */
    public IImage getImageAt(int i);

    // get image for uri
    public IImage getImageForUri(Uri uri);

    // check the thumbnail of the image at index
    public void checkThumbnail(int index) throws IOException;

    public void deactivate();

    /**
     * open, deactivate and close govern the list's link to the content resolver.
     */
    public void open(ContentResolver resolver);

    public void close();

    public boolean removeImage(IImage image);

    public boolean removeImageAt(int i);

    public HashMap<String, String> getBucketIds();

    public int getImageIndex(IImage image);

}
