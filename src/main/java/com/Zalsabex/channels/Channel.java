/*
 * Holds thirty string values for one channel, most in pairs suffixed EN and AR, and makes them
 * Parcelable so Android can pass the object between components, for example inside an Intent or
 * Bundle. Values arrive through the 26-argument constructor, through the setters, or by direct
 * writes to the public fields. writeToParcel flattens all thirty into one string array. The Parcel
 * constructor, reached through CREATOR, reads them back by fixed index, so the two orders form one
 * contract.
 */
package com.Zalsabex.channels;

import android.os.Parcel;
import android.os.Parcelable;

public class Channel implements Parcelable{
	/**
	 * No field is validated or given a default, and every field is public, so callers can read or
	 * write them without the accessors and any of them may be null.
	 */
	public String simIdEN;
	public String simIdAR;
	public String userBilledEN;
	public String userBilledAR;
	public String isActiveEN;
	public String isActiveAR;
	public String idServLangEN;
	public String idServLangAR;
	public String idLangEN;
	public String idLangAR;
	public String LANGEN_EN;
	public String LANGAR_EN;
	public String LANGEN_AR;
	public String LANGAR_AR;
	public String MSGCREDITSEN;
	public String MSGCREDITSAR;
	public String NBOFSUBSCRIBERS;
	public String URL1;
	public String URL2;
	public String SERVDESCEN;
	public String SERVDESCAR;
	public String FEESEN;
	public String FEESAR;
	public String XMPPSERVER;
	public String SERVERNAME;
	public String ISFREE;
	/**
	 * The 26-argument constructor never sets the four dialog fields, so they stay null until a
	 * setter or a direct assignment fills them. They travel as the last four slots of the parcel
	 * array.
	 */
	public String dialog_title;
	public String dialog_description;
	public String dialog_text_english;
	public String dialog_text_persian;
	
	
	
	/**
	 * Accessors only read or assign the field. Parceling reads the fields directly, so logic added
	 * here would not run for a parceled copy.
	 */
	public String getSimIdAR() {return simIdAR;}
	public void setSimIdAR(String simIdAR) {this.simIdAR = simIdAR;}
	public String getSimIdEN() {return simIdEN;}
	public void setSimIdEN(String simIdEN) {this.simIdEN = simIdEN;}
	public String getUserBilledAR() {return userBilledAR;}
	public void setUserBilledAR(String userBilledAR) {this.userBilledAR = userBilledAR;}
	public String getUserBilledEN() {return userBilledEN;}
	public void setUserBilledEN(String userBilledEN) {this.userBilledEN = userBilledEN;}
	public String getIsActiveAR() {return isActiveAR;}
	public void setIsActiveAR(String isActiveAR) {this.isActiveAR = isActiveAR;}
	public String getIsActiveEN() {return isActiveEN;}
	public void setIsActiveEN(String isActiveEN) {this.isActiveEN = isActiveEN;}
	public String getIdServLangAR() {return idServLangAR;}
	public void setIdServLangAR(String idServLangAR) {this.idServLangAR = idServLangAR;}
	public String getIdServLangEN() {return idServLangEN;}
	public void setIdServLangEN(String idServLangEN) {this.idServLangEN = idServLangEN;}
	public String getIdLangAR() {return idLangAR;}
	public void setIdLangAR(String idLangAR) {this.idLangAR = idLangAR;}
	public String getIdLangEN() {return idLangEN;}
	public void setIdLangEN(String idLangEN) {this.idLangEN = idLangEN;}
	public String getLANGEN_AR() {return LANGEN_AR;}
	/**
	 * The parameter differs from the field only in the case of its first letter, so the assignment
	 * without this still reaches the field rather than the parameter.
	 */
	public void setLANGEN_AR(String lANGEN_AR) {LANGEN_AR = lANGEN_AR;}
	public String getLANGAR_AR() {return LANGAR_AR;}
	public void setLANGAR_AR(String lANGAR_AR) {LANGAR_AR = lANGAR_AR;}
	public String getLANGEN_EN() {return LANGEN_EN;}
	public void setLANGEN_EN(String lANGEN_EN) {LANGEN_EN = lANGEN_EN;}
	public String getLANGAR_EN() {return LANGAR_EN;}
	public void setLANGAR_EN(String lANGAR_EN) {LANGAR_EN = lANGAR_EN;}
	public String getMSGCREDITSEN() {return MSGCREDITSEN;}
	public void setMSGCREDITSEN(String MSGCREDITSEN) {this.MSGCREDITSEN = MSGCREDITSEN;}
	public String getMSGCREDITSAR() {return MSGCREDITSAR;}
	public void setMSGCREDITSAR(String MSGCREDITSAR) {this.MSGCREDITSAR = MSGCREDITSAR;}
	public String getNBOFSUBSCRIBERS() {return NBOFSUBSCRIBERS;}
	public void setNBOFSUBSCRIBERS(String NBOFSUBSCRIBERS) {this.NBOFSUBSCRIBERS = NBOFSUBSCRIBERS;}
	public String getURL1() {return URL1;}
	public void setURL1(String URL1) {this.URL1 = URL1;}
	public String getURL2() {return URL2;}
	public void setURL2(String URL2) {this.URL2 = URL2;}
	public String getSERVDESCEN() {return SERVDESCEN;}
	public void setSERVDESCEN(String SERVDESCEN) {this.SERVDESCEN = SERVDESCEN;}
	public String getSERVDESCAR() {return SERVDESCAR;}
	public void setSERVDESCAR(String SERVDESCAR) {this.SERVDESCAR = SERVDESCAR;}
	public String getFEESEN() {return FEESEN;}
	public void setFEESEN(String FEESEN) {this.FEESEN = FEESEN;}
	public String getFEESAR() {return FEESAR;}
	public void setFEESAR(String FEESAR) {this.FEESAR = FEESAR;}
	public String getXMPPSERVER() {return XMPPSERVER;}
	public void setXMPPSERVER(String XMPPSERVER) {this.XMPPSERVER = XMPPSERVER;}
	public String getSERVERNAME() {return SERVERNAME;}
	public void setSERVERNAME(String SERVERNAME) {this.SERVERNAME = SERVERNAME;}
	public String getISFREE() {return ISFREE;}
	public void setISFREE(String ISFREE) {this.ISFREE = ISFREE;}
	
