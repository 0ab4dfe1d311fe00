/*
 * Holds the same fourteen content strings as ChannelContent plus channelNameEn and channelNameAr.
 * It parcels all sixteen as one string array, which the Parcel constructor reads back by index in
 * the same order.
 */
package com.Zalsabex.channels;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedContentBean implements Parcelable{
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
	public String channelNameEn;
	public String channelNameAr;
	
	
	
	/**
	 * All sixteen values are stored as given, without checks, in an order that matches both the
	 * field declarations and the parcel slots.
	 */
	public FeedContentBean(String id, String to, String from, String type,
			String fileName, String url, String size, String title,
			String description, String link, String date, String idServ,
			String idServLang, String fileThumbUrl, String channelNameEn,
			String channelNameAr) {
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
		this.channelNameEn = channelNameEn;
		this.channelNameAr = channelNameAr;		
	}
	



	public FeedContentBean(Parcel in) {
		// The length 16 must equal the number of strings writeToParcel writes, or readStringArray
		// throws. Slots 14 and 15 hold the channel names, after the fields shared with
		// ChannelContent.
		String[] data = new String[16];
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
		this.channelNameEn = data[14];
		this.channelNameAr = data[15];
	}
	@Override  
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flags argument is unused, and null fields are written and read back as null, so a
		// round trip keeps them null.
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
				this.fileThumbUrl,
				this.channelNameEn,
				this.channelNameAr});		
	}
	/**
	 * Android requires this field to rebuild instances from a parcel. createFromParcel delegates
	 * to the Parcel constructor, and newArray returns an array of nulls of the given size.
	 */
	public static final Parcelable.Creator<FeedContentBean> CREATOR = new Parcelable.Creator<FeedContentBean>() {
		public FeedContentBean createFromParcel(Parcel in) {
			return new FeedContentBean(in);
		}
		public FeedContentBean[] newArray(int size) {
			return new FeedContentBean[size];
		}
	};
}
