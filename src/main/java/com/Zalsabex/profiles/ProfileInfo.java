/*
 * Holds fourteen profile strings and carries them between Android components as a Parcelable.
 * writeToParcel packs them into one string array in a fixed order, and the Parcel constructor
 * unpacks them by the same index positions, so the two orders must stay aligned.
 */
package com.Zalsabex.profiles;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileInfo implements Parcelable {

    String uId;
    String userName;
    String age;
    String gender;
    String status;
    String phoneModel;
    String education;
    String personalMessage;
    String description;
    String imageThumUrl;
    String imageLargeUrl;
    String imageCoverPhotoThumb;
    String imageCoverPhoto;
    String countryFlag;



    public ProfileInfo(String uId, String userName, String age, String gender, String status, String phoneModel, String education, String personalMessage, String description, String imageThumUrl, String imageLargeUrl, String imageCoverPhotoThumb, String imageCoverPhoto, String countryFlag) {
        this.uId = uId;
        this.userName = userName;
        this.age = age;
        this.gender = gender;
        this.status = status;
        this.phoneModel = phoneModel;
        this.education = education;
        this.personalMessage = personalMessage;
        this.description = description;
        this.imageThumUrl = imageThumUrl;
        this.imageLargeUrl = imageLargeUrl;
        this.imageCoverPhotoThumb = imageCoverPhotoThumb;
        this.imageCoverPhoto = imageCoverPhoto;
        this.countryFlag = countryFlag;
    }

    /**
     * Used by the Parcel framework to rebuild instances; it calls the Parcel constructor below.
     */
    public static final Parcelable.Creator<ProfileInfo> CREATOR = new Parcelable.Creator<ProfileInfo>()
    {
        @Override
        public ProfileInfo createFromParcel(Parcel source)
        {
            return new ProfileInfo(source);
        }

        @Override
        public ProfileInfo[] newArray(int size) {
            return new ProfileInfo[size];
        }
    };

    public ProfileInfo(Parcel source)
    {
        // readStringArray fills the given array and expects its length to match the written one,
        // which is 14 here, so a new field needs the size and both index orders changed together.
        String[] data=new String[14];
        source.readStringArray(data);
        uId=data[0];
        userName=data[1];
        age=data[2];
        gender=data[3];
        status=data[4];
        phoneModel=data[5];
        education=data[6];
        personalMessage=data[7];
        description=data[8];
        imageThumUrl=data[9];
        imageLargeUrl=data[10];
        imageCoverPhotoThumb=data[11];
        imageCoverPhoto=data[12];
        countryFlag=data[13];
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The index of each entry here must match the slot the Parcel constructor reads it from,
        // for example description at index 8.
        dest.writeStringArray(new String[]{uId,userName,age,gender,status,phoneModel,education,personalMessage,description,imageThumUrl,imageLargeUrl,imageCoverPhotoThumb,
                imageCoverPhoto,countryFlag});

    }
}
