package com.Zalsabex.Chats;

/**
 * One place offered in the location chooser: its name, its kind (e.g. "Current" or the place
 * types) and its position as "lat%%lng".
 */
public class Location_Property {
	String name;
	String kind;
	String location;

	public Location_Property(String name, String kind, String location) {
		this.name = name;
		this.kind = kind;
		this.location = location;
	}

	/**
	 * The position as "lat%%lng", the form sent in a location chat.
	 */
	public String getLocation() {
		return location;
	}
}
