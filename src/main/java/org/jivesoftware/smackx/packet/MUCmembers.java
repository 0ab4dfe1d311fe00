package org.jivesoftware.smackx.packet;

import java.util.ArrayList;
import java.util.List;

/**
 * Affiliation items of a room's member list. The room takes them through
 * MultiUserChat.grantMembership, which is given the items' JIDs.
 */
public class MUCmembers {

	/**
	 * Returns the JID of each item, in list order.
	 */
	public static List<String> getJids(List<Item> items) {
		List<String> jids = new ArrayList<String>();
		for (Item item : items)
			jids.add(item.jid);
		return jids;
	}

	/**
	 * One user of the list with the affiliation given to it, e.g. "member".
	 */
	public static class Item {
		String affiliation;
		String jid;

		public Item(String affiliation, String jid) {
			this.affiliation = affiliation;
			this.jid = jid;
		}
	}
}
