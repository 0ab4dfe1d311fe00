#!/bin/bash
# Starts the backend replacement (stubs/backend/Backend.java) in the background on 127.0.0.1:80
# and :443, with its state under target/backend/data. Makes the HTTPS keystore (a self-signed
# certificate for every host in stubs/hosts) and a truststore holding that certificate under
# target/backend/ if they are missing. Does nothing if the backend already runs.
# Settings: BACKEND_XMPP_HOST (default localhost) is the XMPP host handed out at login;
# BACKEND_MIN_VID (default 0): clients of an older version (the app's Config.Vid) are told to update.
set -e
# BACKEND_ADDRESS (default 127.0.0.1): the loopback address to listen on, as stubs/hosts says.
address=${BACKEND_ADDRESS:-127.0.0.1}
cd "$(dirname "$0")/.."
dir=target/backend
pidfile=$dir/backend.pid
mkdir -p "$dir/data"

if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
	echo "backend already running (pid $(cat "$pidfile"))"
	exit 0
fi

keystore=$dir/keystore.p12
truststore=$dir/truststore.p12
storepass=changeit
if [ ! -f "$keystore" ]; then
	san=$(grep -v '^#' stubs/hosts | awk 'NF>1 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}')
	keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
		-dname "CN=api-one.example" -ext "SAN=${san}ip:$address" \
		-storetype PKCS12 -keystore "$keystore" -storepass "$storepass" -keypass "$storepass" >>"$dir/backend.log" 2>&1
	rm -f "$truststore"
fi
if [ ! -f "$truststore" ]; then
	keytool -exportcert -alias backend -keystore "$keystore" -storepass "$storepass" -rfc -file "$dir/backend.crt" >>"$dir/backend.log" 2>&1
	keytool -importcert -noprompt -alias backend -file "$dir/backend.crt" \
		-storetype PKCS12 -keystore "$truststore" -storepass "$storepass" >>"$dir/backend.log" 2>&1
fi

rm -rf "$dir/classes"
javac -nowarn -d "$dir/classes" stubs/backend/*.java >>"$dir/backend.log" 2>&1
setsid java -cp "$dir/classes" -Djava.awt.headless=true -Dbackend.keystore="$keystore" -Dbackend.keystorePassword="$storepass" \
	-Dbackend.address="$address" -Dbackend.xmppHost="${BACKEND_XMPP_HOST:-localhost}" -Dbackend.minVid="${BACKEND_MIN_VID:-0}" \
	-Dbackend.shipped=stubs/backend Backend "$dir/data" >>"$dir/backend.log" 2>&1 < /dev/null &
echo $! > "$pidfile"

for i in $(seq 1 120); do
	if (exec 3<>/dev/tcp/$address/80) 2>/dev/null; then
		echo "backend started (pid $(cat "$pidfile")), log $dir/backend.log"
		exit 0
	fi
	if ! kill -0 "$(cat "$pidfile")" 2>/dev/null; then
		echo "backend failed to start; see $dir/backend.log" >&2
		tail -20 "$dir/backend.log" >&2
		rm -f "$pidfile"
		exit 1
	fi
	sleep 0.5
done
echo "backend did not answer on port 80 within 60 s; see $dir/backend.log" >&2
exit 1
