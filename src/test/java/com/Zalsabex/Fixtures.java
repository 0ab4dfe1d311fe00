package com.Zalsabex;

import android.content.Context;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.utilities.Methods;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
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

	/**
	 * Registers the number at the backend (its first login), has the operator mark it paid, as the
	 * person would at the operator, and returns the user id.
	 */
	public static String register(String pn) throws Exception {
		http("GET", "http://api-two.example/NewREG/login.aspx", pn, null);
		account(pn, "active");
		return login(pn);
	}

	/** The operator sets the number's account: active (paid), limited, unpaid or pending. */
	public static void account(String pn, String state) throws Exception {
		http("GET", "http://api-one.example/admin/account?pn=" + pn + "&state=" + state, null, null);
	}

	/** The user id that a login of the number gets; fails while the operator has not marked it paid. */
	public static String login(String pn) throws Exception {
		String[] login = http("GET", "http://api-two.example/NewREG/login.aspx", pn, null).split("\\^\\^\\$\\$")[1]
				.split("\\*\\*");
		if (login.length < 4) {
			throw new IllegalStateException(pn + " can't log in (login status " + login[1] + "): not paid at the operator?");
		}
		return login[3];
	}

	/** A registered user with a profile; returns the user id. */
	public static String user(String pn, String name, String age) throws Exception {
		String id = register(pn);
		profile(pn, name, age);
		return id;
	}

	/** Saves the registered number's profile, as the profile form does. */
	public static void profile(String pn, String name, String age) throws Exception {
		http("POST", "http://api-one.example/api/Numbers/SaveProfile", null, "{\"pn\":\"" + pn + "\",\"Nickname\":\""
				+ name + "\",\"AGE\":\"" + age
				+ "\",\"SEX\":\"1\",\"STATUS\":\"1\",\"EDUCATION\":\"1\",\"PDescription\":\"\",\"FINALPM\":\"\"}");
	}

	/** Logs the number in as the app does, with the device's position in the lon and lat headers. */
	public static void locate(String pn, double lat, double lon) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api-two.example/NewREG/login.aspx").openConnection();
		c.setRequestProperty("pn", pn);
		c.setRequestProperty("lon", String.valueOf(lon));
		c.setRequestProperty("lat", String.valueOf(lat));
		c.getInputStream().close();
	}

	/** Stores the backend's profiling variables (names of sexes, statuses, ...), as the login does. */
	public static void profiling(Context context) throws Exception {
		Methods.savePre(context, http("POST", "http://api-one.example/api/Numbers/ProfilingVariables", null, "{}"),
				Config.GLOBAL_PROFILING);
	}

	/** Runs the main looper until the condition holds or ms pass; returns whether it holds. */
	public static boolean until(java.util.concurrent.Callable<Boolean> condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			com.Zalsabex.host.Host.idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return false;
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
		Methods.savePre(context, "0", "Nb_Of_Visitors");
		Methods.savePre(context, "EN", "LANGUAGE");
		Config.userId = userId;
		Config.userName = name;
		Config.Server = "localhost";
		Config.Port = 5222;
	}

	/**
	 * Starts the app's xmpp_service for the logged-in user (loggedIn) as MainActivity does and
	 * waits until it is logged in to the XMPP server; destroy it at the end of the test. Earlier
	 * tests' background tasks are let finish first: a LoginTask of an earlier start sets
	 * Config.userId to its own user when its result comes in, so the user is then set again.
	 */
	public static org.robolectric.android.controller.ServiceController<com.Zalsabex.service.xmpp_service> xmppOnline()
			throws Exception {
		java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 15000;
		for (boolean busy = true; busy && System.currentTimeMillis() < end;) { // a result is posted before its task ends
			busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
			Thread.sleep(busy ? 50 : 0);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			busy |= tasks.getActiveCount() > 0;
		}
		Config.userId = Methods.getPref(org.robolectric.RuntimeEnvironment.getApplication(), "userId");
		Config.userName = Methods.getPref(org.robolectric.RuntimeEnvironment.getApplication(), "userName");
		if (com.Zalsabex.service.xmpp_service.xmpp != null) { // an earlier test's user
			com.Zalsabex.service.xmpp_service.xmpp.disconnect();
		}
		org.robolectric.android.controller.ServiceController<com.Zalsabex.service.xmpp_service> service = org.robolectric.Robolectric
				.buildService(com.Zalsabex.service.xmpp_service.class).create().startCommand(0, 1);
		for (int i = 0; i < 200; i++) {
			org.jivesoftware.smack.XMPPConnection c = com.Zalsabex.service.xmpp_service.xmpp;
			if (c != null && c.isAuthenticated() && c.getUser().startsWith(Config.userId + "@")) {
				return service;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("xmpp_service did not log in");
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

	/**
	 * Until closed, every web request fails: the network answers each with 503, as one that is up
	 * but can't reach the servers.
	 */
	public static AutoCloseable failingNetwork() throws Exception {
		HttpServer net = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		net.createContext("/", ex -> {
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		net.start();
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(net.getAddress()));
		return () -> {
			ProxySelector.setDefault(direct);
			net.stop(0);
		};
	}
}
