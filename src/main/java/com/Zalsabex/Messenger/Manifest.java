/*
 * Declares two permission name string constants for use elsewhere in the app.
 */
package com.Zalsabex.Messenger;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.ram.ammapsv2.permission.MAPS_RECEIVE";
		public static final String C2D_MESSAGE = "com.Zalsabex.Messenger.permission.C2D_MESSAGE";
	}
}
