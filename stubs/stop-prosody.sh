#!/bin/bash
# Stops the private XMPP server started by stubs/start-prosody.sh (by the pid it wrote).
cd "$(dirname "$0")/.."
pidfile=target/prosody/prosody.pid
if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
	pid=$(cat "$pidfile")
	kill "$pid"
	for i in $(seq 1 40); do
		kill -0 "$pid" 2>/dev/null || break
		sleep 0.25
	done
	echo "prosody stopped"
else
	echo "prosody not running"
fi
rm -f "$pidfile"
