/*
 * Carries fourteen strings about one content item, such as sender, recipient, file location and
 * size, title and date. It makes them Parcelable by writing them as one string array in a fixed
 * order and reading them back by index.
 */
package com.Zalsabex.channels;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelContent implements Parcelable{
	public String id;
	public String to;
	public String from;
	public String type;
	public String fileName;
	public String url;
	public String size;
	public String title;
	public String description;
	public String link;
	public String date;
	public String idServ;
	public String idServLang;
	public String fileThumbUrl;
	
	
	
	/**
	 * Stores every argument as given, with no checks, so any field may be null; super() only runs
	 * Object's constructor.
	 */
	public ChannelContent(String id, String to, String from, String type,
			String fileName, String url, String size, String title,
			String description, String link, String date, String idServ,
			String idServLang, String fileThumbUrl) {
		super();
		this.id = id;
		this.to = to;
		this.from = from;
		this.type = type;
		this.fileName = fileName;
		this.url = url;
		this.size = size;
		this.title = title;
		this.description = description;
		this.link = link;
		this.date = date;
		this.idServ = idServ;
		this.idServLang = idServLang;
		this.fileThumbUrl = fileThumbUrl;
	}
	


	public ChannelContent(Parcel in) {
		// The length 14 must match the array that writeToParcel produces, and each index follows
		// the declaration order used there. A field added on one side only breaks the round trip.
		String[] data = new String[14];
		in.readStringArray(data);
		this.id = data[0];
		this.to = data[1];
		this.from = data[2];
		this.type = data[3];
		this.fileName= data[4];
		this.url = data[5];
		this.size = data[6]; 
		this.title = data[7];
		this.description = data[8]; 
		this.link = data[9];
		this.date = data[10];
		this.idServ = data[11];
		this.idServLang = data[12]; 
		this.fileThumbUrl = data[13];	
	}
	@Override  
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] {
				this.id, 
				this.to, 
				this.from, 
				this.type,
				this.fileName,
				this.url,
				this.size,
				this.title,
				this.description,
				this.link,
				this.date,
				this.idServ,
				this.idServLang,
				this.fileThumbUrl});		
	}
	/**
	 * createFromParcel delegates to the Parcel constructor so Android can rebuild items taken out
	 * of an Intent or Bundle.
	 */
	public static final Parcelable.Creator<ChannelContent> CREATOR = new Parcelable.Creator<ChannelContent>() {
		public ChannelContent createFromParcel(Parcel in) {
			return new ChannelContent(in);
		}
		public ChannelContent[] newArray(int size) {
			return new ChannelContent[size];
		}
	};
	
}
