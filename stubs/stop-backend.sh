#!/bin/bash
# Stops the backend replacement started by stubs/start-backend.sh (by the pid it wrote).
cd "$(dirname "$0")/.."
pidfile=target/backend/backend.pid
if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
	kill "$(cat "$pidfile")"
	for i in $(seq 1 20); do
		kill -0 "$(cat "$pidfile")" 2>/dev/null || break
		sleep 0.25
	done
	echo "backend stopped"
else
	echo "backend not running"
fi
rm -f "$pidfile"
