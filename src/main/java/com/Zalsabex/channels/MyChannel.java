/*
 * Holds thirty-six values, thirty-five Strings and one int count, and lets Android carry them
 * between components inside a Parcel. Instances come either from the long positional constructor
 * or from CREATOR, which calls the Parcel constructor. writeToParcel and that constructor share
 * one fixed index order over a single String array. The int travels as decimal text and is parsed
 * back on arrival, so the array holds only Strings. Any new field must be added to both sides at
 * the same index, and the array size raised on both.
 */
package com.Zalsabex.channels;

import android.os.Parcel;
import android.os.Parcelable;

public class MyChannel implements Parcelable {

    /**
     * Many String fields come in pairs ending in Ar and En, and each pair takes two neighbouring
     * parcel slots. For the pairs from simId to idLang the Ar member comes first. From msgCredits
     * onward the En member comes first (msgCredits, servDesc, channelName, fees).
     */
    public String simIdAr;

    public String simIdEn;

    public String userBilledAr;

    public String userBilledEn;


    public String isActiveAr;

    public String isActiveEn;

    public String idServLangAr;

    public String idServLangEn;

    public String idLangAr;

    public String idLangEn;


    public String LangAr_Ar;

    public String langAr_En;

    public String langEn_Ar;

    public String langEn_En;


    public String xmppServer;

    public String isFree;

    public String idServ;

    public String catId;

    public String subId;

    public String mainId;


    public String versMain;

    public String versCat;

    public String verSub;

    public String msgCreditsEn;

    public String msgCreditsAr;


    public String nbOfSubscribers;

    public String imageSquare;

    public String imageLand;

    public String servDescEn;

    public String servDescAr;


    public String serverName;

    public String channelNameEn;

    public String channelNameAr;

    public String feesEn;

    public String feesAr;


    /**
     * The only non-String field. In the parcel it travels as text in the last slot, index 35.
     */
    public int feedsCount;

    /**
     * Takes every field by position, in the same order as parcel indexes 0 to 35. With thirty-five
     * String parameters in a row, swapping two arguments still compiles, so call sites must follow
     * this order exactly. No value is checked, and nulls are stored as given.
     */
    public MyChannel(String simIdAr, String simIdEn, String userBilledAr, String userBilledEn,
                     String isActiveAr, String isActiveEn, String idServLangAr, String idServLangEn,
                     String idLangAr, String idLangEn, String langAr_Ar, String langAr_En,
                     String langEn_Ar, String langEn_En, String xmppServer, String isFree, String idServ,
                     String catId, String subId, String mainId, String versMain, String versCat,
                     String verSub, String msgCreditsEn, String msgCreditsAr, String nbOfSubscribers,
                     String imageSquare, String imageLand, String servDescEn, String servDescAr,
                     String serverName, String channelNameEn, String channelNameAr, String feesEn,
                     String feesAr, int feedsCount) {
        this.simIdAr = simIdAr;
        this.simIdEn = simIdEn;
        this.userBilledAr = userBilledAr;
        this.userBilledEn = userBilledEn;
        this.isActiveAr = isActiveAr;
        this.isActiveEn = isActiveEn;
        this.idServLangAr = idServLangAr;
        this.idServLangEn = idServLangEn;
        this.idLangAr = idLangAr;
        this.idLangEn = idLangEn;
        // The field starts with an uppercase L while the parameter does not, so this assignment
        // reaches the field without a this. prefix.
        LangAr_Ar = langAr_Ar;
        this.langAr_En = langAr_En;
        this.langEn_Ar = langEn_Ar;
        this.langEn_En = langEn_En;
        this.xmppServer = xmppServer;
        this.isFree = isFree;
        this.idServ = idServ;
        this.catId = catId;
        this.subId = subId;
        this.mainId = mainId;
        this.versMain = versMain;
        this.versCat = versCat;
        this.verSub = verSub;
        this.msgCreditsEn = msgCreditsEn;
        this.msgCreditsAr = msgCreditsAr;
        this.nbOfSubscribers = nbOfSubscribers;
        this.imageSquare = imageSquare;
        this.imageLand = imageLand;
        this.servDescEn = servDescEn;
        this.servDescAr = servDescAr;
        this.serverName = serverName;
        this.channelNameEn = channelNameEn;
        this.channelNameAr = channelNameAr;
        this.feesEn = feesEn;
        this.feesAr = feesAr;
        this.feedsCount = feedsCount;
    }

    public int getFeedsCount() {
        return feedsCount;
    }

