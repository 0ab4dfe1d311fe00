-- The acknowledgements the app's group code sends to the server, which takes them in instead of
-- routing them on: the "invitation delivered" presence of an invited user
-- (<groupinvitation xmlns="deliveredinvitation"/>, GroupInvitationListener) and the "delete
-- delivered" presence a member answers another member's delete-and-exit with
-- (<delete xmlns="deletedelivered"/>, GroupChat.DeleteAndExitGroup_OR_GroupItems). Routed as
-- plain presences they would reach users; the second, addressed to the leaver's bare jid, would
-- make the leaver's own session unavailable when a user answers their own leave.
-- Loaded on the user host (stubs/prosody/prosody.cfg.lua).

local function take_in(event)
	local stanza = event.stanza;
	if stanza:get_child("delete", "deletedelivered") or stanza:get_child("groupinvitation", "deliveredinvitation") then
		module:log("debug", "Group acknowledgement %s from %s", stanza.attr.id or "", event.origin.full_jid or "?");
		return true;
	end
end

module:hook("pre-presence/bare", take_in, 100);
module:hook("pre-presence/full", take_in, 100);
module:hook("pre-presence/host", take_in, 100);
