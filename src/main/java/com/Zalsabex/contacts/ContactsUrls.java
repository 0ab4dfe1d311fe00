/*
 * Holds the backend base URL and the endpoint paths that the contact tasks append to it by plain
 * concatenation, e.g. MAIN_URL + ADD_STAR_FAVORITES.
 */
package com.Zalsabex.contacts;

public class ContactsUrls {

	final public static String MAIN_URL = "https://backend.example";

	final public static String GET_STAR_FAVORITES = "/api/Numbers/StarFavorite";
	final public static String ADD_STAR_FAVORITES = "/api/Numbers/AddStarFavorite";
	final public static String DELETE_STAR_FAVORITES = "/api/Numbers/DelStarFavorite";
	final public static String GET_PEOPLE_U_MAY_KNOW_URL = "/Api/Numbers/PeopleYouMayKnow";
	final public static String SYNC_FAVORITES = "/api/Numbers/SyncContacts";

	final public static String GET_NEW_USERS = "Api/Numbers/PeopleYouMayKnow";
}
