/*
 * Holds the endpoint names for the channel tasks. Callers build a request URL by concatenation,
 * for example MAIN_URL + STATISTICS. MAIN_URL ends with a slash and the page names start without
 * one, so plain joining gives a valid path.
 */
package com.Zalsabex.channels;

public class Urls {

	public static final String MAIN_URL = "https://api.backend.example/";
	public static final String SUBSCRIBE = "ChannelSubscription.aspx";
	public static final String CHECK_SUBCAT = "CheckSubCatVersions.aspx";
	public static final String SUBCATCHANNELS_URL = "SubCatChannels.aspx";
	public static final String CHANNEL_DETAIL_URL = "GetChannelDetails.aspx";
	public static final String CHECK_MAIN_VERSION = "CheckMainVersions.aspx";
	public static final String MAIN_CHANNELS_URL = "MainChannels.aspx";
	public static final String STATISTICS = "ChannelsStatistics.aspx";
	public static final String GET_MY_CHANNELS = "GetAllSubscription.aspx";
	public static final String SUBSCRIBE_FREE_CHANNEL = "FreeChannelsSubscription.aspx";
	public static final String CHANNEL_REQUEST = "ChannelRequest.aspx";

}