	public String getDialog_title() {return dialog_title;}
	public void setDialog_title(String dialog_title) {this.dialog_title = dialog_title;}
	public String getDialog_description() {return dialog_description;}
	public void setDialog_description(String dialog_description) {this.dialog_description = dialog_description;}
	public String getDialog_text_english() {return dialog_text_english;}
	public void setDialog_text_english(String dialog_text_english) {this.dialog_text_english = dialog_text_english;}
	public String getDialog_text_persian() {return dialog_text_persian;}
	public void setDialog_text_persian(String dialog_text_persian) {this.dialog_text_persian = dialog_text_persian;}
	
	/**
	 * Each AR argument comes before its EN partner, unlike the field declarations. Every parameter
	 * is a String, so swapped arguments still compile and silently fill the wrong fields. This
	 * same order is the order of slots 0 to 25 in the parcel array.
	 */
	public Channel(String simIdAR,
	String simIdEN,
	String userBilledAR,
			String userBilledEN,
			String isActiveAR,
			String isActiveEN,
			String idServLangAR,
			String idServLangEN,
			String idLangAR,
			String idLangEN,
			String lANGEN_AR,
			String lANGAR_AR,
			String lANGEN_EN,
			String lANGAR_EN,
			String mSGCREDITSEN,
			String mSGCREDITSAR,
			String nBOFSUBSCRIBERS,
			String uRL1,
			String uRL2,
			String sERVDESCEN,
			String sERVDESCAR,
			String fEESEN,
			String fEESAR,
			String xMPPSERVER,
			String sERVERNAME,
			String iSFREE)
	{
		this.simIdAR =  simIdAR;
		this.simIdEN = simIdEN;
		this.userBilledAR = userBilledAR;
		this.userBilledEN = userBilledEN; 
	this.isActiveAR = isActiveAR;
	this.isActiveEN = isActiveEN;
	this. idServLangAR = idServLangAR;
	this.idServLangEN =  idServLangEN;
	this.idLangAR = idLangAR;
	this.idLangEN =  idLangEN;
	this.LANGEN_AR = lANGEN_AR;
	this.LANGAR_AR = lANGAR_AR;
	this.LANGEN_EN = lANGEN_EN;
	this.LANGAR_EN = lANGAR_EN;
	this.MSGCREDITSEN = mSGCREDITSEN;
	this.MSGCREDITSAR = mSGCREDITSAR;
	this.NBOFSUBSCRIBERS = nBOFSUBSCRIBERS;
	this.URL1 = uRL1;
	this.URL2 = uRL2;
	this.SERVDESCEN = sERVDESCEN;
	this.SERVDESCAR =  sERVDESCAR;
	this.FEESEN = fEESEN;
	this.FEESAR = fEESAR;
	this.XMPPSERVER =  xMPPSERVER;
	this.SERVERNAME = sERVERNAME;
	this.ISFREE = iSFREE;
}
	

