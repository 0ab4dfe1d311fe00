package com.Zalsabex.utilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.Zalsabex.Messenger.Config;

public class HttpConnection {

	/**
	 * Asks the backend for a group participant's name and picture: GET
	 * Config.Http_Link + "/getgrinfo.aspx" with headers id, pm and app, as getforums.aspx is asked.
	 * Returns the reply lines joined, a "**"-separated record (field 1 the name, field 4 a Base64
	 * picture or "0"), or "no" when the request fails.
	 */
	public static String executeGetGrInfo(String userId) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(Config.Http_Link + "/getgrinfo.aspx");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("id", userId);
			connection.setRequestProperty("pm", "4");
			connection.setRequestProperty("app", Config.app);

			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuffer response = new StringBuffer();
			String line;
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();
			return response.toString();
		} catch (Exception e) {
			return "no";
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
