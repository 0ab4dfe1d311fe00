/*
 * Part of the backend replacement (see Backend.java): stands in for the maps places search the
 * chat's location chooser asks for the places near a position (Chats/Chat.Get_Location, through
 * maps.googleapis.com in stubs/hosts). It knows the places of places.txt beside this file and
 * answers those within the asked radius (metres) of the asked location, in the service's shape
 * (results[].name, types, geometry.location.lat/lng; "ZERO_RESULTS" where none is near).
 */

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Places {

	/** The places of places.txt within the radius of the location (location=lat,lng&radius=m). */
	static Object search(Map<String, String> q) {
		List<Object> results = new ArrayList<>();
		try {
			String[] at = q.getOrDefault("location", "").split(",");
			double lat = Double.parseDouble(at[0].trim()), lng = Double.parseDouble(at[1].trim());
			double radius = Double.parseDouble(q.getOrDefault("radius", "500"));
			for (String line : Files.readAllLines(Backend.shippedDir.resolve("places.txt"), StandardCharsets.UTF_8)) {
				String[] p = line.split("\\|");
				if (line.trim().startsWith("#") || p.length < 4)
					continue;
				double plat = Double.parseDouble(p[2].trim()), plng = Double.parseDouble(p[3].trim());
				if (Backend.distanceKm(lat, lng, plat, plng) * 1000 > radius)
					continue;
				Map<String, Object> place = new LinkedHashMap<>();
				place.put("geometry", Map.of("location", Map.of("lat", plat, "lng", plng)));
				place.put("name", p[0].trim());
				place.put("types", Arrays.asList(p[1].trim().split(",")));
				results.add(place);
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace(); // no location given, or no places file: no places
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("html_attributions", new ArrayList<Object>());
		reply.put("results", results);
		reply.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
		return reply;
	}
}
