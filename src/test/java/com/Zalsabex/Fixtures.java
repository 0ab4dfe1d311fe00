package com.Zalsabex;

import android.content.Context;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.utilities.Methods;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/** Users made at the backend replacement, and the app's stored state of a logged-in user. */
public class Fixtures {

	private static final Random random = new Random();

	/** A phone number no earlier run has used. */
	public static String newNumber() {
		return "9665" + (10000000 + random.nextInt(89999999));
	}

	/** Registers the number at the backend (its first login) and returns the user id. */
	public static String register(String pn) throws Exception {
		String reply = http("GET", "http://api-two.example/NewREG/login.aspx", pn, null);
		return reply.split("\\^\\^\\$\\$")[1].split("\\*\\*")[3];
	}

	/** A registered user with a profile; returns the user id. */
	public static String user(String pn, String name, String age) throws Exception {
		String id = register(pn);
		http("POST", "http://api-one.example/api/Numbers/SaveProfile", null, "{\"userid\":\"" + id
				+ "\",\"pn\":\"" + pn + "\",\"Nickname\":\"" + name + "\",\"AGE\":\"" + age
				+ "\",\"SEX\":\"1\",\"STATUS\":\"1\",\"EDUCATION\":\"1\",\"PDescription\":\"\",\"FINALPM\":\"\"}");
		return id;
	}

	/** The PIN the backend gave the number. */
	public static String pin(String pn) throws Exception {
		return http("GET", "http://api-one.example/admin/pin?pn=" + pn, null, null).trim();
	}

	/** Stores what a successful registration and login leave on the device. */
	public static void loggedIn(Context context, String pn, String userId, String name) {
		Methods.savePre(context, "REGISTERED", "Key_REGISTERED");
		Methods.savePre(context, pn, "userNumber");
		Methods.savePre(context, userId, "userId");
		Methods.savePre(context, name, "userName");
		Methods.savePre(context, "localhost", "Server");
		Methods.savePre(context, "5222", "Port");
		Methods.savePre(context, "2", "Is_full_Access");
		Methods.savePre(context, "1", "HAVE_PROFILE");
		Config.userId = userId;
		Config.userName = name;
		Config.Server = "localhost";
		Config.Port = 5222;
	}

	public static String http(String method, String url, String pn, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (pn != null) {
			c.setRequestProperty("pn", pn);
		}
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		in.transferTo(reply);
		return reply.toString("UTF-8");
	}
}