    /**
     * Changes only this object. A Parcel written earlier keeps the old count until writeToParcel
     * runs again.
     */
    public void setFeedsCount(int feedsCount) {
        this.feedsCount = feedsCount;
    }

    public String getSimIdAr() {
        return simIdAr;
    }

    public void setSimIdAr(String simIdAr) {
        this.simIdAr = simIdAr;
    }

    public String getSimIdEn() {
        return simIdEn;
    }

    public void setSimIdEn(String simIdEn) {
        this.simIdEn = simIdEn;
    }

    public String getUserBilledAr() {
        return userBilledAr;
    }

    public void setUserBilledAr(String userBilledAr) {
        this.userBilledAr = userBilledAr;
    }

    public String getUserBilledEn() {
        return userBilledEn;
    }

    public void setUserBilledEn(String userBilledEn) {
        this.userBilledEn = userBilledEn;
    }

    public String getIsActiveAr() {
        return isActiveAr;
    }

    public void setIsActiveAr(String isActiveAr) {
        this.isActiveAr = isActiveAr;
    }

    public String getIsActiveEn() {
        return isActiveEn;
    }

    public void setIsActiveEn(String isActiveEn) {
        this.isActiveEn = isActiveEn;
    }

    public String getIdServLangAr() {
        return idServLangAr;
    }

    public void setIdServLangAr(String idServLangAr) {
        this.idServLangAr = idServLangAr;
    }

    public String getIdServLangEn() {
        return idServLangEn;
    }

    public void setIdServLangEn(String idServLangEn) {
        this.idServLangEn = idServLangEn;
    }

    public String getIdLangAr() {
        return idLangAr;
    }

    public void setIdLangAr(String idLangAr) {
        this.idLangAr = idLangAr;
    }

    public String getIdLangEn() {
        return idLangEn;
    }

    public void setIdLangEn(String idLangEn) {
        this.idLangEn = idLangEn;
    }

    public String getLangAr_Ar() {
        return LangAr_Ar;
    }

    public void setLangAr_Ar(String langAr_Ar) {
        LangAr_Ar = langAr_Ar;
    }

    public String getLangAr_En() {
        return langAr_En;
    }

    public void setLangAr_En(String langAr_En) {
        this.langAr_En = langAr_En;
    }

    public String getLangEn_Ar() {
        return langEn_Ar;
    }

    public void setLangEn_Ar(String langEn_Ar) {
        this.langEn_Ar = langEn_Ar;
    }

    public String getLangEn_En() {
        return langEn_En;
    }

    public void setLangEn_En(String langEn_En) {
        this.langEn_En = langEn_En;
    }

    public String getXmppServer() {
        return xmppServer;
    }

