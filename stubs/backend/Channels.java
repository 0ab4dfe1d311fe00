/*
 * Part of the backend replacement (see Backend.java): the channels. Keeps a small catalogue of
 * its own (shipped as channels.json beside this file: main channels, categories, sub-categories,
 * channels with one or two languages, free channels, versions) and the subscriptions each user
 * makes (in the persisted state), and answers the channel endpoints from them.
 */

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Channels {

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
				return new java.util.LinkedHashMap<>();
			}
		}
		return catalogue;
	}

	/** The catalogue's channels (leaves that can be subscribed to). */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> channels() {
		Object o = catalogue().get("channels");
		return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
	}

	/** Whether the catalogue has free channels (the login's free-channels flag). */
	static boolean hasFreeChannels() {
		for (Map<String, Object> c : channels())
			if (Boolean.TRUE.equals(c.get("free")))
				return true;
		return false;
	}
}
