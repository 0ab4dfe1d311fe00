#!/usr/bin/env bash
# The start: the backend replacement, then the app from its launcher in the Robolectric host.
# Each screen's visible text is printed and a PNG of it is saved under target/screens/.
# The app's storage is kept in target/device/ between starts (remove it for a new device).
# An optional script plays a person's actions: bash stubs/start.sh stubs/host/scripts/register.txt
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/start-backend.sh
bash stubs/start-prosody.sh
rm -rf target/screens
script=${1:+$(realpath "$1")}
mvn -B -ntp -q test -Dhost.device="${HOST_DEVICE:-target/device}" -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dmaven.test.redirectTestOutputToFile=false -Dhost.script="$script"