    public void setXmppServer(String xmppServer) {
        this.xmppServer = xmppServer;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getIdServ() {
        return idServ;
    }

    public void setIdServ(String idServ) {
        this.idServ = idServ;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getMainId() {
        return mainId;
    }

    public void setMainId(String mainId) {
        this.mainId = mainId;
    }

    public String getVersMain() {
        return versMain;
    }

    public void setVersMain(String versMain) {
        this.versMain = versMain;
    }

    public String getVersCat() {
        return versCat;
    }

    public void setVersCat(String versCat) {
        this.versCat = versCat;
    }

    public String getVerSub() {
        return verSub;
    }

    public void setVerSub(String verSub) {
        this.verSub = verSub;
    }

    public String getMsgCreditsEn() {
        return msgCreditsEn;
    }

    public void setMsgCreditsEn(String msgCreditsEn) {
        this.msgCreditsEn = msgCreditsEn;
    }

    public String getMsgCreditsAr() {
        return msgCreditsAr;
    }

    public void setMsgCreditsAr(String msgCreditsAr) {
        this.msgCreditsAr = msgCreditsAr;
    }

    public String getNbOfSubscribers() {
        return nbOfSubscribers;
    }

    public void setNbOfSubscribers(String nbOfSubscribers) {
        this.nbOfSubscribers = nbOfSubscribers;
    }

    public String getImageSquare() {
        return imageSquare;
    }

    public void setImageSquare(String imageSquare) {
        this.imageSquare = imageSquare;
    }

    public String getImageLand() {
        return imageLand;
    }

    public void setImageLand(String imageLand) {
        this.imageLand = imageLand;
    }

    public String getServDescEn() {
        return servDescEn;
    }

    public void setServDescEn(String servDescEn) {
        this.servDescEn = servDescEn;
    }

    public String getServDescAr() {
        return servDescAr;
    }

    public void setServDescAr(String servDescAr) {
        this.servDescAr = servDescAr;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getChannelNameEn() {
        return channelNameEn;
    }

    public void setChannelNameEn(String channelNameEn) {
        this.channelNameEn = channelNameEn;
    }

    public String getChannelNameAr() {
        return channelNameAr;
    }

    public void setChannelNameAr(String channelNameAr) {
        this.channelNameAr = channelNameAr;
    }

    public String getFeesEn() {
        return feesEn;
    }

    public void setFeesEn(String feesEn) {
        this.feesEn = feesEn;
    }

    public String getFeesAr() {
        return feesAr;
    }

    public void setFeesAr(String feesAr) {
        this.feesAr = feesAr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Thirty-six slots: indexes 0 to 34 take the String fields and 35 takes feedsCount. The
        // Parcel constructor allocates the same size and reads by the same indexes.
        String data[] = new String[36];

        data[0] = simIdAr;
        data[1] = simIdEn;
        data[2] = userBilledAr;

        data[3] = userBilledEn;

        data[4] = isActiveAr;
        data[5] = isActiveEn;
        data[6] = idServLangAr;
        data[7] = idServLangEn;
        data[8] = idLangAr;

        data[9] = idLangEn;

        // The uppercase-L field goes to index 10, the same index the Parcel constructor reads it
        // from.
        data[10] = LangAr_Ar;
        data[11] = langAr_En;
        data[12] = langEn_Ar;
        data[13] = langEn_En;
        data[14] = xmppServer;

        data[15] = isFree;

        data[16] = idServ;
        data[17] = catId;
        data[18] = subId;
        data[19] = mainId;
        data[20] = versMain;

        data[21] = versCat;

        data[22] = verSub;
        data[23] = msgCreditsEn;
        data[24] = msgCreditsAr;
        data[25] = nbOfSubscribers;
        data[26] = imageSquare;

        data[27] = imageLand;

        data[28] = servDescEn;
        data[29] = servDescAr;
        data[30] = serverName;
        data[31] = channelNameEn;
        data[32] = channelNameAr;

        data[33] = feesEn;

        data[34] = feesAr;
        // Concatenating with an empty string turns the int into decimal text, so the slot is never
        // null. For example, 7 becomes "7" and -2 becomes "-2", and both parse back unchanged.
        data[35] = "" + feedsCount;

        // Writes the array length followed by each element. Null String fields are written as null
        // entries and read back as null.
        dest.writeStringArray(data);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances, and arrays of
     * them, when unparcelling.
     */
    public static final Parcelable.Creator<MyChannel> CREATOR = new Parcelable.Creator<MyChannel>() {
        @Override
        public MyChannel createFromParcel(Parcel source) {
            return new MyChannel(source);
        }

        @Override
        public MyChannel[] newArray(int size) {
            return new MyChannel[size];
        }
    };

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel. The Parcel's read position must
     * sit at the start of that array, and every slot lands in the field that filled it on the
     * write side.
     */
    public MyChannel(Parcel in) {

        // Must have exactly 36 slots to match the writer.
        String data[] = new String[36];

        // readStringArray compares the stored length with data.length and throws a
        // RuntimeException when they differ, for example if one side gains a field and the other
        // does not.
        in.readStringArray(data);

        simIdAr = data[0];
        simIdEn = data[1];
        userBilledAr = data[2];

        userBilledEn= data[3];

        isActiveAr= data[4];
        isActiveEn= data[5];
        idServLangAr= data[6];
        idServLangEn= data[7];
        idLangAr= data[8];

        idLangEn= data[9];

        LangAr_Ar= data[10];
        langAr_En= data[11];
        langEn_Ar= data[12];
        langEn_En= data[13];
        xmppServer= data[14];

        isFree= data[15];

        idServ= data[16];
        catId= data[17];
        subId= data[18];
        mainId= data[19];
        versMain= data[20];

        versCat= data[21];

        verSub= data[22];

        msgCreditsEn= data[23];
        msgCreditsAr= data[24];
        nbOfSubscribers= data[25];
        imageSquare= data[26];

        imageLand= data[27];

        servDescEn= data[28];
        servDescAr= data[29];
        serverName= data[30];
        channelNameEn= data[31];
        channelNameAr= data[32];

        feesEn= data[33];

        feesAr= data[34];

        // Reverses the decimal text written at index 35, so "7" becomes 7. A slot that is null or
        // not a decimal integer within int range makes parseInt throw NumberFormatException, which
        // aborts the rebuild.
        feedsCount = Integer.parseInt(data[35]);
    }
}
