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
-- 4. Mediated invitations name the inviter by bare jid (<invite from="id@host"/>), the form
--    GroupInvitationListener stores as the participant id like every other participant row.

local st = require "util.stanza";
local jid_bare = require "util.jid".bare;

local mod_muc = module:depends("muc");
local room_mt = mod_muc.room_mt;

local xmlns_muc_user = "http://jabber.org/protocol/muc#user";

-- 1 and 3: presences leaving the room.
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

module:hook("module-unloaded", function (event)
	if event.module == module.name and event.host == module.host then
		room_mt.route_stanza = route_stanza;
	end
end);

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

-- 4: the inviter by bare jid.
module:hook("muc-invite", function (event)
	local invite = event.stanza:get_child("x", xmlns_muc_user):get_child("invite");
	if invite and invite.attr.from then
		invite.attr.from = jid_bare(invite.attr.from);
	end
end, 10);
