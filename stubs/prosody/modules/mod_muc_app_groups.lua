-- What the app's groups (Smack 3.2.1, com.Zalsabex.service.GroupChat and its listeners) need
-- from the MUC service that stock prosody 0.12 does not do. Loaded on the MUC component
-- (stubs/prosody/prosody.cfg.lua).
--
-- 1. Room creation: Smack 3.2.1 keeps only the last <status/> of a muc#user presence, and
--    MultiUserChat.create() fails unless that is 201. Prosody sends 201 before 110, so in the
--    creator's own presence 201 is moved to the end.
-- 2. The configuration form offers muc#roomconfig_roomowners (jid-multi, the room's owners),
--    which GroupChat.Create_ROOM answers (Smack's Form.setAnswer throws for a field the form
--    lacks); the submitted jids become owners.
-- 3. Occupant presences carry the muc#user <x/> before any other child, so that
--    GroupChat.DeleteAndExitGroup_OR_GroupItems has read the leaver's <item jid=.../> when it
--    meets the <delete xmlns="deleteandexit"/> that the leaver sent along.
-- 4. Smack 3.2.1 sends owner and admin affiliation changes and lists in the muc#owner
--    namespace (<query xmlns="...muc#owner"><item affiliation="owner" jid=.../></query>), which
--    prosody answers only with the configuration form: MultiUserChat.grantOwnership() (used
--    when the owner of a group deletes and exits it) failed and getOwners() came back empty.
--    Such queries are handled as their muc#admin equivalents, answered in muc#owner. A refusal
--    of a muc#owner or muc#admin list (a member asking for the owners or members when
--    GroupInvitationListener or Get_My_Rooms calls GroupChat.Get_Room_Members) carries an empty
--    query, without which Smack threw a ClassCastException instead of an XMPPException.
-- 5. Mediated invitations name the inviter by bare jid (<invite from="id@host"/>), the form
--    GroupInvitationListener stores as the participant id like every other participant row.
-- 6. A member who deletes and exits a group leaves the room with <delete xmlns="deleteandexit"/>
--    (ConversationListFragment): its affiliation goes, so GroupChat.Get_Room_Members no longer
--    lists it as a participant on the other members' devices.

local st = require "util.stanza";
local jid_bare = require "util.jid".bare;

local mod_muc = module:depends("muc");
local room_mt = mod_muc.room_mt;

local xmlns_muc_user = "http://jabber.org/protocol/muc#user";

-- 1 and 3: the presences the room sends.
local function fix_presence(stanza)
	local x = stanza:get_child("x", xmlns_muc_user);
	if not x then return; end
	local status_201;
	for _, tag in ipairs(x.tags) do
		if tag.name == "status" and tag.attr.code == "201" then
			status_201 = tag;
		end
	end
	if status_201 then
		x:maptags(function (tag)
			if tag == status_201 then return nil; end
			return tag;
		end);
		x:add_direct_child(status_201);
	end
	if stanza.tags[1] ~= x then
		stanza:maptags(function (tag)
			if tag == x then return nil; end
			return tag;
		end);
		table.insert(stanza.tags, 1, x);
		table.insert(stanza, 1, x);
	end
end

local route_stanza = room_mt.route_stanza;
function room_mt:route_stanza(stanza)
	if stanza.name == "presence" and stanza:get_child("x", xmlns_muc_user) then
		stanza = st.clone(stanza);
		fix_presence(stanza);
	end
	return route_stanza(self, stanza);
end

-- 2: the owners field of the configuration form.
module:hook("muc-config-form", function (event)
	local owners = {};
	for jid in event.room:each_affiliation("owner") do
		table.insert(owners, jid);
	end
	table.insert(event.form, {
		name = "muc#roomconfig_roomowners";
		type = "jid-multi";
		label = "Room owners";
		value = owners;
	});
end);

module:hook("muc-config-submitted/muc#roomconfig_roomowners", function (event)
	for _, jid in ipairs(event.value or {}) do
		if event.room:get_affiliation(jid) ~= "owner" then
			local ok, err_type, err_condition = event.room:set_affiliation(event.actor, jid, "owner");
			if not ok then
				module:log("debug", "Could not make %s an owner of %s: %s %s", jid, event.room.jid, err_type, err_condition);
			end
		end
	end
end);

-- 4: muc#owner queries holding an <item/>.
local xmlns_muc_owner = "http://jabber.org/protocol/muc#owner";

local function holds_item(stanza)
	local child = stanza.tags[1] and stanza.tags[1].tags[1];
	return child ~= nil and child.name == "item";
end

local owner_query_set = room_mt.handle_owner_query_set_to_room;
function room_mt:handle_owner_query_set_to_room(origin, stanza)
	if holds_item(stanza) then
		return self:handle_admin_query_set_command(origin, stanza);
	end
	return owner_query_set(self, origin, stanza);
end

-- An origin whose answers carry their query in the namespace given; a refusal carries an empty
-- one: Smack reads the answer to a muc#owner or muc#admin query as such a query before it looks
-- for an error (MultiUserChat.getOwners(), getMembers()), and a bare error stanza made it throw.
local function answering_in(origin, xmlns)
	return setmetatable({
		answering_in = xmlns;
		send = function (reply)
			local query = reply.tags[1];
			if query and query.name == "query" then
				query.attr.xmlns = xmlns;
			elseif reply.attr.type == "error" then
				reply = st.clone(reply);
				local empty = st.stanza("query", { xmlns = xmlns });
				table.insert(reply.tags, 1, empty);
				table.insert(reply, 1, empty);
			end
			return origin.send(reply);
		end;
	}, { __index = origin });
end

local owner_query_get = room_mt.handle_owner_query_get_to_room;
function room_mt:handle_owner_query_get_to_room(origin, stanza)
	if holds_item(stanza) then
		-- the muc#admin answer, its <query/> put in the muc#owner namespace
		return self:handle_admin_query_get_command(answering_in(origin, xmlns_muc_owner), stanza);
	end
	return owner_query_get(self, origin, stanza);
end

local admin_query_get = room_mt.handle_admin_query_get_command;
function room_mt:handle_admin_query_get_command(origin, stanza)
	if not origin.answering_in then
		origin = answering_in(origin, "http://jabber.org/protocol/muc#admin");
	end
	return admin_query_get(self, origin, stanza);
end

-- 5: the inviter by bare jid.
module:hook("muc-invite", function (event)
	local invite = event.stanza:get_child("x", xmlns_muc_user):get_child("invite");
	if invite and invite.attr.from then
		invite.attr.from = jid_bare(invite.attr.from);
	end
end, 10);

-- 6: delete and exit ends the membership.
module:hook("muc-occupant-left", function (event)
	if event.stanza and event.stanza:get_child("delete", "deleteandexit") then
		event.room:set_affiliation(true, event.occupant.bare_jid, "none");
	end
end);

-- Unloading puts the room methods back.
function module.unload()
	room_mt.route_stanza = route_stanza;
	room_mt.handle_owner_query_set_to_room = owner_query_set;
	room_mt.handle_owner_query_get_to_room = owner_query_get;
	room_mt.handle_admin_query_get_command = admin_query_get;
end
