/*
 * Holds three grid entries, each made of eleven string fields with suffixes 1, 2 and 3, and
 * carries them between Android components as a Parcelable. Values come in through the positional
 * constructor, the setters or the public fields, with no checks; nulls are accepted and carried
 * along. writeToParcel flattens all 33 fields into one string array in a fixed order. The Parcel
 * constructor reads that array back and assigns each field by index, so the two orders must stay
 * in step.
 */
package com.Zalsabex.channels;

import android.os.Parcel;
import android.os.Parcelable;

public class SubCatChannelGrid implements Parcelable {
 /**
  * Each line holds one entry. The three entries have the same shape. Every value is a String,
  * including isChannel and version, so callers do any flag or number parsing themselves.
  */
 public String iD1,imageLinkSquare1,imageLinkLandScape1,titleAr1,titleEn1,titleUr1 , idServ1,isChannel1,version1,mainId1,idSent1 ;
 public String iD2,imageLinkSquare2,imageLinkLandScape2,titleAr2,titleEn2,titleUr2 , idServ2,isChannel2,version2,mainId2 ,idSent2;
 public String iD3,imageLinkSquare3,imageLinkLandScape3,titleAr3,titleEn3,titleUr3 , idServ3,isChannel3,version3,mainId3 ,idSent3;
	/**
	 * Within each entry the parameters run iD, square image, landscape image, Arabic, English and
	 * Urdu titles, isChannel, idServ, version, mainId, idSent. This is the same order the parcel
	 * uses, and it puts isChannel ahead of idServ, unlike the field declarations. A swapped
	 * argument compiles silently because every parameter is a String.
	 */
	public SubCatChannelGrid(
			/**Channel/Category 1**/	
			String iD1, String imageLinkSquare1,
			String imageLinkLandScape1, String titleAr1, String titleEn1,
			String titleUr1, String isChannel1,String idServ1
			,String version1,String mainId1,String idSent1
			/**Channel/Category 2**/	
			,String iD2, String imageLinkSquare2,
			String imageLinkLandScape2, String titleAr2, String titleEn2,
			String titleUr2, String isChannel2,String idServ2
			,String version2,String mainId2,String idSent2
			/**Channel/Category 3**/	
			,String iD3, String imageLinkSquare3,
			String imageLinkLandScape3, String titleAr3, String titleEn3,
			String titleUr3, String isChannel3,String idServ3
			,String version3,String mainId3,String idSent3
			) {
		super();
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
		this.idSent1=idSent1;
		
		this.iD2 = iD2;
		this.imageLinkSquare2 = imageLinkSquare2;
		this.imageLinkLandScape2 = imageLinkLandScape2;
		this.titleAr2 = titleAr2;
		this.titleEn2 = titleEn2;
		this.titleUr2 = titleUr2;
		this.isChannel2 = isChannel2;
		this.idServ2 = idServ2;
		this.version2 = version2;
		this.mainId2 = mainId2;
		this.idSent2=idSent2;
		
		this.iD3 = iD3;
		this.imageLinkSquare3 = imageLinkSquare3;
		this.imageLinkLandScape3 = imageLinkLandScape3;
		this.titleAr3 = titleAr3;
		this.titleEn3 = titleEn3;
		this.titleUr3 = titleUr3;
		this.isChannel3 = isChannel3;
		this.idServ3 = idServ3;
		this.version3 = version3;
		this.mainId3 = mainId3;
		this.idSent3=idSent3;
		 
		 
	}
	
