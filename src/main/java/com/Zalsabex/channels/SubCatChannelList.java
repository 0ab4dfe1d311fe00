/*
 * Holds eleven string fields describing one channel entry and lets Android pass it between
 * components as a Parcelable. writeToParcel packs all eleven values into one string array in a
 * fixed order. The Parcel constructor, reached through CREATOR, reads an array of the same length
 * back and assigns each field by its index. The field order in those two methods must therefore
 * stay identical, or values land in the wrong fields after a round trip.
 */
package com.Zalsabex.channels;

import android.os.Parcel;
import android.os.Parcelable;

public class SubCatChannelList implements Parcelable {

    /**
     * Android finds this factory by the exact field name CREATOR when it rebuilds objects from a
     * Parcel; newArray only allocates a typed array whose slots are all null.
     */
    public static final Parcelable.Creator<SubCatChannelList> CREATOR = new Parcelable.Creator<SubCatChannelList>() {
        public SubCatChannelList createFromParcel(Parcel source) {
            return new SubCatChannelList(source); // using parcelable constructor
        }

        public SubCatChannelList[] newArray(int size) {
            return new SubCatChannelList[size];
        }
    };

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

    public String getIsChannel() {
        return isChannel;
    }

    public void setIsChannel(String isChannel) {
        this.isChannel = isChannel;
    }

    public String getIdServ() {
        return idServ;
    }

    public void setIdServ(String idServ) {
        this.idServ = idServ;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMainId() {
        return mainId;
    }

    public void setMainId(String mainId) {
        this.mainId = mainId;
    }

    public String getIdSent() {
        return idSent;
    }

    public void setIdSent(String idSent) {
        this.idSent = idSent;
    }

    /**
     * Fields are public, so callers can bypass the setters. Every value, including isChannel and
     * version, is a String, so any comparison of them is textual.
     */
    public String iD, imageLinkSquare, imageLinkLandScape, titleAr, titleEn, titleUr, isChannel, idServ, version, mainId, idSent;

    /**
     * Assigns the arguments as given, with no checks, so nulls are stored as they are.
     */
    public SubCatChannelList(String iD, String imageLinkSquare, String imageLinkLandScape, String titleAr, String titleEn, String titleUr, String isChannel, String idServ, String version, String mainId, String idSent) {
        this.iD = iD;
        this.imageLinkSquare = imageLinkSquare;
        this.imageLinkLandScape = imageLinkLandScape;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.titleUr = titleUr;
        this.isChannel = isChannel;
        this.idServ = idServ;
        this.version = version;
        this.mainId = mainId;
        this.idSent = idSent;
    }

    /**
     * Rebuilds an instance written by writeToParcel. Index i here must be the i-th element written
     * there; for example idSent is the last of eleven, at index 10.
     */
    public SubCatChannelList(Parcel source) {

        // readStringArray fills a caller-sized array and throws if the parcel holds an array of a
        // different length, so this 11 must match the number of elements writeToParcel writes.
        String[] data = new String[11];
        source.readStringArray(data);
        this.iD = data[0];
        this.imageLinkSquare = data[1];
        this.imageLinkLandScape = data[2];
        this.titleAr = data[3];
        this.titleEn = data[4];
        this.titleUr = data[5];
        this.isChannel = data[6];
        this.idServ = data[7];
        this.version = data[8];
        this.mainId = data[9];
        this.idSent = data[10];
    }

    /**
     * Returns 0 because the written content holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used. Null fields are written as null array entries and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{
                this.iD,
                this.imageLinkSquare,
                this.imageLinkLandScape,
                this.titleAr,
                this.titleEn,
                this.titleUr,
                this.isChannel,
                this.idServ,
                this.version,
                this.mainId,
                this.idSent});
    }


}
