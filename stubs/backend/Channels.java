/*
 * Part of the backend replacement (see Backend.java): the channels. Keeps a small catalogue of
 * its own (shipped as channels.json beside this file: main channels, categories and
 * sub-categories down to channel tiles, the channels with their one or two languages, which of
 * them are free, and a version on every row) and, in the persisted state, the subscriptions
 * each user makes ("channelSubs": user id -> channel id -> subscribed language ids), the read
 * statistics ("channelReads") and the partner requests ("channelRequests"). It answers the
 * channel endpoints from them, and publishes a channel's feeds to its subscribers through the
 * XMPP server, logged in as the user "channels".
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Channels {

	/** Free channels shown per page by GetFreeChannels. */
	static final int FREE_PAGE = 3;

	/** The XMPP user that sends the feeds (its password is its name, as every account's). */
	static final String FEED_USER = "channels";

	/** The shipped catalogue (channels.json), read once. */
	static Map<String, Object> catalogue;

	@SuppressWarnings("unchecked")
	static synchronized Map<String, Object> catalogue() {
		if (catalogue == null) {
			try {
				catalogue = (Map<String, Object>) Backend.Json.parse(new String(
						Files.readAllBytes(Backend.shippedDir.resolve("channels.json")), StandardCharsets.UTF_8));
			} catch (Exception e) {
				e.printStackTrace();
				return new LinkedHashMap<>();
			}
		}
		return catalogue;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String key) {
		Object o = catalogue().get(key);
		return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
	}

	/** The main channels (C1 rows). */
	static List<Map<String, Object>> mains() {
		return list("main");
	}

	/** Categories, sub-categories and channel tiles (C3 rows), each naming its PARENT. */
	static List<Map<String, Object>> nodes() {
		return list("categories");
	}

	/** The channels (leaves that can be subscribed to), keyed by IDSERV. */
	static List<Map<String, Object>> channels() {
		return list("channels");
	}

	static Map<String, Object> channel(String idServ) {
		for (Map<String, Object> c : channels())
			if (Backend.str(c.get("IDSERV")).equals(idServ))
				return c;
		return null;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> languages(Map<String, Object> channel) {
		Object o = channel.get("languages");
		return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
	}

	static boolean isFree(Map<String, Object> channel) {
		return "true".equalsIgnoreCase(Backend.str(channel.get("ISFREE")));
	}

	/** Whether the catalogue has free channels (the login's free-channels flag). */
	static boolean hasFreeChannels() {
		for (Map<String, Object> c : channels())
			if (isFree(c))
				return true;
		return false;
	}

	// ------------------------------------------------------------------ state

	/** The subscriptions: user id -> channel id -> subscribed language ids. */
	@SuppressWarnings("unchecked")
	static Map<String, Map<String, List<Object>>> subs() {
		Object o = Backend.state.get("channelSubs");
		if (o == null) {
			o = new LinkedHashMap<String, Object>();
			Backend.state.put("channelSubs", o);
		}
		return (Map<String, Map<String, List<Object>>>) o;
	}

	/** The channel subscriptions of a user (made when missing). */
	static Map<String, List<Object>> subsOf(String userId) {
		Map<String, List<Object>> m = subs().get(userId);
		if (m == null) {
			m = new LinkedHashMap<>();
			subs().put(userId, m);
		}
		return m;
	}

	/** The user a channel request comes from: its USERID header, else its PN header. */
	static Map<String, Object> requester(HttpExchange ex) {
		Map<String, Object> u = Backend.userById(Backend.header(ex, "USERID"));
		if (u == null)
			u = Backend.userByPn(Backend.header(ex, "PN"));
		return Backend.live(u) ? u : null;
	}

	static int subscribers(String idServ) {
		int n = 0;
		for (Map<String, List<Object>> m : subs().values())
			if (m.containsKey(idServ) && !m.get(idServ).isEmpty())
				n++;
		return n;
	}

	/** Subscribes the user to one language of the channel, or to all of them ("0"). */
	static boolean subscribe(String userId, Map<String, Object> channel, String idServLang) {
		List<Object> langs = new ArrayList<>();
		for (Map<String, Object> l : languages(channel))
			if (idServLang.equals("0") || Backend.str(l.get("IDSERVLANG")).equals(idServLang))
				langs.add(Backend.str(l.get("IDSERVLANG")));
		if (langs.isEmpty())
			return false;
		String idServ = Backend.str(channel.get("IDSERV"));
		List<Object> mine = subsOf(userId).get(idServ);
		if (mine == null) {
			mine = new ArrayList<>();
			subsOf(userId).put(idServ, mine);
		}
		for (Object l : langs)
			if (!mine.contains(l))
				mine.add(l);
		Backend.log("user " + userId + " subscribed to channel " + idServ + " " + mine);
		return true;
	}

	// ------------------------------------------------------------------ catalogue endpoints

	/** C1: the main channels. */
	static Object mainChannels() {
		return mains();
	}

	/**
	 * C2/C4: compares the versions the app holds ({"versions":[{"id","vers"}]}) with the rows:
	 * rows it lacks are new, rows with another version updated, ids no row has any more deleted.
	 */
	@SuppressWarnings("unchecked")
	static Object checkVersions(List<Map<String, Object>> rows, String idKey, byte[] body) {
		Map<String, String> held = new LinkedHashMap<>();
		Object versions = Backend.json(body).get("versions");
		if (versions instanceof List)
			for (Object o : (List<Object>) versions)
				if (o instanceof Map)
					held.put(Backend.str(((Map<String, Object>) o).get("id")), Backend.str(((Map<String, Object>) o).get("vers")));
		List<Object> added = new ArrayList<>(), updated = new ArrayList<>(), deleted = new ArrayList<>();
		List<String> ids = new ArrayList<>();
		for (Map<String, Object> r : rows) {
			String id = Backend.str(r.get(idKey));
			ids.add(id);
			if (!held.containsKey(id))
				added.add(r);
			else if (!held.get(id).equals(Backend.str(r.get("VERSION"))))
				updated.add(r);
		}
		for (String id : held.keySet())
			if (!ids.contains(id)) {
				Map<String, Object> d = new LinkedHashMap<>();
				d.put("ID", id);
				deleted.add(d);
			}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("NEWFEEDS", added);
		out.put("UPDATEDFEEDS", updated);
		out.put("DELETEDFEEDS", deleted);
		return out;
	}

	static Object checkMain(byte[] body) {
		return checkVersions(mains(), "MAINID", body);
	}

	/** The C3 rows under a parent (a main channel for Flag 1, a category for Flag 2). */
	static List<Map<String, Object>> children(String parentId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> n : nodes())
			if (Backend.str(n.get("PARENT")).equals(parentId)) {
				Map<String, Object> row = new LinkedHashMap<>(n);
				row.remove("PARENT");
				out.add(row);
			}
		return out;
	}

	/** C3: the categories or tiles under the header Id. */
	static Object subCat(HttpExchange ex) {
		return children(Backend.header(ex, "Id"));
	}

	/** C4: the version check of the rows under the header Id. */
	static Object checkSubCat(HttpExchange ex, byte[] body) {
		return checkVersions(children(Backend.header(ex, "Id")), "ID", body);
	}

	/** The languages of a channel as the app reads them, ISACTIVE from the user's subscription. */
	static List<Object> languagesFor(Map<String, Object> channel, Map<String, Object> user) {
		List<Object> mine = user == null ? null : subsOf(Backend.f(user, "id")).get(Backend.str(channel.get("IDSERV")));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> l : languages(channel)) {
			Map<String, Object> m = new LinkedHashMap<>();
			boolean active = mine != null && mine.contains(Backend.str(l.get("IDSERVLANG")));
			String imsi = user == null ? "" : Backend.str(user.get("imsi"));
			m.put("SIMID", active && !imsi.isEmpty() ? imsi : "0");
			m.put("USERBILLED", "false");
			m.put("ISACTIVE", active ? "true" : "false");
			m.put("IDSERVLANG", Backend.str(l.get("IDSERVLANG")));
			m.put("IDLANG", Backend.str(l.get("IDLANG")));
			m.put("LANGEN", Backend.str(l.get("LANGEN")));
			m.put("LANGAR", Backend.str(l.get("LANGAR")));
			m.put("LANGUAGEMSG", Backend.str(l.get("LANGUAGEMSG")));
			out.add(m);
		}
		return out;
	}

	/** The channel fields that details (C5) and subscriptions (C8) share. */
	static Map<String, Object> channelFields(Map<String, Object> channel, Map<String, Object> user) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("languages", languagesFor(channel, user));
		for (String k : new String[] { "MSGCREDITSEN", "MSGCREDITSAR", "URL1", "URL2", "SERVDESCEN", "SERVDESCAR",
				"FEESEN", "FEESAR", "ISFREE", "TITLEEN", "TITLEAR" })
			out.put(k, Backend.str(channel.get(k)));
		out.put("NBOFSUBSCRIBERS", String.valueOf(subscribers(Backend.str(channel.get("IDSERV")))));
		out.put("XMPPSERVER", Backend.xmppHost);
		out.put("SERVERNAME", FEED_USER);
		return out;
	}

	/** C5: a channel's details for the asking user. */
	static Object details(HttpExchange ex) {
		Map<String, Object> channel = channel(Backend.header(ex, "IdServ"));
		if (channel == null)
			return "0";
		return channelFields(channel, requester(ex));
	}

	// ------------------------------------------------------------------ subscriptions

	/** C6: subscribes the user to a language of the channel (idservlang), or to all ("0"). */
	static String subscribe(HttpExchange ex) {
		Map<String, Object> user = requester(ex);
		Map<String, Object> channel = channel(Backend.header(ex, "IdServ"));
		if (user == null || channel == null)
			return "false";
		boolean done = subscribe(Backend.f(user, "id"), channel, Backend.header(ex, "idservlang"));
		Backend.save();
		return String.valueOf(done);
	}

	/** C7: ends the user's subscription to a language of the channel (idservlang), or to all ("0"). */
	static String deactivate(HttpExchange ex) {
		Map<String, Object> user = requester(ex);
		String idServ = Backend.header(ex, "IdServ");
		String idServLang = Backend.header(ex, "idservlang");
		if (user == null)
			return "false";
		Map<String, List<Object>> mine = subsOf(Backend.f(user, "id"));
		List<Object> langs = mine.get(idServ);
		if (langs == null)
			return "false";
		if (idServLang.equals("0") || !langs.remove(idServLang) || langs.isEmpty())
			mine.remove(idServ);
		Backend.log("user " + Backend.f(user, "id") + " unsubscribed from channel " + idServ + " (" + idServLang + ")");
		Backend.save();
		return "true";
	}

	/** The catalogue tile of a channel and its parents, up to the main channel. */
	static List<Map<String, Object>> path(String idServ) {
		List<Map<String, Object>> out = new ArrayList<>();
		Map<String, Object> at = null;
		for (Map<String, Object> n : nodes())
			if ("true".equals(n.get("ISCHANNEL")) && Backend.str(n.get("IDSERV")).equals(idServ))
				at = n;
		while (at != null) {
			out.add(0, at);
			String parent = Backend.str(at.get("PARENT"));
			at = null;
			for (Map<String, Object> n : nodes())
				if (Backend.str(n.get("ID")).equals(parent))
					at = n;
			if (at == null)
				for (Map<String, Object> m : mains())
					if (Backend.str(m.get("MAINID")).equals(parent))
						out.add(0, m);
		}
		return out;
	}

	/** C8: the user's subscribed channels, "null" when none. */
	static Object subscriptions(HttpExchange ex) {
		Map<String, Object> user = requester(ex);
		if (user == null)
			return "null";
		List<Object> out = new ArrayList<>();
		for (Map.Entry<String, List<Object>> e : subsOf(Backend.f(user, "id")).entrySet()) {
			Map<String, Object> channel = channel(e.getKey());
			if (channel == null || e.getValue().isEmpty())
				continue;
			Map<String, Object> m = channelFields(channel, user);
			m.put("IDSERV", e.getKey());
			List<Map<String, Object>> path = path(e.getKey());
			// main channel, then category and sub-category when the channel sits that deep
			String[] ids = { "0", "0", "0" }, versions = { "0", "0", "0" };
			for (int i = 0; i < path.size() - 1 && i < 3; i++) {
				Map<String, Object> p = path.get(i);
				ids[i] = Backend.str(p.containsKey("MAINID") ? p.get("MAINID") : p.get("ID"));
				versions[i] = Backend.str(p.get("VERSION"));
			}
			m.put("MAINID", ids[0]);
			m.put("CATID", ids[1]);
			m.put("SUBID", ids[2]);
			m.put("VERSMAIN", versions[0]);
			m.put("VERSCAT", versions[1]);
			m.put("VERSSUB", versions[2]);
			m.put("CHANNELEN", Backend.str(channel.get("TITLEEN")));
			m.put("CHANNELAR", Backend.str(channel.get("TITLEAR")));
			out.add(m);
		}
		return out.isEmpty() ? "null" : out;
	}

	/** The channel ids of a {"IdServArr":[...]} body. */
	@SuppressWarnings("unchecked")
	static List<String> idServArr(byte[] body) {
		List<String> out = new ArrayList<>();
		Object arr = Backend.json(body).get("IdServArr");
		if (arr instanceof List)
			for (Object o : (List<Object>) arr)
				out.add(Backend.str(o));
		return out;
	}

	/** C9: counts that the user read the feeds of these channels. */
	@SuppressWarnings("unchecked")
	static String statistics(HttpExchange ex, byte[] body) {
		Map<String, Object> reads = (Map<String, Object>) Backend.state.get("channelReads");
		if (reads == null) {
			reads = new LinkedHashMap<>();
			Backend.state.put("channelReads", reads);
		}
		for (String id : idServArr(body))
			if (channel(id) != null)
				reads.put(id, Backend.intOf(reads.get(id), 0) + 1);
		Backend.save();
		return "true";
	}

	/** C10: subscribes the user to every language of each chosen free channel. */
	static String subscribeFree(HttpExchange ex, byte[] body) {
		Map<String, Object> user = requester(ex);
		if (user == null)
			return "false";
		for (String id : idServArr(body)) {
			Map<String, Object> channel = channel(id);
			if (channel == null || !isFree(channel))
				return "false";
			subscribe(Backend.f(user, "id"), channel, "0");
		}
		Backend.save();
		return "true";
	}

	/** C11: a page of the free channels after the header ROWID ("True" when there are none). */
	@SuppressWarnings("unchecked")
	static Object freeChannels(HttpExchange ex) {
		List<Map<String, Object>> free = new ArrayList<>();
		for (Map<String, Object> c : channels())
			if (isFree(c))
				free.add(c);
		if (free.isEmpty())
			return "True";
		int from = Backend.intOf(Backend.header(ex, "ROWID"), 0);
		List<Object> page = new ArrayList<>();
		for (int i = from; i < free.size() && page.size() < FREE_PAGE; i++) {
			Map<String, Object> c = free.get(i);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("CatEn", Backend.str(c.get("TITLEEN")));
			m.put("CatAr", Backend.str(c.get("TITLEAR")));
			m.put("URL1", Backend.str(c.get("URL1")));
			m.put("URL2", Backend.str(c.get("URL2")));
			m.put("version", "1");
			m.put("IdServ", Backend.str(c.get("IDSERV")));
			m.put("RowId", String.valueOf(i + 1));
			page.add(m);
		}
		Map<String, Object> settings = (Map<String, Object>) catalogue().getOrDefault("freeChannels", new LinkedHashMap<>());
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("ChannelsCount", String.valueOf(free.size()));
		out.put("MsgEn", Backend.str(settings.get("MsgEn")));
		out.put("MsgAr", Backend.str(settings.get("MsgAr")));
		out.put("MoreChannels", String.valueOf(from + page.size() < free.size()));
		out.put("IsMandatory", Backend.str(settings.get("IsMandatory")));
		out.put("TotalChannels", Backend.intOf(settings.get("TotalChannels"), 0));
		out.put("freeChannels", page);
		return out;
	}

	/** C12: stores a request to become a partner (a channel of one's own). */
	@SuppressWarnings("unchecked")
	static String request(HttpExchange ex, byte[] body) {
		Map<String, Object> user = requester(ex);
		Object parsed = Backend.Json.parse(new String(body, StandardCharsets.UTF_8));
		if (user == null || !(parsed instanceof Map))
			return "false";
		Map<String, Object> req = new LinkedHashMap<>();
		req.put("userid", Backend.f(user, "id"));
		req.put("date", String.valueOf(System.currentTimeMillis()));
		for (String k : new String[] { "FirstName", "LastName", "MobileNumber", "Email", "Website", "ChannelName", "ChannelDescription" }) {
			String v = Backend.str(((Map<String, Object>) parsed).get(k)).trim();
			if (v.isEmpty())
				return "false";
			req.put(k, v);
		}
		List<Object> requests = (List<Object>) Backend.state.get("channelRequests");
		if (requests == null) {
			requests = new ArrayList<>();
			Backend.state.put("channelRequests", requests);
		}
		requests.add(req);
		Backend.log("partner request from user " + req.get("userid") + ": " + req.get("ChannelName"));
		Backend.save();
		return "true";
	}

	/** /admin/requests?pn=: the partner requests a user made (for the tests). */
	@SuppressWarnings("unchecked")
	static Object requests(String pn) {
		List<Object> out = new ArrayList<>();
		Map<String, Object> user = Backend.userByPn(pn);
		List<Object> requests = (List<Object>) Backend.state.get("channelRequests");
		if (user != null && requests != null)
			for (Object r : requests)
				if (Backend.f(user, "id").equals(((Map<String, Object>) r).get("userid")))
					out.add(r);
		return out;
	}

	// ------------------------------------------------------------------ feeds

	/**
	 * /admin/publish?channel=<IDSERV>&text=..[&title=..][&lang=<IDSERVLANG>]: sends a text feed to
	 * every subscriber of the channel (of that language when given), as a message with the feed
	 * extension and a "ch-" id; returns how many were sent.
	 */
	static String publish(Map<String, String> q) throws IOException {
		Map<String, Object> channel = channel(q.getOrDefault("channel", ""));
		if (channel == null)
			return "0";
		String idServ = Backend.str(channel.get("IDSERV"));
		String lang = q.getOrDefault("lang", "");
		String text = q.getOrDefault("text", "");
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		StringBuilder stanzas = new StringBuilder();
		int n = 0;
		for (Map.Entry<String, Map<String, List<Object>>> e : subs().entrySet()) {
			List<Object> langs = e.getValue().get(idServ);
			if (langs == null || langs.isEmpty() || !Backend.live(Backend.userById(e.getKey())))
				continue;
			String idServLang = lang.isEmpty() ? Backend.str(langs.get(0)) : lang;
			if (!langs.contains(idServLang))
				continue;
			stanzas.append("<message type='chat' to='").append(xml(e.getKey() + "@" + Backend.xmppHost))
					.append("' id='ch-").append(Long.toHexString(Backend.random.nextLong() & Long.MAX_VALUE)).append("'>")
					.append("<body>").append(xml(text)).append("</body>")
					.append("<x xmlns='urn:xmpp:messageextension/feed'>")
					.append("<type>Text</type>")
					.append("<title>").append(xml(q.getOrDefault("title", Backend.str(channel.get("TITLEEN"))))).append("</title>")
					.append("<description>").append(xml(text)).append("</description>")
					.append("<link></link><file_name></file_name><file_url></file_url><file_size></file_size><snapshot></snapshot>")
					.append("<date>").append(date).append("</date>")
					.append("<idserv>").append(xml(idServ)).append("</idserv>")
					.append("<idservlang>").append(xml(idServLang)).append("</idservlang>")
					.append("</x></message>");
			n++;
		}
		if (n > 0)
			sendXmpp(stanzas.toString());
		Backend.log("published to channel " + idServ + ": " + n + " subscriber(s)");
		return String.valueOf(n);
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	static boolean feedUserMade;

	/**
	 * Logs in to the XMPP server as FEED_USER (made on first use) with SASL PLAIN on a plain
	 * connection, sends the stanzas, waits for a ping's answer so that the server has taken them,
	 * and closes the stream. The server listens on this backend's address (-Dbackend.xmppAddress).
	 */
	static void sendXmpp(String stanzas) throws IOException {
		if (!feedUserMade) {
			Backend.createXmppAccount(FEED_USER);
			feedUserMade = true;
		}
		String domain = Backend.xmppHost;
		String header = "<?xml version='1.0'?><stream:stream to='" + domain
				+ "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
		try (Socket s = new Socket(System.getProperty("backend.xmppAddress", Backend.address),
				Integer.parseInt(Backend.xmppPort))) {
			s.setSoTimeout(10000);
			OutputStream out = s.getOutputStream();
			Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
			write(out, header);
			readUntil(in, "</stream:features>");
			String auth = Base64.getEncoder().encodeToString(("\0" + FEED_USER + "\0" + Backend.xmppPassword(FEED_USER))
					.getBytes(StandardCharsets.UTF_8));
			write(out, "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + auth + "</auth>");
			String answer = readUntil(in, "success", "failure");
			if (!answer.contains("success"))
				throw new IOException("XMPP login of " + FEED_USER + " refused: " + answer);
			write(out, header);
			readUntil(in, "</stream:features>");
			write(out, "<iq type='set' id='bind1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>backend</resource></bind></iq>");
			readUntil(in, "</iq>");
			write(out, stanzas + "<iq type='get' id='ping1'><ping xmlns='urn:xmpp:ping'/></iq>");
			readUntil(in, "ping1");
			write(out, "</stream:stream>");
		}
	}

	static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Reads the server's stream until one of the marks has come (and the tag is closed). */
	static String readUntil(Reader in, String... marks) throws IOException {
		StringBuilder b = new StringBuilder();
		char[] buf = new char[4096];
		while (true) {
			for (String m : marks)
				if (b.indexOf(m) >= 0 && b.lastIndexOf(">") > b.indexOf(m))
					return b.toString();
			int n = in.read(buf);
			if (n < 0)
				throw new IOException("XMPP stream closed: " + b);
			b.append(buf, 0, n);
		}
	}
}
