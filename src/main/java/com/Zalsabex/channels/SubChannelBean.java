/*
 * Holds the same eleven string values as the parcelable channel entry, under names ending in 1,
 * plus a subscription flag. It is a plain mutable holder that is not Parcelable, so it cannot be
 * passed through a Parcel. Its fields are public and also reachable through getters and setters.
 */
package com.Zalsabex.channels;

public class SubChannelBean {

    public String iD1, imageLinkSquare1, imageLinkLandScape1, titleAr1, titleEn1,
            titleUr1, isChannel1, idServ1, version1, mainId1, idSent1;
    /**
     * Starts false; the constructor does not set it, so only setSubscription or a direct write to
     * the field changes it.
     */
    public boolean subscription = false;

    /**
     * Parameters come in the same order as the SubCatChannelList constructor, so values can be
     * copied across position by position; they are stored without checks.
     */
    public SubChannelBean(String iD1, String imageLinkSquare1, String imageLinkLandScape1,
                          String titleAr1, String titleEn1, String titleUr1, String isChannel1,
                          String idServ1, String version1, String mainId1, String idSent1) {
        this.iD1 = iD1;
        this.imageLinkSquare1 = imageLinkSquare1;
        this.imageLinkLandScape1 = imageLinkLandScape1;
        this.titleAr1 = titleAr1;
        this.titleEn1 = titleEn1;
        this.titleUr1 = titleUr1;
        this.isChannel1 = isChannel1;
        this.idServ1 = idServ1;
        this.version1 = version1;
        this.mainId1 = mainId1;
        this.idSent1 = idSent1;
    }

    /**
     * Reports the flag kept in subscription, false unless it has been set.
     */
    public boolean isSubscription() {
        return subscription;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public String getiD1() {
        return iD1;
    }

    public void setiD1(String iD1) {
        this.iD1 = iD1;
    }

    public String getImageLinkSquare1() {
        return imageLinkSquare1;
    }

    public void setImageLinkSquare1(String imageLinkSquare1) {
        this.imageLinkSquare1 = imageLinkSquare1;
    }

    public String getImageLinkLandScape1() {
        return imageLinkLandScape1;
    }

    public void setImageLinkLandScape1(String imageLinkLandScape1) {
        this.imageLinkLandScape1 = imageLinkLandScape1;
    }

    public String getTitleAr1() {
        return titleAr1;
    }

    public void setTitleAr1(String titleAr1) {
        this.titleAr1 = titleAr1;
    }

    public String getTitleEn1() {
        return titleEn1;
    }

    public void setTitleEn1(String titleEn1) {
        this.titleEn1 = titleEn1;
    }

    public String getTitleUr1() {
        return titleUr1;
    }

    public void setTitleUr1(String titleUr1) {
        this.titleUr1 = titleUr1;
    }

    public String getIsChannel1() {
        return isChannel1;
    }

    public void setIsChannel1(String isChannel1) {
        this.isChannel1 = isChannel1;
    }

    public String getIdServ1() {
        return idServ1;
    }

    public void setIdServ1(String idServ1) {
        this.idServ1 = idServ1;
    }

    public String getVersion1() {
        return version1;
    }

    public void setVersion1(String version1) {
        this.version1 = version1;
    }

    public String getMainId1() {
        return mainId1;
    }

    public void setMainId1(String mainId1) {
        this.mainId1 = mainId1;
    }

    public String getIdSent1() {
        return idSent1;
    }

    public void setIdSent1(String idSent1) {
        this.idSent1 = idSent1;
    }

}
