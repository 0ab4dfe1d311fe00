/*
 * Carries one user's profile, location, blocked state and favorite state as public fields, and
 * lets it be passed between Android components through a Parcel. The main constructor and the
 * Parcel constructor fill the same 36 fields in the same order. writeToParcel flattens those
 * fields into one String array, and CREATOR rebuilds a User from that array through the Parcel
 * constructor. isBlocked and isFavorite are the only int fields, so they become decimal text on
 * the way out and are parsed back on the way in. Every other field travels as is, null included.
 */
package com.Zalsabex.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {

	/**
	 * Both values are Strings, so a check against them needs equals rather than ==.
	 */
	public static final String CONTACT_FAVORITE = "0";
	public static final String STAR_FAVORITE = "1";

	/**
	 * JSON key names are case-sensitive as written: IsContact, CoverThumbUrl and CoverUrl start
	 * upper-case while the rest start lower-case. The latitude key is also spelled differently
	 * from the Lattitude field, so the two must be matched by hand.
	 */
	public static final String JSON_TAG_CONTACT_NAME = "contactName";
	public static final String JSON_TAG_IS_CONTACT = "IsContact";
	public static final String JSON_TAG_DISTANCE = "distance";
	public static final String JSON_TAG_LONGITUDE = "longitude";
	public static final String JSON_TAG_LATITUDE = "latitude";
	public static final String JSON_TAG_COVER_THUMB_URL = "CoverThumbUrl";
	public static final String JSON_TAG_COVER_URL = "CoverUrl";

	/**
	 * The fields are public and the setters below only assign, so nothing checks or normalises a
	 * value, and any caller can change one directly.
	 */
	public String UserID;
	public String UserNickName;
	public String UserName;
	public String UserAge;
	public String UserGender;
	public String UserStatus;
	public String UserPhoneNumber;
	public String UserInterestId;
	public String UserInterestEn;
	public String UserInterestAr;
	public String UserInterestUr;
	public String UserEducationId;
	public String UserEducationEn;
	public String UserEducationAr;
	public String UserEducationUr;
	public String UserPhoneModel;
	public String UserServerName;
	public String UserPersonalMessage;
	public String UserSmallImage;
	public String UserLargeImage;
	public String UserMobileName;
	public String UserFlagId;
	public String UserLastDayOfVisit;
	public String UserNumberOfVisits;
	public String isOldNew;
	public String UserRowNumber;
	/**
	 * These are the only two int fields. writeToParcel turns them into text and User(Parcel)
	 * parses them back, so they are the only values whose form changes inside a Parcel.
	 */
	public int isBlocked;
	public int isFavorite;
	public String FavoriteType;
	public String Longitude;
	public String Lattitude;
	public String PlaceName;
	public String commonFriends;
	/**
	 * xmppID, coverThumbUrl and coverUrl have no getter or setter in this class and are reached
	 * only through the public fields.
	 */
	public String xmppID;
	public String coverThumbUrl;
	public String coverUrl;

	/**
	 * Parameters follow the same order as the Parcel array indices, so the k-th parameter sits at
	 * index k-1; for example isBlocked is the 27th parameter and index 26. Almost all arguments
	 * are Strings, so swapping two of them compiles without error and silently stores values in
	 * the wrong fields. Every value is stored as given, null included.
	 */
	public User(String userID, String userNickName, String userName, String userAge, String userGender,
			String userStatus, String userPhoneNumber, String userInterestId, String userInterestEn,
			String userInterestAr, String userInterestUr, String userEducationId, String userEducationEn,
			String userEducationAr, String userEducationUr, String userPhoneModel, String userServerName,
			String userPersonalMessage, String userSmallImage, String userLargeImage, String userMobileName,
			String userFlagId, String userLastDayOfVisit, String userNumberOfVisits, String isOldNew,
			String userRowNumber, int isBlocked, int isFavorite, String favoriteType, String longitude,
			String lattitude, String placeName, String commonFriends, String xmppID, String coverThumbUrl,
			String coverUrl) {

		UserID = userID;
		UserNickName = userNickName;
		UserName = userName;
		UserAge = userAge;
		UserGender = userGender;
		UserStatus = userStatus;
		UserPhoneNumber = userPhoneNumber;
		UserInterestId = userInterestId;
		UserInterestEn = userInterestEn;
		UserInterestAr = userInterestAr;
		UserInterestUr = userInterestUr;
		UserEducationId = userEducationId;
		UserEducationEn = userEducationEn;
		UserEducationAr = userEducationAr;
		UserEducationUr = userEducationUr;
		UserPhoneModel = userPhoneModel;
		UserServerName = userServerName;
		UserPersonalMessage = userPersonalMessage;
		UserSmallImage = userSmallImage;
		UserLargeImage = userLargeImage;
		UserMobileName = userMobileName;
		UserFlagId = userFlagId;
		UserLastDayOfVisit = userLastDayOfVisit;
		UserNumberOfVisits = userNumberOfVisits;
		this.isOldNew = isOldNew;
		UserRowNumber = userRowNumber;
		this.isBlocked = isBlocked;
		this.isFavorite = isFavorite;
		FavoriteType = favoriteType;
		Longitude = longitude;
		Lattitude = lattitude;
		PlaceName = placeName;
		this.commonFriends = commonFriends;
		this.xmppID = xmppID;
		this.coverThumbUrl = coverThumbUrl;
		this.coverUrl = coverUrl;
	}

	/**
	 * Android looks up this public static field by name to rebuild a User from a Parcel, so it
	 * must keep the name CREATOR and stay static.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		// Returns an array of nulls; the slots are filled afterwards through createFromParcel.
		public User[] newArray(int size) {

			return new User[size];
		}
	};

	/**
	 * Reverses writeToParcel: it reads one String array and assigns each entry to its field by
	 * fixed index.
	 */
	public User(Parcel in) {

		// Sized to 36 because readStringArray fills a preallocated array. The writer must send
		// exactly that many entries in the same order, or the lengths disagree and every later
		// field shifts out of place.
		String[] data = new String[36];

		in.readStringArray(data);

		// Index 0 onward follows the main constructor's parameter order.
		UserID = data[0];
		UserNickName = data[1];
		UserName = data[2];
		UserAge = data[3];
		UserGender = data[4];
		UserStatus = data[5];
		UserPhoneNumber = data[6];
		UserInterestId = data[7];
		UserInterestEn = data[8];
		UserInterestAr = data[9];
		UserInterestUr = data[10];
		UserEducationId = data[11];
		UserEducationEn = data[12];
		UserEducationAr = data[13];
		UserEducationUr = data[14];
		UserPhoneModel = data[15];
		UserServerName = data[16];
		UserPersonalMessage = data[17];
		UserSmallImage = data[18];
		UserLargeImage = data[19];
		UserMobileName = data[20];
		UserFlagId = data[21];
		UserLastDayOfVisit = data[22];
		UserNumberOfVisits = data[23];
		isOldNew = data[24];
		UserRowNumber = data[25];
		// The text was produced by isBlocked + "", so for example 1 becomes "1" and parseInt
		// returns 1. A null or non-numeric entry at index 26 or 27 makes parseInt throw
		// NumberFormatException, which aborts the whole rebuild.
		isBlocked = Integer.parseInt(data[26]);
		isFavorite = Integer.parseInt(data[27]);
		// FavoriteType is written as is, so like the other String fields it round-trips null as
		// null.
		FavoriteType = data[28];
		// Longitude and Lattitude stay as text, and nothing here parses them into numbers, so a
		// malformed coordinate passes through unchanged.
		Longitude = data[29];
		Lattitude = data[30];
		PlaceName = data[31];
		commonFriends = data[32];
		xmppID = data[33];
		coverThumbUrl = data[34];
		coverUrl = data[35];
	}

	/**
	 * The accessors below read and write the public fields with no checks, so each behaves exactly
	 * like touching the field directly.
	 */
	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getUserNickName() {
		return UserNickName;
	}

	public void setUserNickName(String userNickName) {
		UserNickName = userNickName;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserAge() {
		return UserAge;
	}

	public void setUserAge(String userAge) {
		UserAge = userAge;
	}

	public String getUserGender() {
		return UserGender;
	}

	public void setUserGender(String userGender) {
		UserGender = userGender;
	}

	public String getUserStatus() {
		return UserStatus;
	}

	public void setUserStatus(String userStatus) {
		UserStatus = userStatus;
	}

	public String getUserPhoneNumber() {
		return UserPhoneNumber;
	}

	public void setUserPhoneNumber(String userPhoneNumber) {
		UserPhoneNumber = userPhoneNumber;
	}

	public String getUserInterestId() {
		return UserInterestId;
	}

	public void setUserInterestId(String userInterestId) {
		UserInterestId = userInterestId;
	}

	public String getUserInterestEn() {
		return UserInterestEn;
	}

	public void setUserInterestEn(String userInterestEn) {
		UserInterestEn = userInterestEn;
	}

	public String getUserInterestAr() {
		return UserInterestAr;
	}

	public void setUserInterestAr(String userInterestAr) {
		UserInterestAr = userInterestAr;
	}

	public String getUserInterestUr() {
		return UserInterestUr;
	}

	public void setUserInterestUr(String userInterestUr) {
		UserInterestUr = userInterestUr;
	}

	public String getUserEducationId() {
		return UserEducationId;
	}

	public void setUserEducationId(String userEducationId) {
		UserEducationId = userEducationId;
	}

	public String getUserEducationEn() {
		return UserEducationEn;
	}

	public void setUserEducationEn(String userEducationEn) {
		UserEducationEn = userEducationEn;
	}

	public String getUserEducationAr() {
		return UserEducationAr;
	}

	public void setUserEducationAr(String userEducationAr) {
		UserEducationAr = userEducationAr;
	}

	public String getUserEducationUr() {
		return UserEducationUr;
	}

	public void setUserEducationUr(String userEducationUr) {
		UserEducationUr = userEducationUr;
	}

	public String getUserPhoneModel() {
		return UserPhoneModel;
	}

	public void setUserPhoneModel(String userPhoneModel) {
		UserPhoneModel = userPhoneModel;
	}

	public String getUserServerName() {
		return UserServerName;
	}

	public void setUserServerName(String userServerName) {
		UserServerName = userServerName;
	}

	public String getUserPersonalMessage() {
		return UserPersonalMessage;
	}

	public void setUserPersonalMessage(String userPersonalMessage) {
		UserPersonalMessage = userPersonalMessage;
	}

	public String getUserSmallImage() {
		return UserSmallImage;
	}

	public void setUserSmallImage(String userSmallImage) {
		UserSmallImage = userSmallImage;
	}

	public String getUserLargeImage() {
		return UserLargeImage;
	}

	public void setUserLargeImage(String userLargeImage) {
		UserLargeImage = userLargeImage;
	}

	public String getUserMobileName() {
		return UserMobileName;
	}

	public void setUserMobileName(String userMobileName) {
		UserMobileName = userMobileName;
	}

	public String getUserFlagId() {
		return UserFlagId;
	}

	public void setUserFlagId(String userFlagId) {
		UserFlagId = userFlagId;
	}

	public String getUserLastDayOfVisit() {
		return UserLastDayOfVisit;
	}

	public void setUserLastDayOfVisit(String userLastDayOfVisit) {
		UserLastDayOfVisit = userLastDayOfVisit;
	}

	public String getUserNumberOfVisits() {
		return UserNumberOfVisits;
	}

	public void setUserNumberOfVisits(String userNumberOfVisits) {
		UserNumberOfVisits = userNumberOfVisits;
	}

	public String getUserRowNumber() {
		return UserRowNumber;
	}

	public void setUserRowNumber(String userRowNumber) {
		UserRowNumber = userRowNumber;
	}

	public String getIsOldNew() {
		return isOldNew;
	}

	public void setIsOldNew(String isOldNew) {
		this.isOldNew = isOldNew;
	}

	public int getIsBlocked() {
		return isBlocked;
	}

	public void setIsBlocked(int isBlocked) {
		this.isBlocked = isBlocked;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getFavoriteType() {
		return FavoriteType;
	}

	public void setFavoriteType(String favoriteType) {
		FavoriteType = favoriteType;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getLattitude() {
		return Lattitude;
	}

	public void setLattitude(String lattitude) {
		Lattitude = lattitude;
	}

	public String getPlaceName() {
		return PlaceName;
	}

	public void setPlaceName(String placeName) {
		PlaceName = placeName;
	}

	public String getCommonFriends() {
		return commonFriends;
	}

	public void setCommonFriends(String commonFriends) {
		this.commonFriends = commonFriends;
	}

	/**
	 * Returns 0 because the parcel holds only strings and no file descriptors.
	 */
	public int describeContents() {

		return 0;
	}

	/**
	 * Packs all 36 fields into one array. The two int fields go through string concatenation, so
	 * for example isFavorite 0 becomes "0" and a negative value keeps its minus sign. The flags
	 * argument is not consulted.
	 */
	public void writeToParcel(Parcel dest, int flags) {

		// Order must match the indices read in User(Parcel)
		dest.writeStringArray(new String[] { UserID, UserNickName, UserName, UserAge, UserGender, UserStatus,
				UserPhoneNumber, UserInterestId, UserInterestEn, UserInterestAr, UserInterestUr, UserEducationId,
				UserEducationEn, UserEducationAr, UserEducationUr, UserPhoneModel, UserServerName, UserPersonalMessage,
				UserSmallImage, UserLargeImage, UserMobileName, UserFlagId, UserLastDayOfVisit, UserNumberOfVisits,
				isOldNew, UserRowNumber, isBlocked + "", isFavorite + "", FavoriteType, Longitude, Lattitude,
				PlaceName, commonFriends, xmppID, coverThumbUrl, coverUrl });

	}

}