	/**
	 * Rebuilds a Channel from a parcel produced by writeToParcel. The array length 30 must equal
	 * the number of strings written, because Parcel.readStringArray throws when the lengths
	 * differ. Each index must follow the write order exactly, or values silently land in the wrong
	 * fields.
	 */
	public Channel(Parcel in) {
		String[] data = new String[30];
		in.readStringArray(data);
		// Slots 0 to 25 follow the 26-argument constructor's parameter order; for example, slot 0
		// is the AR sim id and slot 1 is the EN one.
		this.simIdAR = data[0];
		this.simIdEN = data[1];
		this.userBilledAR = data[2];
		this.userBilledEN = data[3];
		this.isActiveAR = data[4];
		this.isActiveEN = data[5];
		this.idServLangAR = data[6];
		this.idServLangEN = data[7];
		this.idLangAR = data[8];
		this.idLangEN = data[9];
		this.LANGEN_AR = data[10]; 
		this.LANGAR_AR = data[11]; 
		this.LANGEN_EN = data[12]; 
		this.LANGAR_EN = data[13]; 
		this.MSGCREDITSEN = data[14]; 
		this.MSGCREDITSAR = data[15]; 
		this.NBOFSUBSCRIBERS = data[16]; 
		this.URL1= data[17]; 
		this.URL2 = data[18]; 
		this.SERVDESCEN = data[19]; 
		this.SERVDESCAR = data[20];
		this.FEESEN = data[21];
		this.FEESAR = data[22]; 
		this.XMPPSERVER = data[23]; 
		this.SERVERNAME = data[24]; 
		this.ISFREE = data[25]; 
		// The final four slots hold the dialog fields in the order english, persian, description,
		// title, which is not their declaration order. writeToParcel must keep exactly this
		// sequence.
		this.dialog_text_english = data[26]; 
		this.dialog_text_persian = data[27];  
		this.dialog_description = data[28];		
		this.dialog_title = data[29];
	}
	@Override  
	public int describeContents() {
		// Zero tells Android the parcel holds no file descriptors, which matches the fact that
		// only strings are written.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All thirty fields go out as a single string array. A new field must therefore be added
		// here, added at the same index in the Parcel constructor, and counted in that
		// constructor's array length. Null fields are written as null and read back as null, and
		// the flags argument is not used.
		dest.writeStringArray(new String[] {
				this.simIdAR, 
				this.simIdEN, 
				this.userBilledAR, 
				this.userBilledEN,
				this.isActiveAR,
				this.isActiveEN,
				this.idServLangAR,
				this.idServLangEN,
				this.idLangAR,
				this.idLangEN,
				this.LANGEN_AR,
				this.LANGAR_AR,
				this.LANGEN_EN,
				this.LANGAR_EN,
				this.MSGCREDITSEN,
				this.MSGCREDITSAR,
				this.NBOFSUBSCRIBERS,
				this.URL1,
				this.URL2,
				this.SERVDESCEN,
				this.SERVDESCAR,
				this.FEESEN,
				this.FEESAR,
				this.XMPPSERVER,
				this.SERVERNAME,
				this.ISFREE,
				this.dialog_text_english,
				this.dialog_text_persian,
				this.dialog_description,
				this.dialog_title});		
	}
	/**
	 * Android looks up this public static field by name to rebuild a Channel from a parcel, for
	 * example when reading it back from an Intent extra. createFromParcel delegates to the Parcel
	 * constructor, and newArray returns an array of nulls of the requested size for the framework
	 * to fill.
	 */
	public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
		public Channel createFromParcel(Parcel in) {
			return new Channel(in);
		}
		public Channel[] newArray(int size) {
			return new Channel[size];
		}
	};
	
}
