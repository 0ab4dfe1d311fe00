/*
 * Stands in for the messenger's web backend (the hosts api-one.example, api-two.example,
 * backend.example, api.backend.example, api.example, api.service.example, catalog.example,
 * feeds.example, channels.messenger.example and channels.app-service.example), which is not
 * available. A small HTTP/HTTPS server of its own, JDK only, that keeps its users, profiles, PINs,
 * visits, blocks and uploaded files in memory, persists them to <datadir>/state.json (files under
 * <datadir>/files/) and answers each endpoint the app calls from that state, in the formats the
 * app parses. It also stands in for the operator's billing: a new registration is unpaid (login
 * status 4) until the operator's call /admin/account?pn=..&state=active marks it paid.
 *
 * Run (stubs/start-backend.sh compiles stubs/backend/*.java):
 * java -Dbackend.keystore=<p12> -Dbackend.keystorePassword=<pw> -Dbackend.shipped=<this folder> Backend <datadir>
 * Settings (system properties): backend.xmppHost (default "localhost"), backend.xmppPort (5222),
 * backend.filesBase (base URL of the served files, default "http://api-one.example"),
 * backend.minVid (oldest client version that is not forced to update, default 0),
 * backend.downloadLink (link sent with a forced update, without "http://"),
 * backend.address (the loopback address it listens on, default 127.0.0.1),
 * backend.httpPort (80), backend.httpsPort (443), backend.prosodyConfig (the XMPP server's
 * configuration, in which registered users get their accounts; default
 * stubs/prosody/prosody.cfg.lua beside this source's folder).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

	/** Users shown per page by the paged lists (NearbyUsers, AdvancedSearch, Search). */
	static final int PAGE = 10;

	static Path dataDir, filesDir, stateFile, shippedDir;
	static final Object lock = new Object();
	static final SecureRandom random = new SecureRandom();

	/** Persisted state: "nextId", "users" (id → user map), "visits" (list of maps). */
	static Map<String, Object> state;

	static String address = System.getProperty("backend.address", "127.0.0.1");
	static String xmppHost = System.getProperty("backend.xmppHost", "localhost");
	static String xmppPort = System.getProperty("backend.xmppPort", "5222");
	static String filesBase = System.getProperty("backend.filesBase", "http://api-one.example");

	public static void main(String[] args) throws Exception {
		dataDir = Path.of(args.length > 0 ? args[0] : "target/backend/data");
		filesDir = dataDir.resolve("files");
		stateFile = dataDir.resolve("state.json");
		shippedDir = findShippedDir();
		Files.createDirectories(filesDir);
		load();

		int httpPort = Integer.parseInt(System.getProperty("backend.httpPort", "80"));
		HttpServer http = HttpServer.create(new InetSocketAddress(address, httpPort), 50);
		http.createContext("/", Backend::handle);
		http.setExecutor(Executors.newFixedThreadPool(8));
		http.start();
		log("listening on " + address + ":" + httpPort);

		String ks = System.getProperty("backend.keystore");
		if (ks != null && Files.exists(Path.of(ks))) {
			char[] pw = System.getProperty("backend.keystorePassword", "changeit").toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(ks)) {
				store.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			int httpsPort = Integer.parseInt(System.getProperty("backend.httpsPort", "443"));
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, httpsPort), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", Backend::handle);
			https.setExecutor(Executors.newFixedThreadPool(4));
			https.start();
			log("listening on " + address + ":" + httpsPort + " (https)");
		} else {
			log("no keystore given (-Dbackend.keystore): https is off");
		}
	}

	/** The folder holding the shipped data files (profiling.json, forums.txt): -Dbackend.shipped. */
	static Path findShippedDir() {
		return Path.of(System.getProperty("backend.shipped", "stubs/backend")).toAbsolutePath();
	}

	static void log(String s) {
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + s);
	}

	// ------------------------------------------------------------------ HTTP

	/** One request: routes on the path, case-insensitively, whatever the host. */
	static void handle(HttpExchange ex) throws IOException {
		byte[] reply;
		String type = "text/plain; charset=utf-8";
		int code = 200;
		String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
		while (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI()
					+ " (" + body.length + " bytes)");
			Object out;
			if (path.startsWith("/files/")) {
				String name = ex.getRequestURI().getPath().substring(7);
				Path f = filesDir.resolve(Path.of(name).getFileName().toString());
				if (Files.isRegularFile(f)) {
					reply = Files.readAllBytes(f);
					type = contentType(f.toString());
				} else {
					code = 404;
					reply = "not found".getBytes(StandardCharsets.UTF_8);
				}
				send(ex, code, type, reply);
				return;
			}
			synchronized (lock) {
				out = route(path, ex, body);
			}
			if (out instanceof Map || out instanceof List)
				type = "application/json; charset=utf-8";
			reply = (out instanceof String ? (String) out : Json.write(out)).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			reply = "0".getBytes(StandardCharsets.UTF_8);
		}
		send(ex, code, type, reply);
	}

	static void send(HttpExchange ex, int code, String type, byte[] reply) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(reply);
		}
	}

	static String contentType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".mp3")) return "audio/mpeg";
		if (n.endsWith(".amr")) return "audio/amr";
		if (n.endsWith(".3gp")) return "video/3gpp";
		if (n.endsWith(".mp4")) return "video/mp4";
		return "application/octet-stream";
	}

	static Object route(String path, HttpExchange ex, byte[] body) throws Exception {
		Map<String, String> q = query(ex);
		switch (path) {
		case "/newreg/login.aspx":
			return login(ex);
		case "/logintab.aspx":
			return loginTab(ex);
		case "/api/numbers/profilingvariables":
			return Json.parse(new String(Files.readAllBytes(shippedDir.resolve("profiling.json")), StandardCharsets.UTF_8));
		case "/api/numbers/searchbyid":
			return profile(json(body), "SearchId", false);
		case "/api/numbers/visit":
			return profile(json(body), "VisitedId", true);
		case "/api/numbers/visitorsnumber":
			return visitorsNumber(json(body));
		case "/api/numbers/saveprofile":
			return saveProfile(json(body));
		case "/api/numbers/nearbyusers":
			return nearby(json(body));
		case "/api/numbers/blockuser":
			return block(json(body), true);
		case "/api/numbers/unblockuser":
			return block(json(body), false);
		case "/api/numbers/synccontacts":
			return People.syncContacts(json(body));
		case "/api/numbers/starfavorite":
			return People.starFavorites(json(body));
		case "/api/numbers/addstarfavorite":
			return People.star(json(body), true);
		case "/api/numbers/delstarfavorite":
			return People.star(json(body), false);
		case "/api/numbers/newusers":
			return People.newUsers(json(body));
		case "/api/numbers/peopleyoumayknow":
			return People.peopleYouMayKnow(json(body));
		case "/api/numbers/blockedprofiles":
			return blocked(json(body));
		case "/api/numbers/visitorsprofiles":
			return visitors(json(body));
		case "/api/numbers/advancedsearch":
			return advancedSearch(json(body));
		case "/api/numbers/search":
			return search(json(body));
		case "/api/uploadfiles/uploadcoverphoto":
			return uploadImage(ex.getRequestHeaders().getFirst("userId"), body, true);
		case "/uploadimage.aspx":
			return uploadImage(ex.getRequestHeaders().getFirst("id"), body, false);
		case "/api/uploadfiles/uploadmediafiles":
			return uploadMedia(ex, body);
		case "/maps/api/place/search/json":
			return Places.search(q);
		case "/getgrinfo.aspx":
			return groupMemberInfo(header(ex, "id"));
		case "/getforums.aspx":
			return forums();
		case "/admin/pin":
			return adminPin(q.get("pn"), q.get("pin"));
		case "/admin/account":
			return adminAccount(q.get("pn"), q.get("state"));
		case "/admin/unregister":
			return adminUnregister(q.get("pn"));
		case "/mainchannels.aspx":
			return Channels.mainChannels();
		case "/checkmainversions.aspx":
			return Channels.checkMain(body);
		case "/subcatchannels.aspx":
			return Channels.subCat(ex);
		case "/checksubcatversions.aspx":
			return Channels.checkSubCat(ex, body);
		case "/getchanneldetails.aspx":
			return Channels.details(ex);
		case "/channelsubscription.aspx":
			return Channels.subscribe(ex);
		case "/deactivation.aspx":
			return Channels.deactivate(ex);
		case "/getallsubscription.aspx":
			return Channels.subscriptions(ex);
		case "/channelsstatistics.aspx":
			return Channels.statistics(ex, body);
		case "/freechannelssubscription.aspx":
			return Channels.subscribeFree(ex, body);
		case "/getfreechannels.aspx":
			return Channels.freeChannels(ex);
		case "/channelrequest.aspx":
			return Channels.request(ex, body);
		case "/admin/publish":
			return Channels.publish(q);
		case "/admin/requests":
			return Channels.requests(q.get("pn"));
		default:
			log("no such endpoint: " + path);
			return "0";
		}
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> m = new LinkedHashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null)
			return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	/**
	 * The app labels its JSON form-urlencoded; the body is read as raw JSON in UTF-8 (the profile
	 * save and the search send UTF-8; the other requests write one byte per char, the same for
	 * plain ASCII).
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> json(byte[] body) {
		Object o = Json.parse(new String(body, StandardCharsets.UTF_8));
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	static String str(Object o) {
		if (o == null)
			return "";
		if (o instanceof Double && ((Double) o) == Math.rint((Double) o) && !((Double) o).isInfinite())
			return String.valueOf(((Double) o).longValue());
		return String.valueOf(o);
	}

	static String header(HttpExchange ex, String name) {
		String v = ex.getRequestHeaders().getFirst(name);
		return v == null ? "" : v.trim();
	}

	// ------------------------------------------------------------------ state

	@SuppressWarnings("unchecked")
	static void load() throws IOException {
		if (Files.exists(stateFile)) {
			state = (Map<String, Object>) Json.parse(Files.readString(stateFile, StandardCharsets.UTF_8));
			log("loaded " + users().size() + " users from " + stateFile);
		} else {
			state = new LinkedHashMap<>();
			state.put("nextId", 1001L);
			state.put("users", new LinkedHashMap<String, Object>());
			state.put("visits", new ArrayList<Object>());
		}
	}

	static void save() {
		try {
			Path tmp = stateFile.resolveSibling("state.json.tmp");
			Files.writeString(tmp, Json.write(state), StandardCharsets.UTF_8);
			Files.move(tmp, stateFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Map<String, Object>> users() {
		return (Map<String, Map<String, Object>>) (Map<?, ?>) state.get("users");
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> visits() {
		return (List<Map<String, Object>>) (List<?>) state.get("visits");
	}

	static Map<String, Object> userById(String id) {
		Map<String, Object> u = users().get(id.trim());
		return u;
	}

	static Map<String, Object> userByPn(String pn) {
		if (pn == null || pn.trim().isEmpty())
			return null;
		for (Map<String, Object> u : users().values())
			if (pn.trim().equals(u.get("pn")))
				return u;
		return null;
	}

	/** The user a JSON request comes from: its "userid", else its "pn". */
	static Map<String, Object> requester(Map<String, Object> req) {
		Map<String, Object> u = userById(str(req.get("userid")));
		return u != null ? u : userByPn(str(req.get("pn")));
	}

	static String f(Map<String, Object> u, String key) {
		return str(u.get(key));
	}

	static boolean live(Map<String, Object> u) {
		return u != null && !"1".equals(u.get("deleted"));
	}

	static boolean hasProfile(Map<String, Object> u) {
		return "1".equals(u.get("profile"));
	}

	@SuppressWarnings("unchecked")
	static List<String> blockedBy(Map<String, Object> u) {
		Object b = u.get("blocked");
		if (!(b instanceof List)) {
			b = new ArrayList<String>();
			u.put("blocked", b);
		}
		return (List<String>) b;
	}

	/** Either of the two has blocked the other. */
	static boolean blockedEither(Map<String, Object> a, Map<String, Object> b) {
		return blockedBy(a).contains(f(b, "id")) || blockedBy(b).contains(f(a, "id"));
	}

	/**
	 * Registers a phone number: a new numeric user id and a 4-digit PIN. The number starts unpaid
	 * at the operator; only the operator's call (/admin/account) marks it paid.
	 */
	static Map<String, Object> register(String pn) {
		long id = ((Number) state.get("nextId")).longValue();
		state.put("nextId", id + 1);
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("id", String.valueOf(id));
		u.put("pn", pn);
		u.put("pin", String.format("%04d", random.nextInt(10000)));
		u.put("registered", String.valueOf(System.currentTimeMillis()));
		u.put("profile", "0");
		u.put("pm", "4");
		u.put("account", "unpaid");
		users().put(String.valueOf(id), u);
		log("registered " + pn + " as user " + id + " (PIN " + u.get("pin") + ")");
		createXmppAccount(String.valueOf(id));
		return u;
	}

	/** The XMPP login password of a user: the user id itself, as the app's xmpp_service.password(). */
	static String xmppPassword(String userId) {
		return userId;
	}

	/**
	 * Creates the user's account userId@xmppHost on the XMPP server with "prosodyctl register",
	 * which writes prosody's account store whether prosody runs or not.
	 */
	static void createXmppAccount(String userId) {
		String config = System.getProperty("backend.prosodyConfig",
				shippedDir.resolve("../prosody/prosody.cfg.lua").normalize().toString());
		try {
			Process p = new ProcessBuilder("prosodyctl", "--config", config, "register", userId, xmppHost,
					xmppPassword(userId)).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (p.waitFor() == 0)
				log("XMPP account " + userId + "@" + xmppHost + " created");
			else
				log("XMPP account " + userId + "@" + xmppHost + " not created: " + out);
		} catch (IOException | InterruptedException e) {
			log("XMPP account " + userId + "@" + xmppHost + " not created: " + e);
		}
	}

	// ------------------------------------------------------------------ login (B1, B2)

	/** The B1/B2 packet entities for "**", "^^", "$$", "%%", "##", quotes and angle brackets. */
	static String encodeSpecial(String s) {
		return s.replace("**", "&stars;").replace("^^", "&head;").replace("$$", "&dollars;")
				.replace("%%", "&percentage;").replace("##", "&sharp;").replace("'", "&apos;")
				.replace("\"", "&quot;").replace(">", "&gt;").replace("<", "&lt;");
	}

	static String decodeSpecial(String s) {
		return s.replace("&stars;", "**").replace("&head;", "^^").replace("&dollars;", "$$")
				.replace("&percentage;", "%%").replace("&sharp;", "##").replace("&apos;", "'")
				.replace("&quote;", "\"").replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<");
	}

	/** B1: registers the number on its first login, then answers the login packets. */
	static String login(HttpExchange ex) {
		String pn = header(ex, "pn");
		if (pn.isEmpty())
			return "0";
		Map<String, Object> u = userByPn(pn);
		if (u == null)
			u = register(pn);
		if (!header(ex, "IMSI").isEmpty())
			u.put("imsi", header(ex, "IMSI"));
		if (!header(ex, "pid").isEmpty())
			u.put("imei", header(ex, "pid"));
		if (!header(ex, "mp").isEmpty())
			u.put("pushId", header(ex, "mp"));
		setLocation(u, header(ex, "lon"), header(ex, "lat"));
		u.put("lastLogin", String.valueOf(System.currentTimeMillis()));
		save();
		return packets(u, header(ex, "vid"));
	}

	/** B2: phone number and PIN (tablet, no SIM). */
	static String loginTab(HttpExchange ex) {
		Map<String, Object> u = userByPn(header(ex, "pn"));
		if (u == null)
			return "10";
		if (!f(u, "pin").equals(header(ex, "pincode")))
			return "-1";
		if (!header(ex, "pid").isEmpty())
			u.put("pushId", header(ex, "pid"));
		u.put("lastLogin", String.valueOf(System.currentTimeMillis()));
		save();
		return packets(u, header(ex, "vid"));
	}

	/**
	 * Version packet (force update below backend.minVid), PLEASEWAIT for a pending account, login
	 * packet (status 5 deleted, 4 unpaid, 2 without profile, 3 limited and 1 full access with a
	 * profile; free-channels flag "1" for a user without a profile when the channel catalogue has
	 * free channels), the forum ids and the count of new visitors.
	 */
	static String packets(Map<String, Object> u, String vid) {
		StringBuilder sb = new StringBuilder();
		int minVid = Integer.parseInt(System.getProperty("backend.minVid", "0"));
		int clientVid;
		try {
			clientVid = Integer.parseInt(vid);
		} catch (NumberFormatException e) {
			clientVid = 0;
		}
		if (clientVid < minVid)
			return "VER**1**" + System.getProperty("backend.downloadLink", "api-two.example/download");
		if ("pending".equals(u.get("account")))
			return "PLEASEWAIT^^$$";
		sb.append("VER**2^^$$");
		if (!live(u)) {
			sb.append("LOGIN**5**0**This number is no longer registered. Please register again.");
		} else if (!String.valueOf(u.get("account")).matches("active|limited")) { // unpaid at the operator
			sb.append("LOGIN**4");
		} else {
			String name = f(u, "name");
			// 2 without a profile; with one, 3 for limited access, else 1 (full access)
			sb.append("LOGIN**").append(!hasProfile(u) ? "2" : "limited".equals(u.get("account")) ? "3" : "1")
					.append("**").append(name.isEmpty() ? "0" : encodeSpecial(name))
					.append("**").append(f(u, "id"))
					.append("**").append(xmppHost)
					.append("**").append(xmppPort)
					.append("**0")
					.append("**").append(!hasProfile(u) && Channels.hasFreeChannels() ? "1" : "0")
					.append("**").append(f(u, "imsi").isEmpty() ? "0" : f(u, "imsi"));
		}
		List<String[]> forums = readForums();
		if (!forums.isEmpty()) {
			sb.append("^^$$ROOMSFORUMSIDS");
			for (String[] fo : forums)
				sb.append("##2%%").append(fo[0]);
		} else {
			sb.append("^^$$NOROOMSFORUMS");
		}
		sb.append("^^$$NBVISITORS**").append(live(u) ? newVisits(u) : 0);
		return sb.toString();
	}

	static void setLocation(Map<String, Object> u, String lon, String lat) {
		try {
			double lo = Double.parseDouble(lon), la = Double.parseDouble(lat);
			if (lo != 0.0 || la != 0.0) {
				u.put("lon", String.valueOf(lo));
				u.put("lat", String.valueOf(la));
			}
		} catch (NumberFormatException | NullPointerException ignored) {
		}
	}

	/** The number's PIN; with pin given, sets it first (as the user would on the service's site). */
	static String adminPin(String pn, String pin) {
		Map<String, Object> u = userByPn(pn);
		if (u == null)
			return "";
		if (pin != null && pin.matches("\\d{4}")) {
			u.put("pin", pin);
			save();
		}
		return f(u, "pin");
	}

	/**
	 * The account's state at the operator: "active" (full access), "limited" (a profile with
	 * limited access: login status 3), "unpaid" (status 4) or "pending" (registration under
	 * process: PLEASEWAIT).
	 */
	static String adminAccount(String pn, String accountState) {
		Map<String, Object> u = userByPn(pn);
		if (u == null || accountState == null
				|| !accountState.matches("active|limited|unpaid|pending"))
			return "false";
		u.put("account", accountState);
		save();
		return "true";
	}

	static String adminUnregister(String pn) {
		Map<String, Object> u = userByPn(pn);
		if (u == null)
			return "false";
		u.put("deleted", "1");
		save();
		return "true";
	}

	// ------------------------------------------------------------------ profiles (B4, B5, save)

	/** Name of a phone model id, from the shipped profiling variables. */
	@SuppressWarnings("unchecked")
	static String modelName(String id) {
		try {
			List<Object> vars = (List<Object>) Json.parse(
					new String(Files.readAllBytes(shippedDir.resolve("profiling.json")), StandardCharsets.UTF_8));
			for (Object v : vars) {
				Map<String, Object> m = (Map<String, Object>) v;
				if ("PhoneModel".equals(m.get("VariableName")))
					for (Object d : (List<Object>) m.get("data"))
						if (id.equals(str(((Map<String, Object>) d).get("IdModel"))))
							return str(((Map<String, Object>) d).get("ModelName"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** The standard user object of the "contacts" lists, as the viewer sees the user. */
	static Map<String, Object> userObject(Map<String, Object> u, Map<String, Object> viewer, int row) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("ContactNumber", f(u, "pn"));
		o.put("Nickname", f(u, "name"));
		o.put("USER_ID", f(u, "id"));
		o.put("SEX", f(u, "sex"));
		o.put("AGE", f(u, "age"));
		o.put("STATUS", f(u, "status"));
		o.put("FINALPM", f(u, "pmsg"));
		o.put("XMPP", f(u, "id"));
		o.put("XMPP_SERVER", xmppHost);
		o.put("PhoneModel", f(u, "pm"));
		o.put("RowNumber", String.valueOf(row));
		o.put("ThumbnailUrl", f(u, "thumb"));
		o.put("ImageURL", f(u, "image"));
		o.put("CountryFlag", u.containsKey("flag") ? f(u, "flag") : "0");
		o.put("EDUCATION", f(u, "education"));
		o.put("MODELNAME", modelName(f(u, "pm")));
		o.put("IsContact", viewer != null && People.friends(viewer).contains(f(u, "id")) ? "1" : "0");
		o.put("PDescription", f(u, "desc"));
		o.put("CoverThumbUrl", f(u, "coverThumb"));
		o.put("CoverUrl", f(u, "cover"));
		o.put("NbOfCommonFriend", viewer != null ? String.valueOf(People.commonFriends(viewer, u)) : "0");
		return o;
	}

	static Map<String, Object> contacts(List<Map<String, Object>> list, Object more) {
		Map<String, Object> o = new LinkedHashMap<>();
		if (more != null)
			o.put("MoreContacts", more);
		o.put("contacts", list);
		return o;
	}

	/** B4: SearchById (own or any profile) and Visit (records a visit by the requester). */
	static Object profile(Map<String, Object> req, String key, boolean visit) {
		Map<String, Object> me = requester(req);
		Map<String, Object> u = userById(str(req.get(key)));
		if (!live(u))
			return "NOPROFILE";
		if (visit && me != null && me != u) {
			Map<String, Object> v = new LinkedHashMap<>();
			v.put("visitor", f(me, "id"));
			v.put("visited", f(u, "id"));
			v.put("time", String.valueOf(System.currentTimeMillis()));
			visits().add(v);
			save();
		}
		List<Map<String, Object>> l = new ArrayList<>();
		l.add(userObject(u, me, 1));
		if (visit) // profiles/GetUserProfileTask reads the Visit reply's description under this key
			l.get(0).put("description", f(u, "desc"));
		return contacts(l, null);
	}

	/** Visits to the user's profile since the user last opened the visitors list. */
	static int newVisits(Map<String, Object> u) {
		long seen = u.containsKey("visitsSeen") ? Long.parseLong(f(u, "visitsSeen")) : 0L;
		int n = 0;
		for (Map<String, Object> v : visits())
			if (f(u, "id").equals(v.get("visited")) && Long.parseLong(str(v.get("time"))) > seen)
				n++;
		return n;
	}

	/** B5. */
	static String visitorsNumber(Map<String, Object> req) {
		Map<String, Object> me = requester(req);
		return String.valueOf(live(me) ? newVisits(me) : 0);
	}

	/**
	 * Profile save (Tasks/SaveProfileTaskNew): Nickname, AGE, SEX, STATUS, EDUCATION, PDescription
	 * and FINALPM, the name and the message entity-encoded; "true" when saved.
	 */
	static String saveProfile(Map<String, Object> req) {
		Map<String, Object> me = requester(req);
		if (!live(me))
			return "false";
		me.put("name", decodeSpecial(str(req.get("Nickname")).trim()));
		me.put("age", str(req.get("AGE")).trim());
		me.put("sex", str(req.get("SEX")).trim());
		me.put("status", str(req.get("STATUS")).trim());
		me.put("education", str(req.get("EDUCATION")).trim());
		me.put("desc", str(req.get("PDescription")));
		me.put("pmsg", decodeSpecial(str(req.get("FINALPM"))));
		if (!str(req.get("pm")).isEmpty())
			me.put("pm", str(req.get("pm")));
		me.put("profile", "1");
		save();
		return "true";
	}

	// ------------------------------------------------------------------ people (B6-B10)

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Users other than me that I may see in lists: alive, with a profile, no block either way. */
	static List<Map<String, Object>> others(Map<String, Object> me) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> u : users().values())
			if (u != me && live(u) && hasProfile(u) && !blockedEither(me, u))
				l.add(u);
		return l;
	}

	/** B6: users within maxDist km of the position sent, nearest first, after the last shown id. */
	static Object nearby(Map<String, Object> req) {
		Map<String, Object> me = requester(req);
		if (!live(me))
			return contacts(new ArrayList<>(), "false");
		setLocation(me, str(req.get("long")), str(req.get("lat")));
		save();
		double maxDist;
		try {
			maxDist = Double.parseDouble(str(req.get("maxDist")));
		} catch (NumberFormatException e) {
			maxDist = 50;
		}
		List<Map<String, Object>> found = new ArrayList<>();
		List<Double> dist = new ArrayList<>();
		if (me.containsKey("lat")) {
			double la = Double.parseDouble(f(me, "lat")), lo = Double.parseDouble(f(me, "lon"));
			for (Map<String, Object> u : others(me)) {
				if (!u.containsKey("lat"))
					continue;
				double d = distanceKm(la, lo, Double.parseDouble(f(u, "lat")), Double.parseDouble(f(u, "lon")));
				if (d > maxDist)
					continue;
				int i = 0;
				while (i < dist.size() && dist.get(i) <= d)
					i++;
				found.add(i, u);
				dist.add(i, d);
			}
		}
		int start = 0;
		String rowid = str(req.get("rowid"));
		for (int i = 0; i < found.size(); i++)
			if (f(found.get(i), "id").equals(rowid))
				start = i + 1;
		List<Map<String, Object>> page = new ArrayList<>();
		for (int i = start; i < found.size() && page.size() < PAGE; i++) {
			Map<String, Object> o = userObject(found.get(i), me, i + 1);
			o.put("latitude", f(found.get(i), "lat"));
			o.put("longitude", f(found.get(i), "lon"));
			o.put("distance", String.format(Locale.ROOT, "%.3f", dist.get(i)));
			page.add(o);
		}
		return contacts(page, start + page.size() < found.size() ? "true" : "false");
	}

	/** B7: BlockUser / UnblockUser. */
	static String block(Map<String, Object> req, boolean blockIt) {
		Map<String, Object> me = requester(req);
		Map<String, Object> other = userById(str(req.get("blockedid")));
		if (!live(me) || other == null || other == me)
			return "false";
		List<String> l = blockedBy(me);
		l.remove(f(other, "id"));
		if (blockIt)
			l.add(f(other, "id"));
		save();
		return "true";
	}

	/** B8: the users I blocked. */
	static Object blocked(Map<String, Object> req) {
		Map<String, Object> me = requester(req);
		List<Map<String, Object>> l = new ArrayList<>();
		if (live(me))
			for (String id : blockedBy(me)) {
				Map<String, Object> u = userById(id);
				if (live(u))
					l.add(userObject(u, me, l.size() + 1));
			}
		return contacts(l, null);
	}

	/**
	 * B9: who visited my profile since I last fetched this list (the app keeps earlier visitors
	 * in its own table and labels every returned one as new), latest visit first.
	 */
	static Object visitors(Map<String, Object> req) {
		Map<String, Object> me = requester(req);
		List<Map<String, Object>> l = new ArrayList<>();
		if (!live(me))
			return contacts(l, null);
		long seen = me.containsKey("visitsSeen") ? Long.parseLong(f(me, "visitsSeen")) : 0L;
		Map<String, Long> last = new LinkedHashMap<>();
		for (Map<String, Object> v : visits())
			if (f(me, "id").equals(v.get("visited")) && Long.parseLong(str(v.get("time"))) > seen)
				last.merge(str(v.get("visitor")), Long.parseLong(str(v.get("time"))), Math::max);
		List<String> order = new ArrayList<>(last.keySet());
		order.sort((a, b) -> Long.compare(last.get(b), last.get(a)));
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
		for (String id : order) {
			Map<String, Object> u = userById(id);
			if (!live(u) || blockedEither(me, u))
				continue;
			Map<String, Object> o = userObject(u, me, l.size() + 1);
			o.put("VisitedDate", fmt.format(new Date(last.get(id))));
			l.add(o);
		}
		me.put("visitsSeen", String.valueOf(System.currentTimeMillis()));
		save();
		return contacts(l, null);
	}

	static int intOf(Object o, int dflt) {
		try {
			return (int) Double.parseDouble(str(o).trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** B10: age range, status and education ("0" = any), paged by RowNumber. */
	static Object advancedSearch(Map<String, Object> req) {
		Map<String, Object> me = requester(req);
		if (!live(me))
			return "NO32^^$$";
		int min = intOf(req.get("MinAge"), 0), max = intOf(req.get("MaxAge"), 200);
		String status = str(req.get("Status")).trim(), education = str(req.get("Education")).trim();
		String country = str(req.get("Country")).trim();
		int rowid = intOf(req.get("rowid"), 0);
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> u : others(me)) {
			int age = intOf(u.get("age"), -1);
			if (age < min || age > max)
				continue;
			if (!status.isEmpty() && !status.equals("0") && !status.equals(f(u, "status")))
				continue;
			if (!education.isEmpty() && !education.equals("0") && !education.equals(f(u, "education")))
				continue;
			if (!country.isEmpty() && !country.equals("0") && !country.equals(f(u, "flag")))
				continue;
			found.add(u);
		}
		List<Map<String, Object>> page = new ArrayList<>();
		for (int i = rowid; i < found.size() && page.size() < PAGE; i++)
			page.add(userObject(found.get(i), me, i + 1));
		if (page.isEmpty())
			return "NO32^^$$";
		return contacts(page, rowid + page.size() < found.size() ? "true" : "false");
	}

	/** Search by name: users whose name contains SearchText (any case), paged by RowNumber. */
	static Object search(Map<String, Object> req) {
		Map<String, Object> me = requester(req);
		String text = str(req.get("SearchText")).trim().toLowerCase(Locale.ROOT);
		int rowid = intOf(req.get("rowid"), 0);
		List<Map<String, Object>> found = new ArrayList<>();
		if (live(me) && !text.isEmpty())
			for (Map<String, Object> u : others(me))
				if (f(u, "name").toLowerCase(Locale.ROOT).contains(text))
					found.add(u);
		List<Map<String, Object>> page = new ArrayList<>();
		for (int i = rowid; i < found.size() && page.size() < PAGE; i++)
			page.add(userObject(found.get(i), me, i + 1));
		return contacts(page, rowid + page.size() < found.size() ? "true" : "false");
	}

	// ------------------------------------------------------------------ files (B11, B12, media)

	static String storeFile(String prefix, String ext, byte[] data) throws IOException {
		String name = prefix + "_" + System.currentTimeMillis() + "_" + random.nextInt(1000) + ext;
		Files.write(filesDir.resolve(name), data);
		return name;
	}

	static String url(String name) {
		return filesBase + "/files/" + name;
	}

	/** A JPEG thumbnail (longest side 150 px) of an image, or null when it can't be decoded. */
	static byte[] thumbnail(byte[] image) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
			if (src == null)
				return null;
			double scale = Math.min(1.0, 150.0 / Math.max(src.getWidth(), src.getHeight()));
			int w = Math.max(1, (int) (src.getWidth() * scale)), h = Math.max(1, (int) (src.getHeight() * scale));
			BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(dst, "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	static String imageExt(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P')
			return ".png";
		if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8)
			return ".jpg";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I')
			return ".gif";
		return ".img";
	}

	/** B11 (cover) and B12 (profile picture): raw image bytes in the body. */
	static String uploadImage(String userId, byte[] body, boolean cover) throws IOException {
		Map<String, Object> u = userById(userId == null ? "" : userId);
		if (!live(u) || body.length == 0)
			return "0";
		String kind = cover ? "cover" : "profile";
		String name = storeFile(kind + "_" + f(u, "id"), imageExt(body), body);
		byte[] thumb = thumbnail(body);
		String thumbName = thumb == null ? name : storeFile(kind + "_thumb_" + f(u, "id"), ".jpg", thumb);
		u.put(cover ? "cover" : "image", url(name));
		u.put(cover ? "coverThumb" : "thumb", url(thumbName));
		save();
		return url(name);
	}

	/**
	 * Chat media upload (utilities/Methods.postData): the raw file in the body, headers userId,
	 * type, chatId and extension; answers {"URL":<its address>}, or "no" for an empty body.
	 */
	static Object uploadMedia(HttpExchange ex, byte[] body) throws IOException {
		if (body.length == 0)
			return "no";
		String ext = header(ex, "extension").replaceAll("[^A-Za-z0-9.]", "");
		if (!ext.isEmpty() && !ext.startsWith("."))
			ext = "." + ext;
		String uid = header(ex, "userId").replaceAll("[^0-9A-Za-z]", "");
		String name = storeFile("media_" + uid, ext.isEmpty() ? ".bin" : ext, body);
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("URL", url(name));
		return o;
	}

	/**
	 * A group participant's name and picture (utilities/HttpConnection.executeGetGrInfo):
	 * "GRINFO**name**id**xmppHost**<Base64 thumbnail or 0>".
	 */
	static String groupMemberInfo(String id) throws IOException {
		Map<String, Object> u = userById(id);
		if (!live(u))
			return "no";
		String pic = "0";
		String thumb = f(u, "thumb");
		if (thumb.startsWith(filesBase + "/files/")) {
			Path p = filesDir.resolve(thumb.substring(filesBase.length() + 7));
			if (Files.isRegularFile(p))
				pic = java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(p));
		}
		String name = f(u, "name");
		return "GRINFO**" + (name.isEmpty() ? f(u, "id") : encodeSpecial(name)) + "**" + f(u, "id") + "**"
				+ xmppHost + "**" + pic;
	}

	// ------------------------------------------------------------------ forums (B13)

	/** stubs/backend/forums.txt: one forum a line, id|NameEn|NameAr|NameUr|room; '#' comments. */
	static List<String[]> readForums() {
		List<String[]> l = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(shippedDir.resolve("forums.txt"), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.trim().startsWith("#"))
					continue;
				String[] p = line.split("\\|");
				if (p.length >= 5)
					l.add(p);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return l;
	}

	/** Records id%%NameEn%%NameAr%%image%%roomJid%%NameUr joined by "##", "FORUMS*" first, "^" last. */
	static String forums() {
		List<String[]> l = readForums();
		if (l.isEmpty())
			return "0";
		StringBuilder sb = new StringBuilder("FORUMS*");
		for (int i = 0; i < l.size(); i++) {
			String[] p = l.get(i);
			if (i > 0)
				sb.append("##");
			sb.append(p[0].trim()).append("%%").append(p[1].trim()).append("%%").append(p[2].trim())
					.append("%%0%%").append(p[4].trim()).append("@conference.").append(xmppHost)
					.append("%%").append(p[3].trim());
		}
		return sb.append("^").toString();
	}

	// ------------------------------------------------------------------ JSON

	/** Minimal JSON: objects → LinkedHashMap, arrays → ArrayList, numbers → Long/Double. */
	static final class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json j = new Json(text.trim());
			if (j.s.isEmpty())
				return null;
			return j.value();
		}

		void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				ws();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				while (true) {
					ws();
					String k = string();
					ws();
					i++; // ':'
					m.put(k, value());
					ws();
					if (s.charAt(i++) == '}')
						return m;
				}
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				while (true) {
					l.add(value());
					ws();
					if (s.charAt(i++) == ']')
						return l;
				}
			}
			if (c == '"')
				return string();
			if (s.startsWith("true", i)) {
				i += 4;
				return Boolean.TRUE;
			}
			if (s.startsWith("false", i)) {
				i += 5;
				return Boolean.FALSE;
			}
			if (s.startsWith("null", i)) {
				i += 4;
				return null;
			}
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			String num = s.substring(st, i);
			if (num.isEmpty())
				throw new IllegalArgumentException("bad JSON at " + st);
			if (num.matches("-?\\d+"))
				return Long.parseLong(num);
			return Double.parseDouble(num);
		}

		String string() {
			StringBuilder b = new StringBuilder();
			i++; // opening quote
			while (true) {
				char c = s.charAt(i++);
				if (c == '"')
					return b.toString();
				if (c != '\\') {
					b.append(c);
					continue;
				}
				char e = s.charAt(i++);
				switch (e) {
				case 'n': b.append('\n'); break;
				case 't': b.append('\t'); break;
				case 'r': b.append('\r'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u':
					b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
					break;
				default: b.append(e);
				}
			}
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(o, b);
			return b.toString();
		}

		@SuppressWarnings("unchecked")
		static void write(Object o, StringBuilder b) {
			if (o == null) {
				b.append("null");
			} else if (o instanceof Map) {
				b.append('{');
				boolean first = true;
				for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
					if (!first)
						b.append(',');
					first = false;
					quote(e.getKey(), b);
					b.append(':');
					write(e.getValue(), b);
				}
				b.append('}');
			} else if (o instanceof List) {
				b.append('[');
				boolean first = true;
				for (Object e : (List<Object>) o) {
					if (!first)
						b.append(',');
					first = false;
					write(e, b);
				}
				b.append(']');
			} else if (o instanceof Number || o instanceof Boolean) {
				b.append(o);
			} else {
				quote(o.toString(), b);
			}
		}

		static void quote(String s, StringBuilder b) {
			b.append('"');
			for (char c : s.toCharArray()) {
				switch (c) {
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default:
					if (c < 0x20)
						b.append(String.format("\\u%04x", (int) c));
					else
						b.append(c);
				}
			}
			b.append('"');
		}
	}
}
