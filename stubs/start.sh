#!/usr/bin/env bash
# The start: the backend replacement, then the app from its launcher in the Robolectric host.
# Each screen's visible text is printed and a PNG of it is saved under target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/start-backend.sh
mvn -B -ntp -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
