#!/bin/bash
# Starts the private XMPP server (Debian's prosody with stubs/prosody/prosody.cfg.lua) in the
# background on 127.0.0.1:5222, its data, pid and log under target/prosody/, and waits until
# the port answers. Does nothing if it already runs.
set -e
# PROSODY_ADDRESS (default 127.0.0.1): the loopback address to listen on.
address=${PROSODY_ADDRESS:-127.0.0.1}
export PROSODY_ADDRESS=$address
cd "$(dirname "$0")/.."
dir=target/prosody
cfg=$PWD/stubs/prosody/prosody.cfg.lua
pidfile=$dir/prosody.pid
mkdir -p "$dir/data"

if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
	echo "prosody already running (pid $(cat "$pidfile"))"
	exit 0
fi
if (exec 3<>/dev/tcp/$address/5222) 2>/dev/null; then
	echo "$address:5222 is taken by another process (not the pid in $pidfile)" >&2
	exit 1
fi
if ! command -v prosody >/dev/null; then
	echo "prosody is not installed (apt-get install prosody)" >&2
	exit 1
fi

setsid prosody --config "$cfg" -F >>"$dir/prosody.out" 2>&1 < /dev/null &
pid=$!

for i in $(seq 1 60); do
	if (exec 3<>/dev/tcp/$address/5222) 2>/dev/null && [ -s "$pidfile" ]; then
		echo "prosody started (pid $pid), log $dir/prosody.log"
		exit 0
	fi
	if ! kill -0 "$pid" 2>/dev/null; then
		echo "prosody failed to start; see $dir/prosody.log and $dir/prosody.out" >&2
		tail -20 "$dir/prosody.out" "$dir/prosody.log" >&2 2>/dev/null || true
		exit 1
	fi
	sleep 0.5
done
echo "prosody did not answer on $address:5222 within 30 s; see $dir/prosody.log" >&2
exit 1
