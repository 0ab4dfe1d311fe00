-- Prosody module: what the app's one-to-one chat (com.Zalsabex.service.xmpp_service) needs from
-- its server and stock prosody lacks; loaded on the VirtualHost by stubs/prosody/prosody.cfg.lua.
--
-- 1. "Reached the server" (chat status 4): when a user sends a chat message with a body and an id
--    to an account of this host that exists, the server answers the sender with a message of the
--    same id carrying the app's ping extension <x xmlns="urn:xmpp:messageextension/ping"/>
--    (org.jivesoftware.smack.packet.MessageExtension.namespacePING). A message to an account that
--    does not exist bounces as an error instead, which the app shows as "never sent" (status 5).
-- 2. Delivery statuses (xmpp_service.Send_Chat_status): the receiver answers each chat with a
--    result IQ of the chat's id, addressed to the sender's bare JID, holding
--    <Delivered xmlns="received"/> or <Delivered xmlns="read"/> (org.jivesoftware.smack.packet.
--    Delivered). Stock prosody drops result IQs sent to a bare JID; here they go to each of the
--    user's sessions, or wait (in memory) until the user's next session binds a resource.

local st = require "util.stanza";
local jid_split = require "util.jid".split;
local user_exists = require "core.usermanager".user_exists;

local ping_xmlns = "urn:xmpp:messageextension/ping";
local bare_sessions = prosody.bare_sessions;

-- statuses for users with no session: bare JID -> list of stanzas
local waiting = {};

local function reached_server(event)
	local origin, stanza = event.origin, event.stanza;
	if stanza.attr.type ~= "chat" or not stanza.attr.id or not stanza:get_child("body") then
		return;
	end
	local node, host = jid_split(stanza.attr.to);
	if not node or host ~= module.host or not user_exists(node, host) then
		return;
	end
	origin.send(st.message({ from = module.host, to = origin.full_jid, id = stanza.attr.id })
		:tag("x", { xmlns = ping_xmlns }):up());
end
module:hook("pre-message/bare", reached_server);
module:hook("pre-message/full", reached_server);

local function deliver(session, stanza)
	local copy = st.clone(stanza);
	copy.attr.to = session.full_jid;
	session.send(copy);
end

module:hook("pre-iq/bare", function(event)
	local stanza = event.stanza;
	local child = stanza.tags[1];
	if stanza.attr.type ~= "result" or not child or child.name ~= "Delivered" then
		return;
	end
	local node, host = jid_split(stanza.attr.to);
	if not node or host ~= module.host or not user_exists(node, host) then
		return true;
	end
	local bare = node .. "@" .. host;
	local user = bare_sessions[bare];
	if user and next(user.sessions) then
		for _, session in pairs(user.sessions) do
			deliver(session, stanza);
		end
	else
		waiting[bare] = waiting[bare] or {};
		table.insert(waiting[bare], st.clone(stanza));
	end
	return true;
end);

module:hook("resource-bind", function(event)
	local session = event.session;
	local bare = session.username .. "@" .. session.host;
	local statuses = waiting[bare];
	if statuses then
		waiting[bare] = nil;
		for _, stanza in ipairs(statuses) do
			deliver(session, stanza);
		end
	end
end);
