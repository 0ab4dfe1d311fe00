/*
 * Part of the backend replacement (see Backend.java): the people lists that the app's favourites,
 * new users and people-you-may-know screens load. Keeps, in the persisted state, each user's star
 * favourites ("stars": user ids) and the phone numbers of the contacts the user's phone last
 * synced ("phoneContacts"), and answers from them and the registered users: a user's friends are
 * the star favourites and the users among the synced contacts; common friends are counted between
 * two users' friends.
 */

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class People {

	/** A list of strings kept under key in the user's map (made when absent). */
	@SuppressWarnings("unchecked")
	static List<String> list(Map<String, Object> u, String key) {
		Object l = u.get(key);
		if (!(l instanceof List)) {
			l = new ArrayList<String>();
			u.put(key, l);
		}
		return (List<String>) l;
	}

	/** Digits of a phone number, without a leading "00" or "+". */
	static String digits(String pn) {
		String d = pn == null ? "" : pn.replaceAll("[^0-9]", "");
		return d.startsWith("00") ? d.substring(2) : d;
	}

	/** Two numbers are the same when one ends with the other's last seven or more digits. */
	static boolean sameNumber(String a, String b) {
		String x = digits(a), y = digits(b);
		if (x.length() < 7 || y.length() < 7)
			return !x.isEmpty() && x.equals(y);
		return x.endsWith(y) || y.endsWith(x);
	}

	/** The live users whose numbers are among the numbers given, other than me. */
	static List<Map<String, Object>> usersOfNumbers(Map<String, Object> me, List<String> numbers) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> u : Backend.users().values()) {
			if (u == me || !Backend.live(u))
				continue;
			for (String n : numbers)
				if (sameNumber(n, Backend.f(u, "pn"))) {
					l.add(u);
					break;
				}
		}
		return l;
	}

	/** The user's friends' ids: the star favourites and the users among the synced contacts. */
	static Set<String> friends(Map<String, Object> u) {
		Set<String> s = new LinkedHashSet<>(list(u, "stars"));
		for (Map<String, Object> c : usersOfNumbers(u, list(u, "phoneContacts")))
			s.add(Backend.f(c, "id"));
		return s;
	}

	/** How many friends the two users have in common. */
	static int commonFriends(Map<String, Object> a, Map<String, Object> b) {
		Set<String> s = friends(a);
		s.retainAll(friends(b));
		s.remove(Backend.f(a, "id"));
		s.remove(Backend.f(b, "id"));
		return s.size();
	}

	/**
	 * A page of at most Backend.PAGE users after the row numbered rowid (rows count from 1), with
	 * MoreContacts telling whether rows are left after it.
	 */
	static Map<String, Object> page(List<Map<String, Object>> found, Map<String, Object> me, int rowid) {
		List<Map<String, Object>> page = new ArrayList<>();
		for (int i = Math.max(0, rowid); i < found.size() && page.size() < Backend.PAGE; i++)
			page.add(Backend.userObject(found.get(i), me, i + 1));
		return Backend.contacts(page, Math.max(0, rowid) + page.size() < found.size() ? "true" : "false");
	}

	/** SyncContacts: stores the numbers the phone sent and answers the users among them. */
	@SuppressWarnings("unchecked")
	static Object syncContacts(Map<String, Object> req) {
		Map<String, Object> me = Backend.requester(req);
		List<Map<String, Object>> l = new ArrayList<>();
		if (!Backend.live(me))
			return Backend.contacts(l, null);
		List<String> numbers = list(me, "phoneContacts");
		Object sent = req.get("contacts");
		if (sent instanceof List)
			for (Object n : (List<Object>) sent)
				if (!numbers.contains(Backend.str(n)))
					numbers.add(Backend.str(n));
		Backend.save();
		for (Map<String, Object> u : usersOfNumbers(me, (List<String>) (List<?>) (sent instanceof List ? sent : numbers)))
			if (Backend.hasProfile(u) && !Backend.blockedEither(me, u))
				l.add(Backend.userObject(u, me, l.size() + 1));
		return Backend.contacts(l, null);
	}

	/** StarFavorite: the requester's star favourites, the pictures under URL1 (large) and URL2 (thumbnail). */
	static Object starFavorites(Map<String, Object> req) {
		Map<String, Object> me = Backend.requester(req);
		List<Map<String, Object>> l = new ArrayList<>();
		if (Backend.live(me))
			for (String id : list(me, "stars")) {
				Map<String, Object> u = Backend.userById(id);
				if (!Backend.live(u))
					continue;
				Map<String, Object> o = Backend.userObject(u, me, l.size() + 1);
				o.put("URL1", Backend.f(u, "image"));
				o.put("URL2", Backend.f(u, "thumb"));
				l.add(o);
			}
		return Backend.contacts(l, null);
	}

	/** AddStarFavorite / DelStarFavorite: ToUserId joins or leaves the requester's stars. */
	static String star(Map<String, Object> req, boolean add) {
		Map<String, Object> me = Backend.requester(req);
		Map<String, Object> other = Backend.userById(Backend.str(req.get("ToUserId")));
		if (!Backend.live(me) || !Backend.live(other) || other == me)
			return "false";
		List<String> stars = list(me, "stars");
		String id = Backend.f(other, "id");
		if (add == stars.contains(id))
			return "false";
		if (add)
			stars.add(id);
		else
			stars.remove(id);
		Backend.save();
		return "true";
	}

	/** NewUsers: the users with a profile, newest registration first, paged by RowNumber. */
	static Object newUsers(Map<String, Object> req) {
		Map<String, Object> me = Backend.requester(req);
		if (!Backend.live(me))
			return Backend.contacts(new ArrayList<>(), "false");
		List<Map<String, Object>> found = Backend.others(me);
		found.sort((a, b) -> Long.compare(regTime(b), regTime(a)));
		return page(found, me, Backend.intOf(req.get("rowid"), 0));
	}

	static long regTime(Map<String, Object> u) {
		try {
			return Long.parseLong(Backend.f(u, "registered"));
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/**
	 * PeopleYouMayKnow: users who are not my friends yet and either have friends in common with me
	 * or have me among their friends; most common friends first. The app asks for its first page
	 * with rowid 1 and for the next with the last RowNumber shown, so a rowid of 1 or less is the
	 * first page.
	 */
	static Object peopleYouMayKnow(Map<String, Object> req) {
		Map<String, Object> me = Backend.requester(req);
		if (!Backend.live(me))
			return Backend.contacts(new ArrayList<>(), "false");
		Set<String> mine = friends(me);
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> u : Backend.others(me))
			if (!mine.contains(Backend.f(u, "id"))
					&& (commonFriends(me, u) > 0 || friends(u).contains(Backend.f(me, "id"))))
				found.add(u);
		found.sort((a, b) -> Integer.compare(commonFriends(me, b), commonFriends(me, a)));
		int rowid = Backend.intOf(req.get("rowid"), 0);
		return page(found, me, rowid <= 1 ? 0 : rowid);
	}
}