	/**
	 * The accessors below only read or replace one field. The fields are public, so other code can
	 * also change them without going through these methods.
	 */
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

	
	/**
	 * Returns the raw string as stored. Nothing here turns it into a boolean or limits it to a set
	 * of values.
	 */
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
		this.idServ1 =idServ1;
	}

	public String getVersion1() {
		return version1;
	}

	public void setVersion1(String version1) {
		this.version1 =version1;
	}
	
	
	
	public String getiD2() {
		return iD2;
	}

	public void setiD2(String iD2) {
		this.iD2 = iD2;
	}

	public String getImageLinkSquare2() {
		return imageLinkSquare2;
	}

	public void setImageLinkSquare2(String imageLinkSquare2) {
		this.imageLinkSquare2 = imageLinkSquare2;
	}

	public String getImageLinkLandScape2() {
		return imageLinkLandScape2;
	}

	public void setImageLinkLandScape2(String imageLinkLandScape2) {
		this.imageLinkLandScape2 = imageLinkLandScape2;
	}

	public String getTitleAr2() {
		return titleAr2;
	}

	public void setTitleAr2(String titleAr2) {
		this.titleAr2 = titleAr2;
	}

	public String getTitleEn2() {
		return titleEn2;
	}

	public void setTitleEn2(String titleEn2) {
		this.titleEn2 = titleEn2;
	}

	public String getTitleUr2() {
		return titleUr2;
	}

	public void setTitleUr2(String titleUr2) {
		this.titleUr2 = titleUr2;
	}

	
	public String getIsChannel2() {
		return isChannel2;
	}

	public void setIsChannel2(String isChannel2) {
		this.isChannel2 = isChannel2;
	}

	public String getIdServ2() {
		return idServ2;
	}

	public void setIdServ2(String idServ2) {
		this.idServ2 =idServ2;
	}

	public String getVersion2() {
		return version2;
	}

	public void setVersion2(String version2) {
		this.version2 =version2;
	}
	
	
	
	public String getiD3() {
		return iD3;
	}

	public void setiD3(String iD3) {
		this.iD3 = iD3;
	}

	public String getImageLinkSquare3() {
		return imageLinkSquare3;
	}

	public void setImageLinkSquare3(String imageLinkSquare3) {
		this.imageLinkSquare3 = imageLinkSquare3;
	}

	public String getImageLinkLandScape3() {
		return imageLinkLandScape3;
	}

	public void setImageLinkLandScape3(String imageLinkLandScape3) {
		this.imageLinkLandScape3 = imageLinkLandScape3;
	}

	public String getTitleAr3() {
		return titleAr3;
	}

	public void setTitleAr3(String titleAr3) {
		this.titleAr3 = titleAr3;
	}

	public String getTitleEn3() {
		return titleEn3;
	}

	public void setTitleEn3(String titleEn3) {
		this.titleEn3 = titleEn3;
	}

	public String getTitleUr3() {
		return titleUr3;
	}

	public void setTitleUr3(String titleUr3) {
		this.titleUr3 = titleUr3;
	}

	
	public String getIsChannel3() {
		return isChannel3;
	}

	public void setIsChannel3(String isChannel3) {
		this.isChannel3 = isChannel3;
	}

	public String getIdServ3() {
		return idServ3;
	}

	public void setIdServ3(String idServ3) {
		this.idServ3 =idServ3;
	}

	public String getVersion3() {
		return version3;
	}

	public void setVersion3(String version3) {
		this.version3 =version3;
	}
	
	
	/**
	 * The mainId and idSent accessors for all three entries are grouped here rather than beside
	 * the other accessors for their entry.
	 */
	public String getMainId1() {
		return mainId1;
	}

	public void setMainId1(String mainId1) {
		this.mainId1 = mainId1;
	}
	public String getMainId2() {
		return mainId2;
	}

	public void setMainId2(String mainId2) {
		this.mainId2 = mainId2;
	}
	public String getMainId3() {
		return mainId3;
	}

	public void setMainId3(String mainId3) {
		this.mainId3 = mainId3;
	}
	public String getIdSent1() {
		return idSent1;
	}

	public void setIdSent1(String idSent1) {
		this.idSent1 = idSent1;
	}
	public String getIdSent2() {
		return idSent2;
	}

	public void setIdSent2(String idSent2) {
		this.idSent2 = idSent2;
	}
	public String getIdSent3() {
		return idSent3;
	}

	public void setIdSent3(String idSent3) {
		this.idSent3 = idSent3;
	}
	

	/**
	 * Returns 0 because the parcel carries only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The array layout is fixed: indices 0 to 10 hold entry 1, 11 to 21 hold entry 2, and 22
		// to 32 hold entry 3. A field's index is its position in the entry plus 11 times the entry
		// number minus one. For example, titleEn2 sits at 4 + 11 = 15. Adding or reordering a
		// field means changing this list, the array size in the Parcel constructor and every index
		// there together.
		dest.writeStringArray(new String[]{this.iD1,
				this.imageLinkSquare1,
				this.imageLinkLandScape1,
				this.titleAr1,
				this.titleEn1,
				this.titleUr1,
				this.isChannel1,
				this.idServ1,
				this.version1,
				this.mainId1,
				this.idSent1,
				
				this.iD2,
				this.imageLinkSquare2,
				this.imageLinkLandScape2,
				this.titleAr2,
				this.titleEn2,
				this.titleUr2,
				this.isChannel2,
				this.idServ2,
				this.version2,
				this.mainId2,
				this.idSent2,
				this.iD3,
				this.imageLinkSquare3,
				this.imageLinkLandScape3,
				this.titleAr3,
				this.titleEn3,
				this.titleUr3,
				this.isChannel3,
				this.idServ3,
				this.version3,
				this.mainId3,
				this.idSent3,
			 });
		
	}
	
	/**
	 * Android looks up this static field to rebuild instances from a Parcel. Each instance is
	 * rebuilt through the Parcel constructor, and newArray only allocates an array of empty slots.
	 */
	public static final Parcelable.Creator<SubCatChannelGrid> CREATOR = new Parcelable.Creator<SubCatChannelGrid>() {
		@Override
		public SubCatChannelGrid createFromParcel(Parcel source) {
			return new SubCatChannelGrid(source);
		}

		@Override
		public SubCatChannelGrid[] newArray(int size) {
			return new SubCatChannelGrid[size];
		}
	};
	/**
	 * Expects the parcel to be positioned at the string array written by writeToParcel for this
	 * object.
	 */
	public SubCatChannelGrid(Parcel in) {
		// The length must equal the 33 elements written. Parcel.readStringArray throws when the
		// stored length differs from the array passed in.
		String[] data = new String[33];
		in.readStringArray(data);
		iD1 = data[0];
		imageLinkSquare1 = data[1];
		imageLinkLandScape1 = data[2];
		titleAr1 = data[3];
		titleEn1 = data[4];
		titleUr1 = data[5]; 
		
		// Index 6 is isChannel and index 7 is idServ, following the write order rather than the
		// field declaration order.
		isChannel1= data[6];
		idServ1 = data[7];
		version1= data[8];
		mainId1=data[9];
		idSent1 =data[10];
		
		// Entry 2 starts at index 11, right after the eleven fields of entry 1.
		iD2 = data[11];
		imageLinkSquare2 = data[12];
		imageLinkLandScape2 = data[13];
		titleAr2 = data[14];
		titleEn2 = data[15];
		titleUr2 = data[16]; 
		isChannel2= data[17];
		idServ2 = data[18];
		version2= data[19];
		mainId2=data[20];
		idSent2 =data[21];
		// Entry 3 starts at index 22 and ends with idSent3 at index 32, the last slot of the
		// 33-element array.
		iD3 = data[22];
		imageLinkSquare3 = data[23];
		imageLinkLandScape3 = data[24];
		titleAr3 = data[25];
		titleEn3 = data[26];
		titleUr3 = data[27]; 
		isChannel3= data[28];
		idServ3 = data[29];
		version3= data[30];
		mainId3=data[31];
		idSent3 =data[32];
		
	}
}
