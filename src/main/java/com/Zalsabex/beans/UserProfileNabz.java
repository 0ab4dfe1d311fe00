/*
 * Holds one profile as fourteen String fields with plain getters and setters, and can be stored or
 * sent with Java serialization. The constructor sets twelve of those fields, while ThumbnailUrl
 * and ImageURL stay null until their setters run. No accessor checks or changes a value.
 */
package com.Zalsabex.beans;

import java.io.Serializable;

/**
 * Serializable profile bean. Its fields are package-private, so classes in com.Zalsabex.beans can
 * read and write them directly, bypassing the accessors.
 */
public class UserProfileNabz implements Serializable {
	/**
	 * Fixed at 1, so a stream written before a field was added or removed still deserializes. An
	 * added field then comes back null and a removed one is ignored, instead of the read being
	 * rejected.
	 */
	private static final long serialVersionUID = 1L;
	String profileId;
	String profileMobileType;
	String profileUserName;
	String profileUserStatus;
	String GenderType;
	String userAge;
	String StatusType;
	String EducationType;
	String userdesc;
	String flagid;
	String mobilename;
	public String getThumbnailUrl() {
		return ThumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		ThumbnailUrl = thumbnailUrl;
	}

	/**
	 * This field is not among the constructor's parameters, so a freshly built profile holds null
	 * here until setThumbnailUrl is called.
	 */
	String ThumbnailUrl;

	public String getImageURL() {
		return ImageURL;
	}

	public void setImageURL(String imageURL) {
		ImageURL = imageURL;
	}

	/**
	 * Like ThumbnailUrl, this is left null by the constructor and filled only through setImageURL.
	 */
	String ImageURL;
	String xmppserver;
	
	/**
	 * genderType comes before userAge and xmppserver comes last. All twelve parameters are
	 * Strings, so swapping two arguments compiles without error and silently stores values in the
	 * wrong fields.
	 */
	public UserProfileNabz(String profileId, String profileMobileType,
			String profileUserName, String profileUserStatus,
			String genderType, String userAge, String statusType,
			String educationType, String userdesc, String flagid, String mobilename, String xmppserver) {
		super();
		this.profileId = profileId;
		this.profileMobileType = profileMobileType;
		this.profileUserName = profileUserName;
		this.profileUserStatus = profileUserStatus;
		GenderType = genderType;
		this.userAge = userAge;
		StatusType = statusType;
		EducationType = educationType;
		this.userdesc = userdesc;
		this.flagid = flagid;
		this.mobilename = mobilename;
		this.xmppserver = xmppserver;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getProfileMobileType() {
		return profileMobileType;
	}

	public void setProfileMobileType(String profileMobileType) {
		this.profileMobileType = profileMobileType;
	}

	public String getProfileUserName() {
		return profileUserName;
	}

	public void setProfileUserName(String profileUserName) {
		this.profileUserName = profileUserName;
	}

	public String getProfileUserStatus() {
		return profileUserStatus;
	}

	public void setProfileUserStatus(String profileUserStatus) {
		this.profileUserStatus = profileUserStatus;
	}

	public String getGenderType() {
		return GenderType;
	}

	public void setGenderType(String genderType) {
		GenderType = genderType;
	}

	public String getUserAge() {
		return userAge;
	}

	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

	public String getStatusType() {
		return StatusType;
	}

	public void setStatusType(String statusType) {
		StatusType = statusType;
	}

	public String getEducationType() {
		return EducationType;
	}

	public void setEducationType(String educationType) {
		EducationType = educationType;
	}

	public String getUserdesc() {
		return userdesc;
	}

	public void setUserdesc(String userdesc) {
		this.userdesc = userdesc;
	}

	public String getFlagid() {
		return flagid;
	}

	public void setFlagid(String flagid) {
		this.flagid = flagid;
	}

	public String getMobilename() {
		return mobilename;
	}

	public void setMobilename(String mobilename) {
		this.mobilename = mobilename;
	}

	public String getXmppserver() {
		return xmppserver;
	}

	public void setXmppserver(String xmppserver) {
		this.xmppserver = xmppserver;
	}

	
	
}
