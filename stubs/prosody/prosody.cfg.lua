-- Prosody configuration of the private XMPP server the app's chat talks to, run from the
-- checkout by stubs/start-prosody.sh (prosody --config <this file>) and used by the backend
-- replacement (stubs/backend/Backend.java) for "prosodyctl --config <this file> register".
-- Data, pid and log live under <checkout>/target/prosody/. It listens on 127.0.0.1:5222 only
-- (client connections, no server-to-server), with plain connections and PLAIN authentication
-- as Smack 3.2.1 without TLS needs. XMPP domain: "localhost", the host the backend hands out at
-- login (-Dbackend.xmppHost); groups live on the MUC service conference.localhost.

-- This file's folder (stubs/prosody) and the checkout two levels up; paths are made absolute
-- because prosody changes into its data folder after reading the configuration.
local lfs = require "lfs"
local config_file = debug.getinfo(1, "S").source:match("^@(.*)$")
if config_file:sub(1, 1) ~= "/" then
	config_file = lfs.currentdir() .. "/" .. config_file
end
local here = config_file:match("^(.*)/[^/]*$")
local checkout = here .. "/../.."
local state = checkout .. "/target/prosody"
-- made here, so that prosodyctl (the backend's "register") works before prosody first ran
for _, dir in ipairs({ checkout .. "/target", state, state .. "/data" }) do
	lfs.mkdir(dir)
end

data_path = state .. "/data"
pidfile = state .. "/prosody.pid"
log = {
	{ levels = { min = "info" }, to = "file", filename = state .. "/prosody.log" };
}
plugin_paths = { here .. "/modules" }
-- No TLS (see below); an existing folder without certificates keeps prosody quiet about it.
certificates = here

-- CI and these machines run everything as root; prosody then keeps root instead of refusing
-- to start (a non-root user runs it as themselves, this setting is then unused).
run_as_root = true

-- Loopback only: client port 5222, no server-to-server.
interfaces = { os.getenv("PROSODY_ADDRESS") or "127.0.0.1" }
c2s_interfaces = { os.getenv("PROSODY_ADDRESS") or "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s" }

-- Smack 3.2.1 connects without TLS on loopback (xmpp_service) and logs in with SASL PLAIN.
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
storage = "internal"
-- Accounts are made by the backend (prosodyctl register), never by clients.
allow_registration = false

modules_enabled = {
	"roster";
	"saslauth";
	"disco";
	"ping";
	"app_chat_statuses"; -- stubs/prosody/modules: "reached the server" and delivery statuses of 1:1 chats
	"app_group_acks"; -- stubs/prosody/modules: the group code's acknowledgements, taken in
	"private";
	"offline"; -- messages to an offline user are kept until they log in
	"posix";
}

VirtualHost "localhost"

Component "conference.localhost" "muc"
	modules_enabled = {
		"muc_app_groups"; -- stubs/prosody/modules: what GroupChat and its listeners need
	}
	-- Forum rooms (stubs/backend/forums.txt) are joined without ever being configured: the
	-- first join makes an open room that stays when it empties. Group rooms are configured
	-- by GroupChat.Create_ROOM (persistent, members-only).
	muc_room_locking = false
	muc_room_default_persistent = true
	-- Occupants see each other's jids: GroupChat.DeleteAndExitGroup_OR_GroupItems learns who
	-- left a group from the <item jid=.../> of the leave presence.
	muc_room_default_public_jids = true
	-- Rooms keep their last 50 messages: Forum_Room asks for 50 on join.
	muc_room_default_history_length = 50
