/*
 * Part of the backend replacement (see Backend.java): stands in for the maps places search the
 * chat's location chooser asks for the places near a position (Chats/Chat.Get_Location, through
 * maps.googleapis.com in stubs/hosts). The replacement keeps no places, so every search finds
 * none ("ZERO_RESULTS", as the service answers where it knows no place): the chooser then offers
 * only the user's own position.
 */

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Places {

	/** The places within the radius of the location: none known. */
	static Object search(Map<String, String> q) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("html_attributions", new ArrayList<Object>());
		reply.put("results", new ArrayList<Object>());
		reply.put("status", "ZERO_RESULTS");
		return reply;
	}
}
