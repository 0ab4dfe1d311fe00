/*
 * Holds eight String fields and lets Android carry them between components inside a Parcel.
 * writeToParcel copies the fields into one String array in a fixed index order. CREATOR calls the
 * Parcel constructor, which reads that array back by the same indexes. Any field added or moved
 * must change both sides at the same index, and the array size must change on both sides too.
 */
package com.Zalsabex.channels;

import android.os.Parcel;
import android.os.Parcelable;

public class MainChannel implements Parcelable {

    public String iD;

    public String imageLinkSquare;

    public String imageLinkLandScape;

    public String titleAr;
    public String titleEn;
    public String titleUr;

    public String isChannelNext;

    public String version;


    /**
     * Takes all eight values by position, in the same order as parcel indexes 0 to 7. All
     * parameters are Strings, so swapping two arguments still compiles. No value is checked, and
     * nulls are stored as given.
     */
    public MainChannel(String iD, String imageLinkSquare, String imageLinkLandScape, String titleAr, String titleEn,
                       String titleUr, String isChannelNext, String version) {
        this.iD = iD;
        this.imageLinkSquare = imageLinkSquare;
        this.imageLinkLandScape = imageLinkLandScape;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.titleUr = titleUr;
        this.isChannelNext = isChannelNext;
        this.version = version;
    }

    public String getiD() {
        return iD;
    }

    public void setiD(String iD) {
        this.iD = iD;
    }

    public String getImageLinkSquare() {
        return imageLinkSquare;
    }

    public void setImageLinkSquare(String imageLinkSquare) {
        this.imageLinkSquare = imageLinkSquare;
    }

    public String getImageLinkLandScape() {
        return imageLinkLandScape;
    }

    public void setImageLinkLandScape(String imageLinkLandScape) {
        this.imageLinkLandScape = imageLinkLandScape;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public void setTitleAr(String titleAr) {
        this.titleAr = titleAr;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getTitleUr() {
        return titleUr;
    }

    public void setTitleUr(String titleUr) {
        this.titleUr = titleUr;
    }

    public String getIsChannelNext() {
        return isChannelNext;
    }

    public void setIsChannelNext(String isChannelNext) {
        this.isChannelNext = isChannelNext;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Eight slots, one per field; the Parcel constructor allocates the same size.
        String[] strData = new String[8];

        strData[0] = iD;
        strData[1] = imageLinkSquare;
        strData[2] = imageLinkLandScape;
        strData[3] = titleAr;
        strData[4] = titleEn;
        strData[5] = titleUr;
        strData[6] = isChannelNext;
        strData[7] = version;

        // Writes the array length followed by each element. A null field is written as a null
        // entry and reads back as null.
        dest.writeStringArray(strData);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances, and arrays of
     * them, when unparcelling.
     */
    public static final Parcelable.Creator<MainChannel> CREATOR
            = new Parcelable.Creator<MainChannel>() {

        @Override
        public MainChannel createFromParcel(Parcel source) {
            return new MainChannel(source);
        }

        @Override
        public MainChannel[] newArray(int size) {
            return new MainChannel[size];
        }
    };

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel. The Parcel's read position must
     * sit at the start of that array.
     */
    public MainChannel(Parcel in) {
        String[] data = new String[8];

        // readStringArray compares the stored length with data.length (8) and throws a
        // RuntimeException if they differ, for example when only one side gains a field.
        in.readStringArray(data);
        iD = data[0];
        imageLinkSquare = data[1];
        imageLinkLandScape = data[2];
        titleAr = data[3];
        titleEn = data[4];
        titleUr = data[5];
        isChannelNext = data[6];
        version = data[7];
    }
}
